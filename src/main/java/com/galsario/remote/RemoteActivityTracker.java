/*
 * Follows the application's activity lifecycle to know which activity classes are alive and which
 * activity is in the foreground. Classes are recorded on create and dropped on destroy. Between
 * resume and pause, the activity is held weakly and the two SessionManager callbacks are
 * registered, so proxy-auth and server-index events act only while an activity is resumed. Both
 * callbacks move to that activity's UI thread before acting.
 */
package com.galsario.remote;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.login2.SessionManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RemoteActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final Logger log = LoggerFactory.getLogger("ST-Main");
    /**
     * Keyed by activity hash code, with the class as the value. Two live instances of one class
     * give two entries, so isActivityInStack stays true until both are destroyed.
     */
    private HashMap<Integer, Class> activityClasses = new HashMap<>();
    /**
     * Null between a pause and the next resume. It is held weakly, so it does not keep a finished
     * activity from being collected.
     */
    private WeakReference<Activity> activityRef;
    private final SessionManager dataManager;
    private SessionManager.ServerIndexCallback infraListener;
    private SessionManager.ProxyCallback loginListener = new SessionManager.ProxyCallback() {
        @Override
        public void onProxyAuthChanged(final String account, final boolean needAuth) {
            // With no resumed activity, the event is only logged, not queued for later.
            final Activity activity = getCurrentActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ExitActivity.start(activity, account, needAuth);
                    }
                });
            } else {
                log.warn("current activity is null");
            }
        }
    };

    public RemoteActivityTracker(@NonNull SessionManager dataManager) {
        // @NonNull is not checked at runtime, so this test is what rejects a null manager.
        if (dataManager == null) {
            throw new IllegalArgumentException("login data manager is null!");
        }
        this.dataManager = dataManager;
        infraListener = new PortalInfraListener(dataManager);
    }

    private class PortalInfraListener implements SessionManager.ServerIndexCallback {
        private final SessionManager loginManager;

        public PortalInfraListener(SessionManager loginManager) {
            this.loginManager = loginManager;
        }

        @Override
        public void onServerIndexChanged(final int index) {
            final Activity activity = getCurrentActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginManager.setServerIndex(index);
                        ((RemoteApp) activity.getApplicationContext()).restartLogin(false, true, false);
                        Toast.makeText(activity, R.string.portal_ready_to_new_infra, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                log.warn("current activity is null");
            }
        }
    }

    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        Class activityClass = activity.getClass();
        activityClasses.put(activity.hashCode(), activityClass);
    }

    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    public void onActivityStarted(@NonNull Activity activity) {

    }

    public void onActivityResumed(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        dataManager.addProxyCallback(loginListener);
        dataManager.addServerIndexCallback(infraListener);
    }

    /**
     * Android pauses the outgoing activity before resuming the next one, so clearing here does not
     * wipe the reference just set by the incoming activity.
     */
    public void onActivityPaused(@NonNull Activity activity) {
        activityRef = null;
        dataManager.removeProxyCallback(loginListener);
        dataManager.removeServerIndexCallback(infraListener);
    }

    public void onActivityStopped(@NonNull Activity activity) {

    }

    public void onActivityDestroyed(@NonNull Activity activity) {
        activityClasses.remove(activity.hashCode());
    }

    public boolean isActivityInStack(Class activityClass) {
        return activityClasses.containsValue(activityClass);
    }

    /**
     * True only when neither PortalActivity nor MainActivity has a live entry in activityClasses.
     */
    public boolean isPortalAndMainAbsent() {
        boolean isPortalActivityInStack = isActivityInStack(PortalActivity.class);
        boolean isMainActivityInStack = isActivityInStack(MainActivity.class);
        log.info("isPortalActivityInStack:{}, isMainActivityInStack:{}",
                isPortalActivityInStack, isMainActivityInStack);
        return !isPortalActivityInStack && !isMainActivityInStack;
    }

    public Activity getCurrentActivity() {
        return activityRef != null ? activityRef.get() : null;
    }
}
