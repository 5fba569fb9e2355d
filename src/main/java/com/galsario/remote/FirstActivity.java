/*
 * Entry screen that routes the app's launch. If RemoteApp reports its native code as not loaded,
 * it only shows a warning dialog whose buttons open the store listing or close the activity.
 * Otherwise it parses a view-action intent into launchInfo and runs a two-step state machine: the
 * splash state starts FirstSplashActivity for a result, that result moves it to the portal state,
 * and the portal state decides how to launch the portal activity and finishes this one. The
 * current state is saved and restored, so recreation does not repeat finished steps.
 */
package com.galsario.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.applink.LaunchTaskResolver;
import com.galsario.remote.applink.LaunchTaskStrategy;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.flavor.AbstractFlavorPolicy;
import com.galsario.remote.flavor.EnterpriseFlavorPolicy;
import com.galsario.remote.flavor.FlavorPolicyBuilder;
import com.galsario.remote.flavor.PortalFlavorPolicy;
import com.galsario.remote.service.ClientService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirstActivity extends AppCompatActivity {
    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");

    /**
     * Link data parsed from the latest view-action intent; it stays null, or keeps an earlier
     * value, when an intent carries another action, and launchTask reads it.
     */
    private AppLinkInfo launchInfo;

    /**
     * Null until the first handled intent; restored from saved state so that handleIntent does not
     * restart the splash.
     */
    private State state;

    /**
     * Kept so that the negative button can dismiss the dialog before finishing.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.trace("intent:{}", getIntent());

        boolean nativeLoaded = ((RemoteApp) getApplication()).isNativeLoaded();

        if (!nativeLoaded) {
            // Inserts the store name into the format placeholder of the warning text.
            String message = String.format(getString(R.string.cracked_warn_desc), "Google Play");
            dialog = new AlertDialog.Builder(FirstActivity.this)
                    .setTitle(R.string.cracked_warn_header)
                    .setMessage(message)
                    .setPositiveButton(R.string.cracked_warn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                            // NO_HISTORY keeps the store screen out of the back stack once the
                            // user leaves it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                logger.error("Make sure there is at least one Browser app which handles the intent you are calling");
                            }
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cracked_warn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FirstActivity.this.dialog.dismiss();
                            finish();
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // View.setBackground exists only from API 16, hence the version guard.
            if (Build.VERSION.SDK_INT >= 16) {
                getWindow().getDecorView().setBackground(null);
            }

            // Restored here as well as in onRestoreInstanceState, which runs only after onCreate,
            // so handleIntent already sees the saved state.
            if (savedInstanceState != null) {
                state = (State) savedInstanceState.getSerializable("mState");
            }

            logger.trace("mState:{}", state);
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.trace("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.trace("");
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.trace("");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.trace("");
        // Replacing the stored intent matters because launchTask reads action and data from
        // getIntent().
        setIntent(intent);

        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        logger.trace("intent:{}, action:{}", intent, intent != null ? intent.getAction() : null);
        // Without an intent or an action nothing changes, and a fresh activity stays in its null
        // state until a later intent arrives.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        // Only view actions are parsed; any other action is logged, yet the state machine below
        // still starts.
        if (AbstractFlavorPolicy.isViewAction(action)) {
            launchInfo = new EnterpriseFlavorPolicy()
                    .setUri(intent.getData())
                    .resolveSource();
        } else {
            logger.warn("FirstAct handleIntent invalid intent action:{}", action);
        }

        // Enters the splash only once; a new intent during the splash or after a restore does not
        // restart it.
        if (state == null) {
            setState(State.ST_SPLASH);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        logger.trace("");
        if (savedInstanceState != null) {
            state = (State) savedInstanceState.getSerializable("mState");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logger.trace("");
        if (outState != null && state != null) {
            outState.putSerializable("mState", state);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.trace("requestCode:{} resultCode:{} data:{}", requestCode, resultCode, data);

        // Uses the same monitor as the synchronized setState and forwards every result to the
        // current state whatever its request code, passing the extras or null.
        synchronized (FirstActivity.this) {
            state.getHandler().onResult(FirstActivity.this, resultCode, data != null ? data.getExtras() : null);
        }
    }

    private synchronized void setState(State state) {
        this.state = state;
        // enter runs only after the field is set, because the handler may start another activity
        // or call launchTask straight away.
        this.state.getHandler().enter(FirstActivity.this);
    }

    private static void startSplash(Activity activity) {
        logger.trace("");
        activity.startActivityForResult(new Intent(activity, FirstSplashActivity.class), 100);
    }

    /**
     * Works out how to start the portal from the previously stored app link, the new launchInfo,
     * the logged-in session id and whether a session is active, then always finishes this
     * activity.
     */
    private static void launchTask(Activity activity) {
        logger.trace("");

        RemoteApp application = (RemoteApp) activity.getApplication();
        AppLinkInfo before = application.getAppLinkUri();
        AppLinkInfo current = ((FirstActivity) activity).launchInfo;

        String user = application.getLoginDataManager().getSessionId();

        boolean isNewTask = application.isSessionActive();

        LaunchTaskResolver taskResolver = new LaunchTaskResolver.LaunchTaskResolverBuilder()
                .setLoginUser(user)
                .setAppUri(before != null ? before.getUri() : null)
                .setSessionUser(current != null ? current.getAccount() : null)
                .setLaunchUri(current != null ? current.getUri() : null)
                .setNewTask(isNewTask)
                .build();

        final LaunchTaskStrategy.LaunchTask launchTask = taskResolver.getLaunchTask();
        logger.info("launcher mode:{}", launchTask);
        // TASK_NEW closes the client service and logs out; TASK_NEW_SKIP_LOGIN only closes the
        // service and keeps the login.
        if (LaunchTaskStrategy.LaunchTask.TASK_NEW == launchTask) {
            ClientService.requestClose(activity, false);
            application.getLoginDataManager().logout();
        } else if (LaunchTaskStrategy.LaunchTask.TASK_NEW_SKIP_LOGIN == launchTask) {
            ClientService.requestClose(activity, false);
        }

        // Stored on the application before the portal starts, so the new link replaces the old one
        // even when no activity is launched.
        application.setAppLinkUri(current);
        application.setAppIntent(activity.getIntent());

        Intent intent = FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).getLaunchIntent(activity);
        // The portal intent takes the triggering intent's action and data, so the link reaches the
        // next screen.
        intent.setAction(activity.getIntent().getAction());
        intent.setData(activity.getIntent().getData());

        // TASK_DEFAULT reuses the existing portal and clears the activities above it; both
        // new-task modes start it in a fresh task after clearing the old one; any other value
        // starts nothing, so finishing reveals the earlier stack.
        switch (launchTask) {
            case TASK_DEFAULT:
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                break;

            case TASK_NEW:
            case TASK_NEW_SKIP_LOGIN:
                // set to a new activity task
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                break;

            default:
                logger.info("FirstActivity restore the previous Activity task stack");
                break;
        }

        activity.finish();
    }

    /**
     * Each constant holds one handler instance shared by every FirstActivity; the handlers keep no
     * fields and get the activity as a parameter. Enum constants serialize by name, which the
     * saved-state bundle relies on.
     */
    private enum State {
        ST_SPLASH(new SplashStateHandler()),
        ST_PORTAL(new PortalStateHandler());

        private StateHandler handler;

        State(StateHandler handler) {
            this.handler = handler;
        }

        StateHandler getHandler() {
            return handler;
        }
    }

    private static abstract class StateHandler {
        void enter(Activity activity) {
            logger.trace("{}", this.getClass().getCanonicalName());
        }

        void onResult(Activity activity, int resultCode, Bundle data) {
            logger.trace("{} result:{} data:{}", this.getClass().getCanonicalName(), resultCode, data);
        }
    }

    private static class SplashStateHandler extends StateHandler {

        @Override
        void enter(Activity activity) {
            super.enter(activity);
            FirstActivity.startSplash(activity);
        }

        @Override
        void onResult(Activity activity, int resultCode, Bundle data) {
            // Any result, including a cancel, advances to the portal state.
            super.onResult(activity, resultCode, data);
            ((FirstActivity) activity).setState(State.ST_PORTAL);
        }
    }

    private static class PortalStateHandler extends StateHandler {
        /**
         * Portal has no onResult override, so any later result is only logged by the base class.
         */
        @Override
        void enter(Activity activity) {
            super.enter(activity);
            FirstActivity.launchTask(activity);
        }
    }
}
