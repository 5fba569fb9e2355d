/*
 * Shows the signed-in account's recent server records as a list, each merged with live server
 * status, and lets the user connect, force-disconnect or delete entries. Stored records come from
 * the database view model and live status from the probe view model. Each observer rebuilds the
 * adapter's items from the cached beans and the latest status. A row touch stores the tapped item
 * in selectedItem, and the adapter's click handler reads it. Force-disconnect shows a confirm
 * dialog and fetches server detail at the same time; the shared task callback reports results
 * through CommandQueue and posts UI work to the handler.
 */
package com.galsario.remote;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.fulong.json.FulongServerDetailJson;
import com.galsario.fulong.task.ApiResult;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.ServerDetailTask;
import com.galsario.fulong.task.SessionTask;
import com.galsario.remote.adapter.RecentServerListAdapter;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.command.CommandQueue;
import com.galsario.remote.database.ServerBuilder;
import com.galsario.remote.database.TypedQuery;
import com.galsario.remote.databinding.FragmentMainLiveBinding;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.login2.SessionManager;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.probe.ServerItem;
import com.galsario.remote.probe.ServerListViewModel;
import com.galsario.remote.probe.ServerListViewModelFactory;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.utils.HashKeyUtils;
import com.galsario.remote.utils.SessionTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the adapter's selection listener so that a change to any single row unchecks the
 * select-all box in the action mode.
 */
public class ServerListFragment2 extends Fragment implements RecentServerListAdapter.SelectionListener {
    final private Logger logger = LoggerFactory.getLogger("ST-Remote");

    private FragmentMainLiveBinding binding;

    /**
     * Set in onCreate. When the app is offline or has no account record, onCreate restarts login
     * and returns before any later field is set.
     */
    private SessionManager appState;
    private UserPrefs preference;
    /**
     * Holds only the server-detail task; the disconnect task is never stored here, so the dialog
     * buttons' cancel calls reach only the detail request.
     */
    ServerDetailTask currentTask;
    private ProgressDialog progressDialog;

    /**
     * Created in onCreate with the no-argument constructor, so messages and posted runnables run
     * on the thread that created the fragment.
     */
    private Handler handler;

    /**
     * Records which request is in flight so the one shared taskCallback knows how to read a
     * result; it is reset to NUKNOWN after every result.
     */
    private enum TaskType {
        FULONG_TASK_TYPE_NUKNOWN,
        FULONG_TASK_TYPE_GET_SERVER_DETAIL,
        FULONG_TASK_TYPE_GET_DISCONNECT_SESSION
    }

    private TaskType taskType = TaskType.FULONG_TASK_TYPE_NUKNOWN;

    /**
     * Chooses what the alert's OK button does: DISCONNECT starts the disconnect task, and NUKNOWN
     * only closes the dialog.
     */
    private enum DialogType {
        ALERT_DIALOG_TYPE_NUKNOWN,
        ALERT_DIALOG_TYPE_DISCONNECT,
    }

    private RecentServerListAdapter adapter;

    private AlertDialog alertDialog;

    private ActionMode actionMode;
    /**
     * True from onCreateActionMode until onDestroyActionMode; while true, tapping a row toggles
     * its checkbox instead of connecting.
     */
    private boolean selectionMode = false;

    /**
     * A hex key built from the account record; it keys both the recent-records query and record
     * deletion.
     */
    private String accountId;

    /**
     * Set by the RecyclerView touch listener from the tapped row's tag. The click handler,
     * executeTask, taskCallback and message 3 all read it.
     */
    private ServerItem selectedItem;
    /**
     * Latest stored records converted to beans. recentObserver refills it, serverStatusObserver
     * reuses it, and mergeServerState changes these beans in place.
     */
    private final List<ServerBean> serverBeans = new ArrayList<>();

