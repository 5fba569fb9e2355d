/*
 * Lists the error codes a native probe can report and attaches to each a ConnectRecord result code
 * and an ErrorCode type. ProbeError pairs one code with the native StreamError and renders them as
 * an ErrorCode string. ProbeHelperJni picks the constant by ordinal, so the constant order must
 * match the native error numbers.
 */
package com.galsario.remote.discovery;

import com.galsario.remote.jni.StreamError;
import com.galsario.remote.tracking.ConnectRecord;
import com.galsario.remote.tracking.ErrorCode;

public class ProbeErrors {
    // list of iris error codes, user facing error
    public enum ProbeErrorCode {

        /**
         * ERROR_NONE and ERROR_CANCEL carry a null result code and type, which makes describe
         * return null for them.
         */
        ERROR_NONE(null, null), // not a error

        ERROR_CANCEL(null, null), // cancel/stop/shutdown, not a error

        // ----------------------------------
        // socket
        ERROR_SOCKET_CANNOT_CONNECT(ConnectRecord.ResultCode.RESULT_ERROR_PROBE_ONLINE, ErrorCode.ErrorType.TYPE_SOCKET_UNREACH),
        // network proxy/http-proxy authorization failed
        ERROR_SOCKET_PROXY_AUTH_FAILED(ConnectRecord.ResultCode.RESULT_ERROR_PROBE_ONLINE, ErrorCode.ErrorType.TYPE_SOCKET_UNREACH),
        ERROR_SOCKET_EOF(ConnectRecord.ResultCode.RESULT_ERROR_PROBE_ONLINE, ErrorCode.ErrorType.TYPE_SOCKET_EOF),
        ERROR_SOCKET_TIMEOUT(ConnectRecord.ResultCode.RESULT_ERROR_PROBE_ONLINE, ErrorCode.ErrorType.TYPE_SOCKET_TIMEOUT),
        ERROR_SOCKET_SSL_UNRECOVERABLE(ConnectRecord.ResultCode.RESULT_ERROR_PROBE_ONLINE, ErrorCode.ErrorType.TYPE_SOCKET_SSL_UNRECOVERABLE),

        // protocol error
        ERROR_BAD_PROTOCOL(ConnectRecord.ResultCode.RESULT_ERROR_PROBE_ONLINE, ErrorCode.ErrorType.TYPE_BAD_PROTOCOL),

        ERROR_RELAY_NOT_READY(ConnectRecord.ResultCode.RESULT_ERROR_PROBE_ONLINE, ErrorCode.ErrorType.TYPE_RELAY_NOT_READY),
        ERROR_RELAY_BUSY(ConnectRecord.ResultCode.RESULT_ERROR_PROBE_ONLINE, ErrorCode.ErrorType.TYPE_RELAY_BUSY),

        //all auth failures are reported as TYPE_BAD_PROTOCOL
        ERROR_AUTH(ConnectRecord.ResultCode.RESULT_ERROR_PROBE_ONLINE, ErrorCode.ErrorType.TYPE_BAD_PROTOCOL);


        /**
         * Public fields, assigned once in the constructor. ERROR_AUTH shares TYPE_BAD_PROTOCOL
         * with ERROR_BAD_PROTOCOL, so the type alone cannot tell them apart.
         */
        public ConnectRecord.ResultCode resultCode;
        public ErrorCode.ErrorType errorType;

        ProbeErrorCode(ConnectRecord.ResultCode code, ErrorCode.ErrorType type) {
            resultCode = code;
            errorType = type;
        }

    }


    public static
    class ProbeError {
        private ProbeErrorCode code;
        /**
         * May be null; describe then uses 0 for both the socket error and the SSL error.
         */
        private StreamError streamError;


        public ProbeError(ProbeErrorCode code, StreamError streamError) {
            this.code = code;
            this.streamError = streamError;
        }

        public ProbeErrorCode getCode() {
            return code;
        }

        public String describe() {
            if (code.errorType == null) {
                return null;
            }
            // Both native error numbers are cast to byte, keeping only the low 8 bits. A socket
            // error of 300 is stored as 44, and values from 128 to 255 become negative.
            ErrorCode.Builder errorCodeBuilder = new ErrorCode.Builder()
                    .setType(code.errorType)
                    .setErrno(streamError != null ? (byte)streamError.getSocketErr() : 0)
                    .setSslErr(streamError != null ? (byte)streamError.getSslErr() : 0);
            return errorCodeBuilder.build().toString();
        }

        @Override
        public String toString() {
            return "ProbeError{" +
                    "error=" + code +
                    ", streamError=" + streamError +
                    '}';
        }
    }
}
