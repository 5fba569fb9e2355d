/*
 * Hosts one remote session's video inside a RelativeLayout and turns callbacks from the session
 * presenter into Android UI: dialogs, toasts, keep-screen-on flags and activity calls. The
 * fragment creates the presenter in onAttach, passes it the session arguments in onCreate and the
 * layout in onCreateView, and forwards lifecycle, touch, back and orientation events to it. The
 * presenter calls back through the inner SessionView implementation. Its session start and stop
 * callbacks are posted to a Handler, so they run on the Handler's looper and are dropped by
 * onPause. The SessionHolder for the matching session id is created when the session resumes and
 * cleared when it stops. Most dialogs are keyed by a fragment tag, so at most one is shown per
 * tag, and setCallbacks relies on the same tags to find restored dialogs again.
 */
package com.galsario.remote.session;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galsario.remote.FileTransferActivity;
import com.galsario.remote.NoOpStatusListener;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerExtra;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.dialog.AlertDialogFragment;
import com.galsario.remote.dialog.OscLoginDialog;
import com.galsario.remote.dialog.SessionTipDialog;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.player.dialog.FreezeDialogFragment;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionStatusFlags;
import com.galsario.remote.session.command.CommandTypes.SessionFeatureToggle;
import com.galsario.remote.session.dialog2.SessionDialogFragment;
import com.galsario.remote.session.mvp.presenter.ISessionPresenter;
import com.galsario.remote.session.presenter.SessionPresenter;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.whiteboard.dialog.HelpPagerDialog;
import com.galsario.remote.whiteboard.dialog.WbProgressDialog;
import com.galsario.remote.xpad.dialog.BasicsHelpFragment;
import com.galsario.remote.xpad.dialog.BasicsHelpFragment.OnHelpItemListener;
import com.galsario.remote.xpad.dialog.DefaultShortcutsFragment;
import com.galsario.remote.xpad.dialog.GamepadHelpFragment1;
import com.galsario.remote.xpad.dialog.GamepadHelpFragment2;
import com.galsario.remote.xpad.dialog.GamepadHelpFragment3;
import com.galsario.remote.xpad.dialog.HelpCallback;
import com.galsario.remote.xpad.dialog.TriggerModeDialogFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment for one session. The host activity must be a SessionSingleActivity, because the stop
 * handling casts getActivity() to that type.
 */
public class SessionFragment extends Fragment {
    /**
     * Every log line from this fragment and its inner classes goes under the "ST-SessionFragment"
     * logger name.
     */
    private final Logger log = LoggerFactory.getLogger("ST-SessionFragment");

    /**
     * Created in onAttach, which Android calls before onCreate. loadSessionArguments can therefore
     * call it from onCreate.
     */
    private ISessionPresenter presenter;
    /**
     * Null until onSessionResumed accepts a matching id, and null again after onSessionStopped.
     * While it is null, attachVideoView and detachVideoView only log a stack trace.
     */
    private SessionHolder sessionHolder;
    /**
     * Read from the "INTENT_KEY_SESSION_ID" argument and 0 when that key is absent. Session
     * callbacks whose id differs from this value are ignored.
     */
    private long sessionId;
    private RelativeLayout sessionLayout;
    /**
     * Created with the no-argument constructor, so posted work runs on the looper of the thread
     * that constructed the fragment. onPause clears its queue.
     */
    private Handler handler = new Handler();

    SessionConfig sessionInfoBean;
    SessionStatusFlags sessionParams;
    ServerBean serverBean;
    ServerInfoBean serverInfoBean;
    /**
     * Controls the toast on disconnect. While it is null, onSessionStopped shows a message. The
     * SSL and heartbeat branch passes the current value to updateConnectState and then sets it
     * back to null through onPrivilegeCommandDone(null).
     */
    private Integer sessionNumber;
    /**
     * Built at field initialisation, so it already exists when onAttach hands it to the
     * SessionPresenter constructor.
     */
    private SessionView sessionListener = new SessionEventHandler2();

    /**
     * The view side of the presenter contract. Each method checks that the fragment is attached
     * before it touches the FragmentManager, and most dialogs are deduplicated by tag.
     */
    private class SessionEventHandler2 implements SessionView {
    
        /**
         * Listener given to the credential dialog. It copies the three entered strings into the
         * option saved by showCredentialDialog and sends that option back to the presenter.
         */
        private NoOpStatusListener sosCallback = new NoOpStatusListener() {
            @Override
            public void onSessionEvent(String user, String keyword, String type, long total, Boolean countExceed) {
                // Null until showCredentialDialog has stored an option, so input arriving before
                // then is logged and dropped.
                if (privilegeOption == null) {
                    log.warn("sos privilege require option is null");
                    return;
                }
                privilegeOption.host = user;
                privilegeOption.user = keyword;
                privilegeOption.token = type;
                presenter.onEventReceived(privilegeOption);
            }
        };
        /**
         * Saved by showCredentialDialog before its duplicate-tag check, so a later dialog callback
         * always fills the most recently requested option.
         */
        private ServerExtra privilegeOption;

