/*
 * Describes an error as a service result code and message, an HTTP status and message, an
 * exception and server certificates, filled in through ErrorInfoBuilder. getErrorCode and
 * getErrorMessage choose among these sources by a fixed precedence.
 */
package com.galsario.remote.lookup;

import java.net.HttpURLConnection;
import java.security.cert.X509Certificate;

public class LookupErrorInfo {

    public final int resultCode;
    public final int httpCode;

    public final String msg;
    public final String httpMsg;

    public final Throwable cause;

    /**
     * The array given to the builder, stored as is rather than copied.
     */
    public final X509Certificate[] certificates;

    private LookupErrorInfo(ErrorInfoBuilder builder) {
        this.resultCode = builder.resultCode;
        this.msg        = builder.msg;
        this.httpCode   = builder.httpCode;
        this.httpMsg    = builder.httpMsg;
        this.cause      = builder.cause;

        this.certificates = builder.certificates;
    }

    @Override
    public String toString() {
        return "LookupErrorInfo{" +
                "resultCode=" + resultCode +
                ", msg='" + msg + '\'' +
                ", httpCode=" + httpCode +
                ", httpMsg='" + httpMsg + '\'' +
                '}';
    }

    /**
     * Precedence: the exception's message first, then the HTTP message whenever the status is not
     * 200, else the result message. A builder that never set HTTP leaves httpCode 0, which counts
     * as non-200.
     */
    public String getErrorMessage() {
        if (cause != null) {
            return cause.getMessage();
        } else if (httpCode != HttpURLConnection.HTTP_OK) {
            return this.httpMsg;
        } else {
            return msg;
        }
    }

    /**
     * Example: httpCode 503 returns 503, while httpCode 200 with resultCode 7 returns 7. The
     * exception is not consulted here.
     */
    public int getErrorCode() {
        if (this.httpCode != HttpURLConnection.HTTP_OK) {
            return httpCode;
        }
        return this.resultCode;
    }

    public static class ErrorInfoBuilder {
        private int httpCode;
        private int resultCode;
        private String msg;
        private String httpMsg;

        private X509Certificate[] certificates;

        private Throwable cause;

        public ErrorInfoBuilder() {
        }

        public ErrorInfoBuilder setResult(int code, String msg) {
            this.resultCode = code;
            this.msg = msg;
            return this;
        }

        public ErrorInfoBuilder setHttp(int code, String msg) {
            this.httpCode = code;
            this.httpMsg = msg;
            return this;
        }

        public ErrorInfoBuilder setError(Throwable e) {
            this.cause = e;
            return this;
        }

        public ErrorInfoBuilder setCertificates(X509Certificate[] certificates) {
            this.certificates = certificates;
            return this;
        }

        public LookupErrorInfo build() {
            return new LookupErrorInfo(this);
        }
    }

}
