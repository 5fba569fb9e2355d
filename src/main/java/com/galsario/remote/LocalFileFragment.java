/*
 * Shows the local side of the file transfer screen, marked as local in the constructor. onCreate
 * creates its own FileSessionController over the inherited serverBean, and onCreateView then loads
 * the file list. While the fragment is resumed, a broadcast receiver reloads the list whenever
 * storage media is mounted or removed.
 */
package com.galsario.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.filebrowser.FileSessionController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalFileFragment extends FileTransferFragment {

    private MediaStateReceiver receiver;
    private IntentFilter filter;

    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");

    public LocalFileFragment() {
        setLocal(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception error) {
            logger.error("show local fragment error \n",error);
            return;
        }
        receiver = new MediaStateReceiver();
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media broadcasts carry a file: data URI, and a filter with actions but no data scheme
        // would not match them.
        filter.addDataScheme("file");

        // The controller must exist before onCreateView, which calls loadFileList on it.
        this.fileTransferService = new FileSessionController(serverBean);
        this.fileTransferService.bindView(this, null, 0L);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        loadFileList(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(filter != null) {
            // Registered on resume and unregistered on pause, so media events are handled only in
            // the foreground and each registration has a matching unregistration.
            getActivity().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    class MediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The four removal-type actions reload the list and show a toast saying the card is
            // unavailable; a mount only reloads.
            if(action.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED)||
               action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)||
               action.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL)||
               action.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT)) {
                loadFileList(true);
                Toast.makeText(getActivity(), getString(R.string.sdcard_unavailable), Toast.LENGTH_SHORT).show();
            } else if(action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
                loadFileList(true);
            }
        }
    }

}
