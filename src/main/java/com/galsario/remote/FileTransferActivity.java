package com.galsario.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.FileTransferSession;
import com.galsario.remote.session.file.FileItem;
import com.galsario.remote.session.filebrowser.FileSessionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * File transfer screen with a local and a remote pane. Placeholder host: its own issue writes the
 * screen; the members below are the ones its panes, the transfer list, the session screen and the
 * notification call.
 */
public class FileTransferActivity extends AppCompatActivity
        implements PortalEventListener, TransferListFragment.TransferDismissListener {

    public static final String EXTRA_SERVER = "server";
    public static final String EXTRA_SESSION_CONFIG = "session_config";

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

    public static void start(Context context, ServerBean server, SessionConfig config) {
        Intent intent = new Intent(context, FileTransferActivity.class);
        intent.putExtra(EXTRA_SERVER, server);
        intent.putExtra(EXTRA_SESSION_CONFIG, config);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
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

    public void closeSession() {
        finish();
    }

    public void cancelConnecting() {
        dispatchTransferEvent(TransferEvent.CONNECT_FAILED);
    }

    public void reconnect() {
        dispatchTransferEvent(TransferEvent.CONNECTING);
    }

    /**
     * Called when no transfer is left to follow.
     */
    public void stopTracking() {
        transferFiles.clear();
    }

    private void dispatchTransferEvent(TransferEvent event) {
        transferEvent = event;
        for (TransferListener listener : transferListeners) {
            listener.onTransferEvent(event);
        }
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void onStatusCode(int code) {
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onDismissed() {
    }
}
