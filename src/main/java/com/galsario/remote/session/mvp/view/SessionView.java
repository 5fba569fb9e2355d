package com.galsario.remote.session.mvp.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerExtra;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.command.CommandTypes;
import com.galsario.remote.session.dialog3.SessionView.SessionViewCallbacks;
import com.galsario.remote.xpad.dialog.BasicsHelpFragment;
import com.galsario.remote.xpad.dialog.HelpCallback;

/**
 * What the session presenter shows through its screen: the video views, the session's end, and
 * the dialogs and hints.
 */
public interface SessionView {

    /**
     * The presenter's listeners for the screen's dialogs.
     */
    interface Callbacks extends SessionViewCallbacks {
    }

    void setCallbacks(Callbacks callbacks);

    void onSessionResumed(long id, String deviceId);

    void onSessionStopped(long id, String uuid, Session.DisconnectReason reason);

    void attachVideoView(View view);

    void detachVideoView(View view);

    void closeSession(long sessionId);

    void showView(View view);

    void hideView(View view);

    void showQuitDialog(DialogInterface.OnClickListener okListener);

    void showXpadIntro(BasicsHelpFragment.OnHelpItemListener listener);

    void showXpadHelp(HelpCallback callback, Bundle bundle);

    void showXpadMenuHelp(HelpCallback callback, Bundle bundle);

    void showDeviceXpadHelp(HelpCallback callback, Bundle bundle);

    void showXpadUpdateDialog(DialogInterface.OnClickListener okListener);

    void showXpadIconUpdate();

    void showWhiteboardIconUpdate();

    void showFileDownload(String errMsg);

    void setWhiteboardMode(boolean onStarted);

    void showWhiteboardComment();

    void hideWhiteboardComment();

    void showErrorDialog(String errMsg);

    void showTouchModeHint(int itemId, boolean startAnim, int startDelay, View.OnClickListener listener);

    void showSessionHint(int itemId, boolean startAnim, int startDelay);

    void showScreenCaptureStopped(View.OnClickListener listener, CommandTypes.SessionFeatureToggle featureToggle);

    void onScreenCaptureStarted();

    void setToolbarPosition(int gravity, int size);

    void recordServer(ServerBean serverBean);

    void showTimeLimitNotice(Bundle args);

    void showMessageDialog(int title, int msg);

    void onPrivilegeCommandDone(Integer number);

    void showCredentialDialog(ServerExtra currentOption);
}
