package com.galsario.remote.flavor;

import android.content.Context;
import android.content.Intent;

import com.galsario.remote.PortalActivity;

public class PortalFlavorPolicy extends DefaultFlavorPolicy {

    /**
     * Package-private, so only code in this package, such as FlavorPolicyBuilder, can construct
     * it.
     */
    PortalFlavorPolicy(){
    }

    @Override
    public Intent getLaunchIntent(Context context) {
        return new Intent(context, PortalActivity.class);
    }
}
