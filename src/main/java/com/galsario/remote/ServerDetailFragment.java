/*
 * Shows one remote computer's details in a dialog that fills the screen width and four fifths of
 * its height, and runs actions on that computer: rename, note editing, wake-on-LAN, delete,
 * credential clearing, streamer restart, normal or safe-mode reboot, and forced session
 * disconnect. onCreate checks the login session, reads the ServerItem argument and builds the view
 * models. onCreateView wires the buttons, builds a ServerDetailPresenter over the binding and
 * starts the detail fetch. The six destructive actions go from a click, to a confirm
 * AlertDialogFragment found by a fixed tag, to a positive-button listener. Except for credential
 * clearing, that listener then calls DetailViewModel, whose LiveData result is handled by
 * observers that drive a shared progress dialog and hint dialog. Every popup lives on the
 * activity's FragmentManager and is looked up by tag, which suppresses duplicates and lets
 * restoreDialogListeners re-attach listeners after recreation.
 */
package com.galsario.remote;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.fulong.json.FulongServerDetailJson;
import com.galsario.fulong.json.FulongServerJson;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.database.Credential;
import com.galsario.remote.databinding.RemoteDetailBinding;
import com.galsario.remote.database.viewmodel.DeviceViewModel;
import com.galsario.remote.database.viewmodel.DeviceViewModelFactory;
import com.galsario.remote.database.viewmodel.ServerViewModel;
import com.galsario.remote.database.viewmodel.ServerViewModelFactory;
import com.galsario.remote.detail.DetailViewModel;
import com.galsario.remote.detail.ServerDetailPresenter;
import com.galsario.remote.detail.ViewFlags;
import com.galsario.remote.dialog.AlertDialogFragment;
import com.galsario.remote.dialog.EditNameDialog;
import com.galsario.remote.dialog.EditNoteDialog;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.login2.SessionManager;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.probe.ServerItem;
import com.galsario.remote.utils.HashKeyUtils;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.SessionTracker;
import com.galsario.remote.wol.WakeOnLanHelperJni;
import com.galsario.remote.wol.WakeupViewModel;
import com.galsario.remote.wol.WakeupViewModelFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.reflect.Method;

/**
 * Needs a ServerItem in its arguments under "ServerListItem" whose getServer() is non-null. When
 * the login check passes and that is missing, onCreate throws IllegalStateException.
 */
public class ServerDetailFragment extends androidx.fragment.app.DialogFragment {
    private final static Logger logger = LoggerFactory.getLogger("ST-Remote");
    /**
     * Read by every click and listener. The detail fetch writes the fetched detail and the OS
     * logon fields into it in place, and credential clearing clears the stored account fields on
     * its bean.
     */
    private ServerItem serverItem;

    /**
     * Logged-in account record from SessionManager. Its account is the presenter label, its
     * remember, account and email build the key used when clearing credentials, and it scopes
     * UserPrefs.
     */
    private AccountItem appComponent;

    /**
     * Taken from the activity's ViewModelProvider, so it is shared with the activity and outlives
     * this fragment. It serves detail fetch, rename, note, delete, restart, both reboots and
     * disconnect.
     */
    private DetailViewModel    remoteViewModel;
    /**
     * Fragment-scoped; only used to delete the stored credential when credentials are cleared.
     */
    private ServerViewModel    serverViewModel;

    /**
     * Fragment-scoped; handed to the presenter as its resolution DAO.
     */
    private DeviceViewModel    serverDbViewModel;

    /**
     * Renders the detail into the binding. It gets fetched data through updateDetail, and the
     * expand button toggles its detail section.
     */
    private ServerDetailPresenter serverActionPresenter;

    private RemoteDetailBinding binding;

    /**
     * Written by both onNoteTouch and onSwipeTouch; on ACTION_UP the vertical pair decides whether
     * a downward swipe dismisses the dialog.
     */
    float touchDownX = 0.0f;
    float touchDownY = 0.0f;
    float touchMoveX = 0.0f;
    float touchMoveY = 0.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.trace("");
        // When the session is offline or has no account record, login restarts and the activity
        // finishes. Returning here skips argument reading and view model setup.
        SessionManager sessionManager = ((RemoteApp) requireActivity().getApplicationContext()).getLoginDataManager();
        appComponent = sessionManager.getRecord();
        if (sessionManager.isOffline() || appComponent == null) {
            ((RemoteApp) requireActivity().getApplicationContext()).restartLogin(false, true, false);
            ((MainActivity) requireActivity()).finishActivity();
            return;
        }

        if (getArguments() != null) {
            serverItem = (ServerItem) getArguments().getSerializable("ServerListItem");
        }

        // Runs before the view models exist because it needs only the listener fields, which are
        // set at construction, and the activity's FragmentManager.
        restoreDialogListeners(savedInstanceState);

        remoteViewModel = new ViewModelProvider(requireActivity()).get(DetailViewModel.class);

        // Checked after the login guard, so a finished activity returns early instead of throwing.
        if (null == serverItem || null == serverItem.getServer()) {
            throw new IllegalStateException("IllegalState, ServerItem or ServerBean should not be null");
        }
        serverViewModel = new ViewModelProvider(this, new ServerViewModelFactory(requireContext())).get(ServerViewModel.class);

        serverDbViewModel = new ViewModelProvider(this, new DeviceViewModelFactory(requireContext())).get(DeviceViewModel.class);

