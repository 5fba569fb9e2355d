/*
 * Creates a DesktopSession for the given server info by filling the session builder from the
 * settings held by the SessionBuilder2 base class. The nested DesktopCreatorBuilder is what
 * SessionBuilderFactory returns for DESKTOP and CAMERA types.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.bean.ServerInfoBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopSessionCreator extends SessionBuilder2 {

    private static final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");

    private DesktopSessionCreator(Builder builder) {
        super(builder);
    }

    @Override
    public Session createSession(ServerInfoBean bean) {
        // The client id starts null and the status starts as STATUS_SESSION_INITILIZED. The
        // timeout slot carries the creation time in milliseconds, which the session takes as its
        // start time. The sub-device id is the address that ConnectionHint derives from the server
        // bean. One network config feeds both the session record builder and the connect record.
        Session session = new DesktopSession.DesktopSessionBuilder()
                .setClientId(null)
                .setSessionId(getId())
                .setSessionType(getSessionType())
                .setDeviceId(getDeviceId())
                .setSubDeviceId(ConnectionHint.fromBean(getServerBean()).getAddress())
                .setJniClient(getJniClient())
                .setServer(getServerBean())
                .setServerInfo(bean)
                .setTimeout(System.currentTimeMillis())
                .setSessionRecord(com.galsario.remote.session.tracking.TrackingContext.SessionEntryBuilder.build(getNetworkConfig()))
                .setConnectRecord(getNetworkConfig())
                .setStatus(Session.SessionStatus.STATUS_SESSION_INITILIZED)
                .setViewOnly(isRetryEnabled())
                .setAutoConnect(getBuilderOption().autoConnect)
                .setSslConfig(getAuthConfig())
                .build();
        return session;
    }

    public static class DesktopCreatorBuilder extends Builder {
        @Override
        public SessionBuilder2 build() {
            return new DesktopSessionCreator(this);
        }
    }
}
