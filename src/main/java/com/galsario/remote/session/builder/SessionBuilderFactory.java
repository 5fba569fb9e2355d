/*
 * Maps a session type to the creator builder that makes sessions of that type.
 */
package com.galsario.remote.session.builder;

public class SessionBuilderFactory {

    public static SessionBuilder2.Builder create(Session.SESSION_TYPE sessionType) {
        // A null type and any type not listed below both throw IllegalArgumentException.
        if (sessionType == null) {
            throw new IllegalArgumentException("IllegalArgument, sessionType should not be null");
        }
        switch (sessionType) {
            // DESKTOP and CAMERA share one creator, so both get a DesktopSession, which tells them
            // apart through its session type.
            case DESKTOP:
            case CAMERA:
                return new DesktopSessionCreator.DesktopCreatorBuilder();
            case CHAT:
                return new RelaySessionBuilder.Builder();
            case CMPT:
                return new DirectSessionBuilder.Builder();
            case FILE_TRANSFER:
                return new FileTransferSessionCreator.FileTransferCreatorBuilder();
            default:
                throw new IllegalArgumentException("IllegalArgument, sessionType not support");
        }
    }
}
