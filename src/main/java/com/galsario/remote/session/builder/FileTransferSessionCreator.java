/*
 * Creates a FileTransferSession from the SessionBuilder2 settings. The nested
 * FileTransferCreatorBuilder is what SessionBuilderFactory returns for FILE_TRANSFER.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.tracking.ConnectRecord;
import com.galsario.remote.tracking.SessionRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferSessionCreator extends SessionBuilder2 {

    private static final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");

    protected FileTransferSessionCreator(Builder builder) {
        super(builder);
    }

    @Override
    public Session createSession(ServerInfoBean bean) {
        // Both tracking records are passed as null. The timeout slot gets the creation time and
        // the status starts at STATUS_SESSION_INITILIZED. Unlike the desktop creator, no
        // view-only, auto-connect or SSL setter is called here.
        Session session = new FileTransferSession.FileTransferSessionBuilder()
                .setClientId(null)
                .setSessionId(getId())
                .setSessionType(getSessionType())
                .setDeviceId(getDeviceId())
                .setSubDeviceId(ConnectionHint.fromBean(getServerBean()).getAddress())
                .setJniClient(getJniClient())
                .setServer(getServerBean())
                .setServerInfo(bean)
                .setTimeout(System.currentTimeMillis())
                .setSessionRecord((SessionRecord) null)
                .setConnectRecord((ConnectRecord) null)
                .setStatus(Session.SessionStatus.STATUS_SESSION_INITILIZED)
                .build();
        return session;
    }

    public static class FileTransferCreatorBuilder extends Builder {

        @Override
        public SessionBuilder2 build() {
            return new FileTransferSessionCreator(this);
        }
    }
}
