package com.galsario.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.databinding.FileTransferBinding;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceInterface;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.SessionConfigurator;
import com.galsario.remote.session.SessionConnectFragment;
import com.galsario.remote.session.builder.FileTransferSession;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.connect.DefaultSessionConnector;
import com.galsario.remote.session.connect.SessionConnector;
import com.galsario.remote.session.connect.SessionHost;
import com.galsario.remote.session.file.FileItem;
import com.galsario.remote.session.filebrowser.FileSessionController;
import com.galsario.remote.session.filebrowser.FileSessionHandler;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * File transfer screen with a local and a remote pane, one tab each. It connects a FILE_TRANSFER
 * session for the server it was started with and hands the session's file manager to the remote
 * pane. A transfer picks files in one pane ("transfer to"), then a folder in the other pane
 * (start); the transfer list dialog follows the progress.
 */
public class FileTransferActivity extends AppCompatActivity
        implements PortalEventListener, TransferListFragment.TransferDismissListener {

    public static final String EXTRA_SERVER = "server";
    public static final String EXTRA_SESSION_CONFIG = "session_config";
    private static final String TRANSFER_LIST_TAG = "TRANSFER_LIST";

    /**
     * Connection state of the file transfer session, handed to each pane.
     */
    public enum TransferEvent {
        UNINIT,
        CONNECTING,
        CONNECT_SUCCESS,
        CONNECT_FAILED
    }

    /**
     * A pane that may consume the back key; true means it did.
     */
    public interface BackPressListener {
        boolean onBackPressed();
    }

    /**
     * A pane that takes part in transfers and follows the connection state.
     */
    public interface TransferListener {
        Activity getHostActivity();

        void startTransfer(String destPathPrefix, FileSessionHandler sessionHandler, FileTransferSession session);

        void onTransferEvent(TransferEvent type);
    }

    private final List<TransferListener> transferListeners = new ArrayList<>();
    private final ArrayList<FileItem> transferFiles = new ArrayList<>();
    private FileTransferSession fileTransferSession;
    private TransferEvent transferEvent = TransferEvent.UNINIT;

    private FileTransferBinding binding;
    private ServerBean serverBean;
    private SessionConfig sessionConfig;
    private LocalFileFragment localFragment;
    private RemoteFileFragment remoteFragment;
    private SessionConnector connector;
    private FileSessionController remoteController;
    private long builderId;
    private boolean firstBind = true;
    /**
     * The pane files are sent to while a transfer is being set up, and the folder picked there.
     */
    private FileTransferFragment destination;
    private String destinationPath;
    private final ServiceConnection service = new ServiceConnection();
    private final SessionConnectFragment.BinderCallback serviceCallback = new SessionConnectFragment.BinderCallback();

    public static void start(Context context, ServerBean server, SessionConfig config) {
        Intent intent = new Intent(context, FileTransferActivity.class);
        intent.putExtra(EXTRA_SERVER, server);
        intent.putExtra(EXTRA_SESSION_CONFIG, config);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serverBean = (ServerBean) getIntent().getSerializableExtra(EXTRA_SERVER);
        sessionConfig = (SessionConfig) getIntent().getSerializableExtra(EXTRA_SESSION_CONFIG);
        AccountItem account = ((AppEnvironment) getApplication()).getPreferenceScope();
        // The notification opens this screen without a server; there is nothing to connect then.
        if (serverBean == null || account == null) {
            finish();
            return;
        }
        binding = FileTransferBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(serverBean.getMacName());
        binding.noPermissionViewContainer.setVisibility(PermissionRequester.createStrategy(PermissionType.FILE_TRANSFER_PERMISSION).hasPermission(this) ? View.GONE : View.VISIBLE);
        binding.permissionGrantButton.setOnClickListener(v -> startActivityForResult(new Intent(this, PermissionActivity.class)
                .putExtra(PermissionType.class.getSimpleName(), PermissionType.FILE_TRANSFER_PERMISSION), 100));
        binding.outsideProgressBar.setVisibility(View.GONE);
        binding.transferActionContainer.setVisibility(View.GONE);
        binding.content.setVisibility(View.GONE);

        Bundle args = new Bundle();
        args.putSerializable(ServerBean.class.getSimpleName(), serverBean);
        args.putSerializable(SessionConfig.class.getSimpleName(), sessionConfig);
        if (savedInstanceState != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof LocalFileFragment) localFragment = (LocalFileFragment) f;
                else if (f instanceof RemoteFileFragment) remoteFragment = (RemoteFileFragment) f;
            }
        }
        if (localFragment == null || remoteFragment == null) {
            localFragment = new LocalFileFragment();
            localFragment.setArguments(args);
            remoteFragment = new RemoteFileFragment();
            remoteFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, localFragment)
                    .add(R.id.fragment_container, remoteFragment)
                    .hide(remoteFragment)
                    .commitNow();
        }

        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.file_tab_local));
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.file_tab_remote));
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPane(tab.getPosition() == 0 ? localFragment : remoteFragment);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        binding.transferToButton.setOnClickListener(v -> chooseDestination());
        binding.transferStartButton.setOnClickListener(v -> {
            if (destination != null && fileTransferSession != null) {
                destination.startTransfer(destinationPath, remoteController, fileTransferSession);
            }
        });
        binding.transferCancelButton.setOnClickListener(v -> onCancel());

        connector = new DefaultSessionConnector(new ConnectHost(), new UserPrefs(getApplicationContext(), account));
        service.bindClientService(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connector != null) {
            connector.onStop();
            service.unregisterClient(serviceCallback);
            if (remoteController != null) {
                service.unregisterFileTransferListener(remoteController.getCallback());
            }
            service.unbindClientService(this);
        }
    }

    /**
     * The permission screen grants (RESULT_FIRST_USER) or not (RESULT_CANCELED).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_FIRST_USER) {
            binding.noPermissionViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each pane registers once; a pane registering again is kept once.
     */
    public void setTransferListener(TransferListener listener) {
        if (listener != null && !transferListeners.contains(listener)) {
            transferListeners.add(listener);
            listener.onTransferEvent(transferEvent);
        }
    }

    /**
     * The files selected for the next transfer.
     */
    public ArrayList<FileItem> getTransferFiles() {
        return transferFiles;
    }

    public FileTransferSession getFileTransferSession() {
        return fileTransferSession;
    }

    /**
     * Ends the file transfer session and the screen.
     */
    public void closeSession() {
        if (fileTransferSession != null) {
            service.stopSession(builderId);
        }
        finish();
    }

    public void cancelConnecting() {
        connector.cancelBuilder(builderId);
        dispatchTransferEvent(TransferEvent.CONNECT_FAILED);
    }

    /**
     * A failed connector still held by the service is removed and a new one connects.
     */
    public void reconnect() {
        service.removeConnector(builderId);
        connect();
    }

    /**
     * Called when no transfer is left to follow.
     */
    public void stopTracking() {
        transferFiles.clear();
    }

    @Override
    public void onBackPressed() {
        FileTransferFragment pane = localFragment.isHidden() ? remoteFragment : localFragment;
        if (!pane.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void connect() {
        dispatchTransferEvent(TransferEvent.CONNECTING);
        connector.connect(serverBean, sessionConfig, id -> builderId = id);
    }

    private void dispatchTransferEvent(TransferEvent event) {
        transferEvent = event;
        for (TransferListener listener : transferListeners) {
            listener.onTransferEvent(event);
        }
    }

    private void showPane(FileTransferFragment pane) {
        FileTransferFragment other = pane == localFragment ? remoteFragment : localFragment;
        getSupportFragmentManager().beginTransaction().hide(other).show(pane).commitNow();
        invalidateOptionsMenu();
    }

    /**
     * "Transfer to": the shown pane's selection goes to the other pane, where a folder is picked.
     */
    private void chooseDestination() {
        FileTransferFragment source = localFragment.isHidden() ? remoteFragment : localFragment;
        transferFiles.clear();
        transferFiles.addAll(source.getSelectedFiles());
        source.finishActionMode(false);
        destination = source == localFragment ? remoteFragment : localFragment;
        destinationPath = null;
        destination.setBusy(true);
        binding.transferActionContainer.setVisibility(View.VISIBLE);
        binding.transferToButtonContainer.setVisibility(View.GONE);
        binding.transferStartButton.setVisibility(View.VISIBLE);
        binding.transferCancelButton.setVisibility(View.VISIBLE);
        binding.transferStartButton.setEnabled(false);
        binding.tabLayout.selectTab(binding.tabLayout.getTabAt(destination == localFragment ? 0 : 1));
    }

    private void endTransferMode() {
        if (destination != null) {
            destination.setBusy(false);
            destination = null;
        }
        binding.transferActionContainer.setVisibility(View.GONE);
    }

    /**
     * A pane entered (true) or left select mode: the "transfer to" action is offered while
     * selecting, once the remote computer is connected.
     */
    @Override
    public void setLoading(boolean loading) {
        if (destination != null) {
            return;
        }
        boolean offer = loading && transferEvent == TransferEvent.CONNECT_SUCCESS;
        binding.transferActionContainer.setVisibility(offer ? View.VISIBLE : View.GONE);
        binding.transferToButtonContainer.setVisibility(View.VISIBLE);
        binding.transferStartButton.setVisibility(View.GONE);
        binding.transferCancelButton.setVisibility(View.GONE);
    }

    /**
     * The destination pane shows a folder (true) or its storage roots (false).
     */
    @Override
    public void setEnabled(boolean enabled) {
        binding.transferStartButton.setEnabled(enabled);
    }

    /**
     * Number of files selected in the shown pane.
     */
    @Override
    public void onStatusCode(int code) {
        binding.transferToButton.setEnabled(code > 0);
    }

    /**
     * The destination pane's current folder.
     */
    @Override
    public void onError(String message) {
        destinationPath = message;
    }

    @Override
    public void onCancel() {
        endTransferMode();
    }

    /**
     * The destination pane has started the transfers: their progress is shown.
     */
    @Override
    public void onDismiss() {
        endTransferMode();
        if (getSupportFragmentManager().findFragmentByTag(TRANSFER_LIST_TAG) != null) {
            return;
        }
        TransferListFragment list = new TransferListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ServerBean.class.getSimpleName(), serverBean);
        list.setArguments(args);
        list.setFileBrowser(fileTransferSession.getFileManager());
        list.setTrackingId(builderId);
        list.show(getSupportFragmentManager(), TRANSFER_LIST_TAG);
    }

    /**
     * The transfer list has closed, every transfer having ended: the panes list what was copied.
     */
    @Override
    public void onDismissed() {
        localFragment.refresh();
        remoteFragment.refresh();
    }

    /**
     * Connect results of the FILE_TRANSFER session.
     */
    private class ConnectHost implements SessionHost {
        @Override
        public void onStateChanged(SessionBuilder.SessionPhase phase, String errorMessage) {
            if (phase == SessionBuilder.SessionPhase.PAUSE || phase == SessionBuilder.SessionPhase.STOPPED) {
                // the failure's text comes with PAUSE; the stop of the failed connector that follows has none
                if (phase == SessionBuilder.SessionPhase.PAUSE) remoteFragment.setErrorMessage(errorMessage);
                dispatchTransferEvent(TransferEvent.CONNECT_FAILED);
            }
        }

        /**
         * The session is up: its file manager and id go to the remote pane's controller, and the
         * service hands the file manager's results to that controller.
         */
        @Override
        public void onBuilderReady(long id) {
            builderId = id;
            fileTransferSession = (FileTransferSession) service.getSessionById(id);
            if (remoteController != null) {
                service.unregisterFileTransferListener(remoteController.getCallback());
            }
            remoteController = new FileSessionController(serverBean);
            remoteController.bindView(remoteFragment.getOperation(), fileTransferSession.getFileManager(), id);
            service.registerFileTransferListener(remoteController.getCallback());
            dispatchTransferEvent(TransferEvent.CONNECT_SUCCESS);
            remoteFragment.setSessionHandler(remoteController);
        }

        @Override
        public FragmentActivity getActivity() {
            return isFinishing() ? null : FileTransferActivity.this;
        }
    }

    private class ServiceConnection extends ClientServiceProxy {
        @Override
        public void onBound(ClientServiceInterface clientService) {
            clientService.registerClient(serviceCallback);
            connector.setServiceCallback(this);
            connector.onStart();
            SessionConfigurator.applySessionOptions(getApplicationContext(), clientService);
            clientService.startSessionManager();
            if (firstBind) {
                connect();
            }
            firstBind = false;
        }

        @Override
        public void onUnbound(ClientServiceInterface clientService) {
            connector.onStop();
        }

        @Override
        public void onUnbinding(ClientServiceInterface clientService) {
            connector.onStop();
        }
    }
}
