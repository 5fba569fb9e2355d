/*
 * Drives a native command-authorization relay and turns its asynchronous callbacks into one
 * blocking call. The native libraries load when the class initializes, a native handle is created
 * in the constructor, and finalize releases it. startCommandAuth starts the native request under
 * the object lock, then waits on stateLock while the relay state is START, stops the native side
 * and returns the ack that onAckResult stored. onStateChanged feeds setState, which wakes the
 * waiter on FINISH, FAILED or STOP, and onError stores an error that getError reads.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.jni.StreamError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandRelayHelperJni {

    private static final Logger LOG = LoggerFactory.getLogger("ST-CmdRelay");

    static {
        // A load failure is only logged, so the class still initializes and the error shows up
        // again as UnsatisfiedLinkError on the first native call.
        try {
            Runtime runtime = Runtime.getRuntime();
            runtime.loadLibrary("iris-base");
            runtime.loadLibrary("iris-jni");
        } catch (UnsatisfiedLinkError ex) {
            LOG.error("[CommandAuthAck] --> Failed to load native library\n", ex);
        }
    }

    private RelayState state = RelayState.SESSION_CMD_RELAY_IDLE;
    /**
     * Zero-length array used only as the monitor that startCommandAuth waits on and setState
     * notifies.
     */
    private final byte[] stateLock = new byte[0];

    /**
     * Native handle, where 0 means not created or already released; startCommandAuth,
     * stopCommandAuth and releaseNative all check it.
     */
    private long nativePtr;

    private AckResult ackResult;
    private SessionBuilder.NativeErrorSet errorResult;

    /**
     * Ordinal order matters: onStateChanged indexes values() with the native int, so 1 is START
     * and 3 is FAILED.
     */
    public enum RelayState {
        SESSION_CMD_RELAY_IDLE,
        SESSION_CMD_RELAY_START,
        SESSION_CMD_RELAY_FINISH,
        SESSION_CMD_RELAY_FAILED,
        SESSION_CMD_RELAY_STOPPING,
        SESSION_CMD_RELAY_STOP,
    }

    public class AckResult {
        AckResult(int code, byte[] data) {
            this.code = code;
            this.data = data;
        }
        public int       code;
        public byte[]    data;
    }
    public CommandRelayHelperJni() {
        initNative();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        releaseNative();
    }

    /**
     * Only STOP, FAILED and FINISH wake a waiter, and notify wakes just one; setting the current
     * state again does nothing.
     */
    private void setState(RelayState state) {
        if (this.state != state) {
            LOG.trace("state:{}", state);
            this.state = state;
            synchronized (stateLock) {
                switch (state) {
                    case SESSION_CMD_RELAY_STOP:
                    case SESSION_CMD_RELAY_FAILED:
                    case SESSION_CMD_RELAY_FINISH: {
                        stateLock.notify();
                        break;
                    }
                }
            }
        }
    }
    
    private native long nativeInitialize();
    private void initNative() {
        nativePtr = nativeInitialize();
        LOG.trace("nativePtr:{}", nativePtr);
    }
    private native void nativeDeinitialize();
    private void releaseNative() {
        if (nativePtr == 0) {
            LOG.error("[CommandAuthAck] --> not initialized");
            return;
        }
        nativeDeinitialize();
        nativePtr = 0;
    }
    
    private native boolean nativeStartCommandAuth(long sId, ServerBean serverBean, String baseUrl, String macAddress);
    public final AckResult startCommandAuth(long sId, ServerBean serverBean, String baseUrl, String macAddress) throws InterruptedException {
        LOG.trace("+");

        // The object lock covers only setup, so stopCommandAuth and getError can run while this
        // call waits below.
        synchronized (this) {
            if (nativePtr == 0) {
                LOG.error("[CommandAuthAck] --> not initialized");
                LOG.trace("-");
                return null;
            }
            if (Thread.currentThread().isInterrupted()) {
                LOG.warn("[CommandAuthAck] --> currentThread isInterrupted, skip");
                return null;
            }

            // Cleared before each start so that getError and the returned ack reflect only this attempt.
            errorResult = null;
            ackResult = null;
            if (!nativeStartCommandAuth(sId, serverBean, baseUrl, macAddress)) {
                LOG.trace("-");
                return null;
            }
        }

        synchronized (stateLock) {
            // No wait happens unless the state is already START. The loop also absorbs spurious
            // wakeups, and wait throws InterruptedException if the thread is interrupted while
            // blocked.
            while (RelayState.SESSION_CMD_RELAY_START == state && !Thread.currentThread().isInterrupted()) {
                stateLock.wait();
            }
        }

        nativeStopCommandAuth();

        LOG.trace("-");
        return ackResult;
    }
    
    private native void nativeStopCommandAuth();
    /**
     * Clearing ackResult makes a start call that returns afterwards give null unless a new ack
     * arrives.
     */
    public final synchronized void stopCommandAuth() {
        LOG.trace("+");
        if (nativePtr == 0) {
            LOG.error("[CommandAuthAck] --> not initialized");
            LOG.trace("-");
            return;
        }

        nativeStopCommandAuth();

        ackResult = null;
        LOG.trace("-");
    }

    public final synchronized SessionBuilder.NativeErrorSet getError() {
        return errorResult;
    }

    public void onAckResult(int code, byte[] data) {
        LOG.trace("ack:{}", code);
        ackResult = new AckResult(code, data);
    }

    public void onError(int nativeError, StreamError streamError) {
        LOG.trace("nativeError:{}, streamError:{}", nativeError, streamError);
        try {
            // values() throws ArrayIndexOutOfBoundsException for an unknown code, so errorResult
            // keeps its earlier value.
            SessionBuilder.BuilderError error = SessionBuilder.BuilderError.values()[nativeError];
            errorResult = new SessionBuilder.NativeErrorSet(error, streamError);
        } catch (IndexOutOfBoundsException ex) {
            LOG.error("[CommandAuthAck] --> Unknown SESSION_BUILDER_NATIVE_ERROR, error:{}", nativeError);
        }
    }

    public void onStateChanged(int state) {
        LOG.trace("state:{}", state);
        try {
            // An out-of-range int is caught and logged, and the state stays unchanged.
            setState(RelayState.values()[state]);
        } catch (Exception ex) {
            LOG.error("Exception:\n", ex);
        }
    }
}