        // The factory receives the app config and the WakeOnLanHelperJni singleton; the resulting
        // view model is used only by wakeUpClickListener.
        wakeOnLanViewModel = new ViewModelProvider(this, new WakeupViewModelFactory(((RemoteApp) (requireContext().getApplicationContext())).getAppConfig(), WakeOnLanHelperJni.getInstance())).get(WakeupViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("");
        
        // attachToParent is false because the DialogFragment attaches the returned root itself.
        binding = RemoteDetailBinding.inflate(inflater, container, false);
        ServerDetailFragment self = this;
        binding.renameBtn.setOnClickListener(self::onRenameClick);
        binding.noteEdit.setOnClickListener(self::onNoteClick);
        binding.wakeupBtn.setOnClickListener(self::onWakeUpClick);
        binding.deleteAction.setOnClickListener(self::onDeleteClick);
        binding.clearCredentialsAction.setOnClickListener(self::onClearCredentialsClick);
        binding.restartSrsAction.setOnClickListener(self::onRestartStreamerClick);
        binding.normalRebootAction.setOnClickListener(self::onNormalRebootClick);
        binding.safeRebootAction.setOnClickListener(self::onSafeRebootClick);
        binding.disconnectBtn.setOnClickListener(self::onDisconnectClick);
        // Lets the note view scroll its own text; onNoteTouch checks that scroll state before
        // treating a drag as a dismiss swipe.
        binding.noteEdit.setMovementMethod(new ScrollingMovementMethod());
        binding.noteEdit.setOnTouchListener(self::onNoteTouch);
        binding.expandBtn.setOnClickListener(self::onRefreshClick);
        // Header drags are tracked by onSwipeTouch so that a downward swipe on the header closes
        // the dialog.
        binding.headerCoordinatorLayout.setOnTouchListener(self::onSwipeTouch);

        UserPrefs users = new UserPrefs(requireContext(), appComponent);
        ServerBean serverBean = serverItem.getServer();
        // Every layout flag is switched on. Only three come from data: read-only from
        // isSessionEnabled, disabled from isMacOnline, and visible from the show-logon-user
        // preference of this account.
        ViewFlags policy = new ViewFlags.Builder()
                .setLeftEnabled(true)
                .setStartEnabled(true)
                .setTopEnabled(true)
                .setRightEnabled(true)
                .setBottomEnabled(true)
                .setLabelVisible(true)
                .setBadgeVisible(true)
                .setFooterVisible(true)
                .setTabletMode(true)
                .setEndEnabled(true)
                .setReadOnly(serverBean.isSessionEnabled())
                .setDisabled(serverBean.isMacOnline())
                .setVisible(users.isServersDisplayShowLogonUserMode())
                .build();

        ServerDetailPresenter.Builder builder = new ServerDetailPresenter.Builder()
                .setVisible(true)
                .setViewPolicy(policy)
                .setSettings(serverItem)
                .setServerBean(serverBean);
        // The detail passed here is whatever the ServerItem already carries. A fresh one replaces
        // it through updateDetail when the fetch below succeeds.
        serverActionPresenter = builder
                .setDetailJson(serverItem != null ? serverItem.getDetail() : null)
                .setLabel(appComponent.account)
                .setResolutionDao(serverDbViewModel)
                .setBinding(binding)
                .build();
        // The presenter is bound before the detail fetch starts, so it is ready when the observer
        // hands it a result.
        serverActionPresenter.bind(this);

        // load server detail
        loadServerDetail();

        return binding.getRoot();
    }

    private void onRenameClick(View view) {
        // Seeds the rename dialog with the trimmed current name, or an empty string when the view
        // has no text.
        showRenameDialog(binding.nameTxt.getText()!=null ? binding.nameTxt.getText().toString().trim() : "");
    }

    private void onNoteClick(View view) {
        // Seeds the note dialog with the shown note, falling back to the add-note hint string.
        showNoteDialog(binding.noteEdit.getText()!=null ? binding.noteEdit.getText().toString() : getString(R.string.add_note_hint));
    }

    private void onWakeUpClick(View view) {
        ServerBean serverBean = serverItem.getServer();
        // An empty Mac name is used when the item has no bean, so the hint message still formats.
        showWakeHintDialog(serverBean != null ? serverBean.getMacName() : "");
    }

    private void onDeleteClick(View view) {
        // The tag literal must equal DEL_COMPUTER_TAG, or restoreDialogListeners cannot re-attach
        // the positive listener after recreation.
        showConfirmDialog(getString(R.string.delete_computer_title),
                getString(R.string.delete_computer_message),
                "TAG_DELETE_COMPUTER",
                deleteClickListener);
    }

    private void onClearCredentialsClick(View view) {
        // Same tag contract as delete, with CLEAR_CREDENTIALS_TAG.
        showConfirmDialog(getString(R.string.clear_credentials_title),
                getString(R.string.clear_credentials_message),
                "TAG_CLEAR_CREDENTIALS",
                clearCredentialsClickListener);
    }

    private void onRestartStreamerClick(View view) {
        // Tag must match RESTART_STREAMER_TAG; the positive button leads to onRebootResult with
        // code 2 on error.
        showConfirmDialog(getString(R.string.restart_streamer_title),
                getString(R.string.delete_computer_message),
                "TAG_RESTART_STREAMER",
                restartStreamerClickListener);
    }

