/*
 * Hands out SharedPreferences. Every app-wide accessor returns the default store of the
 * application context, and every account accessor builds a UserPrefs for that account and returns
 * its store. The many names are aliases that resolve to these two base methods, so changing either
 * base method changes all of its aliases. The two switches are constants.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galsario.remote.AccountItem;
import com.galsario.remote.preference.UserPrefs;

/**
 * Preference helpers.
 */
public final class PrefsUtils {
    /**
     * Salt of the key derivation of the fallback encrypted preferences.
     */
    public static final byte[] salt = new byte[]{0x5b, 0x1e, (byte) 0x93, 0x27, (byte) 0xc4, 0x0d, 0x6a, (byte) 0xf1,
            0x38, (byte) 0x82, 0x4f, (byte) 0xd9, 0x16, 0x7c, (byte) 0xa5, 0x60};

    private PrefsUtils() {
    }

    /**
     * The app-wide store, the same file AppPreferences and AppSettings.getSharedPreferences use.
     */
    public static SharedPreferences getPreferences(Context context) {
        // Going through the application context makes the result the same whichever activity or
        // service is passed in.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static SharedPreferences get(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getGlobalPreferences(Context context) {
        return getPreferences(context);
    }

    /**
     * The store scoped to one account, as UserPrefs keeps it.
     */
    public static SharedPreferences getAccountPreferences(Context context, AccountItem account) {
        // A new UserPrefs is made on each call; which store comes back is decided by UserPrefs for
        // that account.
        return new UserPrefs(context, account).getSharedPreferences();
    }

    public static SharedPreferences getUserPreferences(Context context, AccountItem account) {
        return getAccountPreferences(context, account);
    }

    public static SharedPreferences getSharedPreferences(Context context, AccountItem account) {
        return getAccountPreferences(context, account);
    }

    /**
     * Fixed switch: the session plugins (whiteboard) are on.
     */
    public static boolean isEnabled() {
        // Always true, so callers' branches for a disabled state are never taken.
        return true;
    }

    /**
     * Fixed switch, as AppSettings.isNetworkDegradationSupported.
     */
    public static boolean isNetworkDegradationSupported() {
        return true;
    }
}
