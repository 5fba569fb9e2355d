/*
 * Defines the contract for objects that build a session between the app and a streamer, together
 * with the value types they report. Implementations are driven through start, resume and stop, get
 * auth outcomes through onAuthResult, record timestamps per BuilderMessage, and expose their
 * phase, result and the built session. SessionCallback carries phase changes with a
 * SessionBuilderResult, plus timestamped messages. The error enums map each failure to a tracking
 * result code and, for socket-level errors, an error type that NativeErrorSet turns into a
 * description. SessionTypeCodes converts numeric session types to their string codes.
 */
package com.galsario.remote.session.builder;

import android.os.IInterface;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.jni.StreamError;
import com.galsario.remote.tracking.ConnectRecord;
import com.galsario.remote.tracking.ErrorCode;

import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Build a session between the app and a streamer
 */
public interface SessionBuilder {
    /**
     * Interface fields are implicitly public static final, so this one logger is shared by every
     * implementation and by the nested SessionTypeCodes.
     */
    Logger LOG = LoggerFactory.getLogger("ST-SessionBuilder");

    void start();

    /**
     * Records a timestamp against a message key; the recorded pairs come back through
     * getEventTimes.
     */
    void putEventTime(BuilderMessage message,Long time);

    void onAuthResult(SessionBuilderState state, BuilderError builderError, ServerInfoBean serverInfoBean);

    void stop(boolean withError);

    void resume();

    /**
     * DirectSessionBuilder and RelaySessionBuilder pass this value as the session id of the
     * session they create.
     */
    long getId();

    SessionPhase getStatus();

    /**
     * Declared to throw InterruptedException, so implementations may block until a session is
     * available and callers must handle interruption.
     */
    Session getSession() throws InterruptedException;

    /**
     * Every action of this builder including wait conditions
     */
    enum SessionPhase {
        INIT,
        STARTED,
        PAUSE,
        RESUME,
        READY,
        STOPPING,
        STOPPED,
        FINISH
    }

    /**
     * Extends Android's IInterface, so a callback can also be a Binder interface and must
     * implement asBinder.
     */
    interface SessionCallback extends IInterface {
        void onSessionStateChanged(long id, SessionPhase status, SessionBuilderResult result);

        void onBuilderMessage(long id, BuilderMessage message, long time, ServerBean builderResult);

    }

    /**
     * Each constant pairs a tracking result code with a socket error type. NONE,
     * SOCKET_CLOSED_BY_HOST and CANCEL carry neither, and AUTH carries only a result code, so for
     * these four NativeErrorSet.describe returns null.
     */
    enum BuilderError {
        BUILDER_ERROR_NONE                  (null,                                                                   null),

        // Socket/Connection establishment
        BUILDER_ERROR_SOCKET_CANNOT_CONNECT       (ConnectRecord.ResultCode.RESULT_ERROR_SOCKET_SSL,         ErrorCode.ErrorType.TYPE_SOCKET_UNREACH),
        /**
         * Proxy authentication failure shares both values with CANNOT_CONNECT, so the describe
         * output cannot tell the two apart.
         */
        BUILDER_ERROR_SOCKET_PROXY_AUTH_FAILED(ConnectRecord.ResultCode.RESULT_ERROR_SOCKET_SSL,ErrorCode.ErrorType.TYPE_SOCKET_UNREACH),
        BUILDER_ERROR_SOCKET_CLOSED_BY_PEER       (ConnectRecord.ResultCode.RESULT_ERROR_SOCKET_SSL,         ErrorCode.ErrorType.TYPE_SOCKET_EOF),
        BUILDER_ERROR_SOCKET_CLOSED_BY_HOST       (null,                                                               null),
        BUILDER_ERROR_SOCKET_TIMEOUT              (ConnectRecord.ResultCode.RESULT_ERROR_SOCKET_SSL,         ErrorCode.ErrorType.TYPE_SOCKET_TIMEOUT),
        BUILDER_ERROR_SOCKET_SSL_UNRECOVERABLE    (ConnectRecord.ResultCode.RESULT_ERROR_SOCKET_SSL,         ErrorCode.ErrorType.TYPE_SOCKET_SSL_UNRECOVERABLE),

        BUILDER_ERROR_BAD_PROTOCOL                (ConnectRecord.ResultCode.RESULT_ERROR_SOCKET_SSL,         ErrorCode.ErrorType.TYPE_BAD_PROTOCOL),

