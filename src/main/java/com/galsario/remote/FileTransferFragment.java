/*
 * Shows one pane of a file-transfer screen, either the local device or the remote server depending
 * on setLocal. It asks a FileSessionHandler for folder listings and shows them in a RecyclerView
 * under a three-segment path bar. From the pane the user can open, rename, delete and create
 * folders and queue transfers. Handler results arrive through the FileSessionView callbacks
 * onListLoaded and onOperationStatus, which post messages to messageHandler so that list and UI
 * updates run on its looper. Navigation state lives in a serializable FileBrowserState that
 * survives recreation. SelectionController, with NormalMode and SelectMode, routes clicks, long
 * clicks and back presses, while the operation field tells the status callback which toast or
 * reload belongs to the request in flight.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.dialog.FileActionDialogFragment;
import com.galsario.remote.dialog.RenameDialogFragment;
import com.galsario.remote.dialog.SortPopup;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.filebrowser.BrowserItem;
import com.galsario.remote.filemanager.FileManagerJni;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.SettingsFragment;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.session.SessionHistoryFragment;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.builder.FileTransferSession;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.filebrowser.FileSessionHandler;
import com.galsario.remote.session.filetransfer.ui.FileManagerView;
import com.galsario.remote.session.filebrowser.ui.FileSessionView;
import com.galsario.remote.session.file.FileItem;
import com.galsario.remote.session.file.TransferTask;
import com.galsario.remote.session.filetask.FileTask;
import com.galsario.remote.adapter.LocalFileAdapter;
import com.galsario.remote.utils.FileNameResolver;
import com.galsario.remote.utils.FileSortComparator;
import com.galsario.remote.utils.IdentityFileNameResolver;
import com.galsario.remote.utils.UniqueFileNameResolver;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferFragment extends Fragment
        implements View.OnClickListener, FileTransferActivity.BackPressListener,
        FileTransferActivity.TransferListener,
        LocalFileAdapter.OnSelectionChangeListener, LocalFileAdapter.OnViewClickListener,
        SortPopup.SortListener, FileSessionView {
    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");
    /**
     * Carries out listing, copy, rename, delete and create requests. loadFileList, openDirectory
     * and openParentDirectory do nothing when it is null, but the dialog listeners and NormalMode
     * call it directly, so it must be set before those paths run.
     */
    FileSessionHandler fileTransferService;
    protected ServerBean serverBean;
    /**
     * Session configuration taken from the arguments; menu_remote_session copies it into a DESKTOP
     * configuration.
     */
    protected SessionConfig fileBean;
    private PortalEventListener activityCallback;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Bundle key under which fileState is saved in onSaveInstanceState and read back in onCreate.
     */
    private final String tag = "MANGER";
    private FileTransferActivity activity;
    LocalFileAdapter fileAdapter;
    private RecyclerView fileRecyclerView;
    // path bar
    private ImageButton dirBackButton;
    private ImageButton dirHomeButton;
    private CheckBox selectAllCheckBox;
    private TextView pathText1;
    private TextView pathText2;
    private TextView pathText3;
    private ImageView pathSymbol1;
    private ImageView pathSymbol2;
    private ImageView pathSymbol3;
    private ViewGroup pathBarContainer;
    // menu
    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;
    private Menu optionsMenu;
    private Menu actionMenu;
    private SortPopup sortPopupWindow;
    // utility
    private UserPrefs sessionHelper;
    private AppPreferences preferenceHelper;
    // State
    private final ArrayList<BrowserItem> fileItems = new ArrayList<>();
    /**
     * Rebuilt from the adapter's selected items in onItemsChanged. It is created in initViews, so
     * it is null until the view exists.
     */
    private ArrayList<FileItem> selectedFiles;
    /**
     * Set just before the select-all checkbox is unchecked from code, so that its listener skips
     * adapter.selectAll(false) and the other items stay checked.
     */
    private boolean selectAllPending = false;
    private boolean selectAllInProgress = false;
    private boolean backPending = false;
    /**
     * Tracks the action-menu select-all toggle; onItemChecked clears it when any item is
     * unchecked.
     */
    private boolean selectAllChecked = false;
    /**
     * Request in flight, set when a listing, delete, rename or create request is issued;
     * onOperationStatus reads it to decide what the FINISH callback means.
     */
    private FileManagerJni.FileOpType operation = FileManagerJni.FileOpType.NONE;
    /**
     * Read through isSelectMode and set from onListLoaded's rootListing argument. While true, long
     * clicks, the edit-mode entry, the home button and the new-folder, edit and sort menu items
     * are suppressed.
     */
    private boolean rootListing = true;
    private boolean localMode = true;

    /**
     * Set through setBusy, which also recomputes menu visibility. While true, tapping a file does
     * not copy it and most menu items are hidden.
     */
    boolean busy = false;

    /**
     * Set by finishActionMode(true) so that the refreshMode call caused by closing the action bar
     * keeps the current mode once; refreshMode then resets it.
     */
    boolean finishingActionMode = false;
    /**
     * Mirrors the last onListLoaded rootListing flag; when true, refreshView draws the
     * storage-root view instead of a folder.
     */
    private boolean listLoaded = false;
    protected FileTransferActivity.TransferEvent connectionState = FileTransferActivity.TransferEvent.UNINIT;
    /**
     * Given by startTransfer and used to queue tasks; onPause drops pending messages only once it
     * is set.
     */
    private FileTransferSession session;

    /**
     * Replaced by the saved copy in onCreate when the fragment is recreated.
     */
    private FileBrowserState fileState = new FileBrowserState();

    /**
     * Runs on messageHandler's looper, so it may touch views. UPDATE_MSG carries a listing or a
     * failed listing, OPERATION_MSG a finished delete, rename or create, and REFRESH_MSG a reload
     * request.
     */
    private final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_MSG:
                    Bundle msgData = msg.getData();
                    // Failed-listing messages carry only OPERATION_RESULT_KEY, so mData is null
                    // there and the shown list is kept.
                    List<FileItem> mData = (List<FileItem>) msgData.getSerializable("filesList");
                    if (mData != null) {
                        fileItems.clear();
                        fileItems.addAll(toFileItems(mData));
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    // obj is true when the message comes from onListLoaded and false when it comes
                    // from a failed GET_FILE_LIST in onOperationStatus.
                    if ((Boolean) msg.obj) {
                        refreshView();
                    } else {
                        // The last navigation action is read before resetNavigation clears it,
                        // because the retry choice below depends on it.
                        FileBrowserState.NavigationAction lastAction = fileState.getNavigationAction();
                        fileState.resetNavigation();
                        int errorCode = msg.arg1;
                        // Example: FM_ERR_NULLPATH after a REFRESH, PARENT or BACK step reloads
                        // from the root; after any other action except NONE it reloads the
                        // requested folder. Any other error code only resets the state and loads
                        // nothing.
                        if (errorCode == FileManagerJni.FileErrorCode.FM_ERR_NULLPATH.ordinal()) {
                            if ((lastAction == FileBrowserState.NavigationAction.REFRESH) ||
                                    (lastAction == FileBrowserState.NavigationAction.PARENT) ||
                                    (lastAction == FileBrowserState.NavigationAction.BACK)) {
                                loadFileList(true);
                            } else if (lastAction != FileBrowserState.NavigationAction.NONE) {
                                fileState.refresh();
                                loadFileList(false);
                            }
                        } else {
                            fileState.refresh();
                            fileState.resetNavigation();
                        }
                    }
                    break;
                // After a delete, rename or create, this shows the result toast, clears the
                // selection, resets the operation to NONE and lists the folder again so the change
                // appears.
                case OPERATION_MSG:
                    String opResult = msg.getData().getString("OPERATION_RESULT_KEY");
                    Toast.makeText(requireActivity(), opResult, Toast.LENGTH_SHORT)
                            .show();
                    selectedFiles.clear();
                    updateSelectionUi();
                    setOperation(FileManagerJni.FileOpType.NONE);
                    fileState.refresh();
                    loadFileList(false);
                    break;

                case REFRESH_MSG:
                    fileState.refresh();
                    loadFileList(false);
                    break;

            }
            return true;
        }
    };

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment, so
     * messages sent from other threads are handled there. onPause removes pending messages.
     */
    private final Handler messageHandler = new Handler(messageCallback);

    /**
     * Fragments need a public no-argument constructor so that the framework can recreate them; the
     * arguments bundle carries the data instead.
     */
    public FileTransferFragment() {
    }

    @Override
    public Activity getHostActivity() {
        return super.requireActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionModeCallback = new ActionModeCallback();
        preferenceHelper = new AppPreferences(requireActivity());

        AccountItem accountItem = ((RemoteApp) requireActivity().getApplication()).getLoginDataManager().getRecord();
        if (accountItem == null) {
            ((RemoteApp) requireActivity().getApplicationContext()).restartLogin(false, true, false);
            requireActivity().finish();
            // The throw stops onCreate so that nothing below runs without an account while the
            // activity finishes and login restarts.
            throw new IllegalStateException("accountItem is null, activity should finish");
        }
        sessionHelper = new UserPrefs(requireActivity().getApplicationContext(), accountItem);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Argument keys are the class simple names, so the caller must use the same keys.
            serverBean = (ServerBean) bundle.getSerializable(ServerBean.class.getSimpleName());
            fileBean = (SessionConfig) bundle.getSerializable(SessionConfig.class.getSimpleName());
        }

        if (savedInstanceState != null) {
            // A missing or null saved state falls back to a fresh FileBrowserState.
            fileState = (FileBrowserState) savedInstanceState.getSerializable(tag);
            if (fileState == null) {
                fileState = new FileBrowserState();
            }
            // Dialog fragments survive recreation but their listeners do not, so the listeners are
            // attached again here.
            restoreDialogListeners(savedInstanceState);
        }
        // A remote pane needs serverBean from the arguments here; type 5 tags the state as
        // SERVER_WINDOW.
        if (!isLocal() && serverBean.macServerType == 5) {
            fileState.setServerType(FileItem.ServerType.SERVER_WINDOW);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("");
        // The layout depends on isLocal, so setLocal must be called before the view is created.
        View root = inflater.inflate(isLocal() ? R.layout.fragment_main_local_file : R.layout.fragment_main_remote_file, container, false);
        setHasOptionsMenu(true);
        initViews(root);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FileTransferActivity, or this cast throws ClassCastException.
        activity = (FileTransferActivity) context;
        activityCallback = activity;
        // onHiddenChanged registers again when the pane is shown, so the visible pane is the one
        // receiving transfer callbacks.
        activity.setTransferListener((FileTransferActivity.TransferListener) this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the navigation state is saved; the listing is fetched again after recreation.
        outState.putSerializable(tag, fileState);
    }

    void setModeController(SelectionController mode) {
        modeController = mode;
    }

    private SelectionController modeController;

    void setLocal(boolean local) {
        this.localMode = local;
    }

    boolean isLocal() {
        return localMode;
    }

    void setBusy(boolean busy) {
        this.busy = busy;
        updateOptionsMenu();
    }

    boolean isBusy() {
        return busy;
    }

    ArrayList<BrowserItem> toFileItems(List<FileItem> files) {
        ArrayList<BrowserItem> result = new ArrayList<>();
        for (FileItem file : files) {
            BrowserItem item = new BrowserItem(file);
            result.add(item);
        }
        return result;
    }

    /**
     * Returns the live list, not a copy, so callers see later changes made by onItemsChanged.
     */
    public ArrayList<FileItem> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Called after a successful listing. It promotes the requested path to the current path,
     * adjusts the menu, draws either the storage-root view or a folder view with its path bar,
     * then re-sorts the adapter.
     */
    void refreshView() {
        fileState.setCurrentPath(fileState.getRequestPath());
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.menu_refresh);
            // This only turns a hidden refresh item on; it never hides it here.
            if (!item.isVisible()) {
                if (isLocal()) {
                    item.setVisible(!isBusy());
                } else {
                    item.setVisible(((connectionState == FileTransferActivity.TransferEvent.CONNECT_SUCCESS) && (!isBusy())));
                }
            }

        }

        boolean canCancel = false;
        // Only a busy pane that is not hidden reports its state to the activity callback below.
        if (isBusy() && (!isHidden())) {
            canCancel = true;
        }

        // Root listing of storages. Each entry is added to the path filter and recorded as keyword
        // (internal) or display name (removable); updatePathBar later strips these prefixes. With
        // several entries of one kind, the last one is kept.
        if (listLoaded) {
            if (isLocal()) {
                PathFilter filter = fileState.getPathFilter();
                if (filter == null) {
                    filter = new ExcludedPathFilter();
                    fileState.setPathFilter(filter);
                }

                for (BrowserItem item : fileItems) {
                    FileItem fileItem = item.getItem();

                    if (FileItem.StorageType.INTERNAL == fileItem.getStorageType()) {
                        if (filter instanceof ExcludedPathFilter) {
                            ((ExcludedPathFilter) filter).addInternalPath(fileItem.getPath());
                        }
                        fileState.setKeyword(fileItem.getPath());
                    } else {
                        if (filter instanceof ExcludedPathFilter) {
                            ((ExcludedPathFilter) filter).addRemovablePath(fileItem.getPath());
                        }
                        fileState.setDisplayName(fileItem.getPath());
                    }
                }
            }

            pathText1.setText(getString(R.string.main_page_title));
            pathText1.setVisibility(View.VISIBLE);
            pathText2.setVisibility(View.GONE);
            pathText3.setVisibility(View.GONE);
            pathSymbol1.setVisibility(View.GONE);
            pathSymbol2.setVisibility(View.GONE);
            pathSymbol3.setVisibility(View.GONE);
            dirBackButton.setVisibility(View.GONE);
            dirHomeButton.setVisibility(View.GONE);
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.menu_new_folder).setVisible(false);
                optionsMenu.findItem(R.id.menu_edit_mode).setVisible(false);
                optionsMenu.findItem(R.id.menu_sort).setVisible(false);
            }
            // At the storage root a busy pane calls setEnabled(false); inside a folder it calls
            // setEnabled(true) and onError with the current path.
            if (canCancel) {
                activityCallback.setEnabled(false);
            }
        } else {
            dirBackButton.setVisibility(fileState.canNavigateToParent() ? View.VISIBLE : View.GONE);
            dirHomeButton.setVisibility(View.VISIBLE);
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.menu_new_folder).setVisible(!isBusy());
                optionsMenu.findItem(R.id.menu_edit_mode).setVisible(!isBusy());
                optionsMenu.findItem(R.id.menu_sort).setVisible(!isBusy());
            }
            if (canCancel) {
                activityCallback.setEnabled(true);
                activityCallback.onError(fileState.getCurrentPath());
            }
        }

        // The path bar is left unchanged while no current path is set.
        if (!TextUtils.isEmpty(fileState.getCurrentPath())) {
            updatePathBar(fileState.getCurrentPath());
        }

        List<BrowserItem> fileList = new ArrayList<>();
        for (BrowserItem item : fileItems) {
            fileList.add(item);
        }
        // Sort type and order come from the user's preferences on every refresh, so a change made
        // elsewhere shows up on the next listing.
        FileSortComparator.SortType type = sessionHelper.getFileSortType();
        FileSortComparator.SortOrder order = sessionHelper.getFileSortOrder();

        fileAdapter.setComparator(new FileSortComparator(type, order));
        fileAdapter.sortAndRefresh();
    }

    @Override
    public void onListLoaded(List<FileItem> items, boolean rootListing) {
        setSelectMode(rootListing);
        listLoaded = rootListing;
        Message msg = messageHandler.obtainMessage(UPDATE_MSG);
        Bundle bundle = new Bundle();
        bundle.putSerializable("filesList", (ArrayList<FileItem>) items);
        msg.setData(bundle);
        msg.obj = true;
        msg.sendToTarget();
    }

    @Override
    public void onOperationStatus(FileManagerView.OperationPhase phase, Boolean success, FileManagerJni.FileOpType opType, FileManagerJni.FileErrorCode errorCode) {
        if ((FileManagerView.OperationPhase.FINISH == phase) && (!isHidden())) {
            String result = "";
            int what = OPERATION_MSG;
            switch (getOperation()) {
                case GET_FILE_LIST:
                    if (!success) {
                        what = UPDATE_MSG;
                    } else {
                        return;
                    }
                    break;
                case DELETE:
                    result = success ? getString(R.string.file_delete_succeed) : getString(R.string.file_delete_failed);
                    break;
                case RENAME:
                    result = success ? getString(R.string.file_rename_succeed) : getString(R.string.file_rename_failed);
                    break;
                case NEW:
                    result = success ? getString(R.string.file_create_succeed) : getString(R.string.file_create_failed);
                    break;
                default:
                    return;
            }


            Message msg = messageHandler.obtainMessage(what);
            if (what == UPDATE_MSG) {
                msg.obj = false;
                // The error ordinal is compared with FM_ERR_NULLPATH's ordinal in messageCallback.
                msg.arg1 = errorCode.ordinal();
            }
            Bundle bundle = new Bundle();
            // For a failed listing the result is empty; the UPDATE_MSG branch never reads it.
            bundle.putString("OPERATION_RESULT_KEY", result);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    @Override
    public void startIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireActivity(), getString(R.string.no_open_file_activity_found), Toast.LENGTH_SHORT).show();
        }
    }

    private void setOperation(FileManagerJni.FileOpType op) {
        operation = op;
    }

    private FileManagerJni.FileOpType getOperation() {
        return operation;
    }

    /**
     * Select mode is stored in the rootListing field, which onListLoaded also sets.
     */
    private boolean isSelectMode() {
        return rootListing;
    }

    private void setSelectMode(boolean mode) {
        rootListing = mode;
    }

    /**
     * Must run after onCreate, because SortPopup uses sessionHelper. The adapter, selectedFiles,
     * the checkbox and the path bar must exist before SelectionController is built at the end.
     */
    private void initViews(View view) {
        sortPopupWindow = new SortPopup(requireActivity(), sessionHelper);
        sortPopupWindow.setListener(this);
        sortPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window));

        pathBarContainer = (ViewGroup) view.findViewById(R.id.path_bar_container);
        fileRecyclerView = (RecyclerView) view.findViewById(R.id.file_view);
        dirBackButton = (ImageButton) view.findViewById(R.id.dir_back);
        dirHomeButton = (ImageButton) view.findViewById(R.id.dir_home);
        dirHomeButton.setOnClickListener(this);
        selectAllCheckBox = (CheckBox) view.findViewById(R.id.select_all_cb);
        pathText1 = (TextView) view.findViewById(R.id.path_text1);
        pathText2 = (TextView) view.findViewById(R.id.path_text2);
        pathText3 = (TextView) view.findViewById(R.id.path_text3);
        pathSymbol1 = (ImageView) view.findViewById(R.id.path_symbol_1);
        pathSymbol2 = (ImageView) view.findViewById(R.id.path_symbol_2);
        pathSymbol3 = (ImageView) view.findViewById(R.id.path_symbol_3);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh marks the state as refreshed and reloads the requested folder,
                // not the root.
                fileState.refresh();
                loadFileList(false);
            }
        });
        pathText2.setOnClickListener(this);
        pathText3.setOnClickListener(this);
        dirBackButton.setOnClickListener(this);

        // Shares fileItems with the fragment, so refilling that list and sorting through the
        // adapter keep both in step.
        fileAdapter = new LocalFileAdapter(requireActivity(), fileItems);
        fileAdapter.setClickListener(this);
        fileRecyclerView.setAdapter(fileAdapter);
        fileRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));

        selectedFiles = new ArrayList<>();
        fileAdapter.setClickListener(this);
        fileAdapter.setSelectionListener(this);
        fileRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(requireContext(), fileRecyclerView, new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // Long clicks start selection only in normal mode and when not busy; plain taps go
                // through onViewClicked instead of this listener.
                if (!isSelectMode() && (!isBusy())) {
                    modeController.handleItemLongClick(view);
                }
            }

            @Override
            public void onItemClick(View view, int position) {
            }
        }));
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // This change came from onItemChecked unchecking the box from code, so it is
                // consumed without touching the items.
                if (selectAllPending) {
                    selectAllPending = false;
                    return;
                }
                fileAdapter.selectAll(checked);
                fileAdapter.notifyDataSetChanged();
                selectAllPending = false;
            }
        });

        // Built last: its constructor enters NormalMode, whose onEnter touches the adapter,
        // selectedFiles, the checkbox, the path bar and activityCallback.
        SelectionController mode = new SelectionController();
        setModeController(mode);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        logger.trace("");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.local_file_option_menu, menu);
        optionsMenu = menu;
        // Visibility is applied at once because busy or connection state may have changed before
        // the menu existed.
        updateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_minimize:
                requireActivity().finish();
                break;
            case R.id.menu_close:
                ((FileTransferActivity) requireActivity()).closeSession();
                break;
            case R.id.menu_new_folder:
                showNewFolderDialog();
                break;
            case R.id.menu_edit_mode:
                if (!isSelectMode()) {
                    modeController.enterMode();
                }
                break;
            case R.id.menu_history:
                // History opens only for a server pane, and only once: an existing HISTORY
                // fragment stops a second one. The content container is made visible and handed to
                // the history fragment.
                if (serverBean != null) {
                    FragmentManager manager = requireActivity().getSupportFragmentManager();
                    SessionHistoryFragment history = (SessionHistoryFragment) manager.findFragmentByTag("HISTORY");
                    if (history != null) {
                        break;
                    }
                    history = new SessionHistoryFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("uuid", serverBean.getUuid());
                    bundle.putInt("type", Session.SESSION_TYPE.FILE_TRANSFER.ordinal());
                    View hostView = requireActivity().findViewById(R.id.content);
                    hostView.setVisibility(View.VISIBLE);
                    history.setHostView(hostView);
                    history.setArguments(bundle);
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(R.id.content, history, "HISTORY");
                    transaction.commit();
                }
                break;
            case R.id.menu_refresh:
                fileState.refresh();
                loadFileList(false);
                break;
            case R.id.menu_sort:
                // The popup hangs from tab_layout, shifted right by its width and up by its
                // height.
                sortPopupWindow.showAsDropDown(requireActivity().findViewById(R.id.tab_layout), requireActivity().findViewById(R.id.tab_layout).getWidth(), -requireActivity().findViewById(R.id.tab_layout).getHeight());
                break;
            case R.id.menu_settings: {
                FragmentManager manager = requireActivity().getSupportFragmentManager();
                SettingsFragment settingsFragment = (SettingsFragment) manager.findFragmentByTag("SETTING");
                if (settingsFragment != null) {
                    break;
                }
                settingsFragment = new SettingsFragment();
                View hostView = requireActivity().findViewById(R.id.content);
                hostView.setVisibility(View.VISIBLE);
                settingsFragment.setRootView(hostView);
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(R.id.content, settingsFragment, "SETTING");
                transaction.commit();
            }
            break;
            case R.id.menu_remote_session: {
                // Copies this pane's session config with the type switched to DESKTOP, starts that
                // session, and finishes the transfer screen.
                SessionConfig newBean = SessionConfig.SessionConfigBuilder
                        .from(fileBean)
                        .setSessionType(Session.SESSION_TYPE.DESKTOP)
                        .build();
                SessionSingleActivity.start(requireContext(), serverBean, newBean);
                requireActivity().finish();
                break;
            }
            case android.R.id.home:
                // The toolbar Up button cancels through the activity callback.
                activityCallback.onCancel();
                break;
            default:
                break;
        }
        // Every case breaks out of the switch, so the value returned is always the superclass's.
        return super.onOptionsItemSelected(item);
    }

    private boolean isSelectAll() {
        return selectAllChecked;
    }

    private void setSelectAll(boolean select) {
        selectAllChecked = select;
    }

    @Override
    public boolean onBackPressed() {
        return shouldHandleBack(backPending);
    }

    @Override
    public void startTransfer(String destPathPrefix, FileSessionHandler sessionHandler, FileTransferSession session) {
        this.session = session;
        ArrayList<FileItem> files = ((FileTransferActivity) requireActivity()).getTransferFiles();
        FileItem.ServerType roleType = FileItem.ServerType.SERVER_DEFAUTLT;
        if (!isLocal()) {
            if (serverBean.macServerType == 5) {
                roleType = FileItem.ServerType.SERVER_WINDOW;
            }
        }
        FileItem folder = new FileItem.Builder()
                .setLocation(isLocal() ? FileItem.Location.LOCAL : FileItem.Location.REMOTE)
                .setPath(destPathPrefix)
                .setServerType(roleType)
                .build();
        // A snapshot of the names shown in this pane, used by the resolver to treat same-named
        // files.
        ArrayList<String> fileNames = collectFileNames();

        FileNameResolver resolver;
        // The same-name preference picks UniqueFileNameResolver; otherwise
        // IdentityFileNameResolver is used.
        if (preferenceHelper.isSameNameFileRule(requireContext())) {
            resolver = new UniqueFileNameResolver();
        } else {
            resolver = new IdentityFileNameResolver();
        }
        if (isLocal()) {
            for (FileItem file : files) {
                String name = resolver.resolveName(file.getName2(), fileNames);
                String targetPath = sessionHandler.resolveChildPath(folder, file, name);
                TransferTask task = new TransferTask(targetPath, file, folder, FileTask.FileDirection.FILE_DOWN);
                this.session.getTransferTracker().addTransfer(task);
            }
        } else {
            for (FileItem file : files) {
                String name = resolver.resolveName(file.getName2(), fileNames);
                String targetPath = sessionHandler.resolveParentPath(file, folder, name);
                TransferTask task = new TransferTask(targetPath, file, folder, FileTask.FileDirection.FILE_UPLOAD);
                this.session.getTransferTracker().addTransfer(task);
            }

        }

        activityCallback.onDismiss();
    }

    /**
     * While backPending is set, back is left to the activity; otherwise the current mode decides.
     */
    private boolean shouldHandleBack(boolean backPending) {
        if (backPending) {
            return false;
        }

        return modeController.handleBackPress();
    }

    @Override
    public void setComputerName(String computerName) {
    }

    public void applyMode(boolean selected) {
        modeController.refreshMode(selected);
    }

    @Override
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.local_file_item_container: {
                if (!swipeRefreshLayout.isRefreshing()) {
                    modeController.handleItemClick(view);
                }
            }
            break;
            case R.id.file_action_more: {
                if (!swipeRefreshLayout.isRefreshing()) {
                    // The adapter must tag the clicked view with its BrowserItem, or this cast
                    // fails.
                    final FileItem fileItem = ((BrowserItem) view.getTag()).getItem();
                    PopupMenu popupMenu = new PopupMenu(requireContext(), view);
                    popupMenu.inflate(R.menu.file_action_more_menu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.more_rename:
                                    showRenameDialog(true, fileItem);
                                    break;
                                case R.id.more_delete:
                                    showDeleteDialog(true, fileItem);
                                    break;
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            }
        }
    }

    /**
     * Default behaviour for a mode: clicks do nothing and back is reported as consumed.
     */
    private abstract class ModeBase {
        void onRequestEnter() {
        }

        void onItemClick(View view) {
        }

        void onItemLongClick(View view) {
        }

        boolean onBackPressed() {
            return true;
        }

        void onEnter() {
        }

    }

    private class NormalMode extends ModeBase {
        @Override
        void onItemClick(View view) {
            FileItem file = ((BrowserItem) view.getTag()).getItem();
            // A file is copied only when not busy. A folder is opened at any time: a storage entry
            // first clears the navigation state, then its path becomes the requested path.
            if ((FileItem.ItemType.FILE == file.getType()) && (!isBusy())) {
                fileTransferService.copyItem(file);
            } else if (FileItem.ItemType.FILE != file.getType()) {
                if (file.isStorageMode()) {
                    fileState.clear();
                }
                fileState.setRequestPath(file.getPath());
                loadFileList(false);
            }
        }

        @Override
        void onItemLongClick(View view) {
            // The mode switch must come first, because SelectMode.onEnter clears every selection;
            // checking the pressed item afterwards keeps it selected.
            actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(actionModeCallback);
            modeController.refreshMode(true);
            CheckBox sel_item_cb = (CheckBox) view.findViewById(R.id.item_select);
            if (sel_item_cb != null) {
                sel_item_cb.setChecked(true);
            }
        }

        @Override
        void onRequestEnter() {
            actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(actionModeCallback);
            modeController.refreshMode(true);
        }

        @Override
        boolean onBackPressed() {
            // Steps back through the navigation state. SYSTEM_BACK with nothing running returns
            // false so the activity closes; while busy, the activity callback cancels instead.
            // PATH_HOME reloads from the root.
            FileBrowserState.NavigationResult result = fileState.navigateBack();
            if (result != FileBrowserState.NavigationResult.SYSTEM_BACK) {
                loadFileList(result == FileBrowserState.NavigationResult.PATH_HOME);
            } else {
                if (!isBusy()) {
                    return false;
                }
                activityCallback.onCancel();
            }
            return true;
        }

        @Override
        void onEnter() {
            fileAdapter.setSelectionEnabled(false);
            fileAdapter.notifyDataSetChanged();
            selectedFiles.clear();
            fileAdapter.selectAll(false);
            selectAllCheckBox.setChecked(false);
            setPathBarEnabled(false);
            activityCallback.setLoading(false);
        }
    }

    private class SelectMode extends ModeBase {
        @Override
        void onRequestEnter() {
        }

        @Override
        void onItemClick(View view) {
            // Toggling the checkbox makes the adapter report the change, which updates
            // selectedFiles through onItemsChanged.
            CheckBox selectCb = (CheckBox) view.findViewById(R.id.item_select);
            if (selectCb != null) {
                selectCb.setChecked(!selectCb.isChecked());
            }
        }

        @Override
        boolean onBackPressed() {
            // Back leaves select mode; that also runs NormalMode.onEnter, which clears the
            // selection.
            modeController.refreshMode(false);
            return true;
        }

        @Override
        void onEnter() {
            fileAdapter.setSelectionEnabled(true);
            fileAdapter.notifyDataSetChanged();
            selectedFiles.clear();
            fileAdapter.selectAll(false);
            selectAllCheckBox.setChecked(false);
            setPathBarEnabled(true);
            activityCallback.setLoading(true);
        }
    }

    /**
     * Holds the current mode and forwards events to it. Each switch builds a new mode object and
     * runs its onEnter.
     */
    private class SelectionController {
        private ModeBase currentMode;

        SelectionController() {
            setModeState(new NormalMode());
        }

        private void setMode(boolean selectMode) {
            setModeState(selectMode ? new SelectMode() : new NormalMode());
        }

        private void setModeState(ModeBase mode) {
            currentMode = mode;
            currentMode.onEnter();
        }

        private void enterMode() {
            currentMode.onRequestEnter();
        }

        private void handleItemClick(View view) {
            currentMode.onItemClick(view);
        }

        private void handleItemLongClick(View view) {
            currentMode.onItemLongClick(view);
        }

        private boolean handleBackPress() {
            return currentMode.onBackPressed();
        }

        /**
         * Example: finishActionMode(true) sets the flag, and closing the bar calls exitMode, which
         * lands here. setMode is skipped, so SelectMode stays, the flag resets, and the selection
         * UI still updates.
         */
        private void refreshMode(boolean isSelectMode) {
            if (!finishingActionMode) {
                setMode(isSelectMode);
            }
            updateSelectionUi();
            finishingActionMode = false;
        }

        private void exitMode() {
            refreshMode(false);
        }

    }

    class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.localfile_frag_action_mode_menu,
                    menu);
            actionMenu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (!swipeRefreshLayout.isRefreshing()) {
                switch (item.getItemId()) {
                    case R.id.action_menu_select_all:
                        // Selects or clears all through the adapter, then flips the stored toggle
                        // to match.
                        fileAdapter.selectAll(!isSelectAll());
                        fileAdapter.notifyDataSetChanged();
                        setSelectAll(!selectAllChecked);
                        break;
                    case R.id.action_menu_rename:
                        showRenameDialog(false, null);
                        break;
                    case R.id.action_menu_delete:
                        showDeleteDialog(false, null);
                        break;
                    default:
                        break;
                }
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            modeController.exitMode();
        }
    }

    /**
     * With root true, or no requested path, the state is cleared (root only) and the top folder is
     * opened through openDirectory. Otherwise the requested path goes to openParentDirectory.
     * Without a service the spinner is stopped and nothing is requested.
     */
    void loadFileList(boolean root) {
        if (fileTransferService == null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        FileItem.ServerType roleType = FileItem.ServerType.SERVER_DEFAUTLT;
        if (!isLocal()) {
            if (serverBean.macServerType == 5) {
                roleType = FileItem.ServerType.SERVER_WINDOW;
            }
        }

        FileItem.Builder builder = new FileItem.Builder()
                .setLocation(isLocal() ? FileItem.Location.LOCAL : FileItem.Location.REMOTE)
                .setServerType(roleType);

        if (TextUtils.isEmpty(fileState.getRequestPath()) || root) {
            if (root) {
                fileState.clear();
            }
            openDirectory(builder.build());
        } else {
            builder.setPath(fileState.getRequestPath());
            openParentDirectory(builder.build());
        }
    }

    /**
     * Lists the shown folder again, unless the pane is paused (its pending messages are dropped
     * then, see onPause).
     */
    void refresh() {
        if (isResumed()) {
            messageHandler.sendEmptyMessage(REFRESH_MSG);
        }
    }

    /**
     * Calls enterFolder and marks the request as GET_FILE_LIST, so a failure reported by
     * onOperationStatus becomes a failed-listing message.
     */
    void openDirectory(FileItem file) {
        if (fileTransferService != null) {
            fileTransferService.enterFolder(file);
            setOperation(FileManagerJni.FileOpType.GET_FILE_LIST);
        }
    }

    /**
     * Passes the built item to the handler's removeItem and marks the request as GET_FILE_LIST, as
     * openDirectory does.
     */
    void openParentDirectory(FileItem file) {
        if (fileTransferService != null) {
            fileTransferService.removeItem(file);
            setOperation(FileManagerJni.FileOpType.GET_FILE_LIST);
        }
    }

    /**
     * Shows up to three trailing path segments, deepest in pathText1, with the root name after
     * them. Example (local, keyword "/k"): "/k/A/B" gives "/k/A/B/", s1 "A/B/", segments
     * ["A","B"], so pathText1 "B", pathText2 "A", pathText3 the storage name.
     */
    void updatePathBar(String path) {
        boolean isWinLink = false;
        // serverBean is read here for local panes too, so it must be set for every pane.
        isWinLink = serverBean.macServerType == 5;

        String separator = "/";
        if (!isLocal() && isWinLink) {
            // The literal holds two backslash characters, which String.split reads as a regex
            // matching one backslash.
            separator = "\\\\";
        }
        path = path + separator;

        String s1 = "";
        String rootName;
        if (isLocal()) {
            boolean internal = path.startsWith(fileState.getKeyword());
            rootName = getString(internal ? R.string.internal_storage : R.string.removable_storage);
            s1 = path.substring(((internal) ? fileState.getKeyword() : fileState.getDisplayName()).length() + 1);
        } else {
            // Example (remote): "/home/u" splits to ["", "home", "u"], so rootName is empty, s1
            // becomes "home/u/", and the root is shown as the separator.
            String[] splits = fileState.getRequestPath().split(separator);
            if (splits.length > 0) {
                rootName = splits[0];
            } else {
                rootName = "";
            }
            s1 = path.substring(rootName.length() + 1);
            if (TextUtils.isEmpty(rootName)) {
                rootName = separator;
            }
        }

        String[] subStrings = s1.split(separator);

        // Zero segments happen when s1 is only separators, such as "/"; an empty s1 splits to one
        // empty segment, handled next. Both cases show only the root.
        if (subStrings.length == 0) {
            pathText1.setText(rootName);
            pathText1.setVisibility(View.VISIBLE);
            pathText2.setVisibility(View.GONE);
            pathText3.setVisibility(View.GONE);
            pathSymbol1.setVisibility(View.VISIBLE);
            pathSymbol2.setVisibility(View.GONE);
            pathSymbol3.setVisibility(View.GONE);


        } else if (subStrings.length == 1) {
            if (subStrings[0].isEmpty()) {
                pathText1.setText(rootName);
                pathText1.setVisibility(View.VISIBLE);
                pathText2.setVisibility(View.GONE);
                pathText3.setVisibility(View.GONE);
                pathSymbol1.setVisibility(View.VISIBLE);
                pathSymbol2.setVisibility(View.GONE);
                pathSymbol3.setVisibility(View.GONE);
            } else {
                pathText1.setText(subStrings[0]);
                pathText2.setText(rootName);
                pathText1.setVisibility(View.VISIBLE);
                pathText2.setVisibility(View.VISIBLE);
                pathText3.setVisibility(View.GONE);
                pathSymbol1.setVisibility(View.VISIBLE);
                pathSymbol2.setVisibility(View.VISIBLE);
                pathSymbol3.setVisibility(View.GONE);
            }

        } else if (subStrings.length == 2) {
            pathText1.setText(subStrings[1]);
            pathText2.setText(subStrings[0]);
            pathText3.setText(rootName);
            pathText1.setVisibility(View.VISIBLE);
            pathText2.setVisibility(View.VISIBLE);
            pathText3.setVisibility(View.VISIBLE);
            pathSymbol1.setVisibility(View.VISIBLE);
            pathSymbol2.setVisibility(View.VISIBLE);
            pathSymbol3.setVisibility(View.VISIBLE);
        } else {

            pathText1.setText(subStrings[subStrings.length - 1]);
            pathText2.setText(subStrings[subStrings.length - 2]);
            pathText3.setText(subStrings[subStrings.length - 3]);
            pathText1.setVisibility(View.VISIBLE);
            pathText2.setVisibility(View.VISIBLE);
            pathText3.setVisibility(View.VISIBLE);

            pathSymbol1.setVisibility(View.VISIBLE);
            pathSymbol2.setVisibility(View.VISIBLE);
            pathSymbol3.setVisibility(View.VISIBLE);

        }

    }

    private void setPathBarEnabled(boolean enable) {
        // enable true marks select mode: a yellow bar with every navigation control disabled.
        // false restores the grey bar with the controls active.
        pathBarContainer.setBackgroundColor(enable ? Color.YELLOW : getResources().getColor(R.color.lighter_gray));
        dirHomeButton.setEnabled(!enable);
        pathText1.setEnabled(!enable);
        pathText2.setEnabled(!enable);
        pathText3.setEnabled(!enable);
        dirBackButton.setEnabled(!enable);

        pathSymbol1.setEnabled(!enable);
        pathSymbol2.setEnabled(!enable);
        pathSymbol3.setEnabled(!enable);

    }

    @Override
    public void onClick(View view) {
        // Navigation is ignored during a listing so that the state cannot move twice before the
        // first result arrives.
        if (swipeRefreshLayout.isRefreshing()) {
            return;
        }

        switch (view.getId()) {
            case R.id.dir_back:
                FileBrowserState.NavigationResult result = fileState.navigateToParent();
                if (result == FileBrowserState.NavigationResult.PATH_PARENT) {
                    loadFileList(false);
                } else if (result == FileBrowserState.NavigationResult.PATH_HOME) {
                    // PATH_HOME means the parent is the storage root, so the root listing is
                    // reloaded.
                    loadFileList(true);
                }
                break;
            case R.id.dir_home:
                if (!isSelectMode()) {
                    loadFileList(true);
                }
                break;
            case R.id.path_text2:
                // pathText2 shows the parent segment, so a tap goes one level up.
                if (fileState.navigateToParent() == FileBrowserState.NavigationResult.PATH_PARENT) {
                    loadFileList(false);
                }
                break;
            case R.id.path_text3:
                // pathText3 is two levels up; the second step runs only when the first returned
                // PATH_PARENT.
                if ((fileState.navigateToParent() == FileBrowserState.NavigationResult.PATH_PARENT)
                        && (fileState.navigateToParent() == FileBrowserState.NavigationResult.PATH_PARENT)) {
                    loadFileList(false);
                }
                break;
            default:
                break;
        }

    }

    private void renameFile(String newName, FileItem file) {
        fileTransferService.renameItem(file, newName);
    }

    private void renameSelected(String newName) {
        // The rename action is enabled only with exactly one selected item, so the first item is
        // the one meant.
        if (selectedFiles.size() > 0) {
            FileItem file = selectedFiles.get(0);
            fileTransferService.renameItem(file, newName);
        }
    }

    private void showDeleteDialog(boolean single, FileItem file) {
        logger.trace("");
        Bundle bundle = new Bundle();
        String title = getString(R.string.file_delete_title);
        String message = getString(R.string.file_delete_message);

        bundle.putString("title", title);
        bundle.putString("message", message);

        bundle.putString("PositiveButton", getString(R.string.ok_button));
        bundle.putString("NegativeButton", getString(R.string.cancel_button));

        bundle.putBoolean("isSingleFileAction", single);
        // For a single-item action the file travels in the bundle; otherwise deleteListener uses
        // selectedFiles as they are at confirmation time.
        if (single) {
            bundle.putSerializable("FileInfoBase", file);
        }
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        FileActionDialogFragment fragment = (FileActionDialogFragment) manager.findFragmentByTag(DELETE_CONFIRM_FRAGMENT_TAG);
        if (fragment != null) {
            return;
        }
        fragment = new FileActionDialogFragment();
        fragment.setArguments(bundle);
        fragment.setCancelable(false);
        fragment.setListener(deleteListener);
        fragment.setNegativeListener(deleteCancelListener);
        showDialog(fragment, DELETE_CONFIRM_FRAGMENT_TAG);
    }

    private void showRenameDialog(boolean single, FileItem file) {
        logger.trace("");
        Bundle bundle = new Bundle();
        String title = getString(R.string.file_rename_title);
        bundle.putInt("type", RenameDialogFragment.Mode.RENAME_FILE.ordinal());

        bundle.putString("title", title);
        bundle.putString("PositiveButton", getString(R.string.ok_button));
        bundle.putString("NegativeButton", getString(R.string.cancel_button));
        boolean isDir = false;
        FileItem infoBase = null;
        if (single) {
            infoBase = file;
        } else {
            // The multi-item path relies on at least one selected item; the rename action is
            // enabled only with exactly one.
            infoBase = selectedFiles.get(0);
        }
        bundle.putBoolean("isSingleFileAction", single);
        if (single) {
            bundle.putSerializable("FileInfoBase", file);
        }

        bundle.putString("oldname", infoBase.getName2());
        isDir = FileItem.ItemType.DIRECTORY == infoBase.getType();
        bundle.putBoolean("isDirectory", isDir);
        // Passes the names currently listed under NameList.
        bundle.putStringArrayList("NameList", collectFileNames());
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        RenameDialogFragment fragment = (RenameDialogFragment) manager.findFragmentByTag(RENAME_CONFIRM_FRAGMENT_TAG);
        if (fragment != null) {
            return;
        }

        fragment = new RenameDialogFragment();
        fragment.setArguments(bundle);
        fragment.setCancelable(false);
        fragment.setCallback(renameListener);
        fragment.setNegativeListener(renameCancelListener);
        showDialog(fragment, RENAME_CONFIRM_FRAGMENT_TAG);
    }

    private void showNewFolderDialog() {
        logger.trace("");
        Bundle bundle = new Bundle();
        String title = getString(R.string.new_folder_title);
        bundle.putInt("type", RenameDialogFragment.Mode.CREATE_FILE.ordinal());
        bundle.putString("title", title);
        bundle.putString("PositiveButton", getString(R.string.ok_button));
        bundle.putString("NegativeButton", getString(R.string.cancel_button));
        // Pre-fills the dialog with "New Folder"; no negative listener is set, here or in
        // restoreDialogListeners.
        bundle.putString("oldname", "New Folder");
        bundle.putBoolean("isDirectory", true);
        bundle.putBoolean("isSingleFileAction", false);
        bundle.putStringArrayList("NameList", collectFileNames());

        FragmentManager manager = requireActivity().getSupportFragmentManager();
        RenameDialogFragment fragment = (RenameDialogFragment) manager.findFragmentByTag(NEW_FOLDER_FRAGMENT_TAG);
        if (fragment != null) {
            return;
        }

        fragment = new RenameDialogFragment();
        fragment.setArguments(bundle);
        fragment.setCancelable(false);
        fragment.setCallback(newFolderListener);
        showDialog(fragment, NEW_FOLDER_FRAGMENT_TAG);
    }

    private FileActionDialogFragment.FileActionListener deleteListener = new FileActionDialogFragment.FileActionListener() {
        @Override
        public void onPositive(DialogInterface dialog, int which) {
            setOperation(FileManagerJni.FileOpType.DELETE);
            List<FileItem> files = new ArrayList<>();
            // Copies selectedFiles into a new list so that clearing the selection in OPERATION_MSG
            // does not change the list handed to refreshList.
            files.addAll(selectedFiles);
            fileTransferService.refreshList(files);
        }

        @Override
        public void onPositiveWithFile(DialogInterface dialog, int which, FileItem file) {
            setOperation(FileManagerJni.FileOpType.DELETE);
            List<FileItem> files = new ArrayList<>();
            files.add(file);
            fileTransferService.refreshList(files);
        }
    };

    private DialogInterface.OnClickListener deleteCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    private RenameDialogFragment.RenameListener renameListener = new RenameDialogFragment.RenameListener() {
        @Override
        public void onPositive(DialogInterface dialog, int which) {
            setOperation(FileManagerJni.FileOpType.RENAME);
            AlertDialog alertDialog = (AlertDialog) dialog;
            // The new name is read from the dialog's own EditText and trimmed of surrounding
            // whitespace.
            EditText nameEditText = (EditText) alertDialog.findViewById(R.id.file_new_name);
            String newName = nameEditText.getText().toString().trim();
            renameSelected(newName);
        }

        @Override
        public void onPositiveWithFile(DialogInterface dialog, int which, FileItem target) {
            setOperation(FileManagerJni.FileOpType.RENAME);
            AlertDialog alertDialog = (AlertDialog) dialog;
            EditText nameEditText = (EditText) alertDialog.findViewById(R.id.file_new_name);
            String newName = nameEditText.getText().toString().trim();
            renameFile(newName, target);
        }
    };

    private DialogInterface.OnClickListener renameCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    private RenameDialogFragment.RenameListener newFolderListener = new RenameDialogFragment.RenameListener() {
        @Override
        public void onPositive(DialogInterface dialog, int which) {
            setOperation(FileManagerJni.FileOpType.NEW);
            AlertDialog alertDialog = (AlertDialog) dialog;
            EditText nameEditText = (EditText) alertDialog.findViewById(R.id.file_new_name);
            String newName = nameEditText.getText().toString().trim();
            // Example: requested path "/a" and name "x" give "/a/x"; with server type 5 the
            // separator is a single backslash. The resulting item goes to cutItem.
            FileItem.ServerType roleType = FileItem.ServerType.SERVER_DEFAUTLT;
            String separtor = "/";
            if (!isLocal()) {
                if (serverBean.macServerType == 5) {
                    roleType = FileItem.ServerType.SERVER_WINDOW;
                    separtor = "\\";
                }
            }
            FileItem folder = new FileItem.Builder()
                    .setLocation(isLocal() ? FileItem.Location.LOCAL : FileItem.Location.REMOTE)
                    .setPath(fileState.getRequestPath() + separtor + newName)
                    .setServerType(roleType)
                    .build();

            fileTransferService.cutItem(folder);
        }

        @Override
        public void onPositiveWithFile(DialogInterface dialog, int which, FileItem target) {
        }

    };

    private void showDialog(DialogFragment fragment, String tag) {
        logger.trace("tag:{}", tag);
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        DialogFragment localFragment = (DialogFragment) manager.findFragmentByTag(tag);
        // An existing fragment with the same tag means the dialog is already shown, so no second
        // copy is added.
        if (localFragment != null) {
            logger.trace("tag:{} already in stack", tag);
            return;
        }
        try {
            fragment.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemChecked(BrowserItem item, boolean checked) {
        // Unchecking one item while select-all is on unticks the box and marks it pending, so its
        // listener leaves the other items selected.
        if (!checked && isSelectAll()) {
            selectAllPending = true;
            selectAllCheckBox.setChecked(false);
            setSelectAll(false);
        }
    }

    @Override
    public void onItemsChanged(ArrayList<BrowserItem> items) {
        selectedFiles.clear();
        for (BrowserItem item : items) {
            if (item.isSelected()) {
                selectedFiles.add(item.getItem());
            }
        }
        updateSelectionUi();
    }

    private void updateSelectionUi() {
        // Rename needs exactly one selected item and delete at least one; the selected count also
        // goes to the activity callback.
        if (actionMenu != null) {
            actionMenu.findItem(R.id.action_menu_rename).setEnabled(selectedFiles.size() == 1);
            actionMenu.findItem(R.id.action_menu_delete).setEnabled(selectedFiles.size() > 0);
        }
        activityCallback.onStatusCode(selectedFiles.size());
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
        // Pending list updates are dropped only after a transfer session was set; refresh() also
        // stops posting while paused.
        if (session != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A pane shown again while busy reloads its folder, and registers itself as the
            // activity's transfer listener again.
            if (isBusy()) {
                loadFileList(false);
            }
            if (requireActivity() != null) {
                ((FileTransferActivity) requireActivity()).setTransferListener((FileTransferActivity.TransferListener) this);
            }
        }
    }

    private void updateOptionsMenu() {
        if (optionsMenu == null) {
            return;
        }

        // New folder, edit and sort appear only in normal mode when not busy. Refresh on a remote
        // pane also needs CONNECT_SUCCESS.
        optionsMenu.findItem(R.id.menu_new_folder).setVisible(!isSelectMode() && (!isBusy()));
        optionsMenu.findItem(R.id.menu_edit_mode).setVisible(!isSelectMode() && (!isBusy()));
        optionsMenu.findItem(R.id.menu_sort).setVisible(!isSelectMode() && (!isBusy()));
        optionsMenu.findItem(R.id.menu_settings).setVisible(!isBusy());
        if (isLocal()) {
            optionsMenu.findItem(R.id.menu_refresh).setVisible(!isBusy());
        } else {
            optionsMenu.findItem(R.id.menu_refresh).setVisible((connectionState == FileTransferActivity.TransferEvent.CONNECT_SUCCESS) && (!isBusy()));
        }
        // Minimize is only ever set here once connected; before that its visibility comes from the
        // menu resource.
        if (connectionState == FileTransferActivity.TransferEvent.CONNECT_SUCCESS) {
            optionsMenu.findItem(R.id.menu_minimize).setVisible((!isBusy()));
        }
        optionsMenu.findItem(R.id.menu_close).setVisible(!isBusy());

        if ((connectionState != FileTransferActivity.TransferEvent.CONNECTING) && (connectionState != FileTransferActivity.TransferEvent.UNINIT)) {
            optionsMenu.findItem(R.id.menu_remote_session).setVisible((!isBusy()));
        }
        optionsMenu.findItem(R.id.menu_history).setVisible(!isBusy());


    }

    @Override
    public void onSortChanged() {
        // Re-reads the sort preference the popup changed and re-sorts the shown list.
        FileSortComparator.SortType type = sessionHelper.getFileSortType();
        FileSortComparator.SortOrder order = sessionHelper.getFileSortOrder();
        fileAdapter.setComparator(new FileSortComparator(type, order));
        fileAdapter.sortAndRefresh();
    }

    /**
     * Names come in list order, duplicates kept; used for name checks in dialogs and transfers.
     */
    private ArrayList<String> collectFileNames() {
        ArrayList<String> fileNames = new ArrayList<>();
        for (BrowserItem item : fileItems) {
            fileNames.add(item.getItem().getName2());
        }
        return fileNames;
    }

    void finishActionMode(boolean remainSelecting) {
        if (actionMode != null) {
            // true keeps SelectMode after the bar closes (see refreshMode); false returns to
            // NormalMode.
            finishingActionMode = remainSelecting;
            actionMode.finish();
        }
    }

    void startActionMode() {
        // Only shows the action bar; it does not switch the selection mode.
        actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(actionModeCallback);
    }

    public void onTransferEvent(FileTransferActivity.TransferEvent type) {
        // Stores the new state and updates minimize and remote-session visibility at once, so the
        // menu need not be rebuilt.
        connectionState = type;
        if (optionsMenu != null) {
            if (type == FileTransferActivity.TransferEvent.CONNECT_SUCCESS) {
                optionsMenu.findItem(R.id.menu_minimize).setVisible((!isBusy()));
            }
            if ((connectionState != FileTransferActivity.TransferEvent.CONNECTING) && (connectionState != FileTransferActivity.TransferEvent.UNINIT)) {
                optionsMenu.findItem(R.id.menu_remote_session).setVisible((!isBusy()));
            }
        }
    }

    private static final String DELETE_CONFIRM_FRAGMENT_TAG = "DeleteConfirmFragmentTag";
    private static final String RENAME_CONFIRM_FRAGMENT_TAG = "RenameConfirmFragmentTag";
    private static final String NEW_FOLDER_FRAGMENT_TAG = "NewFolderFragmentTag";
    /**
     * what codes for messageHandler, matched in messageCallback.
     */
    private static final int UPDATE_MSG = 0x01;

    private static final int OPERATION_MSG = 0x02;

    private static final int REFRESH_MSG = 0x03;

    /**
     * Reattaches this fragment's listeners to dialogs found by their tags after recreation, so a
     * confirmation pressed afterwards still reaches the handler. The new-folder dialog gets only
     * its positive callback, as in showNewFolderDialog.
     */
    private void restoreDialogListeners(Bundle savedInstanceState) {
        logger.trace("");
        if (savedInstanceState == null) {
            return;
        }

        FragmentManager manager = getParentFragmentManager();
        DialogFragment delFrag = (DialogFragment) manager.findFragmentByTag(DELETE_CONFIRM_FRAGMENT_TAG);
        if (delFrag != null) {
            FileActionDialogFragment deleteFragment = (FileActionDialogFragment) delFrag;
            deleteFragment.setListener(deleteListener);
            deleteFragment.setNegativeListener(deleteCancelListener);
        }
        DialogFragment renameFrag = (DialogFragment) manager.findFragmentByTag(RENAME_CONFIRM_FRAGMENT_TAG);
        if (renameFrag != null) {
            RenameDialogFragment renameFragment = (RenameDialogFragment) renameFrag;
            renameFragment.setCallback(renameListener);
            renameFragment.setNegativeListener(renameCancelListener);
        }

        DialogFragment newFolderFragment = (DialogFragment) manager.findFragmentByTag(NEW_FOLDER_FRAGMENT_TAG);
        if (newFolderFragment != null) {
            RenameDialogFragment renameFragment = (RenameDialogFragment) newFolderFragment;
            renameFragment.setCallback(newFolderListener);
        }


    }

}
