/*
 * Callbacks from the client service about its cloud link, server status and session lifecycle, for
 * implementations to turn into user-facing effects. A session change also carries the session's
 * id, the total session count and its type.
 */
package com.galsario.remote.service;

import android.app.Service;

import com.galsario.remote.session.builder.Session;

public interface ServiceController {
    void startCloud();
    void bindService(Service service);
    void onStatusChanged(ClientService.ServerStatus status);
    void onSessionAdded(Session session);
    void onSessionChanged(Session session, int sessionId, int allSession, Session.SESSION_TYPE sessionType);
    void stopCloud();
    void onSessionRemoved(Session session);
    void onSessionRemoveAll();
    void onSessionPaused(Session session);
    void onSessionResumed(Session session);
}