        BUILDER_ERROR_RELAY_NOT_READY             (ConnectRecord.ResultCode.RESULT_ERROR_SOCKET_SSL,         ErrorCode.ErrorType.TYPE_RELAY_NOT_READY),
        BUILDER_ERROR_RELAY_BUSY                  (ConnectRecord.ResultCode.RESULT_ERROR_SOCKET_SSL,         ErrorCode.ErrorType.TYPE_RELAY_BUSY),

        BUILDER_ERROR_CANCEL                      (null,                                                               null),

        // Auth part
        BUILDER_ERROR_AUTH                 (ConnectRecord.ResultCode.RESULT_ERROR_STREAMER_REJECT,        null)
        ;

        /**
         * Public and non-final, so a write here changes the value seen by every user of that enum
         * constant.
         */
        public ConnectRecord.ResultCode resultCode;

        public ErrorCode.ErrorType socketType;

        BuilderError(ConnectRecord.ResultCode resultCode, ErrorCode.ErrorType socketType) {
            this.resultCode = resultCode;
            this.socketType = socketType;
        }
    }

    /**
     * Only the nested Builder can create instances, because both constructors are private.
     */
    class SessionBuilderResult {
        public SessionBuilderError error;

        /**
         * An additional description of {@link #error}
         */
        public String errorStr;

        public Integer authAck;

        public String deviceId;

        public Session session;

        public SessionExtraState extraState;

        public ServerBean serverBean;

        public SessionConfig serverInfo;

        private SessionBuilderResult() {
        }

        /**
         * Field-by-field copy used by Builder.build, so later setter calls on the same Builder do
         * not alter a result already built. Referenced objects such as the session and server bean
         * are shared, not copied. A null argument leaves every field null.
         */
        private SessionBuilderResult(SessionBuilderResult builderResult) {
            if (builderResult != null) {
                this.error = builderResult.error;
                this.errorStr = builderResult.errorStr;
                this.authAck = builderResult.authAck;
                this.deviceId = builderResult.deviceId;
                this.serverBean = builderResult.serverBean;
                this.serverInfo = builderResult.serverInfo;
                this.session = builderResult.session;
                this.extraState = builderResult.extraState;
            }
        }

        /**
         * serverBean and serverInfo are left out of the text.
         */
        @Override
        public String toString() {
            return "SessionBuilderResult{" +
                    "error=" + error +
                    ", errorStr='" + errorStr + '\'' +
                    ", authAck=" + authAck +
                    ", deviceId='" + deviceId + '\'' +
                    ", session=" + session +
                    ", extraState='" + extraState + '\'' +
                    '}';
        }

        public static class Builder {
            /**
             * One working instance that every setter mutates; build() hands out copies of it.
             */
            private final SessionBuilderResult result = new SessionBuilderResult();

            public Builder setError(SessionBuilderError error) {
                result.error = error;
                return this;
            }

            public Builder setErrorStr(String errorStr) {
                result.errorStr = errorStr;
                return this;
            }

            public Builder setAuthAck(Integer authAck) {
                result.authAck = authAck;
                return this;
            }

            public Builder setDeviceId(String deviceId) {
                result.deviceId = deviceId;
                return this;
            }

            public Builder setServerBean(ServerBean serverBean) {
                result.serverBean = serverBean;
                return this;
            }

            public Builder setServerInfo(SessionConfig serverInfo) {
                result.serverInfo = serverInfo;
                return this;
            }

            public Builder setSession(Session session) {
                result.session = session;
                return this;
            }

            public Builder setExtraState(SessionExtraState state) {
                result.extraState = state;
                return this;
            }

            /**
             * Each call returns a new snapshot, so one Builder can produce several results, for
             * example a base result and then one with an error added.
             */
            public SessionBuilderResult build() {
                return new SessionBuilderResult(result);
            }
        }
    }

    /**
     * SessionBuilder status
     */
    enum SessionBuilderState {
        /**
         * States passed to onAuthResult together with a BuilderError and the server info.
         */
        SESSION_BUILDER_IDLE,

        SESSION_BUILDER_CONNECTING,
        SESSION_BUILDER_CONNECTED,

        SESSION_BUILDER_AUTHENTICATING,
        SESSION_BUILDER_AUTH_ACK,

        SESSION_BUILDER_CHANNELLING,

