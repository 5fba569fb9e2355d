/*
 * Shared state passed to each connection phase during one session build. It supplies the server
 * bean, request, options, client info, credentials and tracking record, and it receives the
 * phase's auth result, server info or error. ConnState.stop reads getErrorType, isSkipTracking and
 * getTracking, so a phase must record its error before stopping.
 */
package com.galsario.remote.session.builder.connstate;

import android.content.Context;
import android.util.Pair;

import com.galsario.remote.ApiClientProvider;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.tracking.ConnectRecord;

import java.util.List;

public interface SessionBuildContext {
    ConnectRecord getTracking();

    ServerBean getServerBean();

    int getPort();

    void setServerList(List<ServerBean> serverList);

    /**
     * This receives null when the connect result carries no server info.
     */
    void setAuthResult(Integer integer);

    void setError(SessionBuilder.SessionBuilderError error, String exceptionMsg);

    void setServerBean(ServerBean serverBean);

    void setServerInfo(ServerInfoBean serverInfoBean);

    ApiClientProvider getSettings();
    SessionConfig getSessionRequest();
    SessionConnectOption getSessionOption();
    Context getContext();
    ClientInfoBean getClientInfo();
    /**
     * This is read during stop to choose between the success and error tracking, so it must
     * already hold the phase's outcome.
     */
    SessionBuilder.SessionBuilderError getErrorType();

    long getBuilderId();

    Pair<String, String> getCredentials();

    /**
     * When true, stop skips all track hooks but still notifies the listener.
     */
    boolean isSkipTracking();
}
