/*
 * Shows the signed-in account's settings page: email, alias, gateway text, a notification hint,
 * sign-out, clear-credentials and an optional account-info link. onCreate reads the session record
 * from the app's SessionManager. If isOffline() returns true or no record is stored, it restarts
 * login and finishes the host, and onActivityCreated then skips binding the views. Clicks on
 * dialog buttons post message codes to a Handler, whose callback restarts login or deletes the
 * stored server entry. After recreation, restoreDialogListeners looks up the dialogs by tag and
 * reattaches those listeners. While attached, the fragment observes the CommandQueue singleton and
 * shows a login error dialog when its state is 3.
 */
package com.galsario.remote.preference;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.fulong.json.FulongNotificationJson;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.remote.AccountItem;
import com.galsario.remote.NotificationHelper;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.command.CommandQueue;
import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.ProfileBuilder;
import com.galsario.remote.database.TypedQuery;
import com.galsario.remote.databinding.SettingsAccountBinding;
import com.galsario.remote.dialog.AlertDialogFragment;
import com.galsario.remote.database.viewmodel.ServerListViewModel;
import com.galsario.remote.database.viewmodel.ServerListViewModelFactory;
import com.galsario.remote.database.viewmodel.ServerViewModel;
import com.galsario.remote.database.viewmodel.ServerViewModelFactory;
import com.galsario.remote.database.viewmodel.UserViewModel;
import com.galsario.remote.database.viewmodel.UserViewModelFactory;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.login2.SessionManager;
import com.galsario.remote.utils.HashKeyUtils;
import com.galsario.remote.utils.NetworkUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements java.util.Observer so it can be registered with the CommandQueue singleton in
 * onAttach and removed in onDetach.
 */
public class AccountFragment extends Fragment implements Observer {
    private final static Logger logger = LoggerFactory.getLogger("ST-Main");

    private SessionManager accountManager;
    private AccountItem    accountInfo;
    private AppPreferences prefsHelper;
    private UserViewModel credentialViewModel;
    /**
     * Activity-scoped, so it is the same instance other fragments of this host get; sign-out uses
     * it to delete the session entry.
     */
    private ServerListViewModel   logoutViewModel;
    /**
     * Fragment-scoped and assigned last in onCreate, so it stays null when onCreate takes the
     * early restart-login exit.
     */
    private ServerViewModel       accountViewModel;
    private SettingsAccountBinding binding;