        SESSION_BUILDER_READY,
        SESSION_BUILDER_FAILED,
        SESSION_BUILDER_CLOSING,
        SESSION_BUILDER_DEAD,
    }

    /**
     * Pairs a builder error with the native socket and SSL error codes behind it.
     */
    class NativeErrorSet {
        public BuilderError error;
        StreamError streamError;

        /**
         * For native error
         */
        public NativeErrorSet(BuilderError error, int socketErr, int sslErr) {
            this.error = error;
            // Wraps the raw codes, so both constructors leave the same shape: a StreamError, or
            // whatever streamErr was passed, which may be null.
            streamError = new StreamError(socketErr, sslErr);
        }

        public NativeErrorSet(BuilderError error, StreamError streamErr) {
            this.error = error;
            streamError = streamErr;
        }

        /**
         * Returns null when the error has no socket type. Otherwise it formats an ErrorCode from
         * that type and the two native codes, using 0 for each when streamError is null. The codes
         * are narrowed to byte, which keeps the low 8 bits: socketErr 300 becomes 44. error must
         * not be null, or reading error.socketType throws.
         */
        public String describe() {
            if (error.socketType == null) {
                return null;
            }
            else {
                return new ErrorCode.Builder()
                        .setType(error.socketType)
                        .setErrno((byte) (streamError != null ? streamError.getSocketErr() : 0))
                        .setSslErr((byte) (streamError != null ? streamError.getSslErr() : 0))
                        .build()
                        .toString();
            }
        }

        @Override
        public String toString() {
            return "BuilderNativeErrorSet{" +
                    "error=" + error +
                    ", streamError=" + streamError +
                    '}';
        }
    }

    /**
     * Each constant carries a numeric code, a tracking result code that may be null, and whether
     * the failure is retryable.
     */
    enum SessionBuilderError {

        ERROR_NONE                                 (0x0000, null,                                                                     false),

        // Build Session Factory Error
        ERROR_CONNECT_BUILDER_CANCEL               (0x0101, null,                                                                     false),
        ERROR_CONNECT_BUILDER_BUSY                 (0x0102, null,                                                                     false),
        ERROR_CONNECT_BUILDER_EXCEPTION            (0x0103, null,                                                                     false),

        // Proxy Error
        ERROR_PROXY_NEED_AUTH                      (0x0101, null,                                                                     false),
        ERROR_PROXY_AUTH_FAILED                    (0x0102, null,                                                                     false),

        // Authentication Error
        ERROR_AUTH_NEED_OSC                        (0x0111, null,                                                                     true),
        ERROR_AUTH_BAD_KEY                         (0x0112, null,                                                                     false),
        ERROR_AUTH_FAILED                          (0x0113, ConnectRecord.ResultCode.RESULT_ERROR_STREAMER_REJECT ,                            true),
        ERROR_AUTH_EMPTY_PWD                       (0x0114, null,                                                                     true),
        ERROR_AUTH_PROXY                           (0x0115, ConnectRecord.ResultCode.RESULT_ERROR_STREAMER_REJECT ,                            false),

        // Feature Not Support Error
        ERROR_FEAT_MAX_CONCURRENT                  (0x0121, ConnectRecord.ResultCode.RESULT_ERROR_STREAMER_REJECT ,                            false),
        ERROR_FEAT_STREAMER_NOT_SUPPORT            (0x0122, ConnectRecord.ResultCode.RESULT_ERROR_STREAMER_FEAT_NOT_SUPPORT,                   false),
        ERROR_FEAT_STREAMER_NOT_ALLOW              (0x0123, ConnectRecord.ResultCode.RESULT_ERROR_STREAMER_FEAT_NOT_SUPPORT,                   false),

        // Fulong API Error
        ERROR_FULONG_UNKNOWN                       (0x0200, ConnectRecord.ResultCode.RESULT_ERROR_API_WO_RESCODE,                     false),
        ERROR_FULONG_TIMEOUT                       (0x0201, ConnectRecord.ResultCode.RESULT_ERROR_API_WO_RESCODE,                     false),
        ERROR_FULONG_NEED_RELAY                    (0x0202, ConnectRecord.ResultCode.RESULT_ERROR_STREAMER_FEAT_NOT_SUPPORT,                   false),