    private void onNormalRebootClick(View view) {
        // Tag must match NORMAL_REBOOT_TAG; error results carry code 1.
        showConfirmDialog(getString(R.string.normal_reboot_title),
                getString(R.string.delete_computer_message),
                "TAG_NORMAL_REBOOT",
                normalRebootClickListener);
    }

    private void onSafeRebootClick(View view) {
        // Tag must match SAFE_REBOOT_TAG; error results carry code 3.
        showConfirmDialog(getString(R.string.safe_reboot_title),
                getString(R.string.delete_computer_message),
                "TAG_SAFE_MODE_REBOOT",
                safeRebootClickListener);
    }

    /**
     * Uses the generic prefix message unless the cached detail names who is connected, in which
     * case that value is formatted into the fuller message.
     */
    private void onDisconnectClick(View view) {
        String msg = getString(R.string.force_disconnect_session_message_pre);
        FulongServerDetailJson serverInfoDetail = serverItem.getDetail();
        if (serverInfoDetail != null
                && serverInfoDetail.getInfo() != null
                && !TextUtils.isEmpty(serverInfoDetail.getInfo().getConnectedBy())) {
            msg = getString(R.string.force_disconnect_session_message, serverInfoDetail.getInfo().getConnectedBy());
        }
        showConfirmDialog(getString(R.string.force_disconnect_title),
                msg,
                "TAG_DISCONNECT_SESSION",
                disconnectClickListener);
    }

    /**
     * Tracks a downward swipe on the note view only while the note cannot scroll, so scrolling
     * text and closing the dialog do not compete for the same drag.
     */
    private boolean onNoteTouch(View view, MotionEvent event) {
        // Returning false here leaves the event to the movement method, which scrolls the note; no
        // swipe coordinates are updated.
        if (canScrollNote(binding.noteEdit)) {
            return false;
        }
        switch (event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveX = event.getX();
                touchMoveY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // a downward swipe closes the dialog
                if ((touchMoveY - touchDownY) > 0
                        && Math.abs(touchMoveY - touchDownY) > 25) {
                    dismiss();
                }
                break;
        }
        // Always false, so the note view keeps its own click handling that opens the note dialog.
        return false;
    }

    private void onRefreshClick(View view) {
        serverActionPresenter.toggleDetailVisible();
    }

    /**
     * Same swipe rule as onNoteTouch, but for the header, without the scroll check.
     */
    private boolean onSwipeTouch(View view, MotionEvent event) {
        switch (event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveX = event.getX();
                touchMoveY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // a downward swipe closes the dialog
                if ((touchMoveY - touchDownY) > 0
                        && Math.abs(touchMoveY - touchDownY) > 25) {
                    dismiss();
                }
                break;
        }

        // Consuming every event, including ACTION_DOWN, is what makes the header receive the later
        // MOVE and UP events that the swipe test needs.
        return true;
    }

    /**
     * Shared by restart, normal reboot and safe-mode reboot. On error, the integer payload picks
     * the hint title: 1 normal reboot, 2 restart streamer, 3 safe reboot, and any other value
     * leaves the title null.
     */
    private void onRebootResult(Resource<Integer> resource) {
        String title = null;
        switch (resource.status) {
            case LOADING:
                showProgressDialog(getString(R.string.execute_on_progress));
                break;
            case ERROR:
                switch (resource.data) {
                    case 1 :
                        title = getString(R.string.normal_reboot_title);
                        break;
                    case 2 :
                        title = getString(R.string.restart_streamer_title);
                        break;
                    case 3 :
                        title = getString(R.string.safe_reboot_title);
                        break;
                }
                // No break: ERROR falls through into default so the progress dialog is dismissed
                // after the hint is shown; SUCCESS also only dismisses it.
                showHintDialog(title, resource.message);
            default:
                dismissProgressDialog();
                break;
        }
    }

    /**
     * Handles force-disconnect results: progress on LOADING, and on ERROR a hint titled with the
     * disconnect title, falling through to dismiss progress.
     */
    private void onDisconnectResult(Resource<Void> resource) {
        switch (resource.status) {
            case LOADING:
                showProgressDialog(getString(R.string.execute_on_progress));
                break;
            case ERROR:
                showHintDialog(getString(R.string.force_disconnect_title), resource.message);
            default:
                dismissProgressDialog();
                break;
        }
    }

