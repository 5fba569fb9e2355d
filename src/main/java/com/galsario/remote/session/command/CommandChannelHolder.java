/*
 * Lazily creates one process-wide DefaultCommandChannel behind double-checked locking and returns
 * it to every caller. The channel keeps the service and session id from the latest bind. send
 * forwards commands to that service and drops them while nothing is bound.
 */
package com.galsario.remote.session.command;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.service.ClientServiceInterface;

public class CommandChannelHolder {
    private static CommandChannel instance;

    public static CommandChannel getInstance() {
        if (null == instance) {
            synchronized (CommandChannelHolder.class) {
                if (null == instance) {
                    instance = new DefaultCommandChannel();
                }
            }
        }
        return instance;
    }

    private static class DefaultCommandChannel extends AbstractCommandChannel {
        private ClientServiceInterface service;
        private long sessionId;

        @Override
        public final void bind(long sessionId, ClientServiceInterface service) {
            this.sessionId = sessionId;
            this.service = service;
        }

        @Override
        public final void unbind(long sessionId, ClientServiceInterface service) {
            // Ignores its arguments and clears whatever is bound, even a session other than the
            // one named.
            this.sessionId = 0;
            this.service = null;
        }

        @Override
        public final void send(SessionCmdBean cmd) {
            // Reading the field once makes the null check and the call use the same reference even
            // if unbind runs in between.
            final ClientServiceInterface curService = this.service;
            if (null == curService) return;
            curService.sendCommand(sessionId, cmd);
        }
    }
}
