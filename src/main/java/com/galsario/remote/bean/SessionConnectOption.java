/*
 * Describes how a session should connect. A builder fixes the session type, and the resulting
 * option holds that type as an ordinal plus flags changed through the option's own setters. Only
 * the session type can be set on the builder, so every flag starts false in a built option.
 */
package com.galsario.remote.bean;

import com.galsario.remote.session.builder.Session;

public class SessionConnectOption {

    private int sessionType;
    private boolean enableMultiSession;
    private boolean useClientResolution;
    private boolean hideBubble;
    private boolean enableWHA;
    private boolean enableGatewayRelay;
    private boolean askUserToElevate;

    public static class SessionConnectOptionBuilder {
        private Session.SESSION_TYPE sessionType;
        private boolean enableMultiSession;
        private boolean useClientResolution;
        private boolean hideBubble;
        private boolean enableWHA;
        private boolean enableGatewayRelay;

        private boolean askUserToElevate;

        /**
         * Must be called before build, since a null type makes the constructor throw.
         */
        public final SessionConnectOptionBuilder setSessionType(Session.SESSION_TYPE sessType) {
            this.sessionType = sessType;
            return this;
        }

        public final SessionConnectOption build() {
            return new SessionConnectOption(this);
        }
    }

    private SessionConnectOption(SessionConnectOptionBuilder builder) {
        // Both checks throw IllegalArgumentException instead of building an option. build never
        // passes a null builder, so the check that fires in practice is the second one, for a
        // builder without setSessionType.
        if (builder == null) {
            throw new IllegalArgumentException("builder should not be null");
        }
        if (builder.sessionType == null) {
            throw new IllegalArgumentException("SessionType should not be null");
        }
        // Keeps only the position of the type in Session.SESSION_TYPE. The enum constant itself is
        // not retained.
        this.sessionType = builder.sessionType.ordinal();
        this.enableMultiSession = builder.enableMultiSession;
        this.useClientResolution = builder.useClientResolution;
        this.hideBubble = builder.hideBubble;
        this.enableWHA = builder.enableWHA;
        this.enableGatewayRelay = builder.enableGatewayRelay;
        this.askUserToElevate = builder.askUserToElevate;
    }

    public final void setEnableMultiSession(boolean enableMultiSession) {
        this.enableMultiSession = enableMultiSession;
    }

    public final void setUseClientResolution(boolean useClientResolution) {
        this.useClientResolution = useClientResolution;
    }

    public final void setHideBubble(boolean hideBubble) {
        this.hideBubble = hideBubble;
    }

    public final void setEnableWHA(boolean enableWHA) {
        this.enableWHA = enableWHA;
    }

    public final void setAskUserToElevate(boolean askUserToElevate){
        this.askUserToElevate=askUserToElevate;
    }

    public final void setEnableGatewayRelay(boolean enableGatewayRelay) {
        this.enableGatewayRelay = enableGatewayRelay;
    }

    public final boolean getEnableMultiSession() {
        return enableMultiSession;
    }

    public final boolean getEnableGatewayRelay() {
        return enableGatewayRelay;
    }

    /**
     * enableGatewayRelay is left out of this text, so read getEnableGatewayRelay when checking
     * relay settings.
     */
    @Override
    public String toString() {
        return "SessionConnectOption{" +
                "sessionType=" + sessionType +
                ", enableMultiSession=" + enableMultiSession +
                ", useClientResolution=" + useClientResolution +
                ", hideBubble=" + hideBubble +
                ", enableWHA=" + enableWHA +
                ", askUserToElevate =" + askUserToElevate +
                '}';
    }
}
