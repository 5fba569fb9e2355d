/*
 * Base policy whose hooks do nothing or return null or false, except launchMain, which goes
 * straight to the listener; subclasses such as the portal policy override single hooks.
 */
package com.galsario.remote.flavor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.AccountItem;
import com.galsario.remote.ActivityLifecycleListener;

public class DefaultFlavorPolicy implements FlavorPolicy {

    /**
     * Ignores the account and activity and calls startMain synchronously, so nothing runs before
     * the main screen starts.
     */
    public void launchMain(AccountItem intentAccount, FragmentActivity activity, StartMainListener listener) {
        listener.startMain();
    }

    public Fragment createPortalFragment(FragmentActivity activity) {
        return null;
    }

    public ActivityLifecycleListener getActivityLifecycleListener() {
        return null;
    }

    public void setupActivity(Activity activity) {
    }

    public void initialize(Context context, boolean worker) {
    }

    public void setEnabled(Context context, boolean enabled) {
    }

    public boolean isEnabled(Context context) {
        return false;
    }

    public Intent getStartIntent(Activity activity) {
        return null;
    }

    public Intent getLaunchIntent(Context context) {
        return null;
    }

    public Fragment getFragment() {
        return null;
    }
}