        // Fulong Result Code Linked Error
        ERROR_FULONG_AUTH_FAILED                   (0x0203, ConnectRecord.ResultCode.RESULT_ERROR_API_W_RESCODE,                      false),
        ERROR_FULONG_INVALID_TOKEN                 (0x0204, ConnectRecord.ResultCode.RESULT_ERROR_API_W_RESCODE,                      false),
        ERROR_FULONG_NEED_REFRESH                  (0x0205, ConnectRecord.ResultCode.RESULT_ERROR_API_W_RESCODE,                      false),
        ERROR_FULONG_NOT_ALLOWED                   (0x0206, ConnectRecord.ResultCode.RESULT_ERROR_API_W_RESCODE,                      false),

        // Other API
        ERROR_FULONG_UNKNOWN_JSON                  (0x0207, ConnectRecord.ResultCode.RESULT_ERROR_API_W_RESCODE,                      false),

        // Handshake
        ERROR_HANDSHAKE_FAILED                     (0x0300, ConnectRecord.ResultCode.RESULT_ERROR_PROBE_ONLINE,                       false),
        ERROR_HANDSHAKE_ONLINE_FAILED              (0x0301, ConnectRecord.ResultCode.RESULT_ERROR_PROBE_ONLINE,                       false),
        ERROR_HANDSHAKE_OFFLINE_FAILED             (0x0302, ConnectRecord.ResultCode.RESULT_ERROR_PROBE_OFFLINE,                      false),

        // Relay Command Channel
        ERROR_CMD_RELAY_FAILED                     (0x0400, ConnectRecord.ResultCode.RESULT_ERROR_SOCKET_SSL,                         false),

        /**
         * 0X0500 is the same value as 0x0500, that is 1280.
         */
        ERROR_SESSION_CONNECT_FAILED               (0X0500, ConnectRecord.ResultCode.RESULT_ERROR_SOCKET_SSL,                         false),
        ;

        private int code;
        public final boolean retryable;

        public ConnectRecord.ResultCode resultCode;

        SessionBuilderError(int code, ConnectRecord.ResultCode resultCode,  boolean retryable) {
            this.code = code;
            this.resultCode = resultCode;
            this.retryable = retryable;
        }
    }

    enum SessionExtraState {
        NONE,
        WAIT_REMOTE_UPDATE_PRIVILEGE,
        WAIT_REMOTE_REBOOT
    }

    SessionBuilderResult buildResult();

    String getDeviceId();

    Session.SESSION_TYPE getSessionType();

    ServerBean getServerBean();

    /**
     * Returns the session configuration; RelaySessionBuilder reads its subDeviceId when building a
     * session.
     */
    SessionConfig getBuilderOption();

    /**
     * Type of session define
     */
    class SessionTypeCodes {
        /**
         * Numeric codes 1 to 3 map to string codes one lower, "0" to "2".
         */
        public static final int STCODE_ONLINE = 1;
        public static final int STCODE_RELAY_DIRECT = 2;
        public static final int STCODE_RELAY_MANAGED = 3;

        public static final String STYPE_ONLINE = "0";
        public static final String STYPE_RELAY_DIRECT = "1";
        public static final String STYPE_RELAY_MANAGED = "2";

        /**
         * Returns the string code for a numeric type, for example 2 gives "1"; any other value,
         * such as 0 or 4, matches no case and returns null.
         */
        public static String typeToString(int type) {
            LOG.trace("type:{}", type);
            String result = null;
            switch (type) {
                case SessionBuilder.SessionTypeCodes.STCODE_ONLINE:
                    result = SessionTypeCodes.STYPE_ONLINE;
                    break;

                case SessionBuilder.SessionTypeCodes.STCODE_RELAY_DIRECT:
                    result = SessionTypeCodes.STYPE_RELAY_DIRECT;
                    break;

                case SessionBuilder.SessionTypeCodes.STCODE_RELAY_MANAGED:
                    result = SessionTypeCodes.STYPE_RELAY_MANAGED;
                    break;
            }
            return result;
        }
    }

    /**
     * Timestamps keyed by message; a LinkedHashMap built with its default settings iterates in the
     * order keys were first put.
     */
    LinkedHashMap<BuilderMessage, Long> getEventTimes();

    /**
     * Keys for putEventTime, getEventTimes and SessionCallback.onBuilderMessage; one constant is
     * defined.
     */
    enum BuilderMessage {
        MSG_WAIT_PERMISSION,
    }
}
