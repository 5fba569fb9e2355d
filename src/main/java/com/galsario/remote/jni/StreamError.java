/*
 * Mutable holder that pairs a socket error code with an SSL error code. The no-argument
 * constructor leaves both at zero, and toString renders them as StreamError{socketErr=…,
 * sslErr=…}.
 */
package com.galsario.remote.jni;

public class StreamError {
    private int  socketErr;
    private int  sslErr;

    public StreamError() {
    }

    public StreamError(int socketErr, int sslErr) {
        this.socketErr = socketErr;
        this.sslErr = sslErr;
    }

    public int getSocketErr() {
        return socketErr;
    }

    public void setSocketErr(int socketErr) {
        this.socketErr = socketErr;
    }

    public int getSslErr() {
        return sslErr;
    }

    public void setSslErr(int sslErr) {
        this.sslErr = sslErr;
    }

    @Override
    public String toString() {
        return "StreamError{" +
                "socketErr=" + socketErr +
                ", sslErr=" + sslErr +
                '}';
    }
}
