/*
 * Operations the client service offers its UI: registering status, session, file-transfer and
 * builder listeners, starting and stopping the session manager, controlling sessions and
 * connectors by a long id or tag, attaching video output, and sending input and commands.
 * ClientServiceProxy implements it by forwarding to the bound service.
 */
package com.galsario.remote.service;

import com.galsario.remote.bean.PointerEvent;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerExtra;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.filebrowser.FileManagerCallback;
import com.galsario.remote.session.video.VideoHost;

public interface ClientServiceInterface {
    public void registerClient(ClientService.ServiceStatusListener client);

    public void unregisterClient(ClientService.ServiceStatusListener client);

    public void registerSessionListener(ClientService.SessionListener listener);

    public void unregisterSessionListener(ClientService.SessionListener listener);

    public void registerFileTransferListener(FileManagerCallback callback);

    public void unregisterFileTransferListener(FileManagerCallback callback);

    public void registerBuilderListener(SessionBuilder.SessionCallback listener);

    public void unregisterBuilderListener(SessionBuilder.SessionCallback listener);

    public void stopSessionManager();

    public void startSessionManager();

    /**
     * Through ClientServiceProxy, start, stop, pause and resume called before binding are queued
     * and replayed once connected; most other calls are dropped.
     */
    public void startSession(long id);

    public void stopSession(long id);

    public void pauseSession(long id);

    public void resumeSession(long id);

    public void removeSession(long id);

    public void release();

    /**
     * ClientServiceProxy answers 0 while unbound, so 0 does not prove there are no sessions.
     */
    public int getSessionCount();

    public int getSessionBuilderCount();

    public void setSessionManagerOption(ClientService.SessionOption option, int value);

    /**
     * Returns the tag that the other connector calls take; through ClientServiceProxy the result
     * is 0 while unbound.
     */
    public long startConnector(ServerBean server, SessionConfig config);

    public void stopConnector(long tag);

    public void resumeConnector(long tag);

    public void removeConnector(long tag);

    public ServerBean getConnectorServer(long tag);

    public void attachSession(long tag, VideoHost videoDrawer);

    public void detachSession(long tag, VideoHost videoDrawer);

    public Session getSessionById(long tag);

    public void configConnectorProxy(String proxy, int port, String owner);

    public void fallbackFFmpeg(long tag);

    public void sendCommand(long sessionTag, SessionCmdBean cmd);

    public void sendMouse(long sessionTag, PointerEvent evt);

    public void sendKeyboard(long sessionTag, PointerEvent evt);

    public void sendSessionAction(long sessionTag, ServerExtra data);

    /**
     * ClientServiceProxy returns null while unbound.
     */
    public Session createSession(String ID, String name, Session.SESSION_TYPE type);
}
