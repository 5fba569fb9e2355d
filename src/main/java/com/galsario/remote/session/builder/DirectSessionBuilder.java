/*
 * Session builder variant whose createSession turns the inherited builder settings plus the given
 * server info into a command-channel session. The session starts in the initialized state, with no
 * client id and no session or connect records. Instances come from the nested Builder, since its
 * build() passes itself to the protected constructor.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.tracking.ConnectRecord;
import com.galsario.remote.tracking.SessionRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectSessionBuilder extends SessionBuilder2 {
    private static final Logger LOG = LoggerFactory.getLogger("ST-SessionBuilder");

    protected DirectSessionBuilder(SessionBuilder2.Builder builder) {
        super(builder);
    }

    @Override
    public Session createSession(ServerInfoBean serverInfoBean) {
        // The sub-device id is the server bean's shared token for relayed categories and an empty
        // string otherwise; the timeout field receives the current wall-clock time in
        // milliseconds.
        return new CmdChannelSession.CmdChannelSessionBuilder()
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
                .setStatus(Session.SessionStatus.STATUS_SESSION_INITILIZED)
                .build();
    }

    public static class Builder extends SessionBuilder2.Builder {
        @Override
        public SessionBuilder build() {
            return new DirectSessionBuilder(this);
        }
    }
}
