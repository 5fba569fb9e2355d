/*
 * Hosts one remote session in a full-screen window, swapping a connecting fragment and a session
 * fragment inside R.id.session_layout. onCreate sends the user back to login when the
 * SessionManager is offline or has no record. Otherwise it reads the server bean, optional server
 * info and SessionConfig from the launch intent. It opens the session view when server info is
 * present, and the connect screen when it is not. The public methods updateConnectState,
 * showSession and postDisconnect drive later transitions; a disconnect goes through uiHandler,
 * which counts it, drops the proxy listener and finishes. Touch, back and user-interaction events
 * are forwarded to the current fragment.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galsario.remote.ActivityLifecycleListener;
import com.galsario.remote.ExitActivity;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.login2.SessionManager;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.session.builder.ConnectInfo;
import com.galsario.remote.utils.ViewUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionSingleActivity extends AppCompatActivity {
    private final Logger log = LoggerFactory.getLogger("ST-RemoteView");

    /**
     * Set in onAttachFragment only for SessionFragment or SessionConnectFragment; back and touch
     * routing depend on it.
     */
    private Fragment currentFragment;

    private TextView infoText;

    private ServerBean serverBean;
    private ServerInfoBean serverInfo;
    private SessionConfig connectOptions;

    /**
     * Created in onCreate and null before that or after an early login redirect, so postDisconnect
     * checks it. volatile makes the assignment visible to any thread calling postDisconnect.
     */
    private volatile Handler uiHandler;

    private Handler.Callback uiCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Code 1 ends the session, code 2 is accepted and ignored, and any other code is only
            // logged.
            switch (msg.what) {
                // session disconnected
                case 1:
                    log.info("Session disconnected");

                    AppPreferences pref = new AppPreferences(getApplicationContext());
                    int times = pref.getTimes();
                    // Increments a stored counter once per handled disconnect.
                    pref.setTimes(times + 1);

                    ((RemoteApp)getApplicationContext()).getLoginDataManager().removeProxyCallback(remoteListener);
                    // Drops anything else still queued so no later message runs while the activity
                    // finishes.
                    uiHandler.removeCallbacksAndMessages(null);
                    finish();
                    break;

                case 2:
                    break;
                default:
                    log.warn("Unsupported UI event " + msg.what);
            }

            return true;
        }
    };

    /**
     * Registered in onResume and removed in onPause and on disconnect. It posts to the UI thread
     * before starting ExitActivity, so it behaves the same whichever thread invokes it.
     */
    private SessionManager.ProxyCallback remoteListener = new SessionManager.ProxyCallback() {
        @Override
        public void onProxyAuthChanged(final String proxyAuthKey, final boolean isEnabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ExitActivity.start(SessionSingleActivity.this, proxyAuthKey, isEnabled);
                }
            });
        }
    };

    /**
     * Extras are keyed by canonical class names, the same keys readIntentExtras reads. No
     * ServerInfoBean is added, so a fresh launch from here opens the connect fragment. With
     * CLEAR_TOP and SINGLE_TOP an existing instance receives onNewIntent, which only logs, so the
     * new extras are not read there.
     */
    public static void start(Context context, ServerBean serverBean, SessionConfig config) {
        Intent intent = new Intent(context, SessionSingleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(ServerBean.class.getCanonicalName(), serverBean);
        bundle.putSerializable(SessionConfig.class.getCanonicalName(), config);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * dispatchData rides along as the message object. Case 1 does not read it, and nothing happens
     * when uiHandler is null.
     */
    public void postDisconnect(Bundle dispatchData) {
        if (uiHandler != null) {
            log.trace("");
            uiHandler.obtainMessage(1, dispatchData).sendToTarget();
        }
    }

    /**
     * commitAllowingStateLoss lets the replace proceed even after state has been saved, instead of
     * throwing. Any other exception is logged and the current fragment stays.
     */
    private void showConnectFragment(ServerBean serverBean, SessionConfig sessionOption) {
        log.trace("");
        Fragment connectingFragment = new SessionConnectFragment();
        Bundle argument = new Bundle();
        argument.putSerializable(ServerBean.class.getCanonicalName(), serverBean);
        argument.putSerializable(SessionConfig.class.getCanonicalName(), sessionOption);
        connectingFragment.setArguments(argument);
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.session_layout, connectingFragment).commitAllowingStateLoss();
        } catch (Exception e) {
            log.warn("startConnectFragment show fragment exception :\n", e);
        }
    }

    /**
     * Non-null connectInfo overwrites the credentials on the shared serverBean before
     * reconnecting. alertType 1 or 3 selects retry policy 2 with the switch-user tip, and 2
     * selects policy 3 with the reboot tip. A null or other value keeps policy 1 with no custom
     * tip. The new config is derived from connectOptions with retry turned on.
     */
    public void updateConnectState(ConnectInfo connectInfo, Integer alertType) {
        log.trace("");
        if (connectInfo != null) {
            serverBean.setMacOsAcct(connectInfo.getUserName());
            serverBean.setMacOsPwd(connectInfo.getPassword());
            serverBean.setMacOsDomain(connectInfo.getHostName());
            serverBean.setMacPersonalCode(connectInfo.getPayload());
            serverBean.setAccessKey(connectInfo.getToken());
        }
        String connectingTitle = null;
        int connectingType = 1;

        if (alertType != null) {
            switch (alertType) {
                case 1:
                    connectingType = 2;
                    connectingTitle = getString(R.string.connect_wait_remoet_switch_user);
                    break;
                case 2:
                    connectingType = 3;
                    connectingTitle = getString(R.string.connect_wait_remoet_device_reboot);
                    break;
                case 3:
                    connectingType = 2;
                    connectingTitle = getString(R.string.connect_wait_remoet_switch_user);
                    break;
            }
        }

        SessionConfig sessionConfig = SessionConfig.SessionConfigBuilder.from(connectOptions)
                .setRetry(true)
                .setRetryPolicyType(connectingType)
                .setCustomConnectingTip(connectingTitle)
                .build();
        showConnectFragment(serverBean, sessionConfig);
    }

    /**
     * The whole bundle becomes the fragment's arguments, so it must carry whatever SessionFragment
     * reads.
     */
    private void showSessionFragment(Bundle bundle) {
        log.trace("");
        Fragment sessionFragment = new SessionFragment();
        sessionFragment.setArguments(bundle);
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.session_layout, sessionFragment).commitAllowingStateLoss();
        } catch (Exception e) {
            log.warn("showSessionFragment show fragment exception :\n", e);
        }
    }

    public void showSession(Bundle bundle) {
        showSessionFragment(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("");

        SessionManager sessionManager = ((RemoteApp) getApplicationContext()).getLoginDataManager();

        // When isOffline() is true or there is no record, login restarts and this activity ends
        // before any window setup.
        if (sessionManager.isOffline() || sessionManager.getRecord() == null) {
            ((RemoteApp) getApplicationContext()).restartLogin(false, true, false);
            finish();
            return;
        }

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The screen is kept on unless the auto-lock preference is set.
        if (!new AppPreferences(getApplicationContext()).getAutoLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            log.info("ALLOW LOCK SCREEN");
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_session);

        uiHandler = new Handler(uiCallback);

        infoText = findViewById(R.id.session_info);
        ImageView badge = findViewById(R.id.session_badge);
        infoText.setVisibility(View.GONE);
        badge.setVisibility(View.GONE);

        // Extras are read on every creation, but a fragment is added only on a fresh start. After
        // recreation the fragment manager restores the previous one.
        readIntentExtras(getIntent());
        if (savedInstanceState == null) {
            if (serverInfo == null) {
                // The first connection attempt is built with retry turned off.
                SessionConfig sessionConfig = SessionConfig.SessionConfigBuilder.from(connectOptions).setRetry(false).build();
                showConnectFragment(serverBean, sessionConfig);
            } else {
                showSessionFragment(getIntent().getExtras());
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof SessionFragment || fragment instanceof SessionConnectFragment) {
            currentFragment = fragment;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log.trace("");
    }

    /**
     * The session fragment sees every touch before normal dispatch to the view tree.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (currentFragment instanceof SessionFragment) {
            ((SessionFragment) currentFragment).onUserTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * A missing key leaves the matching field null. A null intent or null extras leaves all three
     * fields unchanged.
     */
    private void readIntentExtras(Intent intent) {
        log.trace("intent:{}", intent);
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        serverBean = (ServerBean) extras.getSerializable(ServerBean.class.getCanonicalName());
        serverInfo = (ServerInfoBean) extras.getSerializable(ServerInfoBean.class.getCanonicalName());
        connectOptions = (SessionConfig) extras.getSerializable(SessionConfig.class.getCanonicalName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        log.trace("");
    }

    @Override
    protected void onStop() {
        super.onStop();
        log.trace("");
    }

    /**
     * The proxy callback is registered only while the activity is resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        log.trace("");
        ((RemoteApp)getApplicationContext()).getLoginDataManager().removeProxyCallback(remoteListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.trace("");
        ((RemoteApp)getApplicationContext()).getLoginDataManager().addProxyCallback(remoteListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log.trace("");

        // Clears queued messages so a pending disconnect cannot run after destruction.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        log.trace("");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        log.trace("hasFocus:{}", hasFocus);
        // Hides the system bars again each time the window regains focus.
        if (hasFocus) {
            ViewUtils.hideSystemUi(getWindow().getDecorView());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onBackPressed() {
        // Back is handed entirely to the current fragment. super is not called, so back alone
        // never finishes this activity.
        if (currentFragment instanceof SessionFragment) {
            ((SessionFragment) currentFragment).onBackPressed();
        } else if (currentFragment instanceof SessionConnectFragment) {
            ((SessionConnectFragment) currentFragment).onBackPressed();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        log.trace("");
        // When the user leaves the activity, the account manager is told via onActivityAttached
        // with this activity.
        ActivityLifecycleListener listener = ((RemoteApp)getApplication()).getAccountManager();
        if (listener != null) {
            listener.onActivityAttached(this);
        }
    }

    @Override
    public void onUserInteraction() {
        // A null event tells the session fragment about interaction that carries no MotionEvent.
        if (currentFragment instanceof SessionFragment) {
            ((SessionFragment) currentFragment).onUserTouch((MotionEvent) null);
        }

        super.onUserInteraction();

        ActivityLifecycleListener listener = ((RemoteApp)getApplication()).getAccountManager();
        if (listener != null) {
            // Any user interaction calls onActivityDetached on the account manager, pairing with
            // the call in onUserLeaveHint.
            listener.onActivityDetached();
        }
    }

}
