/*
 * Maps service events onto ClientNotifier notification calls; several session events deliberately
 * do nothing. bindService has to run first, so the notifier is attached to a service before any
 * notification call.
 */
package com.galsario.remote.service;

import android.app.Service;

import com.galsario.remote.session.builder.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceControllerImpl implements ServiceController {

    private final Logger LOG = LoggerFactory.getLogger("ST-Main");
    /**
     * Created with this controller and used for every notification call below.
     */
    private final ClientNotifier serviceManager = new ClientNotifier();
    @Override
    public void bindService(Service context) {
        LOG.trace("");
        // Passes the application context along with the service itself.
        serviceManager.attachService(context.getApplicationContext(), context);
    }

    @Override
    public void startCloud() {
        // Starting the cloud link clears any notifications shown.
        serviceManager.cancelNotifications();
    }

    @Override
    public void onSessionAdded(Session session) {
        serviceManager.showPausedNotification(null);
    }

    @Override
    public void onSessionChanged(Session session, int sessionId, int allSession, Session.SESSION_TYPE sessionType) {
        // Forwards the session's id, the session count and the type; the session object itself is
        // not used.
        serviceManager.updateNotificationFor(sessionId, allSession, sessionType);
    }

    @Override
    public void onSessionRemoved(Session session) {
    }


    @Override
    public void onSessionRemoveAll() {
    }

    @Override
    public void onSessionPaused(Session session) {
    }

    @Override
    public void onSessionResumed(Session session) {
        // A null session falls back to the DESKTOP type.
        serviceManager.showFileTransferNotification(session == null? Session.SESSION_TYPE.DESKTOP : session.sessionType);
    }

    @Override
    public void stopCloud() {
        serviceManager.showResumedNotification(null);
    }

    @Override
    public void onStatusChanged(ClientService.ServerStatus status) {
        // A null status is ignored. STOP and QUIT show the session notification, STARTED clears
        // it, and the transitional and undefined states leave it as it is.
        if (status == null) return;

        switch (status) {
            case STATUS_SERVER_UNDEFINED:
                break;
            case STATUS_SERVER_STOP:
                serviceManager.showSessionNotification(null);
                break;
            case STATUS_SERVER_STARTED:
                serviceManager.clearSessionNotification(null);
                break;
            case STATUS_SERVER_STOPPING:
                break;
            case STATUS_SERVER_STARTING:
                break;
            case STATUS_SERVER_QUIT:
                serviceManager.showSessionNotification(null);
                break;
            default:
                break;
        }
    }
}
