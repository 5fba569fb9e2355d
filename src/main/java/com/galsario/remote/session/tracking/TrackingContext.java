/*
 * Keeps one lazily created instance of the tracking context from the tracking package for the
 * whole process, and offers a builder that turns a connect record into a new session record. The
 * builder reads only from the connect record and writes only into the record it returns.
 */
package com.galsario.remote.session.tracking;

import com.galsario.remote.tracking.ConnectRecord;
import com.galsario.remote.tracking.SessionRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingContext {
    /**
     * Stays null until the first getInstance call creates the instance.
     */
    private static com.galsario.remote.tracking.TrackingContext manager = null;
    private static final Logger logger = LoggerFactory.getLogger("ST-TrackingContext");

    /**
     * Creates the shared tracking context on the first call; every later call returns that same
     * instance.
     */
    public static com.galsario.remote.tracking.TrackingContext getInstance() {
        if (manager == null) {
            synchronized (TrackingContext.class) {
                // This check runs again under the class lock, so a thread that waited for the lock
                // returns the instance stored by the thread ahead of it instead of creating a
                // second one.
                if (manager == null) {
                    manager = new com.galsario.remote.tracking.TrackingContext();
                }
            }
        }
        return manager;
    }

    public static class SessionEntryBuilder {
        /**
         * Rejects a null record. Otherwise it copies nine fields, storing the session port as the
         * endpoint. If any getter or setter throws, the error is logged and the record is still
         * returned, keeping whatever fields were set before the failure.
         */
        public static SessionRecord build(ConnectRecord connectRecord) {
            if (connectRecord == null) {
                throw new IllegalArgumentException("TrackingSessionEntryBuilder should not allow empty");
            }
            SessionRecord entry = new SessionRecord();
            try {
                entry.setSessionType(connectRecord.getSrsType())
                        .setServerVersion(connectRecord.getServerVersion())
                        .setSessionId(connectRecord.getSessionId())
                        .setEndpoint(connectRecord.getSessionPort())
                        .setServerOs(connectRecord.getServerOs())
                        .setConnectionType(connectRecord.getConnectionType())
                        .setResult(connectRecord.getResult())
                        .setLoadPath(connectRecord.getLoadPath())
                        .setServerIp(connectRecord.getServerIp());
            } catch (Exception e) {
                logger.error("Build TrackingSessionEntry exception:\n", e);
            }
            return entry;
        }
    }
}
