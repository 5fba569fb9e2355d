/*
 * Wraps a native pipe: the constructor calls native realize, finalize calls native unrealize, and
 * open, close, read and write are private native methods.
 */
package com.galsario.remote;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StPipeJni {
    private static final Logger log = LoggerFactory.getLogger("ST-Main");
    /**
     * Not touched by Java code here; written and read only by the native methods.
     */
    private long nativePipeObject;
    private State state = State.UNKNOWN;

    public enum State {
        UNKNOWN,
        OPENED,
        CLOSED,
    }

    public StPipeJni() {
        realize();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        unrealize();
    }

    private native int open();
    private native void close();
    private native int unrealize();

    public native int realize();
    private native int write(int b);
    private native int read();
}