    /**
     * Runs the work behind the dialog buttons; returning true marks each message as handled,
     * including codes that match no case.
     */
    private Callback handlerCallback = new Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The message can arrive after the fragment has been detached, when getContext()
                // is null; the restart is then skipped.
                case DIAG_RETRY_LOGIN:
                    if (getContext() != null) {
                        ((RemoteApp) getContext().getApplicationContext())
                                .restartLogin(true, false, false);
                    }
                    break;
                case DIAG_CLEAR_CRED:
                    // Builds the key from the same three account fields, in the same order, as
                    // sign-out, so both reach the record for the current account.
                    accountViewModel.deleteServerById(new BaseQuery(
                            HashKeyUtils.buildHexKey(
                                    accountInfo.remember, accountInfo.account, accountInfo.email), null));
                    break;
            }
            return true;
        }
    };
    /**
     * Created with the looper of the thread that constructs this fragment, so the callback runs on
     * that thread.
     */
    private Handler handler = new Handler(handlerCallback);

    // / User click retry button listener
    private OnClickListener retryListener = new OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Posting the code, rather than calling restartLogin here, runs the work on a later
            // looper pass, after the dialog's click handling returns.
            handler.sendEmptyMessage(DIAG_RETRY_LOGIN);
        }
    };
    /**
     * Used both to show the login error dialog and to find it again after recreation; the two uses
     * must match.
     */
    private final String   authFailedTag  = "AuthFailedDialogTag";

    // / clear all credentials listener
    private OnClickListener clearListener      = new OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Deferred through the handler in the same way as the retry listener.
            handler.sendEmptyMessage(DIAG_CLEAR_CRED);
        }
    };
    /**
     * Looked up by showClearCredentialsDialog to avoid duplicates and by restoreDialogListeners to
     * reattach clearListener.
     */
    private final String    clearCredentialsTag = "ClearCredentialsDialogTag";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.trace("");
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
        // Scoped to the host activity, so the factory runs only when the activity has no
        // ServerListViewModel yet.
        logoutViewModel = new ViewModelProvider(getActivity(), new ServerListViewModelFactory(getActivity()))
                .get(ServerListViewModel.class);
        prefsHelper = new AppPreferences(getActivity());

        credentialViewModel = new ViewModelProvider(getActivity(), new UserViewModelFactory(getContext()))
                .get(UserViewModel.class);
        accountManager  = ((RemoteApp) getActivity().getApplication()).getLoginDataManager();
        // Later reads such as accountInfo.remember in the click handlers assume this record was
        // non-null here.
        accountInfo     = accountManager.getRecord();
        // With no record or an offline session there is nothing to show; the early return leaves
        // accountViewModel null.
        if (accountManager.isOffline() || accountInfo == null) {
            ((RemoteApp) getActivity().getApplicationContext())
                    .restartLogin(false, true, false);
            getActivity().finish();
            return;
        }
        accountViewModel    = new ViewModelProvider(this, new ServerViewModelFactory(getContext()))
                .get(ServerViewModel.class);
    }

    @Override
    public void onDestroyView() {
        logger.trace("");
        super.onDestroyView();

        FragmentActivity activity = getActivity();
        // The host may already be gone during teardown; the cast throws when it is not a
        // PreferenceViewActivity, and that exception is only logged.
        if (activity != null) {
            try {
                ((PreferenceViewActivity) activity).setOnBackPressedListener(null);
            } catch (Exception e) {
                logger.error("Exception:\n", e);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        logger.trace("");
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(
                R.string.settings_header_galsario_account);

        // onCreate returns early, with accountViewModel unset, when it restarts login.
        if (accountViewModel != null) {
            bindAccountView();
        }

        if (savedInstanceState != null) {
            // Only a recreated fragment can have dialogs left over from before, so the lookup runs
            // only when saved state exists.
            restoreDialogListeners(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("");

        // A target fragment is set only when MainSettingsFragment.showFragment was called with
        // isForResult true; only then does Back report a result before closing.
        if (getTargetFragment() != null) {
            final FragmentActivity activity = getActivity();
            try {
                ((PreferenceViewActivity) activity).setOnBackPressedListener(
                        new PreferenceViewActivity.OnBackPressedListener() {
                            @Override
                            public void onBackPressed() {
                                // The target's onActivityResult receives RESULT_CANCELED, and for
                                // request codes 1 and 2 MainSettingsFragment then finishes its
                                // activity.
                                setResultAndClose(Activity.RESULT_CANCELED);
                            }
                        });
            } catch (Exception e) {
                logger.error("Exception:\n", e);
            }
        }

        // Inflated with attachToParent false; the container adds the returned root itself.
        binding = SettingsAccountBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    private void bindAccountView() {
        // Reads the record again from the session manager rather than using the accountInfo field.
        binding.emailText.setText(accountManager.getRecord().account);
        FulongVerifyJson.FulongUserJson user = accountManager.getUser();
        if (user != null) {
            // An empty or null name shows "--"; when getUser() returns null the alias text is left
            // as inflated.
            binding.aliasText.setText(TextUtils.isEmpty(user.getName()) ? "--" : user.getName());
        }

        // Reconnect button
        binding.reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Signout button
        binding.signOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same key recipe as DIAG_CLEAR_CRED, so the profile and the session entry are
                // deleted under the key of the current account.
                String key = HashKeyUtils.buildHexKey(
                        accountInfo.remember, accountInfo.account, accountInfo.email);
                // remove current profile
                credentialViewModel.deleteUser(new ProfileBuilder(key));
                // remove current session
                logoutViewModel.deleteServerById(new TypedQuery(key, null, 0));
                ((RemoteApp) getActivity().getApplicationContext())
                        .restartLogin(true, false, false);
                // Removes this fragment after login has been restarted so it stops showing the
                // account it just deleted.
                getFragmentManager()
                        .beginTransaction()
                        .remove(AccountFragment.this)
                        .commit();
            }
        });
        // Gives the sign-out button initial focus once the views are bound.
        binding.signOutBtn.requestFocus();

        if (FeatureViewModel.getInstance().getCurrentFeatures().getTeam("business_team") != null) {
            binding.accountInfoLink.setVisibility(View.VISIBLE);
            binding.accountInfoLinkLine.setVisibility(View.VISIBLE);
            binding.accountInfoLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked on each click; without a network an error dialog is shown and no
                    // navigation happens.
                    if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                        logger.warn("network is not available, abort lookup account info");

                        final String title = getString(R.string.oobe_logintimeout_diag_title);
                        final String message = getString(R.string.oobe_login_diag_err_text);

                        showAccountFailedDialog(title, message);
                    } else {
                        // Replaces the settings content and adds to the back stack, so Back
                        // returns to this page.
                        getFragmentManager()
                                .beginTransaction()
                                .replace(
                                        R.id.preference_content,
                                        new AccountInfoFragment())
                                .addToBackStack(null)
                                .commit();
                    }
                }
            });
        } else {
            binding.accountInfoLink.setVisibility(View.GONE);
            binding.accountInfoLinkLine.setVisibility(View.GONE);
        }

        // clear all credentials
        binding.clearAllOscLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearCredentialsDialog();
            }
        });

        // Relay Gateway
        binding.gatewayLayout.setVisibility(View.VISIBLE);
        binding.gatewayLine.setVisibility(View.VISIBLE);
        // The gateway row shows the record's email field.
        binding.gatewayText.setText(accountManager.getRecord().email);

        // Runs last, once the other views are bound; it reads the binding that onCreateView set.
        updateNotification();
    }

    private static final String MAIN_ACCOUNT_FAILED_DIALOG = "main_account_failed_dialog";
    /**
     * Checks the tag before building the dialog so no builder work happens when one is already
     * showing; showDialog repeats the same check.
     */
    private void showAccountFailedDialog(String title, String message) {
        final FragmentManager fm = getFragmentManager();

        DialogFragment accountFailedFragment = (DialogFragment) fm.findFragmentByTag(
                MAIN_ACCOUNT_FAILED_DIALOG);
        if (accountFailedFragment != null) {
            return;
        }
        showDialog(new AlertDialogFragment.Builder()
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setEnableLink(true).build(),
                MAIN_ACCOUNT_FAILED_DIALOG);

    }

    /**
     * Shared show path: an existing fragment under dialogTag blocks a second copy, and any
     * exception from show(), such as showing after state was saved, is printed instead of thrown.
     */
    private void showDialog(DialogFragment dialog, String dialogTag) {
        final FragmentManager fm = getFragmentManager();

        DialogFragment accountFailedFragment = (DialogFragment) fm.findFragmentByTag(dialogTag);
        if (accountFailedFragment != null) {
            return;
        }

        try {
            dialog.show(fm, dialogTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from update() through runOnUiThread; the OK button restarts login through
     * retryListener and the handler.
     */
    private void showLoginErrorDialog(String message) {
        final FragmentManager fm = getFragmentManager();

        DialogFragment authFailedFragment = (DialogFragment) fm.findFragmentByTag(authFailedTag);
        if (authFailedFragment != null) {
            return;
        }

        Bundle args = new Bundle();
        args.putString("title", getString(R.string.oobe_login_diag_err_title));
        args.putString("message", message);

        // Not cancelable, so the dialog closes only through its OK button.
        AlertDialogFragment dialog = new AlertDialogFragment.Builder()
                .setTitle(getString(R.string.oobe_login_diag_err_title))
                .setMessage(message)
                .setEnableLink(true)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_button), retryListener).build();
        showDialog(dialog, authFailedTag);
    }

    private void showClearCredentialsDialog() {
        final FragmentManager fm = getFragmentManager();
        // Returns early when the confirmation is already showing, so repeated taps on the link
        // open a single dialog.
        DialogFragment clearCredentialsFragment = (DialogFragment) fm
                .findFragmentByTag(clearCredentialsTag);
        if (clearCredentialsFragment != null) {
            return;
        }
        // OK posts DIAG_CLEAR_CRED through clearListener; Cancel has no listener and only closes
        // the dialog.
        showDialog(new AlertDialogFragment.Builder()
                .setTitle(getString(R.string.clear_osc_dialog_title))
                .setMessage(getString(R.string.clear_osc_dialog_msg))
                .setPositiveButton(getString(R.string.ok_button), clearListener)
                .setNegativeButton(getString(R.string.cancel_button), null)
                .setCancelable(false).build(), clearCredentialsTag);

    }

    /**
     * Message codes shared by the listeners and handlerCallback; each code must match a case
     * there.
     */
    private static final int DIAG_RETRY_LOGIN = 1;

    private static final int DIAG_CLEAR_CRED       = 2;

    /**
     * A recreated fragment holds new listener objects, so they are set again on any dialog still
     * found under the two tags; otherwise a button press would not reach this instance's handler.
     */
    private void restoreDialogListeners(Bundle savedInstanceState) {
        logger.trace("");
        if (savedInstanceState == null) {
            return;
        }
        FragmentManager fm  = getFragmentManager();
        DialogFragment authFailedFragment = (DialogFragment) fm
                .findFragmentByTag(authFailedTag);
        if (authFailedFragment != null) {
            ((AlertDialogFragment) authFailedFragment)
                    .setPositiveListener(retryListener);
        }

        DialogFragment clearCredentialsFragment = (DialogFragment) fm
                .findFragmentByTag(clearCredentialsTag);
        if (clearCredentialsFragment != null) {
            ((AlertDialogFragment) clearCredentialsFragment)
                    .setPositiveListener(clearListener);
        }
    }

    /**
     * Returns without touching views when the fragment has no activity.
     */
    private void updateNotification() {
        if (getActivity() == null) {
            return;
        }

        final List<FulongNotificationJson> notifications =
                NotificationHelper.getActiveNotifications(true);
        boolean showHint = false;
        // Only the first active notification is shown; a null or empty list hides the hint and its
        // divider.
        if (notifications != null && notifications.size() > 0) {
            FulongNotificationJson notification = notifications.get(0);
            binding.notificationMsg.setText(notification.getText());
            binding.notificationIcon.setImageResource(R.drawable.user_notification_hint);
            showHint = true;
        }
        binding.notificationHint.setVisibility(showHint ? View.VISIBLE : View.GONE);
        binding.notificationHintLine.setVisibility(showHint ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        logger.trace("");
        super.onResume();
    }

    @Override
    public void onPause() {

        logger.trace("");
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        // By the time super.onAttach returns, getActivity() is set, so the check below normally
        // passes and the observer is registered.
        super.onAttach(activity);

        if (getActivity() != null) {
            CommandQueue.getInstance().addObserver(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (getActivity() != null) {
            // Removing the observer here stops the singleton from calling update() on a detached
            // fragment whose getActivity() would be null.
            CommandQueue.getInstance().deleteObserver(this);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        final CommandQueue queue = (CommandQueue) observable;
        final int state = queue.getState();
        final String error = queue.getError();

        logger.trace("status:{}, error:{}", state, error);

        switch (state) {
            // State 3 is the only case handled; the queue's error text becomes the dialog message.
            case 3:
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showLoginErrorDialog(error);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when there is no target fragment; otherwise it delivers the code with null data
     * and pops this fragment off the activity's back stack.
     */
    private void setResultAndClose(int resultCode) {
        logger.trace("");
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, null);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
