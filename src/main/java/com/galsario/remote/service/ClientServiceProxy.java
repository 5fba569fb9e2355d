/*
 * Stands in for ClientService on the UI side: it binds to the service, keeps the service object
 * from the local binder, and forwards each interface call to it. Calls made while unbound go one
 * of two ways: session manager start and stop and session start, stop, pause and resume are
 * remembered in pending fields and replayed in onServiceConnected, while other calls do nothing,
 * most logging a warning and returning null or 0 where a value is expected. Subclasses react
 * through onBound, onUnbound and onUnbinding. The fields carry no synchronization.
 */
package com.galsario.remote.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galsario.remote.bean.PointerEvent;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerExtra;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.filebrowser.FileManagerCallback;
import com.galsario.remote.session.video.VideoHost;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClientServiceProxy implements ServiceConnection, ClientServiceInterface {
    private final static Logger logger = LoggerFactory.getLogger("ST-Main");
    /**
     * Each flag records that the matching call arrived while unbound; it is cleared when the call
     * is forwarded to a bound service.
     */
    protected boolean pendingStart = false;
    protected boolean pendingStop = false;
    protected boolean pendingSessionStart = false;
    protected boolean pendingSessionStop = false;
    protected boolean pendingSessionPause = false;
    protected boolean pendingSessionResume = false;
    /**
     * Boxed so that null means no id is waiting; a session flag is replayed only when its id is
     * non-null. Only the latest id per kind is kept, so startSession(5) then startSession(7)
     * before binding replays only 7.
     */
    protected Long pendingSessionStartId;
    protected Long pendingSessionStopId;
    protected Long pendingSessionPauseId;
    protected Long pendingSessionResumeId;
    /**
     * Null until onServiceConnected and again after disconnect or unbind; every forward checks it.
     */
    private ClientServiceInterface clientService;

    public ClientServiceProxy() {
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ClientService.LocalBinder binder = (ClientService.LocalBinder)service;
        this.clientService = binder.getService();
        if (this.pendingStart) {
            startSessionManager();
        }

        if (this.pendingStop) {
            stopSessionManager();
        }

        if (this.pendingSessionStart && this.pendingSessionStartId != null) {
            startSession(this.pendingSessionStartId.longValue());
        }

        if (this.pendingSessionStop && this.pendingSessionStopId != null) {
            stopSession(this.pendingSessionStopId.longValue());
        }

        if (this.pendingSessionResume && this.pendingSessionResumeId != null) {
            resumeSession(this.pendingSessionResumeId.longValue());
        }

        if (this.pendingSessionPause && this.pendingSessionPauseId != null) {
            pauseSession(this.pendingSessionPauseId.longValue());
        }

        onBound(this.clientService);
    }

    public abstract void onBound(ClientServiceInterface clientService);

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        logger.info("");

        onUnbound(this.clientService);
        this.clientService = null;
    }

    public abstract void onUnbound(ClientServiceInterface clientService);

    /**
     * bindService returns at once and clientService stays null until onServiceConnected, so calls
     * in between take the pending or dropped paths. BIND_AUTO_CREATE creates the service when it
     * is not running.
     */
    public final void bindClientService(Context context) {
        if (logger.isTraceEnabled())
            logger.trace("");

        Intent bindIntent = new Intent(context, ClientService.class);
        context.bindService(bindIntent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * onUnbinding runs first while the reference is still valid. unbindService throws
     * IllegalArgumentException when this connection is not bound, which is caught and printed. The
     * framework does not call onServiceDisconnected for an explicit unbind, so onUnbound is not
     * called here and the reference is cleared directly; pending flags survive.
     */
    public final void unbindClientService(Context context) {
        onUnbinding(this.clientService);
        try {
            context.unbindService(this);
        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        }
        this.clientService = null;
    }

    public abstract void onUnbinding(ClientServiceInterface clientService);

    /**
     * Listener registration is never queued: before binding it is logged and lost, so a caller
     * must register again from onBound.
     */
    @Override
    public final void registerClient(ClientService.ServiceStatusListener client) {
        if (this.clientService != null) {
            this.clientService.registerClient(client);
        } else {
            logger.warn("registerClient, Service haven't bind yet");
        }
    }

    @Override
    public final void unregisterClient(ClientService.ServiceStatusListener client) {
        if (this.clientService != null) {
            this.clientService.unregisterClient(client);
        } else {
            logger.warn("unregisterClient, Service haven't bind yet");
        }
    }

    @Override
    public final void registerSessionListener(ClientService.SessionListener listener) {
        if (this.clientService != null) {
            this.clientService.registerSessionListener(listener);
        } else {
            logger.warn("registerSessionListener, Service haven't bind yet");
        }
    }

    @Override
    public final void unregisterSessionListener(ClientService.SessionListener listener) {
        if (this.clientService != null) {
            this.clientService.unregisterSessionListener(listener);
        } else {
            logger.warn("unregisterSessionListener, Service haven't bind yet");
        }
    }

    @Override
    public final void registerBuilderListener(SessionBuilder.SessionCallback listener) {
        if (this.clientService != null) {
            this.clientService.registerBuilderListener(listener);
        } else {
            logger.warn("registerBuilderListener, Service haven't bind yet");
        }
    }

    @Override
    public final void unregisterBuilderListener(SessionBuilder.SessionCallback listener) {
        if (this.clientService != null) {
            this.clientService.unregisterBuilderListener(listener);
        } else {
            logger.warn("unregisterBuilderListener, Service haven't bind yet");
        }
    }

    @Override
    public final void startSessionManager() {
        if (this.clientService != null) {
            this.clientService.startSessionManager();
            this.pendingStart = false;
        } else {
            this.pendingStart = true;
        }
    }

    @Override
    public final void stopSessionManager() {
        if (this.clientService != null) {
            this.clientService.stopSessionManager();
            this.pendingStop = false;
        } else {
            this.pendingStop = true;
        }
    }

    @Override
    public final long startConnector(ServerBean server, SessionConfig config) {
        if (this.clientService != null) {
            return this.clientService.startConnector(server, config);
        } else {
            logger.warn("doConnectorStart, Service haven't bind yet");
            return 0;
        }
    }

    @Override
    public void stopConnector(long tag) {
        if (this.clientService != null) {
            this.clientService.stopConnector(tag);
        } else {
            logger.warn("doConnectorStop, Service haven't bind yet");
        }
    }

    @Override
    public final void resumeConnector(long tag) {
        if (this.clientService != null) {
            this.clientService.resumeConnector(tag);
        } else {
            logger.warn("doConnectorResume, Service haven't bind yet");
        }
    }

    @Override
    public final void removeConnector(long tag) {
        if (this.clientService != null) {
            this.clientService.removeConnector(tag);
        } else {
            logger.warn("doConnectorRemove, Service haven't bind yet");
        }
    }

    @Override
    public final ServerBean getConnectorServer(long tag) {
        if (this.clientService != null) {
            return this.clientService.getConnectorServer(tag);
        } else {
            logger.warn("getConnectorServer, Service haven't bind yet");
            return null;
        }
    }

    @Override
    public final void startSession(long id) {
        if (clientService != null) {
            this.clientService.startSession(id);
            this.pendingSessionStart = false;
            this.pendingSessionStartId = null;
        } else {
            logger.warn("doSessionStart, Service haven't bind yet");
            this.pendingSessionStart = true;
            this.pendingSessionStartId = id;
        }
    }

    @Override
    public final void stopSession(long id) {
        if (this.clientService != null) {
            this.clientService.stopSession(id);
            this.pendingSessionStop = false;
            this.pendingSessionStopId = null;
        } else {
            logger.warn("doSessionStop, Service haven't bind yet");
            this.pendingSessionStop = true;
            this.pendingSessionStopId = id;
        }
    }

    @Override
    public final void pauseSession(long id) {
        if (this.clientService != null) {
            this.clientService.pauseSession(id);
            this.pendingSessionPause = false;
            this.pendingSessionPauseId = null;
        } else {
            logger.warn("doSessionPause, Service haven't bind yet");
            this.pendingSessionPause = true;
            this.pendingSessionPauseId = id;
            this.pendingSessionResume = false;
            this.pendingSessionResumeId = null;
        }
    }

    @Override
    public void resumeSession(long id) {
        if (this.clientService != null) {
            this.clientService.resumeSession(id);
            this.pendingSessionResume = false;
            this.pendingSessionResumeId = null;
        } else {
            logger.warn("doSessionResume, Service haven't bind yet");
            this.pendingSessionResume = true;
            this.pendingSessionResumeId = id;
            this.pendingSessionPause = false;
            this.pendingSessionPauseId = null;
        }
    }

    @Override
    public void removeSession(long id) {
        if (this.clientService != null) {
            this.clientService.removeSession(id);
        } else {
            logger.warn("doSessionRemove, Service haven't bind yet");
        }
    }

    @Override
    public void release() {
        if (this.clientService != null) {
            this.clientService.release();
        }
    }

    @Override
    public void attachSession(long id, VideoHost videoHost) {
        if (this.clientService != null) {
            this.clientService.attachSession(id, videoHost);
        } else {
            logger.warn("doAttachSession, Service haven't bind yet");
        }
    }

    @Override
    public final void detachSession(long id, VideoHost videoHost) {
        if (clientService != null) {
            this.clientService.detachSession(id, videoHost);
        } else {
            logger.warn("doDetachSession, Service haven't bind yet");
        }
    }

    @Override
    public final void sendMouse(long id, PointerEvent event) {
        if (this.clientService != null) {
            this.clientService.sendMouse(id, event);
        } else {
            logger.warn("doSendMouse, Service haven't bind yet");
        }
    }

    @Override
    public final void sendKeyboard(long id, PointerEvent event) {
        if (this.clientService != null) {
            this.clientService.sendKeyboard(id, event);
        } else {
            logger.warn("doSendKdb, Service haven't bind yet");
        }
    }

    @Override
    public final void sendCommand(long id, SessionCmdBean command) {
        if (this.clientService != null) {
            this.clientService.sendCommand(id, command);
        } else {
            logger.warn("doSendCommand, Service haven't bind yet");
        }
    }

    @Override
    public void sendSessionAction(long id, ServerExtra data) {
        if (this.clientService != null) {
            this.clientService.sendSessionAction(id, data);
        } else {
            logger.warn("doSessionAction, Service haven't bind yet");
        }
    }

    @Override
    public final Session getSessionById(long id) {
        if (this.clientService != null) {
            return this.clientService.getSessionById(id);
        } else {
            logger.warn("getSession, Service haven't bind yet");
            return null;
        }
    }

    @Override
    public Session createSession(String serverName, String serverAddr, Session.SESSION_TYPE sessionType) {
        if (this.clientService != null) {
            return this.clientService.createSession(serverName, serverAddr, sessionType);
        } else {
            logger.warn("getSession, Service haven't bind yet");
            return null;
        }
    }

    @Override
    public int getSessionCount() {
        if (this.clientService != null) {
            return this.clientService.getSessionCount();
        } else {
            logger.warn("getSessionCnt, Service haven't bind yet");
            return 0;
        }
    }

    @Override
    public int getSessionBuilderCount() {
        if (this.clientService != null) {
            return this.clientService.getSessionBuilderCount();
        } else {
            logger.warn("getSessionBuilderCnt, Service haven't bind yet");
        }
        return 0;
    }

    @Override
    public final void setSessionManagerOption(ClientService.SessionOption option, int value) {
        if (this.clientService != null) {
            this.clientService.setSessionManagerOption(option, value);
        } else {
            logger.warn("setSessionManagerOption, Service haven't bind yet");
        }
    }

    @Override
    public final void configConnectorProxy(String proxy, int port, String owner) {
        if (this.clientService != null) {
            this.clientService.configConnectorProxy(proxy, port, owner);
        } else {
            logger.warn("configConnectorProxy, Service haven't bind yet");
        }
    }

    @Override
    public final void fallbackFFmpeg(long id) {
        if (this.clientService != null) {
            this.clientService.fallbackFFmpeg(id);
        } else {
            logger.warn("doFallbackFFmpeg, Service haven't bind yet");
        }
    }

    @Override
    public void registerFileTransferListener(FileManagerCallback fileTransferListener) {
        if (this.clientService != null) {
            this.clientService.registerFileTransferListener(fileTransferListener);
        } else {
            logger.warn("registerFileTransferListener, Service haven't bind yet");
        }
    }

    @Override
    public void unregisterFileTransferListener(FileManagerCallback fileTransferListener) {
        if (this.clientService != null) {
            this.clientService.unregisterFileTransferListener(fileTransferListener);
        } else {
            logger.warn("unregisterFileTransferListener, Service haven't bind yet");
        }
    }
}
