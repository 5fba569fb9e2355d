/*
 * Portal variant of the default policy: the launch intent opens PortalActivity and each
 * getFragment call yields a new ResetPasswordFragment, other hooks keeping default behaviour.
 */
package com.galsario.remote.flavor;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.galsario.remote.PortalActivity;
import com.galsario.remote.ResetPasswordFragment;

public class PortalFlavorPolicy extends DefaultFlavorPolicy {

    PortalFlavorPolicy(){
    }

    @Override
    public Intent getLaunchIntent(Context context) {
        return new Intent(context, PortalActivity.class);
    }

    @Override
    public Fragment getFragment() {
        return new ResetPasswordFragment();
    }
}
