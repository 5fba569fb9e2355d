/*
 * Shows the remote side of the file transfer screen. Unlike the local side, it does not create its
 * session handler but receives one through setSessionHandler, and the visible flag decides whether
 * that call loads the list at once. An overlay panel shows the connection state, and its button
 * cancels or reconnects through the hosting FileTransferActivity. The panel is refreshed on resume
 * and after every transfer event.
 */
package com.galsario.remote;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.filebrowser.FileSessionHandler;
import com.galsario.remote.session.filebrowser.ui.FileSessionView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteFileFragment extends FileTransferFragment {

    private View panel;
    private View progress;
    private TextView message;
    private Button cancelButton;
    private String errorMessage;
    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");

    private boolean visible = false;

    public RemoteFileFragment() {
        setLocal(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.trace("");
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception error) {
            logger.error("show remote fragment error \n",error);
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("");
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // panel stays null until this point, which is why isSelectMode and the button handler
        // return early when it is null.
        panel = view.findViewById(R.id.panel);
        progress = view.findViewById(R.id.progress);
        message = (TextView) view.findViewById(R.id.message);
        cancelButton = (Button) view.findViewById(R.id.cancel);

        // isSelectAll only installs the button's click listener, so it must run after cancelButton
        // is looked up.
        isSelectAll();

        // If no handler has arrived yet, nothing loads here; a later setSessionHandler loads
        // instead, because visible is set just below.
        if (fileTransferService != null) {
            loadFileList(false);
        }
        // True from view creation until onStop, and again from onStart while the view exists;
        // setSessionHandler reads it to decide whether to load now.
        visible = true;

        return view;
    }

    @Override
    public void onResume() {
        logger.trace("");
        // isVisible() is the Fragment method (added, not hidden, view attached and shown), not the
        // visible field.
        if (isVisible()) {
            isSelectMode();
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    // Shows the connection panel according to the current connection state.
    private void isSelectMode(){
        // CONNECTING shows the progress bar with a cancel label, UNINIT and CONNECT_SUCCESS hide
        // the panel, and CONNECT_FAILED shows the message with a reconnect label; any other state
        // leaves the panel unchanged.
        if(panel == null) return;

        switch (connectionState) {
            case CONNECTING:
                panel.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                message.setText(R.string.connecting);
                cancelButton.setText(R.string.cancel_button);
                break;
            case UNINIT:
            case CONNECT_SUCCESS:
                panel.setVisibility(View.GONE);
                break;
            case CONNECT_FAILED:
                panel.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the progress bar's space, so the message does
                // not shift.
                progress.setVisibility(View.INVISIBLE);

                // Text set by setErrorMessage replaces the default failure text when it is not
                // empty.
                message.setText(TextUtils.isEmpty(errorMessage)? getString(R.string.connect_failed) : errorMessage);

                // The label matches the click handler, which calls reconnect only in
                // CONNECT_FAILED.
                cancelButton.setText(R.string.reconnect);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        logger.trace("");
        super.onPause();
    }

    @Override
    public void onStop() {
        logger.trace("");
        // Cleared before super.onStop, so a handler set while stopped is only stored; onStart sets
        // the flag again but does not load anything.
        visible = false;

        super.onStop();
    }


    @Override
    public void onAttach(Context context) {
        logger.trace("");
        super.onAttach(context);

    }

    @Override
    public void onStart() {
        logger.trace("");
        super.onStart();
        // After the view has been destroyed, getView() is null, so the flag stays false until
        // onCreateView sets it.
        if (getView() != null) {
            visible = true;
        }
    }

    private void isSelectAll(){
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(panel == null) return;

                // The state is read at click time, so the button acts on the current state, not
                // the one shown when the label was set; the host activity must be a
                // FileTransferActivity, or the cast fails.
                switch (connectionState) {
                    case CONNECTING:
                        ((FileTransferActivity)getActivity()).cancelConnecting();
                        break;
                    case CONNECT_FAILED:
                        ((FileTransferActivity)getActivity()).reconnect();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onTransferEvent(final FileTransferActivity.TransferEvent event) {
        super.onTransferEvent(event);
        logger.error("");
        // Every event refreshes the panel, so state changes reported as transfer events show at
        // once.
        isSelectMode();
    }

    public void setErrorMessage(String message) {
        // Only stored; it appears the next time isSelectMode runs in CONNECT_FAILED, and null or
        // empty falls back to the default failure text.
        errorMessage = message;
    }

    public void setSessionHandler(FileSessionHandler handler) {
        // Passing the same handler again is ignored, so two calls with one handler load the list
        // only once.
        if (fileTransferService == handler) return;

        fileTransferService = handler;
        if (visible) {
            loadFileList(false);
        }
    }

    /**
     * The fragment itself serves as the FileSessionView.
     */
    public FileSessionView getOperation() {
        return this;
    }
}
