/*
 * Callbacks for service start and stop, each received file (answered with a LogUploadTask), and
 * sessions added or changed by tag.
 */
package com.galsario.remote.service;

import com.galsario.remote.session.builder.Session;
import com.galsario.remote.utils.logupload.LogUploadTask;

import java.io.File;

public interface ServiceListener {

    void onStart();

    void onStop();

    LogUploadTask onFileReceived(File file);

    void onSessionAdded(Session session);

    void onSessionChanged(long tag);

}
