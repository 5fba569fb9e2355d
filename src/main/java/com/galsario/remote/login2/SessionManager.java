/*
 * Declares the session side of login: storing the login argument and result, connecting, logging
 * out, and reporting offline state, session id and user. It also has add and remove pairs for
 * proxy-auth and server-index listeners.
 */
package com.galsario.remote.login2;

import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.remote.AccountItem;

public interface SessionManager {
    enum SessionState {
        INIT,
        LOGGED,
        OFFLINE,
    }

    interface ProxyCallback {
        void onProxyAuthChanged(String proxyUser, boolean enabled);
    }

    interface ServerIndexCallback {
        void onServerIndexChanged(int index);
    }

    int parseInfraGen(String gen);

    void setSessionInfo(LoginResult sessionInfo);

    void setLoginInfo(LoginArgument sessionInfoLogin);

    void connect();

    void logout();

    void updateProxyAuth(String proxyUser, boolean enabled);

    void addProxyCallback(ProxyCallback callback);

    void removeProxyCallback(ProxyCallback callback);

    boolean isOffline();

    String getSessionId();

    /**
     * DbRecordPersister.save takes this user's name as the record domain and falls back to "--"
     * when this returns null.
     */
    FulongVerifyJson.FulongUserJson getUser();

    void setSpecialMode(boolean specialMode);

    void setServerIndex(int value);

    void addServerIndexCallback(ServerIndexCallback callback);

    void removeServerIndexCallback(ServerIndexCallback callback);

    void setRetryCount(int retryCount);

    AccountItem getRecord();
}