    /**
     * Runs UI work requested from task callbacks. Message 1 shows an alert built from the bundle's
     * title and message, 2 shows the progress dialog, and 3 writes the connected user into the
     * open disconnect dialog.
     */
    private class ServerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    String title = (String) bundle.get("HINT_ALERT_TITLE");
                    String message = (String) bundle.get("HINT_ALERT_MESSAGE");
                    // NUKNOWN type, so OK only closes the alert and cancels any detail task.
                    AlertDialog dialog = createAlertDialog(title, message, DialogType.ALERT_DIALOG_TYPE_NUKNOWN);
                    dialog.show();
                    break;

                case 2:
                    progressDialog.show();
                    break;

                case 3:
                    // Sent after the detail request succeeds; the detail was stored on
                    // selectedItem by taskCallback.
                    FulongServerDetailJson detail = selectedItem.getDetail();
                    if (detail != null) {
                        FulongServerDetailJson.FulongServerInfo serverInfo = detail.getInfo();
                        AlertDialog alertDialog = getAlertDialog();
                        String connectedBy = serverInfo == null ? null : serverInfo.getConnectedBy();
                        // Updates only the disconnect dialog saved through setAlertDialog, and
                        // only while it is still showing. With no connected user, the pre-filled
                        // message stays.
                        if (alertDialog != null && alertDialog.isShowing()) {
                            if (serverInfo != null && !TextUtils.isEmpty(connectedBy)) {
                                alertDialog.setMessage(getString(R.string.force_disconnect_session_message, connectedBy));
                            }
                        }
                    }
                    break;
            }
        }
    }

    private ServerListViewModel serverViewModel;
    private com.galsario.remote.database.viewmodel.ServerListViewModel recentViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.trace("");
        setHasOptionsMenu(true);
        appState = ((RemoteApp) requireActivity().getApplication()).getLoginDataManager();
        AccountItem accountItem = appState.getRecord();
        // Early exit: the fragment's preferences, handler, dialogs and view models stay unset on
        // this path.
        if (appState.isOffline() || accountItem == null) {
            ((RemoteApp) requireActivity().getApplicationContext()).restartLogin(false, true, false);
            ((MainActivity) requireActivity()).finishActivity();
            return;
        }
        preference = new UserPrefs(requireContext(), accountItem);
        accountId = HashKeyUtils.buildHexKey(accountItem.remember, accountItem.account, accountItem.email);
        handler = new ServerHandler();
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setMessage(getString(R.string.execute_on_progress));
        // Must exist before menu_edit starts action mode or the adapter reports a selection
        // change.
        actionModeCallback = new ActionModeCallback();

        // Both view models are scoped to the activity, so other fragments of the same activity
        // share the instances. This one supplies live server status as ServerItem values.
        serverViewModel = new ViewModelProvider(requireActivity(),
                new ServerListViewModelFactory(requireActivity().getApplicationContext()))
                .get(ServerListViewModel.class);

        // A different ServerListViewModel class, from the database package, which supplies and
        // deletes stored recent records.
        recentViewModel = new ViewModelProvider(requireActivity(),
                new com.galsario.remote.database.viewmodel.ServerListViewModelFactory(requireActivity().getApplicationContext()))
                .get(com.galsario.remote.database.viewmodel.ServerListViewModel.class);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the menu before inflating, so it holds only this fragment's items.
        menu.clear();
        inflater.inflate(R.menu.recent_frag_menu, menu);
    }

    @Override
    public void onSelectionChanged(final boolean selected) {
        // Ignores the flag: any per-row change unchecks select-all. The call reaches a checkbox
        // that exists only after onCreateActionMode, so it assumes action mode has started.
        actionModeCallback.clearSelectAll();
    }

    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Starts the contextual action mode; ActionModeCallback then switches the adapter into
            // select mode.
            case R.id.menu_edit:
                actionMode = ((AppCompatActivity) requireActivity())
                        .startSupportActionMode(actionModeCallback);
                break;

            default:
                // do nothing
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private ServerListFragment.ServerConnectListener connectListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // connectListener stays null unless the host activity implements the connect interface.
        if (context instanceof ServerListFragment.ServerConnectListener) {
            connectListener = (ServerListFragment.ServerConnectListener) context;
        }
    }

    @Override
    public void onDetach() {
        connectListener = null;
        super.onDetach();
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Output follows the bookmark order, one item per bookmark; live servers with no matching
     * bookmark are dropped. For example, bookmarks [A, B] with live status for B and C give items
     * [A offline, B with B's live fields].
     */
    public ArrayList<ServerItem> buildServerItems(List<ServerBean> bookmarks, Collection<ServerItem> servers) {
        ArrayList<ServerItem> listItems = new ArrayList<>();
        mergeServerState(bookmarks, servers);
        for (ServerBean server : bookmarks) {
            listItems.add(new ServerItem(server));
        }
        return listItems;
    }

    /**
     * Resets online and session flags first so a bean with no live match shows as offline. It then
     * copies fields from the first live entry with the same uuid and finally applies the tracked
     * local session state, whether or not a match was found.
     */
    private void mergeServerState(List<ServerBean> serverList, Collection<ServerItem> servers) {
        for (ServerBean server : serverList) {
            server.setMacOnline(false);
            server.setSessionEnabled(false);

            // A null or empty status collection (before the first emission, for example) leaves
            // every bean offline.
            if (servers != null && servers.size() > 0) {
                for (ServerItem item : servers) {
                    ServerBean serverBean = item.getServer();

                    // Linear scan per bean; the live bean's uuid must be non-null because equals
                    // is called on it.
                    if (serverBean != null && serverBean.getUuid().equals(server.getUuid())) {
                        server.setMacOnline(serverBean.isMacOnline());
                        server.setMacName(serverBean.getMacName());
                        server.setHostName(serverBean.getHostName());
                        // Enabled only if the live server supports this bookmark's own session
                        // type.
                        server.setSessionEnabled(serverBean.hasSessionType(server.getSessionType()));
                        server.setFulongInfo(serverBean.getFulongInfo());
                        server.setFeatureFlags(serverBean.getFeatureFlags());
                        server.setSharedToken(serverBean.getSharedToken());
                        server.setLogon(serverBean.isLogon());
                        server.setLogonUser(serverBean.getLogonUser());
                        server.setLogonDomain(serverBean.getLogonDomain());
                        break;
                    }
                }
            }

            Session.SESSION_TYPE type = server.getSessionType();
            boolean isSessionActive = SessionTracker.getInstance(requireContext()).containsSession(server.getUuid(), type);
            // Marks whether SessionTracker holds a local session for this uuid and session type.
            server.updateSessionType(type, isSessionActive);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.trace("");
    }

    @Override
    public void onPause() {
        super.onPause();
        logger.trace("");
    }

    /**
     * Not cancelable, so only the two buttons close it. Both buttons cancel currentTask when it is
     * set; OK first starts the disconnect task when the type is DISCONNECT.
     */
    public AlertDialog createAlertDialog(String title, String message, final DialogType type) {
        AlertDialog alertDialog = new AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (type) {
                            case ALERT_DIALOG_TYPE_DISCONNECT:
                                executeTask(TaskType.FULONG_TASK_TYPE_GET_DISCONNECT_SESSION);
                                break;

                            case ALERT_DIALOG_TYPE_NUKNOWN:
                            default:
                                // do nothing
                                break;
                        }

                        // The disconnect task just started is a separate local object, so this
                        // stops only a detail request that may still be running.
                        if (currentTask != null) {
                            currentTask.cancel();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (currentTask != null) {
                            currentTask.cancel();
                        }
                    }
                }).create();
        return alertDialog;
    }

    /**
     * Returns with a warning when nothing usable is selected. The task type is set before execute
     * so taskCallback can tell which result arrives.
     */
    private void executeTask(TaskType type) {
        ServerItem selectedServerItem = selectedItem;
        if (selectedServerItem == null || selectedServerItem.getServer() == null) {
            logger.warn("executeStreamerDetailTask Illegal mCurrentServerItem or getServer");
            return;
        }

        ServerBean server = selectedItem.getServer();
        // Both tasks use the shared API client from the application config.
        ApiClientProvider appConfig = ((RemoteApp) requireContext().getApplicationContext()).getAppConfig();
        String serverUuid = server.getUuid();

        switch (type) {
            case FULONG_TASK_TYPE_GET_SERVER_DETAIL:
                setTaskType(TaskType.FULONG_TASK_TYPE_GET_SERVER_DETAIL);
                currentTask = new ServerDetailTask(appConfig.getClient(), serverUuid);
                currentTask.setListener(taskCallback);
                currentTask.execute();
                break;

            case FULONG_TASK_TYPE_GET_DISCONNECT_SESSION:
                setTaskType(TaskType.FULONG_TASK_TYPE_GET_DISCONNECT_SESSION);
                SessionTask task = new SessionTask(appConfig.getClient(), serverUuid);
                task.setListener(taskCallback);
                task.execute();
                break;

            default:
                // do nothing
                break;
        }
    }

    /**
     * Shared by both tasks and acts only when noError is true. Code 2 is read according to the
     * task type, code 1 is ignored, and any other code sets CommandQueue's error and state and
     * posts alert message 1. The progress dialog dismissal and type reset run in every case.
     */
    private FulongTask.TaskListener taskCallback = new FulongTask.TaskListener() {
        @Override
        public void onTaskResult(@NonNull FulongTask task, int httpCode, boolean noError) {
            if (noError) {
                CommandQueue queue = CommandQueue.getInstance();
                ApiResult record = task.getTaskRecord();
                // An empty summary is used when the task has no record.
                String errorSummary = record == null ? "" : record.getMessage();
                switch (httpCode) {
                    case 2:
                        switch (getTaskType()) {
                            case FULONG_TASK_TYPE_GET_SERVER_DETAIL:
                                FulongServerDetailJson serverDetail = ((ServerDetailTask) task).getServerDetail();
                                selectedItem.setDetail(serverDetail);
                                // Routed through the handler so the dialog is changed on the
                                // handler's thread.
                                handler.obtainMessage(3).sendToTarget();
                                break;

                            case FULONG_TASK_TYPE_GET_DISCONNECT_SESSION:
                                // After a successful disconnect, sets a five-second timeout on the
                                // status view model.
                                serverViewModel.setTimeout(5L, TimeUnit.SECONDS);
                                break;

                            default:
                                // do nothing
                                break;
                        }
                        break;

                    case 1:
                        break;

                    default:
                        // general error: report it and show an alert
                        queue.setError(errorSummary);
                        queue.setState(task.getTaskResult());

                        Message message = handler.obtainMessage(1);
                        Bundle bundle = new Bundle();
                        bundle.putString("HINT_ALERT_TITLE", getString(R.string.force_disconnect_title));
                        bundle.putString("HINT_ALERT_MESSAGE", errorSummary);
                        message.setData(bundle);
                        handler.sendMessage(message);
                        break;
                }
                // Runs for every code, so the default branch sets the error and state twice with
                // the same values.
                queue.setError(errorSummary);
                queue.setState(task.getTaskResult());
            }

            // Runs even when noError is false. Once the type is reset, a result that arrives
            // without a new executeTask falls to the default branch of the type switch.
            progressDialog.dismiss();
            // Clear to default task type
            setTaskType(TaskType.FULONG_TASK_TYPE_NUKNOWN);
        }
    };

    /**
     * Returns the disconnect confirm dialog saved in the click handler; message 3 reads it.
     */
    private AlertDialog getAlertDialog() {
        return alertDialog;
    }

    private void setAlertDialog(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    private TaskType getTaskType() {
        return taskType;
    }

    private void setTaskType(TaskType type) {
        taskType = type;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logger.trace("");
        // No view is built while the activity is finishing.
        if (requireActivity().isFinishing())
            return null;

        binding = FragmentMainLiveBinding.inflate(inflater, container, false);
        adapter = new RecentServerListAdapter(requireContext());
        adapter.setSelectionListener(this);
        // Row display options come from the account's preferences.
        adapter.setShowAddress(preference.isServersDisplayShowDeviceNameMode());
        adapter.setShowSubtitle(preference.isServersDisplayShowLogonUserMode());
        // Lets the empty-state view follow the adapter's item count.
        adapter.registerAdapterDataObserver(adapterObserver);

        binding.liveRecyclerView.setAdapter(adapter);
        binding.liveRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));

        // click on an item or on its disconnect button
        adapter.setItemClickListener(new RecentServerListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view) {
                int resId = view.getId();
                switch (resId) {
                    case R.id.content_linear_container:
                        if (selectedItem != null) {
                            ServerBean bean = selectedItem.getServer();
                            // Normal mode builds a session config from the bean and hands the
                            // connection to the host. Selection mode toggles the row's checkbox
                            // instead.
                            if (!isSelectionMode()) {
                                SessionConfig config = ((MainActivity) requireActivity()).buildServerInfo(bean.getSessionType(), bean.isRelayCategory());
                                connectListener.doConnectToServer(selectedItem, config);
                            } else {
                                final CheckBox checkBox = view.findViewById(R.id.item_select_checkbox);
                                if (checkBox != null) {
                                    final boolean isActiveSession = bean != null
                                            && SessionTracker.getInstance(requireContext()).isSessionActive(bean);
                                    // A row whose session is active locally cannot be checked for
                                    // deletion.
                                    if (!isActiveSession) {
                                        checkBox.setChecked(!checkBox.isChecked());
                                    }
                                }
                            }
                        }
                        break;

                    case R.id.disconnect_btn:
                        if (selectedItem != null) {
                            ServerBean bean = selectedItem.getServer();
                            if (bean != null) {
                                // A session active on this device is stopped locally through the
                                // activity. Otherwise the user must confirm a server-side
                                // disconnect.
                                if (SessionTracker.getInstance(requireContext()).isSessionActive(bean)) {
                                    long sessionId = SessionTracker.getInstance(requireContext()).getSessionId(bean);
                                    ((MainActivity) requireActivity()).stopSessionWithTag(sessionId, bean.getMacName());
                                } else {
                                    AlertDialog dialog = createAlertDialog(getString(R.string.force_disconnect_title),
                                            getString(R.string.force_disconnect_session_message_pre),
                                            DialogType.ALERT_DIALOG_TYPE_DISCONNECT);
                                    dialog.show();
                                    // Saved before the detail request starts, so message 3 can
                                    // find the dialog and add who is connected.
                                    setAlertDialog(dialog);
                                    executeTask(TaskType.FULONG_TASK_TYPE_GET_SERVER_DETAIL);
                                }
                            } else {
                                logger.warn("Can't get valid serverBean from current selected ServerItem");
                            }
                        }
                        break;

                    default:
                        // do nothing
                        break;
                }
            }
        });

        // Records the tapped row's ServerItem from the view tag; the adapter's click handler later
        // uses it as selectedItem.
        binding.liveRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(requireContext(),
                binding.liveRecyclerView,
                new RecyclerItemClickListener.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        logger.trace("position:{}", position);
                        selectedItem = (ServerItem) view.getTag();
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        logger.trace("view:{} position:{}", view, position);
                    }
                }
        ));

        // Bound to the view lifecycle, so updates stop when the view is destroyed.
        serverViewModel.getServerItems().observe(
                getViewLifecycleOwner(),
                serverStatusObserver
        );

        // Observes this account's stored recent records; each emission replaces serverBeans.
        recentViewModel.observeServers(
                new TypedQuery(accountId,
                        null,
                        0)).observe(getViewLifecycleOwner(),
                recentObserver
        );

        return binding.getRoot();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.trace("requestCode:{} resultCode:{}", requestCode, resultCode);
    }

    /**
     * Drives multi-select. Creating the mode puts the adapter into select mode with a select-all
     * checkbox in the bar, menu_clear deletes the checked records, and destroying the mode
     * restores normal taps.
     */
    class ActionModeCallback implements ActionMode.Callback {
        private MenuItem selectAllItem;
        private CheckBox selectAllCheckBox;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            setSelectionMode(true);
            adapter.setSelectMode(true);
            adapter.notifyDataSetChanged();
            // inflate contextual menu
            mode.getMenuInflater().inflate(R.menu.recent_frag_action_mode_menu, menu);

            selectAllItem = menu.findItem(R.id.menu_select_all);
            selectAllCheckBox = (CheckBox) selectAllItem.getActionView();
            selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag is set only by clearSelectAll. Without it, the programmatic uncheck
                    // would call setAllChecked(false) and clear every row. Example: select all,
                    // then uncheck one row; select-all unchecks, this check consumes the flag, and
                    // the other rows stay checked.
                    if (ignoreSelectAll) {
                        ignoreSelectAll = false;
                        return;
                    }
                    adapter.setAllChecked(isChecked);
                    adapter.notifyDataSetChanged();
                    ignoreSelectAll = false;
                }
            });

            return true;
        }

        public void clearSelectAll() {
            // Only a checked box is unchecked: setChecked on an unchecked box fires no listener,
            // so setting the flag anyway would leave it true and swallow the user's next
            // select-all tap.
            if (selectAllCheckBox.isChecked()) {
                ignoreSelectAll = true;
                selectAllCheckBox.setChecked(false);
            }
        }

        private boolean ignoreSelectAll = false;

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // Deletes the stored record of each checked row, keyed by account, uuid and
                // session-type ordinal. Rows without a bean are skipped. The list itself changes
                // only when the observed records change.
                case R.id.menu_clear:
                    for (ServerItem item1 : adapter.getItems()) {
                        if (item1.isSelected()) {
                            ServerBean recordItemServer = item1.getServer();
                            if (recordItemServer == null) {
                                logger.warn("serverListItem doesn't contain a valid serverBean");
                                continue;
                            }
                            ServerBuilder query = new ServerBuilder(accountId, recordItemServer.getUuid(), recordItemServer.getSessionType().ordinal());
                            recentViewModel.deleteServer(query);
                        }
                    }
                    break;

                default:
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Turns off select mode and clears all checks, so the next action mode starts with
            // nothing selected.
            setSelectionMode(false);
            adapter.setSelectMode(false);
            adapter.notifyDataSetChanged();
            adapter.setAllChecked(false);
        }
    }

    /**
     * Created in onCreate; both the edit menu item and onSelectionChanged use it.
     */
    private ActionModeCallback actionModeCallback;

    /**
     * Only full-change notifications trigger the check. It is posted to the handler, so it runs
     * after the current notification and reads the new item count.
     */
    private final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        private Runnable updateEmptyState = new Runnable() {
            @Override
            public void run() {
                // Shows the list when there is at least one item, and the empty view when there
                // are none.
                final int count = adapter.getItemCount();
                final boolean hasItems = count > 0;
                binding.liveRecyclerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
                binding.recentEmpty.setVisibility(hasItems ? View.GONE : View.VISIBLE);
            }
        };

        @Override
        public void onChanged() {
            handler.post(updateEmptyState);
            super.onChanged();
        }
    };

    /**
     * observe recent server records
     */
    private final Observer<List<ServerBuilder>> recentObserver = new Observer<List<ServerBuilder>>() {
        @Override
        public void onChanged(final List<ServerBuilder> servers) {
            updateRecents(servers);
        }

        // Rebuilds the bean cache from the records, then merges it with the last live status
        // value. That value may still be null, and mergeServerState treats null as no status.
        public void updateRecents(final List<ServerBuilder> servers) {
            serverBeans.clear();
            for(final ServerBuilder f: servers) {
                final ServerBean bean = f.toBean();
                serverBeans.add(bean);
            }
            adapter.setItems(buildServerItems(serverBeans, serverViewModel.getServerItems().getValue()));
        }
    };

    /**
     * observe server update
     */
    private final Observer<Collection<ServerItem>> serverStatusObserver = new Observer<Collection<ServerItem>>() {
        @Override
        public void onChanged(Collection<ServerItem> servers) {
            applyServers(servers);
        }

        // Reuses the cached beans with the new status. Until the first records arrive the cache is
        // empty, so the list stays empty.
        public void applyServers(Collection<ServerItem> servers) {
            adapter.setItems(buildServerItems(serverBeans, servers));
        }
    };
}
