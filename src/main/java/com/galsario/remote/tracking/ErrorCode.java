/*
 * Packs a tracking error's SSL error, errno, error type and reserved fields into one int and
 * renders it as uppercase hex. Builder fills a scratch instance, and build copies it through the
 * checking constructor. That constructor rejects any field above its bit width with
 * IllegalArgumentException.
 */
package com.galsario.remote.tracking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorCode {

    private final static Logger LOG = LoggerFactory.getLogger("ST-Tracking");
    private int reserved;
    private int type;
    private int errno;
    private int sslErr;

    private ErrorCode() {
    }

    /**
     * Checks only upper bounds. Builder keeps every field non-negative, because bytes pass through
     * toUnsigned and type codes run from 0 to 15. Builder never sets reserved, so it stays 0.
     */
    private ErrorCode(ErrorCode errorCode) {
        reserved = errorCode.reserved;
        if (reserved > 15) {
            LOG.warn("reserved:{}, max:{}", reserved, 15);
            throw new IllegalArgumentException("Bad reserved filed");
        }

        type = errorCode.type;
        if (type > 15) {
            LOG.warn("type:{}, max:{}", type, 15);
            throw new IllegalArgumentException("Bad type filed");
        }

        errno = errorCode.errno;
        if (errno > 255) {
            LOG.warn("errno:{}, max:{}", errno, 255);
            throw new IllegalArgumentException("Bad errno filed");
        }

        sslErr = errorCode.sslErr;
        if (sslErr > 15) {
            LOG.warn("sslErr:{}, max:{}", sslErr, 15);
            throw new IllegalArgumentException("Bad sslErr filed");
        }
    }

    // Bits 0-3: sslErr, 4-11: errno, 12-15: type, 16 and up: reserved
    private int pack() {
        // Example: TYPE_SOCKET_TIMEOUT (3), errno 110 and sslErr 2 give 0x3000 | 0x6E0 | 0x2 =
        // 0x36E2, printed as "36E2". Hex has no leading zeros, so all-zero fields print "0".
        int packed = 0;
        packed |= (sslErr);
        packed |= (errno << 4);
        packed |= (type << 12);
        packed |= (reserved << 16);
        return packed;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(Integer.toHexString(pack()).toUpperCase()).toString();
    }

    /**
     * Widens a signed byte to the range 0..255, so -1 becomes 255.
     */
    public static int toUnsigned(byte b) {
        return b & 0xff;
    }

    public enum ErrorType {
        TYPE_UNKNOWN(0),
        TYPE_RELAY_NOT_READY(1),
        TYPE_RELAY_BUSY(2),
        TYPE_SOCKET_TIMEOUT(3),
        TYPE_SOCKET_EOF(4),
        TYPE_BAD_PROTOCOL(5),
        TYPE_SOCKET_SSL_UNRECOVERABLE(6),
        TYPE_SOCKET_UNREACH(7),
        TYPE_MAX(15);

        private final int code;

        private ErrorType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


    public static class Builder {
        private final ErrorCode header;

        public Builder() {
            header = new ErrorCode();
        }

        public Builder setType(ErrorType type) {
            header.type = type.getCode();
            return this;
        }

        public Builder setErrno(byte errno) {
            header.errno = ErrorCode.toUnsigned(errno);
            return this;
        }

        public Builder setSslErr(byte sslErr) {
            // A byte above 15 here, for example 16, makes build throw.
            header.sslErr = ErrorCode.toUnsigned(sslErr);
            return this;
        }

        public ErrorCode build() {
            ErrorCode errorCode = new ErrorCode(header);
            return errorCode;
        }

    }
}
