/*
 * Gives XPad code its host services: the shared input sender fetched once from InputUtil at
 * construction, the Android Context passed in, and a profile that getProfile returns as null until
 * setProfile is called.
 */
package com.galsario.remote.xpad;

import android.content.Context;

import com.galsario.remote.session.input.InputSender;
import com.galsario.remote.session.input.InputUtil;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

public class DefaultEnvironment implements XPadHost {
    private final InputSender session;
    private final Context     context;
    /**
     * Mutable and unset at construction, so callers must call setProfile before relying on
     * getProfile.
     */
    private       ProfileInfo profile;

    public DefaultEnvironment(Context context) {
        this.session = InputUtil.getInstance();
        this.context = context;
    }

    @Override
    public InputSender getSession() {
        return session;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public ProfileInfo getProfile() {
        return profile;
    }

    public void setProfile(ProfileInfo profileInfo) {
        this.profile = profileInfo;
    }
}