        /**
         * Finds dialogs the FragmentManager holds under known tags and gives them the presenter's
         * current listeners. Each tag is the one used by the matching show method, and the cast
         * must match the type that method creates. Otherwise a ClassCastException follows.
         */
        @Override
        public void setCallbacks(SessionView.Callbacks callbacks) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            //  FreezeDialogFragment
            Fragment fragment;
            // The freeze screen is added by showScreenCaptureStopped with this tag as a plain
            // fragment, not as a dialog.
            fragment = fragmentManager.findFragmentByTag("FreezeFragment");
            if (fragment != null) {
                FreezeDialogFragment obj = (FreezeDialogFragment)fragment;
                obj.setListener(callbacks.getConfirmClickListener());
            }
            // "SessionQuitTag"
            fragment = fragmentManager.findFragmentByTag("SessionQuitTag");
            if(fragment != null) {
                AlertDialogFragment obj = (AlertDialogFragment)fragment;
                obj.setPositiveListener(callbacks.getCancelClickListener());
            }
            // BasicsHelpFragment
            fragment = fragmentManager.findFragmentByTag("XpadHelpDialogFragment");
            if(fragment != null) {
                BasicsHelpFragment obj = (BasicsHelpFragment)fragment;
                obj.setListener(callbacks.getXpadListener());
            }
            // SessionHintsViewPagerDialogDetail
            fragment =fragmentManager.findFragmentByTag("SessionHintsViewPagerDialogDetail");
            if(fragment != null) {
                SessionDialogFragment obj = (SessionDialogFragment)fragment;
                obj.setClickListener(callbacks.getRetryClickListener());
            }
            // XpadIconEmptyFragmentTag
            fragment = fragmentManager.findFragmentByTag("XpadIconEmptyFragmentTag");
            if(fragment != null) {
                AlertDialogFragment obj = (AlertDialogFragment)fragment;
                obj.setPositiveListener(callbacks.getRetryCancelClickListener());
            }
        }

