/*
 * Lazily creates one ServiceBindingImpl behind double-checked locking and hands it to every
 * caller. It stores the service and session id from the latest bind.
 */
package com.galsario.remote.session.command;

import com.galsario.remote.service.ClientServiceInterface;

public class ServiceBindingHolder {
    private static ServiceBinding instance;

    public static ServiceBinding getInstance() {
        if (null == instance) {
            synchronized (ServiceBindingHolder.class) {
                if (null == instance) {
                    instance = new ServiceBindingImpl();
                }
            }
        }
        return instance;
    }

    private static class ServiceBindingImpl implements ServiceBinding {
        private ClientServiceInterface service;
        private long sessionId;

        @Override
        public final void bind(long sessionId, ClientServiceInterface service) {
            this.sessionId = sessionId;
            this.service = service;
        }

        @Override
        public final void unbind(long sessionId, ClientServiceInterface service) {
            // Ignores its arguments and resets to session 0 with no service, whichever session was
            // bound.
            this.sessionId = 0;
            this.service = null;
        }

    }
}
