/*
 * Relay counterpart of the direct builder. createSession builds a data-channel session from the
 * same inherited settings and the given server info, in the initialized state with no client id or
 * tracking records. The nested Builder creates instances through the protected constructor.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.tracking.ConnectRecord;
import com.galsario.remote.tracking.SessionRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelaySessionBuilder extends SessionBuilder2 {
    private static final Logger LOG = LoggerFactory.getLogger("ST-SessionBuilder");

    protected RelaySessionBuilder(SessionBuilder2.Builder builder) {
        super(builder);
    }

    @Override
    public Session createSession(ServerInfoBean serverInfoBean) {
        // setSubDeviceId is applied twice, first with the ConnectionHint address and then with the
        // builder option's subDeviceId; getBuilderOption() must return non-null here or this chain
        // throws.
        return new DataChannelSession.DataChannelSessionBuilder()
                .setClientId(null)
                .setSessionId(getId())
                .setSessionType(getSessionType())
                .setDeviceId(getDeviceId())
                .setSubDeviceId(ConnectionHint.fromBean(getServerBean()).getAddress())
                .setJniClient(getJniClient())
                .setServer(getServerBean())
                .setServerInfo(serverInfoBean)
                .setTimeout(System.currentTimeMillis())
                .setSessionRecord((SessionRecord) null)
                .setConnectRecord((ConnectRecord) null)
                .setSubDeviceId(getBuilderOption().subDeviceId)
                .setStatus(Session.SessionStatus.STATUS_SESSION_INITILIZED)
                .build();
    }

    public static class Builder extends SessionBuilder2.Builder {
        @Override
        public SessionBuilder build() {
            return new RelaySessionBuilder(this);
        }
    }
}