        /**
         * Runs the work through the handler, so the view changes happen on the handler's looper.
         * The id check is made at run time against the current sessionId.
         */
        @Override
        public void onSessionResumed(final long id, final String deviceId) {

            // The handler field is assigned once at construction, so this branch only guards
            // against it being cleared.
            if (handler == null) {
                log.warn("onSessionAdd error mHandler == null");
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        log.warn("handleMessage error activity == null");
                        return;
                    }

                    log.trace("onSessionAdd ADD sessionId:{}, deviceId:{}, mSessionId{}", id, deviceId, sessionId);

                    // Callbacks for any other session id are ignored silently.
                    if (sessionId != id ) {
                        return;
                    }

                    // A second resume for the same id keeps the existing holder and only refreshes
                    // the displayed name.
                    if (sessionHolder == null) {
                        // Inflated with attachToRoot false because the SessionHolder constructor
                        // inserts it at index 0. That places it below views the presenter added to
                        // the same layout.
                        View sessionView = getLayoutInflater().inflate(R.layout.fragment_session_relative_item, sessionLayout, false);
                        sessionHolder = new SessionHolder(sessionView, sessionLayout);
                        sessionHolder.hideLoading();
                    } else {
                        log.trace("already start session:{}", sessionId);
                    }


                    sessionHolder.setDeviceName(deviceId);
                }
            });
        }

        /**
         * Tears down the session view and then picks how to react from the reason. Heartbeat and
         * SSL losses keep the activity when the presenter still has a session. Every other reason
         * hands the reason and uuid to the activity's postDisconnect.
         */
        @Override
        public void onSessionStopped(final long id, final String uuid, final Session.DisconnectReason reason) {

            log.trace("{}, {}, {}", id, uuid, reason);
            if (handler == null) {
                log.warn("onSessionRemove error mHandler == null");
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        log.warn("handleMessage error activity == null");
                        return;
                    }

                    // A mismatched id is logged and nothing is torn down, so another session's
                    // stop never removes this view.
                    if (sessionId != id) {
                        log.warn("mismatch Session id:{}, mSessionId:{}", id, sessionId);
                        return;
                    }

                    if (sessionHolder != null) {
                        sessionLayout.removeView(sessionHolder.rootView);
                        sessionHolder.hideLoadingIndicator();
                    }
                    sessionHolder = null;

                    // Carries the reason under "reason" and the uuid under "uuid" for
                    // postDisconnect. The connect-state path does not use it.
                    Bundle extra = new Bundle();
                    extra.putSerializable("reason", reason);
                    extra.putString("uuid", uuid);

                    // While no privilege number is stored, the user gets a toast built from the
                    // reason. After a stored number, the toast is skipped once.
                    if (sessionNumber == null) {
                        showDisconnectMessage(reason);
                    }

                    switch (reason) {
                        // Transport losses (SSL socket and heartbeat timeout). If the presenter
                        // still holds a session, the activity updates its connect state with the
                        // stored number and the number is reset to null. Otherwise it falls back
                        // to postDisconnect.
                        case DISCON_REASON_SOCKET_SSL:
                        case DISCON_REASON_HEARTBEAT_TIMEOUT:
                            Session mySession = presenter.getSession();
                            if (mySession != null) {
                                mySession.status = mySession.status;
                                ((SessionSingleActivity) activity).updateConnectState(mySession.getClientState(), sessionNumber);
                                onPrivilegeCommandDone(null);
                            } else {
                                ((SessionSingleActivity) activity).postDisconnect(extra);
                            }
                            break;
                        default:
                            ((SessionSingleActivity) activity).postDisconnect(extra);
                            break;
                    }

                }
            });
        }

        /**
         * Needs the holder that onSessionResumed creates. Without it the video view is not added,
         * and the exception is thrown and caught only to print a stack trace.
         */
        @Override
        public void attachVideoView(View view) {
            if(sessionHolder != null)
                sessionHolder.addVideoView(view);
            else {
                try {
                    throw new Exception("Need construct SessionHolder before the addSessionView");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Mirrors attachVideoView: removal only happens through an existing holder.
         */
        @Override
        public void detachVideoView(View view) {
            if(sessionHolder != null)
                sessionHolder.removeVideoView(view);
            else {
                try {
                    throw new Exception("Need construct SessionHolder before the removeSessionView");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The presenter may call this off the UI thread, so finishing is routed through
         * runOnUiThread. The session id parameter is only logged.
         */
        @Override
        public void closeSession(long sessionId) {
            log.trace("sessionId:{}", sessionId);
            if(getActivity() != null) {
                getActivity().runOnUiThread(this::finishActivity);
            }
        }

        private void finishActivity() {
            getActivity().finish();
        }

        /**
         * Sets keep-screen-on on the given view and also on the window's decor view. The second
         * call is skipped when both are the same view.
         */
        @Override
        public void showView(View view) {
            ViewUtils.setKeepScreenOn(view);
            if (getActivity() != null) {
                View rootView = getActivity().getWindow().getDecorView();
                if (rootView != view) {
                    ViewUtils.setKeepScreenOn(rootView);
                }
            }
        }

        /**
         * Clears keep-screen-on on the view and the decor view, the reverse of showView.
         */
        @Override
        public void hideView(View view) {
            ViewUtils.clearKeepScreenOn(view);
            if (getActivity() != null) {
                View rootView = getActivity().getWindow().getDecorView();
                if (rootView != view) {
                    ViewUtils.clearKeepScreenOn(rootView);
                }
            }
        }

        /**
         * Shows a non-cancelable confirmation under "SessionQuitTag". Its Cancel button has no
         * listener, so it only closes the dialog, and only OK runs the presenter's listener.
         */
        @Override
        public void showQuitDialog(DialogInterface.OnClickListener okListener) {
            log.trace("");
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment dialogFragment = (DialogFragment)fragmentManager.findFragmentByTag("SessionQuitTag");

            if (dialogFragment != null) return;

            AlertDialogFragment quitDialog = new com.galsario.remote.dialog.AlertDialogFragment.Builder()
                    .setTitle(getString(R.string.session_quit_title))
                    .setMessage(getString(R.string.session_quit_message))
                    .setPositiveButton(getString(R.string.ok_button), okListener)
                    .setNegativeButton(getString(R.string.cancel_button), null)
                    .setCancelable(false)
                    .build();

            SessionFragment.this.showDialogByTag(quitDialog, "SessionQuitTag");
        }

        /**
         * Picks the toast text. With no network the network message wins over any reason.
         * Otherwise the reason selects a string, and reasons not listed keep the generic
         * disconnect title. Example: HEARTBEAT_TIMEOUT with the network up gives
         * session_disconnect_timeout, while DISCON_REASON_UI sets the message to null so that no
         * toast appears.
         */
        private void showDisconnectMessage(Session.DisconnectReason reason) {
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            String message = getString(R.string.session_disconnect_title);
            if ( !NetworkUtils.isNetworkAvailable(getContext()) ) {
                log.warn("network is not available, abort session");
                message = getString(R.string.network_unavailable_message);

            } else if (reason != null) {
                switch (reason) {
                    case DISCON_REASON_SOCKET_SSL:
                    case DISCON_REASON_HEARTBEAT_TIMEOUT: {
                        message = getString(R.string.session_disconnect_timeout);
                        break;
                    }
                    case DISCON_REASON_BACKGROUND: {
                        log.debug("Session terminated due to run-in background timeout...");
                        message = getString(R.string.connect_failed_background_timeout);
                        break;
                    }
                    case DISCON_REASON_IDLE: {
                        log.debug("Session terminated due to idle timeout...");
                        message = getString(R.string.idle_timeout_notification);
                        break;
                    }
                    case DISCON_REASON_BACKEND:
                    case DISCON_REASON_SRS: {
                        message = getString(R.string.session_disconnect_by_srs);
                        break;
                    }
                    case DISCON_REASON_UI: {
                        message = null;
                        break;
                    }
                }
            }

            log.trace("session lost reason:{}, message:{}", reason, message);
            // Covers both a null message (UI reason) and an empty string.
            if (!TextUtils.isEmpty(message)) {
                showToast(message);
            }

        }

        private void showToast(String message) {
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }


            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }

        /**
         * Shows the basic gamepad help once per tag. A dialog already showing keeps its original
         * listener.
         */
        @Override
        public void showXpadIntro(OnHelpItemListener listener) {
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag("XpadHelpDialogFragment");

            if (dialogFragment != null) return;

            dialogFragment = new com.galsario.remote.xpad.dialog.BasicsHelpFragment();
            ((BasicsHelpFragment) dialogFragment).setListener(listener);
            dialogFragment.setCancelable(true);

            SessionFragment.this.showDialogByTag(dialogFragment, "XpadHelpDialogFragment");
        }

        /**
         * If the first help page is already showing, it only receives the new bundle, and the
         * callback passed here is not attached to it.
         */
        @Override
        public void showXpadHelp(HelpCallback callback, Bundle bundle) {
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag("XpadHelpItem1DialogFragment");

            if (dialogFragment != null) {
                dialogFragment.setArguments(bundle);
                return;
            }

            // A new page gets both the callback and the bundle before it is shown under
            // "XpadHelpItem1DialogFragment".
            dialogFragment = new com.galsario.remote.xpad.dialog.GamepadHelpFragment1();
            ((GamepadHelpFragment1) dialogFragment).setListener(callback);
            dialogFragment.setArguments(bundle);
            dialogFragment.setCancelable(true);
            SessionFragment.this.showDialogByTag(dialogFragment, "XpadHelpItem1DialogFragment");
        }

        /**
         * Same pattern as showXpadHelp, for the second help page under
         * "XpadHelpItem2DialogFragment".
         */
        @Override
        public void showXpadMenuHelp(HelpCallback callback, Bundle bundle) {
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag("XpadHelpItem2DialogFragment");

            if (dialogFragment != null) {
                dialogFragment.setArguments(bundle);
                return;
            }

            dialogFragment = new com.galsario.remote.xpad.dialog.GamepadHelpFragment2();
            ((GamepadHelpFragment2) dialogFragment).setListener(callback);
            dialogFragment.setArguments(bundle);
            dialogFragment.setCancelable(true);
            SessionFragment.this.showDialogByTag(dialogFragment, "XpadHelpItem2DialogFragment");
        }

        /**
         * Third help page. Unlike the first two, it is given no callback, only the bundle.
         */
        @Override
        public void showDeviceXpadHelp(HelpCallback callback, Bundle bundle) {
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag("XpadHelpItem3DialogFragment");

            if (dialogFragment != null) {
                dialogFragment.setArguments(bundle);
                return;
            }

            dialogFragment = new com.galsario.remote.xpad.dialog.GamepadHelpFragment3();
            dialogFragment.setArguments(bundle);
            dialogFragment.setCancelable(true);
            SessionFragment.this.showDialogByTag(dialogFragment, "XpadHelpItem3DialogFragment");
        }

        /**
         * Cancelable prompt whose positive button uses the never-show text and runs okListener.
         * setCallbacks later rebinds that button to the presenter's retry-cancel listener.
         */
        @Override
        public void showXpadUpdateDialog(DialogInterface.OnClickListener okListener) {
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            log.trace("");
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment dialogFragment = (DialogFragment)fragmentManager.findFragmentByTag("XpadIconEmptyFragmentTag");

            if (dialogFragment != null) return;

            AlertDialogFragment quitDialog = new com.galsario.remote.dialog.AlertDialogFragment.Builder()
                    .setTitle(getString(R.string.xpad_icon_update_dialog_title))
                    .setMessage(getString(R.string.xpad_icon_update_dialog_context))
                    .setPositiveButton(getString(R.string.xpad_icon_update_dialog_never_show), okListener)
                    .setNegativeButton(getString(R.string.cancel_button), null)
                    .setCancelable(true)
                    .build();
            SessionFragment.this.showDialogByTag(quitDialog, "XpadIconEmptyFragmentTag");
        }

        /**
         * Shows the default shortcuts dialog once, under "XpadDefaultShortCutsDialogFragment".
         */
        @Override
        public void showXpadIconUpdate() {
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment f = (DialogFragment) fragmentManager.findFragmentByTag("XpadDefaultShortCutsDialogFragment");
            if (f != null) return;

            DefaultShortcutsFragment dialogFragment = new com.galsario.remote.xpad.dialog.DefaultShortcutsFragment();
            dialogFragment.setCancelable(true);
            SessionFragment.this.showDialogByTag(dialogFragment, "XpadDefaultShortCutsDialogFragment");
        }

        /**
         * Shows the trigger mode dialog once, under "XpadTriggerModeDialogFragment".
         */
        @Override
        public void showWhiteboardIconUpdate() {
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment f = (DialogFragment) fragmentManager.findFragmentByTag("XpadTriggerModeDialogFragment");
            if (f != null) return;

            DialogFragment dialogFragment = new com.galsario.remote.xpad.dialog.TriggerModeDialogFragment();
            dialogFragment.setCancelable(true);
            SessionFragment.this.showDialogByTag(dialogFragment, "XpadTriggerModeDialogFragment");
        }

        /**
         * The dialog text always comes from fixed resources, whatever message the caller passes.
         * It can be dismissed by back or by touching outside.
         */
        @Override
        public void showFileDownload(String errMsg) {
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment f = (DialogFragment) fragmentManager.findFragmentByTag("WBRecordingErrorFragmentTag");
            if (f != null) return;

            AlertDialogFragment dialogFragment = new com.galsario.remote.dialog.AlertDialogFragment.Builder()
                    .setTitle(getString(R.string.wb_streamer_err_title))
                    .setMessage(getString(R.string.wb_err_recording_general))
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .build();
            SessionFragment.this.showDialogByTag(dialogFragment, "WBRecordingErrorFragmentTag");
        }

        /**
         * Opened by the user (onStarted false), the whiteboard help always appears with a close
         * button. Opened on start, it appears without one and only while the auto-popup preference
         * allows it. That preference is turned off before showing, so the automatic popup happens
         * once.
         */
        @Override
        public void setWhiteboardMode(boolean onStarted) {
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment f = (DialogFragment) fragmentManager.findFragmentByTag("WBHelpPagerDialog");
            if (f != null) return;

            DialogFragment dialogFragment = new com.galsario.remote.whiteboard.dialog.HelpPagerDialog();
            dialogFragment.setCancelable(true);

            if(onStarted == false) {
                ((HelpPagerDialog) dialogFragment).setShowClose(true);
                SessionFragment.this.showDialogByTag(dialogFragment, "WBHelpPagerDialog");
            } else {
                if (HelpPagerDialog.shouldAutoPopupHelp(getContext().getApplicationContext())) {
                    ((HelpPagerDialog) dialogFragment).setShowClose(false);
                    HelpPagerDialog.disableAutoPopupHelp(getContext().getApplicationContext());
                    SessionFragment.this.showDialogByTag(dialogFragment, "WBHelpPagerDialog");
                }
            }
        }

        /**
         * Non-cancelable progress dialog. It stays until hideWhiteboardComment dismisses it by the
         * same tag.
         */
        @Override
        public void showWhiteboardComment() {
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment f = (DialogFragment) fragmentManager.findFragmentByTag("WBProgressDialogFragment");
            if (f != null) return;

            DialogFragment dialogFragment = new com.galsario.remote.whiteboard.dialog.WbProgressDialog();
            dialogFragment.setCancelable(false);
            SessionFragment.this.showDialogByTag(dialogFragment, "WBProgressDialogFragment");
        }

        @Override
        public void hideWhiteboardComment() {
            SessionFragment.this.dismissDialogByTag("WBProgressDialogFragment");
        }

        /**
         * Shows the whiteboard not-supported message from resources under
         * "WBAuthRejectFragmentTag", whatever errMsg holds.
         */
        @Override
        public void showErrorDialog(String errMsg) {
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment f = (DialogFragment) fragmentManager.findFragmentByTag("WBAuthRejectFragmentTag");
            if (f != null) return;

            DialogFragment dialogFragment = new com.galsario.remote.dialog.AlertDialogFragment.Builder()
                    .setTitle(getString(R.string.wb_streamer_err_title))
                    .setMessage(getString(R.string.wb_streamer_not_support_text))
                    .setCanceledOnTouchOutside(true)
                    .setCancelable(true)
                    .build();
            SessionFragment.this.showDialogByTag(dialogFragment, "WBAuthRejectFragmentTag");
        }

        /**
         * Shows the detail hint pager directly rather than through showDialogByTag, with its own
         * duplicate-tag check. The three ints and the boolean go to the builder setters in this
         * order: selected page, fullscreen, initial page.
         */
        @Override
        public void showTouchModeHint(int itemId, boolean startAnim, int startDelay, View.OnClickListener listener) {
            log.trace("");
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment f = (DialogFragment) fragmentManager.findFragmentByTag("SessionHintsViewPagerDialogDetail");
            if (f != null) return;

            f = new SessionDialogFragment.Builder()
                    .setSelectedPage(itemId)
                    .setFullscreen(startAnim)
                    .setInitialPage(startDelay)
                    .createFragment();

            ((SessionDialogFragment) f).setClickListener(listener);
            // Exceptions from show, such as a commit attempted after the state was saved, are
            // printed and swallowed.
            try {
                f.show(fragmentManager, "SessionHintsViewPagerDialogDetail");
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Same as showTouchModeHint but under a separate tag and without a click listener. The
         * first int sets the page count.
         */
        @Override
        public void showSessionHint(int itemId, boolean startAnim, int startDelay) {
            log.trace("");
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment f = (DialogFragment) fragmentManager.findFragmentByTag("SessionHintsViewPagerDialog");
            if (f != null) return;

            f = new SessionDialogFragment.Builder()
                    .setPageCount(itemId)
                    .setFullscreen(startAnim)
                    .setInitialPage(startDelay)
                    .createFragment();

            try {
                f.show(fragmentManager, "SessionHintsViewPagerDialog");
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Adds the freeze screen as a fragment in the window content container instead of as a
         * dialog. With AIRPLAY_OFF it uses the airplay message and icon, and every other toggle
         * gives the video capture message with icon 0.
         */
        @Override
        public void showScreenCaptureStopped(View.OnClickListener listener, SessionFeatureToggle featureToggle) {
            log.trace("");
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("FreezeFragment");
            FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
            // An existing freeze fragment makes this a no-op, and its listener is left as it was.
            if(fragment != null) return;

            FreezeDialogFragment.FreezeDialogBuilder builder = new FreezeDialogFragment.FreezeDialogBuilder();
            Fragment mFragment = builder.setMessage(featureToggle == SessionFeatureToggle.AIRPLAY_OFF ? R.string.uac_msg_airplay_off : R.string.uac_msg_video_capture_off)
                    .setNegativeButton(R.string.cancel_button)
                    .setIcon(featureToggle == SessionFeatureToggle.AIRPLAY_OFF ? R.drawable.airplay_hint : 0)
                    .build();

            if(mFragment.isAdded()) return;

            ((FreezeDialogFragment)mFragment).setListener(listener);

            try {
                // replace removes any fragments currently added to android.R.id.content before
                // adding this one. executePendingTransactions applies the change at once, so a
                // following lookup by tag finds it.
                mFragmentTransaction.replace(android.R.id.content, mFragment, "FreezeFragment");
                mFragmentTransaction.show(mFragment);
                mFragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Undoes showScreenCaptureStopped by removing the fragment under the same tag.
         */
        @Override
        public void onScreenCaptureStarted() {
            SessionFragment.this.removeFragmentByTag("FreezeFragment");
        }

        /**
         * Forwards to the holder only while one exists. The first argument is matched against
         * Gravity.TOP and Gravity.BOTTOM and the second becomes the margin.
         */
        @Override
        public void setToolbarPosition(int width, int height) {
            if(sessionHolder != null) {
                sessionHolder.setMarginByGravity(width, height);
            }
        }

        /**
         * Starts file transfer with a copy of the current session config whose type is
         * FILE_TRANSFER. The local variable shadows the field, so the stored config keeps its
         * original type.
         */
        @Override
        public void recordServer(ServerBean serverBean) {
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            SessionConfig.SessionConfigBuilder sessionConfigBuilder = SessionConfig.SessionConfigBuilder.from(sessionInfoBean);
            sessionConfigBuilder.setSessionType(Session.SESSION_TYPE.FILE_TRANSFER);
            SessionConfig sessionInfoBean = sessionConfigBuilder.build();

            FileTransferActivity.start(getContext(), serverBean, sessionInfoBean);
        }

        /**
         * Unlike most dialogs here, an existing tip is removed first and then replaced, so the
         * newest arguments are always shown.
         */
        @Override
        public void showTimeLimitNotice(Bundle args) {
            log.trace("");
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment f = (DialogFragment) fragmentManager.findFragmentByTag("SessionControlTipDialog");
            if (f != null) {
                // removeFragmentByTag runs pending transactions, so the old dialog is gone before
                // the new one is shown under the same tag.
                SessionFragment.this.removeFragmentByTag("SessionControlTipDialog");
            }

            f = new SessionTipDialog();

            f.setArguments(args);
            try {
                f.show(getActivity().getSupportFragmentManager(), "SessionControlTipDialog");
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Replaces any dialog under "tip_dialog" with a new one that has only an OK button. Show
         * failures are logged instead of thrown.
         */
        @Override
        public void showMessageDialog(int title, int msg) {
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment f = (DialogFragment) fragmentManager.findFragmentByTag("tip_dialog");
            if(f != null) {
                SessionFragment.this.removeFragmentByTag("tip_dialog");
            }
            DialogFragment dialogFragment = new com.galsario.remote.dialog.AlertDialogFragment.Builder()
                    .setTitle(getString(title))
                    .setMessage(getString(msg))
                    .setPositiveButton(getString(R.string.ok_button), null)
                    .build();
            try {
                dialogFragment.show(fragmentManager, "tip_dialog");
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                log.error("showTipMsg exception:\n", e);
            }

        }

        /**
         * Null clears the number, and the next stop then shows a disconnect toast again.
         */
        @Override
        public void onPrivilegeCommandDone(Integer number) {
            sessionNumber = number;
        }

        /**
         * Opens the non-cancelable login dialog for a privilege request. The option's port value
         * chooses the dialog's error type: 1 gives 2, 2 gives 4, 6 gives 5, 7 gives 6, and null or
         * any other value keeps 3. For example, port 6 opens the dialog with error type 5.
         */
        @Override
        public void showCredentialDialog(ServerExtra currentOption) {
            if (getActivity() == null) {
                log.warn("Fragment:{} not attached to a context.", this);
                return;
            }
            privilegeOption = currentOption;
            Bundle args = new Bundle();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DialogFragment f = (DialogFragment) fragmentManager.findFragmentByTag("InputOscDialog");
            if (f != null) return;
            Integer type = currentOption.port;
            int errType = 3;
            // map the privilege reject code to the login dialog's error type
            if (type != null)
            switch (type) {
                case 1: {
                    errType = 2;
                    break;
                }
                case 2: {
                    errType = 4;
                    break;
                }
                case 6: {
                    errType = 5;
                    break;
                }
                case 7: {
                    errType = 6;
                    break;
                }
            }

            // The dialog gets the fragment's serverBean from the arguments, not a server from the
            // option.
            f = new OscLoginDialog.OscLoginArgs()
                    .withCancelable(false)
                    .withCanceledOnTouchOutside(false)
                    .withErrorType(errType)
                    .withServer(serverBean)
                    .createFragment();

            ((OscLoginDialog)f).setListener(sosCallback);

            // executePendingTransactions makes the dialog findable by "InputOscDialog" right away,
            // so a quick repeat call hits the duplicate check.
            try {
                f.show(fragmentManager, "InputOscDialog");
                fragmentManager.executePendingTransactions();
            } catch (Exception e){
                log.error("showOscDialog exception:\n", e);
            }
        }
    }

    /**
     * Reads the session arguments and passes them to the presenter. This relies on onAttach having
     * already created it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("{}", savedInstanceState);

        Bundle args = getArguments();


        loadSessionArguments(args);
    }

    /**
     * Builds the presenter with the context and the view callback implementation. Any later
     * lifecycle call on presenter depends on this having run.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        log.trace("");

        this.presenter = new SessionPresenter(context, sessionListener);
    }

    /**
     * The presenter gets the activity once the view exists. Its saved state is restored only when
     * the fragment is being recreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.onAttach(getActivity());
        if (savedInstanceState != null) {
            presenter.onRestoreInstanceState(getContext(), savedInstanceState);
        }
    }

    /**
     * Counterpart of onViewCreated: the presenter is detached from the activity when the view goes
     * away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log.trace("");

        presenter.onDetach(getActivity());
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        log.trace("");
    }


    /**
     * A null bundle leaves every field unset and the presenter is not told the session is ready.
     * Otherwise the beans are looked up by their canonical class names, and absent ones are passed
     * on as null.
     */
    private void loadSessionArguments(Bundle args) {
        if (args == null) return;

        if (args.containsKey("INTENT_KEY_SESSION_ID")) {
            sessionId = args.getLong("INTENT_KEY_SESSION_ID", 0);
        }

        serverBean = (ServerBean)args.getSerializable(ServerBean.class.getCanonicalName());
        serverInfoBean = (ServerInfoBean)args.getSerializable(ServerInfoBean.class.getCanonicalName());
        sessionParams = (SessionStatusFlags) args.getSerializable(SessionStatusFlags.class.getCanonicalName());
        sessionInfoBean = (SessionConfig)args.getSerializable(SessionConfig.class.getCanonicalName());

        this.presenter.onSessionReady(sessionId, serverBean, serverInfoBean, sessionParams);
    }

    /**
     * Stops and then destroys the presenter, in that order, when the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        log.trace("");

        this.presenter.onStop(getContext());
        this.presenter.onDestroy(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Calls the presenter's onResume before its onStart. The fragment's own onStart and onStop do
     * nothing beyond the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();

        log.trace("");
        this.presenter.onResume(getContext());
        this.presenter.onStart(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Dropping queued handler work means session resume or stop callbacks posted before the pause
     * never run.
     */
    @Override
    public void onPause() {
        super.onPause();

        log.trace("");
        handler.removeCallbacksAndMessages(null);
        presenter.onPause(getContext());

    }

    /**
     * Stores the session id under "mSessionId" and lets the presenter add its own state to the
     * same bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        log.trace("");
        if(outState != null) {
            outState.putLong("mSessionId", sessionId);
        }

        presenter.onSaveInstanceState(getContext(), outState);
    }


    /**
     * The presenter receives the session RelativeLayout here, before onViewCreated attaches it to
     * the activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.session_layout, container, false);

        sessionLayout = (RelativeLayout) rootView.findViewById(R.id.session_layout);

        presenter.onCreate(getContext(), sessionLayout);

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        log.trace("");
        super.onConfigurationChanged(newConfig);

        presenter.onOrientationChanged(newConfig.orientation);
    }

    /**
     * Both this and onUserTouch are called from outside and tolerate a presenter that does not
     * exist yet. A quit is requested only while the presenter reports not ready.
     */
    public void onBackPressed() {
        if (presenter == null) return;

        if ( !presenter.isReady() )
            presenter.onQuitRequested(sessionId);
    }

    public void onUserTouch(MotionEvent ev) {
        if (presenter == null) return;

        presenter.onTouchEvent(ev);
    }

    /**
     * Shows the dialog only if nothing is registered under the tag yet. Failures from show are
     * printed and not rethrown.
     */
    private void showDialogByTag(DialogFragment dialogFragment, String fragmentTag) {
        log.trace("tag:{}", fragmentTag);
        if (getActivity() == null) {
            log.warn("Fragment:{} not attached to a context.", this);
            return;
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        DialogFragment f = (DialogFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if(f != null) {
            log.trace("tag:{} already in stack", fragmentTag);
            return;
        }
        try {
            dialogFragment.show(fragmentManager, fragmentTag);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Dismisses and, if the fragment is still added afterwards, also removes it with a separate
     * transaction. A detached fragment makes getActivity() null, and the resulting exception is
     * caught and printed.
     */
    private void dismissDialogByTag(String fragmentTag) {
        log.trace("tag:{}", fragmentTag);
        try {
            DialogFragment dialogFragment = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (dialogFragment != null) {
                dialogFragment.dismiss();
                if(dialogFragment.isAdded())
                    getActivity().getSupportFragmentManager().beginTransaction().remove(dialogFragment).commit();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Removes synchronously through executePendingTransactions, so callers can reuse the tag
     * straight away. A missing tag does nothing.
     */
    private void removeFragmentByTag(String fragmentTag) {
        log.trace("tag:{}", fragmentTag);
        try {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment f = fragmentManager.findFragmentByTag(fragmentTag);
            FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
            if(f != null) {
                log.trace("remove");
                mFragmentTransaction.remove(f).commit();
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wraps the inflated session item: video container, progress bar and name label. The
     * constructor inserts the item into the session layout.
     */
    private class SessionHolder {

        public ViewGroup videoContainer;
        private View rootView;
        private ProgressBar progressBar;
        private TextView nameText;
        private SessionHolder(View v, ViewGroup sessionLayout) {
            log.trace("");
            rootView = v;
            videoContainer = (ViewGroup) v.findViewById(R.id.session_video);
            progressBar = (ProgressBar) v.findViewById(R.id.session_progress);
            progressBar.setVisibility(View.GONE);
            nameText = (TextView) v.findViewById(R.id.session_text_name);
            // Index 0 places the item first among the layout's children, so RelativeLayout draws
            // it beneath the others.
            sessionLayout.addView(v, 0);
        }

        /**
         * Both hide methods only set the progress bar to GONE.
         */
        void hideLoading() {
            log.trace("");
            progressBar.setVisibility(View.GONE);
        }

        void hideLoadingIndicator() {
            log.trace("");
            progressBar.setVisibility(View.GONE);
        }

        /**
         * The video view fills the container and is anchored at the top left.
         */
        void addVideoView(View view) {
            log.trace("");

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            videoContainer.addView(view, lp);

        }

        void removeVideoView(View view) {
            log.trace("");
            videoContainer.removeView(view);
        }

        void setDeviceName(String name) {
            nameText.setText(name);
        }

        /**
         * Builds new MATCH_PARENT params, replacing any rules or margins the item had from XML.
         * Only TOP or BOTTOM sets a margin, so any other value leaves all margins at zero.
         * Example: (Gravity.TOP, 120) gives topMargin 120 and bottomMargin 0.
         */
        public void setMarginByGravity(int type, int size) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            switch (type) {
                case Gravity.TOP: {
                    params.topMargin = size;
                    break;
                }
                case Gravity.BOTTOM: {
                    params.bottomMargin = size;
                    break;
                }
            }

            rootView.setLayoutParams(params);
        }
    }
}
