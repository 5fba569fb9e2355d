/*
 * Common base for the header producers. Subclasses fill user and password and implement getHeader,
 * while the release, pause, resume and start hooks default to doing nothing.
 */
package com.galsario.fulong.auth;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AuthProvider {
    protected static final Logger LOG = LoggerFactory.getLogger("ST-Fulong");

    protected String user;
    protected String password;
    protected Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract String getHeader();

    public void release() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void start() {
    }

    public static interface Listener {
        public void onTokenUpdate(String authToken, int authTokenExpireIn);
    }
}
