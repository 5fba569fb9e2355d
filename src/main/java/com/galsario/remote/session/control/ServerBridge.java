/*
 * Contract for starting and controlling remote sessions through a client service. startSession
 * returns a long id that the other session methods take, and attachServiceBinder supplies the
 * service that implementations forward these calls to.
 */
package com.galsario.remote.session.control;

import android.content.Context;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.session.builder.SessionBuilder;

public interface ServerBridge {

    /**
     * The returned id is the handle for stopSession, pauseSession, resumeSession and
     * getServerBean.
     */
    long startSession(ServerBean serverBean, SessionConfig config);

    void stopSession(long sessionId);

    void pauseSession(long sessionId);

    void resumeSession(long sessionId);

    ServerBean getServerBean(long sessionId);

    void bindService(Context context);

    void attachServiceBinder(ClientServiceProxy serviceBinder);

    void addListener(SessionBuilder.SessionCallback callback);

    void removeListener(SessionBuilder.SessionCallback callback);
}
