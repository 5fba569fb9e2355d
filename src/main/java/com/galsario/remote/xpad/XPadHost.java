/*
 * Gives widgets the Android context, the session's input sender and the current profile.
 */
package com.galsario.remote.xpad;

import android.content.Context;

import com.galsario.remote.session.input.InputSender;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

public interface XPadHost {
    public Context getContext();
    public InputSender getSession();
    public ProfileInfo getProfile();
}
