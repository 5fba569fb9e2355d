package com.galsario.remote;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings: stored preferences and the fixed feature switches.
 */
public interface AppSettings {
    SharedPreferences getSharedPreferences();

    default SharedPreferences getPreferences() {
        return getSharedPreferences();
    }

    String getDeviceId();

    boolean isCompatibleMode();

    boolean isShowHint();

    void setShowHint(boolean show);

    default boolean getShowSessionHints() {
        return isShowHint();
    }

    default void setShowSessionHints(boolean show) {
        setShowHint(show);
    }

    void setForceShowHint(boolean show);

    SharedPreferences getAccountSharedPreferences(Context context, AccountItem account);

    boolean isRememberSupported();

    boolean isAutoLoginSupported();

    boolean isStayLoginSupported();

    boolean isTrustDeviceSupported();

    boolean isNetworkDegradationSupported();

    boolean isLegacyModeEnabled();

    boolean isCustomBackendEnabled();

    boolean isDevBackendEnabled();

    boolean isXpadEnabled();

    boolean isWhiteboardEnabled();

    boolean isScrollbarEnabled();

    boolean isArrowKeyEnabled();

    boolean isFileTransferEnabled();

    default boolean isWebSocketEnabled() {
        return true;
    }

    default boolean isTerminateOnBackgroundTimeout() {
        return false;
    }

    default boolean isTerminateOnIdleTimeout() {
        return false;
    }

    default boolean isForceCanvas() {
        return isCompatibleMode();
    }
}