    /**
     * On SUCCESS the computer is gone, so the list-refresh broadcast is sent and this detail
     * dialog closes as well as the progress dialog.
     */
    private void onDeleteResult(Resource<Void> resource) {
        switch (resource.status) {
            case SUCCESS:
                Intent intent = new Intent("COM_GALSARIO_REMOTE_REFRESH_SERVERLIST_BROADCAST");
                requireActivity().sendBroadcast(intent);
                dismissProgressDialog();
                dismiss();
                break;
            case LOADING:
                showProgressDialog(getString(R.string.execute_on_progress));
                break;
            case ERROR:
                // Falls through to default, which dismisses the progress dialog a second time;
                // finding no fragment, the second call does nothing.
                showHintDialog(null, resource.message);
                dismissProgressDialog();
            default:
                dismissProgressDialog();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog window exists once the fragment resumes, so its size and position are applied
        // here.
        adjustWindowSize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.trace("");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the window height and gravity, since rotation changes the display height they
        // are derived from.
        adjustWindowSize();
    }
    /**
     * Display height as reported by getHeight, which excludes system decoration such as a
     * navigation bar.
     */
    private int getScreenHeight() {
        return requireActivity() == null ? 0 : requireActivity().getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Full physical height through getRealMetrics, called by reflection. On any failure the result
     * stays 0, which makes hasVirtualNavBar report false.
     */
    private int getRealScreenHeight() {
        if (requireActivity() == null) {
            return 0;
        }
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        int realHeight = 0;
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            realHeight =  dm.heightPixels;
        } catch (Exception ex) {
            logger.warn("getHasVirtualKeyHeight exception:\n", ex);
        }
        return realHeight;
    }

    /**
     * A navigation bar is assumed when the real height exceeds the reported height; for example
     * 2340 real against 2214 reported gives 126 and returns true.
     */
    private boolean hasVirtualNavBar() {
        return getRealScreenHeight() - getScreenHeight() > 0;
    }

    /**
     * Fills the width, sets the height to four fifths of the display height, and picks the gravity
     * based on the navigation bar check and a global setting.
     */
    private void adjustWindowSize() {
        try {
            Dialog dialog = getDialog();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.windowAnimations = R.style.dialogAnim;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Integer math: a 2000-pixel display gives 2000 * 4 / 5 = 1600.
            layoutParams.height = requireActivity().getWindowManager().getDefaultDisplay().getHeight() * 4 / 5;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Only when a navigation bar is detected and the global setting force_fsg_nav_bar
                // reads 0, or is absent and so defaults to 0, is the dialog pinned from the top.
                if (hasVirtualNavBar() && 0 == Settings.Global.getInt(
                        requireContext().getContentResolver(),
                        "force_fsg_nav_bar",
                        0)) {
                    layoutParams.gravity = Gravity.TOP;
                    // Top gravity with y equal to the remaining height places the dialog's lower
                    // edge at the reported screen bottom. For example, 2000 - 1600 = 400.
                    layoutParams.y = getScreenHeight() - layoutParams.height;
                } else {
                    layoutParams.gravity = Gravity.BOTTOM;
                }
            }
            // Background and animation are applied with the size in the same setAttributes pass.
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_window)));
            window.setAttributes(layoutParams);
        } catch (Exception ex) {
            // Any exception, such as a missing dialog or window, is logged and leaves the window
            // as it was.
            logger.error("adjustFragmentSize exception:\n", ex);
        }
    }

    /**
     * Functional shape of attachRetainedListener, used by restoreDialogListeners to run it once
     * per tag.
     */
    private interface ListenerRetainer {
        void onRetain(String duplicateDialogTag, DialogInterface.OnClickListener retainedListener);

    }
    /**
     * Reports whether the text is taller or shorter than the visible area and the view is not
     * already at an end. For example, a layout 300 tall in a 200 view with 10 padding on each side
     * gives an extent of 180 and a difference of 120, so scrollY 0 returns true. A layout of
     * exactly 180 gives 0 and returns false.
     */
    private boolean canScrollNote(TextView noteTextView) {
        int scrollY = noteTextView.getScrollY();
        int scrollRange = noteTextView.getLayout().getHeight();
        int scrollExtent
                = noteTextView.getHeight() - noteTextView.getCompoundPaddingTop() - noteTextView.getCompoundPaddingBottom();
        int scrollDifference = scrollRange - scrollExtent;
        return scrollDifference != 0 && (scrollY > 0 || scrollY < scrollDifference - 1);
    }

    /**
     * Fetches the detail only when a network is available, otherwise shows the network hint. The
     * result is observed with the view lifecycle owner, so updates stop once the view is
     * destroyed.
     */
    private void loadServerDetail() {
        ServerBean serverBean = serverItem.getServer();
        ApiClientProvider appConfig = ((RemoteApp) (requireContext().getApplicationContext())).getAppConfig();
        if (NetworkUtils.isNetworkAvailable(requireContext())) {
            remoteViewModel.fetchServerDetail(appConfig.getClient(), serverBean.getUuid()).observe(getViewLifecycleOwner(), serverDetailObserver);
        } else {
            showHintDialog(getString(R.string.network_unavailable_title),
                    getString(R.string.network_unavailable_message));
        }
    }

    /**
     * Builds an OK/Cancel AlertDialogFragment whose OK button runs the given listener. Cancel has
     * no listener, and the dialog can be cancelled.
     */
    private void showConfirmDialog(String title, String message, String tag, DialogInterface.OnClickListener listener) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        // A dialog already shown under the same tag means a repeated tap; returning keeps exactly
        // one confirm dialog per action.
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) fragmentManager.findFragmentByTag(tag);
        if (dialog != null) {
            return;
        }

        dialog = new AlertDialogFragment.Builder()
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.alert_dialog_ok), listener)
                .setNegativeButton(getString(R.string.alert_dialog_cancel), null)
                .setCancelable(true)
                .build();

        // show can throw, for example after the activity state has been saved; the exception is
        // printed and no dialog appears.
        try {
            dialog.show(fragmentManager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Observes restart and both reboot requests.
     */
    private final Observer<Resource<Integer>> intObserver = ServerDetailFragment.this::onRebootResult;

    /**
     * Observes delete requests.
     */
    private final Observer<Resource<Void>> actionObserver = ServerDetailFragment.this::onDeleteResult;

    /**
     * Observes disconnect requests and routes them to onDisconnectResult.
     */
    private final Observer<Resource<Void>> wakeUpObserver = ServerDetailFragment.this::onDisconnectResult;

    /**
     * Drives the progress indicator inside this dialog rather than the separate progress dialog.
     */
    private final Observer<Resource<FulongServerDetailJson>> serverDetailObserver = new Observer<Resource<FulongServerDetailJson>>() {
        @Override
        public void onChanged(Resource<FulongServerDetailJson> resource) {
            FulongServerJson.FulongOSLogon osLogonInfo;
            FulongServerDetailJson detailJson = null;
            switch (resource.status) {
                case LOADING:
                    binding.progress.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS:
                    binding.progress.setVisibility(View.GONE);
                    detailJson = resource.data;
                    // The fetched detail replaces the cached one, so a later onDisconnectClick
                    // reads the fresh connected-by value.
                    serverItem.setDetail(detailJson);
                    osLogonInfo = detailJson.getInfo().getOsLogonInfo();
                    if (osLogonInfo != null) {
                        serverItem.getServer().setLogonDomain(osLogonInfo.getDomain());
                        serverItem.getServer().setLogonUser(osLogonInfo.getUser());
                        // A null logon-now value maps to false.
                        serverItem.getServer().setLogon(Boolean.TRUE == osLogonInfo.getLogonNow()? true : false);
                    }
                    serverActionPresenter.updateDetail(detailJson);
                    break;
                case ERROR:
                    // No break: ERROR falls through so the inline progress indicator is hidden
                    // after the hint.
                    showHintDialog(null, resource.message);
                default:
                    binding.progress.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * On success the new name is shown and the list-refresh broadcast is sent. On error a toast
     * shows the message and the rename dialog reopens with the returned name.
     */
    private final Observer<Resource<String>> nameObserver = new Observer<Resource<String>>() {
        @Override
        public void onChanged(Resource<String> resource) {
            String name = resource.data;
            switch (resource.status) {
                case SUCCESS:
                    dismissProgressDialog();
                    binding.nameTxt.setText(name);
                    Intent intent = new Intent("COM_GALSARIO_REMOTE_REFRESH_SERVERLIST_BROADCAST");
                    requireActivity().sendBroadcast(intent);
                    break;
                case LOADING:
                    showProgressDialog(getString(R.string.execute_on_progress));
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), resource.message, Toast.LENGTH_LONG).show();

                    // Falls through to default to dismiss the progress dialog after reopening the
                    // rename dialog.
                    showRenameDialog(name);
                default:
                    dismissProgressDialog();
                    break;
            }
        }
    };

    private final Observer<Resource<String>> noteObserver = new Observer<Resource<String>>() {
        @Override
        public void onChanged(Resource<String> resource) {
            String note = resource.data;
            switch (resource.status) {
                case SUCCESS:
                    dismissProgressDialog();
                    // An empty note is shown as the add-note hint rather than a blank view.
                    binding.noteEdit.setText(TextUtils.isEmpty(note)? getString(R.string.add_note_hint) : note);
                    break;
                case LOADING:
                    showProgressDialog(getString(R.string.execute_on_progress));
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), resource.message, Toast.LENGTH_LONG).show();

                    // Reopens the note dialog after a failed save, falling through to dismiss the
                    // progress dialog.
                    showNoteDialog(TextUtils.isEmpty(note)? getString(R.string.add_note_hint) : note);
                default:
                    dismissProgressDialog();
                    break;
            }
        }
    };

    /**
     * Reuses a note dialog already on the FragmentManager by updating its text; otherwise it
     * creates, shows and wires a new one.
     */
    private void showNoteDialog(@Nullable String note) {
        Bundle bundle = new Bundle();
        bundle.putString("note", note);
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) fragmentManager.findFragmentByTag("NoteDialogFragment");
        if (dialog != null) {
            // Update the Dialog.
            ((EditNoteDialog) dialog).setNote(note);
        } else {
            dialog = new EditNoteDialog();
            dialog.setArguments(bundle);
            dialog.setCancelable(true);
            try {
                dialog.show(fragmentManager, "NoteDialogFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((EditNoteDialog) dialog).setListener((EditNoteDialog.NoteListener) noteSaveListener);
        }
    }

    /**
     * Sends the entered note for this computer's UUID when online, observed by noteObserver.
     */
    private EditNoteDialog.NoteListener noteSaveListener = new EditNoteDialog.NoteListener() {
        @Override
        public void onNoteEntered(String note) {
            ServerBean serverBean = serverItem.getServer();
            ApiClientProvider appConfig = ((RemoteApp) (requireContext().getApplicationContext())).getAppConfig();
            if (NetworkUtils.isNetworkAvailable(requireContext())) {
                remoteViewModel.updateNote(appConfig.getClient(), serverBean.getUuid(), note).observe(getViewLifecycleOwner(), noteObserver);
            } else {
                showHintDialog(getString(R.string.network_unavailable_title),
                        getString(R.string.network_unavailable_message));
            }
        }
    };

    /**
     * A tracked local session is stopped first, with -1 meaning none is tracked; the server-side
     * disconnect then runs only when online.
     */
    private final DialogInterface.OnClickListener disconnectClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ServerBean serverBean = serverItem.getServer();
            long sessionId = SessionTracker.getInstance(requireContext()).getSessionId(serverBean);
            if (-1 != sessionId) {
                ((MainActivity) requireActivity()).stopSession(Long.valueOf(sessionId));
            }

            ApiClientProvider appConfig = ((RemoteApp) (requireContext().getApplicationContext())).getAppConfig();
            if (NetworkUtils.isNetworkAvailable(requireContext())) {
                remoteViewModel.disconnectSession(appConfig.getClient(), serverBean.getUuid()).observe(getViewLifecycleOwner(), wakeUpObserver);
            } else {
                showHintDialog(getString(R.string.network_unavailable_title),
                        getString(R.string.network_unavailable_message));
            }
        }
    };

    /**
     * Positive button of the wake hint dialog: sends a wake request for the current bean and shows
     * its outcome in a result dialog.
     */
    private final DialogInterface.OnClickListener wakeUpClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            logger.trace("");
            Context context = ServerDetailFragment.this.requireContext();
            ServerBean bean = ServerDetailFragment.this.serverItem.getServer();
            if (bean == null || context == null) {
                logger.warn("WakeUpClick illegal target serverBean or Context");
                return;
            }
            // configure returns the view model, so wakeUp runs with that configuration. Its result
            // is observed on the view lifecycle and handled by handleWakeResult.
            ServerDetailFragment.this.wakeOnLanViewModel.configure(true, true).wakeUp(bean)
                    .observe(ServerDetailFragment.this.getViewLifecycleOwner(), this::handleWakeResult);
        }

        // Ignores null results. LOADING shows the progress dialog; SUCCESS and ERROR dismiss it
        // and show the result dialog. A non-empty result message replaces the built-in text.
        private void handleWakeResult(Resource<Integer> result) {
            if (result == null) {
                return;
            }
            logger.trace("ST-Wake, status:{}", result.status);
            switch (result.status) {
                case SUCCESS:
                    dismissProgressDialog();
                    ServerBean bean = serverItem.getServer();

                    String wakeOkTitle = ServerDetailFragment.this.getString(R.string.wake_up_dialog_title);
                    String wakeOkMsg;
                    if (TextUtils.isEmpty(result.message)) {
                        // Formats the Mac name into the success text, using an empty string when
                        // the bean is missing, then appends the description after a blank line.
                        String preMsg = String.format(ServerDetailFragment.this.getString(R.string.wake_up_dialog_ok_msg), bean == null ? "" : bean.getMacName());
                        wakeOkMsg = preMsg + "\n\n" + ServerDetailFragment.this.getString(R.string.wake_up_dialog_ok_desc);
                    } else {
                        wakeOkMsg = result.message;
                    }

                    showWakeResultDialog(wakeOkTitle, wakeOkMsg);
                    break;
                case LOADING:
                    showProgressDialog(ServerDetailFragment.this.getString(R.string.execute_on_progress));
                    break;
                case ERROR:
                    dismissProgressDialog();
                    String wakeFailTitle = ServerDetailFragment.this.getString(R.string.wake_up_dialog_title);
                    String wakeFailMsg;
                    if (TextUtils.isEmpty(result.message)) {
                        wakeFailMsg = ServerDetailFragment.this.getString(R.string.wake_up_dialog_failed_msg);
                    } else {
                        wakeFailMsg = result.message;
                    }

                    showWakeResultDialog(wakeFailTitle, wakeFailMsg);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Tags for the wake hint and wake result dialogs; restoreDialogListeners re-attaches their
     * positive listeners by these same values.
     */
    private final String wakeHintTag = "RemoteWakeHintTag";
    private final String wakeResultTag = "RemoteWakeResultTag";

    /**
     * The message is the formatted Mac name text, a blank line, then the description.
     */
    private void showWakeHintDialog(String macName) {
        final String title = getString(R.string.wake_up_dialog_title);
        String preMsg = String.format(getString(R.string.wake_up_dialog_msg), macName);
        String message = preMsg + "\n\n" + getString(R.string.wake_up_dialog_desc);


        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        androidx.fragment.app.DialogFragment prev = (androidx.fragment.app.DialogFragment) fragmentManager.findFragmentByTag(wakeHintTag);
        // An open hint dialog is refreshed in place and no second one is added; its positive
        // listener stays as attached.
        if (prev != null) {
            AlertDialogFragment alterDialog = (AlertDialogFragment) prev;
            alterDialog.setTitle(title);
            alterDialog.setMessage(message);
            return;
        }

        androidx.fragment.app.DialogFragment newFragment = new AlertDialogFragment.Builder()
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok_button), wakeUpClickListener)
                .setCancelable(true).setEnableLink(true)
                .build();
        try {
            newFragment.show(fragmentManager, wakeHintTag);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Sends the list-refresh broadcast when the wake result is acknowledged. An exception, such as
     * requireActivity throwing after detach, is swallowed.
     */
    private void onWakeHintOk(DialogInterface dialog, int which) {
        logger.trace("");
        try {
            Intent i = new Intent("COM_GALSARIO_REMOTE_REFRESH_SERVERLIST_BROADCAST");
            requireActivity().sendBroadcast(i);
        } catch (Exception e) {
            //Nothing To Do
        }
    }

    /**
     * Same reuse rule as the hint dialog: an open result dialog only gets its title and message
     * replaced.
     */
    private void showWakeResultDialog(final String title, final String message) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        androidx.fragment.app.DialogFragment prev = (androidx.fragment.app.DialogFragment) fragmentManager.findFragmentByTag(wakeResultTag);
        if (prev != null) {
            AlertDialogFragment alterDialog = (AlertDialogFragment) prev;
            alterDialog.setTitle(title);
            alterDialog.setMessage(message);
            return;
        }

        androidx.fragment.app.DialogFragment newFragment = new AlertDialogFragment.Builder()
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok_button), wakeResultClickListener)
                .setCancelable(true).setEnableLink(true)
                .build();
        try {
            newFragment.show(fragmentManager, wakeResultTag);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Bound at construction to onWakeHintOk; shared by showWakeResultDialog and
     * restoreDialogListeners.
     */
    private final DialogInterface.OnClickListener wakeResultClickListener = this::onWakeHintOk;

    /**
     * Reuses an open rename dialog by updating its name; otherwise it creates one with the name in
     * its arguments and the rename listener attached before showing.
     */
    private void showRenameDialog(@Nullable String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) fragmentManager.findFragmentByTag("RenameDialogFragment");
        if (dialog != null) {
            // Update the Dialog.
            ((EditNameDialog) dialog).setName(name);
        } else {
            dialog = new EditNameDialog();
            ((EditNameDialog) dialog).setListener((EditNameDialog.NameListener) renameListener);
            dialog.setArguments(bundle);
            dialog.setCancelable(true);
            try {
                dialog.show(fragmentManager, "RenameDialogFragment");
                // Runs the show transaction at once so the dialog is findable by tag straight
                // away, which blocks a second dialog from a quick repeat.
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the alias for this computer's UUID when online, observed by nameObserver.
     */
    private EditNameDialog.NameListener renameListener = new EditNameDialog.NameListener() {
        @Override
        public void onNameEntered(String alias) {
            ServerBean serverBean = serverItem.getServer();
            ApiClientProvider appConfig = ((RemoteApp) (requireContext().getApplicationContext())).getAppConfig();
            if (NetworkUtils.isNetworkAvailable(requireContext())) {
                remoteViewModel.renameComputer(appConfig.getClient(), serverBean.getUuid(), alias).observe(getViewLifecycleOwner(), nameObserver);
            } else {
                showHintDialog(getString(R.string.network_unavailable_title),
                        getString(R.string.network_unavailable_message));
            }
        }
    };

    /**
     * At most one progress dialog exists, identified by the ProgressDialogFragment tag. A second
     * request while one is shown is ignored, and its title is not applied.
     */
    private void showProgressDialog(String title) {
        FragmentActivity activity = requireActivity();
        if (activity == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        androidx.fragment.app.DialogFragment prev = (androidx.fragment.app.DialogFragment) fragmentManager.findFragmentByTag("ProgressDialogFragment");
        if (prev != null) {
            return;
        }
        androidx.fragment.app.DialogFragment newFragment = new ProgressDialogFragment();
        newFragment.setArguments(bundle);
        newFragment.setCancelable(true);
        try {
            newFragment.show(fragmentManager, "ProgressDialogFragment");
            // Adding the fragment immediately means a following dismissProgressDialog, for example
            // when SUCCESS arrives right after LOADING, can find it by tag.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgressDialog() {
        FragmentActivity activity = requireActivity();
        if (activity == null) {
            return;
        }

        androidx.fragment.app.DialogFragment  progressDialog = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment");
        if (progressDialog != null) {
            // Both the dismissal and the explicit removal allow state loss, so they do not throw
            // if results arrive after the activity state was saved.
            progressDialog.dismissAllowingStateLoss();
            activity.getSupportFragmentManager().beginTransaction().remove(progressDialog).commitAllowingStateLoss();
        }
    }

    /**
     * Only one hint dialog is shown at a time; a second hint while one is open is dropped. The
     * title may be null.
     */
    private void showHintDialog(String title, String message) {
        FragmentActivity activity = requireActivity();
        if (activity == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        androidx.fragment.app.DialogFragment prev = (androidx.fragment.app.DialogFragment) fragmentManager.findFragmentByTag(hintDialogTag);
        if (prev != null) {
            return;
        }

        androidx.fragment.app.DialogFragment newFragment = new AlertDialogFragment.Builder()
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .build();
        try {
            newFragment.show(fragmentManager, hintDialogTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final String hintDialogTag = "HintDialogTag";

    /**
     * Deletes this computer on the server when online; the result goes to onDeleteResult through
     * actionObserver.
     */
    public final DialogInterface.OnClickListener deleteClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ServerBean serverBean = serverItem.getServer();
            ApiClientProvider appConfig = ((RemoteApp) (requireContext().getApplicationContext())).getAppConfig();
            if (NetworkUtils.isNetworkAvailable(requireContext())) {
                remoteViewModel.deleteComputer(appConfig.getClient(), serverBean.getUuid()).observe(getViewLifecycleOwner(), actionObserver);
            } else {
                showHintDialog(getString(R.string.network_unavailable_title),
                        getString(R.string.network_unavailable_message));
            }
        }
    };

    /**
     * Restarts the streamer on this computer when online; the result goes to onRebootResult.
     */
    public final DialogInterface.OnClickListener restartStreamerClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ServerBean serverBean = serverItem.getServer();
            ApiClientProvider appConfig = ((RemoteApp) (requireContext().getApplicationContext())).getAppConfig();
            if (NetworkUtils.isNetworkAvailable(requireContext())) {
                remoteViewModel.restartStreamer(appConfig.getClient(), serverBean.getUuid()).observe(getViewLifecycleOwner(), intObserver);
            } else {
                showHintDialog(getString(R.string.network_unavailable_title),
                        getString(R.string.network_unavailable_message));
            }
        }
    };

    /**
     * Normal reboot of this computer when online; the result goes to onRebootResult.
     */
    public final DialogInterface.OnClickListener normalRebootClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ServerBean serverBean = serverItem.getServer();
            ApiClientProvider appConfig = ((RemoteApp) (requireContext().getApplicationContext())).getAppConfig();
            if (NetworkUtils.isNetworkAvailable(requireContext())) {
                remoteViewModel.normalReboot(appConfig.getClient(), serverBean.getUuid()).observe(getViewLifecycleOwner(), intObserver);
            } else {
                showHintDialog(getString(R.string.network_unavailable_title),
                        getString(R.string.network_unavailable_message));
            }
        }
    };

    /**
     * Safe-mode reboot of this computer when online; the result goes to onRebootResult.
     */
    public final DialogInterface.OnClickListener safeRebootClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ServerBean serverBean = serverItem.getServer();
            ApiClientProvider appConfig = ((RemoteApp) (requireContext().getApplicationContext())).getAppConfig();
            if (NetworkUtils.isNetworkAvailable(requireContext())) {
                remoteViewModel.safeModeReboot(appConfig.getClient(), serverBean.getUuid()).observe(getViewLifecycleOwner(), intObserver);
            } else {
                showHintDialog(getString(R.string.network_unavailable_title),
                        getString(R.string.network_unavailable_message));
            }
        }
    };

    /**
     * Local-only action with no network check. It clears the account, password, domain and
     * personal code on the in-memory bean through chained setters, then deletes the stored
     * credential keyed by the account hex key and the server UUID.
     */
    public final DialogInterface.OnClickListener clearCredentialsClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (serverItem != null) {
                serverItem.getServer().setMacOsAcct(null)
                        .setMacOsPwd(null)
                        .setMacOsDomain(null)
                        .setMacPersonalCode((byte[]) null);
                serverViewModel.deleteServer(new Credential(
                        HashKeyUtils.buildHexKey(appComponent.remember, appComponent.account, appComponent.email),
                        serverItem.getServer().getUuid()));
            }
        }
    };

    /**
     * Runs only when restoring from saved state. Dialogs restored by the activity's
     * FragmentManager are re-pointed at this instance's listeners, so their buttons act on the
     * live fragment.
     */
    private void restoreDialogListeners(Bundle savedInstanceState) {
        logger.trace("");
        if (savedInstanceState == null || requireActivity() == null) {
            return;
        }

        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        final Fragment renameFragment = fragmentManager.findFragmentByTag("RenameDialogFragment");
        if (renameFragment != null) {
            ((EditNameDialog) renameFragment).setListener((EditNameDialog.NameListener) renameListener);
        }

        final Fragment noteFragment = fragmentManager.findFragmentByTag("NoteDialogFragment");
        if (noteFragment != null) {
            ((EditNoteDialog) noteFragment).setListener((EditNoteDialog.NoteListener) noteSaveListener);
        }
        // Each tag below must equal the tag used when that dialog was first shown.
        ListenerRetainer retainer = this::attachRetainedListener;
        retainer.onRetain(DEL_COMPUTER_TAG, deleteClickListener);
        retainer.onRetain(RESTART_STREAMER_TAG, restartStreamerClickListener);
        retainer.onRetain(NORMAL_REBOOT_TAG, normalRebootClickListener);
        retainer.onRetain(SAFE_REBOOT_TAG, safeRebootClickListener);
        retainer.onRetain(CLEAR_CREDENTIALS_TAG, clearCredentialsClickListener);
        retainer.onRetain(DISCONNECT_SESSION_TAG, disconnectClickListener);
        retainer.onRetain(wakeResultTag, wakeResultClickListener);
        retainer.onRetain(wakeHintTag, wakeUpClickListener);

    }

    /**
     * A fragment found under the tag is cast to AlertDialogFragment, so every tag passed here must
     * belong to an alert dialog; an absent tag is skipped.
     */
    private void attachRetainedListener(String duplicateDialogTag, DialogInterface.OnClickListener retainedListener) {
        Fragment deleteFragment = requireActivity().getSupportFragmentManager().findFragmentByTag(duplicateDialogTag);
        if (deleteFragment != null) {
            ((AlertDialogFragment) deleteFragment).setPositiveListener(retainedListener);
        }
    }

    /**
     * Tags of the confirm dialogs, matched against the literals used in the click handlers.
     */
    private static final String DISCONNECT_SESSION_TAG = "TAG_DISCONNECT_SESSION";
    private static final String DEL_COMPUTER_TAG       = "TAG_DELETE_COMPUTER";
    private static final String CLEAR_CREDENTIALS_TAG  = "TAG_CLEAR_CREDENTIALS";
    private static final String RESTART_STREAMER_TAG   = "TAG_RESTART_STREAMER";
    private static final String NORMAL_REBOOT_TAG      = "TAG_NORMAL_REBOOT";
    private static final String SAFE_REBOOT_TAG        = "TAG_SAFE_MODE_REBOOT";

    /**
     * Set in onCreate; read only by wakeUpClickListener.
     */
    private WakeupViewModel wakeOnLanViewModel;
}
