/*
 * Collects a server and a session type through chained setters, and reduces them, together with
 * maxDuration, to one long.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.utils.ObjectUtils;

public final class SessionTimeoutBuilder {
    private ServerBean server;
    private Session.SESSION_TYPE type;
    private Integer maxDuration;

    public SessionTimeoutBuilder setServer(ServerBean server) {
        this.server = server;
        return this;
    }

    public SessionTimeoutBuilder setType(Session.SESSION_TYPE type) {
        this.type = type;
        return this;
    }

    public long computeTimeout() {
        // Fields that were never set are passed as null.
        return ObjectUtils.deepHashCode(server, type, maxDuration);
    }
}
