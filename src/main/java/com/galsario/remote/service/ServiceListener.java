package com.galsario.remote.service;

import com.galsario.remote.session.builder.Session;

import java.io.File;

/**
 * Callbacks for service start and stop, received files and sessions; onSessionChanged carries only
 * the tag.
 */
public interface ServiceListener {

    void onStart();

    void onStop();

    void onFileReceived(File file);

    void onSessionAdded(Session session);

    void onSessionChanged(long tag);

}
