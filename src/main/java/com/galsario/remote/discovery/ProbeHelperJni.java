/*
 * Drives a native handshake probe of a given array of servers and reports each outcome to one
 * ProbeListener. The native side calls onProbeResult for each result bean, onProbeError with an
 * int code and a StreamError for a failure, and onProbeStateChanged with an int state. States pass
 * through ProbeStateMapper, so the listener sees only start, finish or cancel. startProbe stores
 * the listener and Handler before starting the native handshake, and the constructor's handle must
 * be nonzero for start and stop to run.
 */
package com.galsario.remote.discovery;

import android.os.Handler;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.jni.StreamError;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProbeHelperJni {
    private static final Logger logger = LoggerFactory.getLogger("ST-Probe");

    static {
        try {
            // These are the same libraries DiscoveryHelperJni loads. A failure is only logged, and
            // later native calls then throw UnsatisfiedLinkError.
            Runtime.getRuntime().loadLibrary("iris-base");
            Runtime.getRuntime().loadLibrary("iris-jni");
        } catch (UnsatisfiedLinkError e) {
            logger.error("Failed to load native library\n", e);
        }
    }

    public enum ProbeState {
        PROBE_START,
        PROBE_FINISH,
        PROBE_CANCEL,
    }

    public enum ProbeJniState {
        PROBE_JNI_INIT,
        PROBE_JNI_START,
        PROBE_JNI_FINISH,
        PROBE_JNI_STOPPING,
        PROBE_JNI_STOP,
    }

    public interface ProbeListener {
        void onResult(ServerBean serverBean);
        void onError(ServerBean serverBean, ProbeErrors.ProbeError probeError);
        void onStateChanged(ProbeHelperJni.ProbeState state);
    }

    /**
     * Zero means not initialized or already released. Start, stop and deinit all check it.
     */
    private long nativePtr;

    private ProbeJniState jniState = ProbeJniState.PROBE_JNI_INIT;
    private ProbeState state;

    private final boolean enabled = true;

    private ProbeListener listener;
    private Handler handler;

    private final ProbeStateMapper stateMapper = new ProbeStateMapper();
    /**
     * Monitor used only for the notify calls in setJniState.
     */
    private final byte[] lock = new byte[0];
    /**
     * Holds the result beans of the current probe and is cleared by startProbe. Errors are not
     * added.
     */
    private final List<ServerBean> results = new ArrayList<>();


    // native methods
    private native boolean nativeHandshakeStart(ServerBean[] servers, int mode, int timeoutSec, boolean byRouter);

    private native void nativeHandshakeStop();

    private native long nativeInitialize();

    private native void nativeDeinitialize();

    public ProbeHelperJni() {
        initNative();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Releases the native handle when the object is collected. The zero check in deinitNative
        // makes a repeat call only log.
        deinitNative();
    }

    private void initNative() {
        nativePtr = nativeInitialize();
        logger.trace("nativePtr:{}", nativePtr);
    }

    private void deinitNative() {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }
        nativeDeinitialize();
        nativePtr = 0;
    }

    private void stopNativeHandshake() {
        nativeHandshakeStop();
    }

    private ProbeHelperJni setListener(ProbeListener l) {
        this.listener = l;
        return this;
    }

    private ProbeHelperJni setHandler(Handler h) {
        this.handler = h;
        return this;
    }

    /**
     * Null and unchanged states are dropped, so the listener hears each change once. The local
     * copy keeps the listener from turning null between the check and the call.
     */
    private void setState(ProbeState state) {
        if (state == null) {
            return;
        }
        if (this.state != state) {
            logger.trace("state:{}", state);
            this.state = state;
            ProbeListener listener = this.listener;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * Repeated native states return early. On FINISH, finished is set before mapState, so the STOP
     * brought on by the posted stop maps to null instead of PROBE_CANCEL.
     */
    private void setJniState(ProbeJniState state) {
        if (this.jniState != state) {
            this.jniState = state;

            synchronized (lock) {
                switch (state) {
                    case PROBE_JNI_START:
                        stateMapper.setFinished(false);
                        break;

                    case PROBE_JNI_FINISH:
                        lock.notify();
                        if (handler != null) {
                            // Posting runs the native stop later on the Handler's thread, not
                            // inside this native callback. With a null Handler the step is
                            // skipped.
                            handler.post(this::stopNativeHandshake);
                        }
                        stateMapper.setFinished(true);
                        break;

                    case PROBE_JNI_STOP:
                        // Wakes one thread waiting on lock.
                        lock.notify();
                        break;

                    default:
                        break;
                }
            }

            setState(stateMapper.mapState(state));
        }
    }

    private void clearResults() {
        results.clear();
    }

    // native callback
    public void onProbeResult(ServerBean serverBean) {
        // Null beans are ignored. Others are kept in results and passed to the listener on the
        // calling thread.
        logger.trace("bean:{}", serverBean);
        if (serverBean == null) {
            return;
        }
        results.add(serverBean);
        ProbeListener l = listener;
        if (l != null) {
            l.onResult(serverBean);
        }
    }

    // native callback
    public void onProbeError(ServerBean serverBean, int error, StreamError streamError) {
        logger.trace("+, bean:{}", serverBean);
        if (serverBean == null) {
            return;
        }

        if (listener != null) {
            try {
                // error is an ordinal into ProbeErrorCode: 0 is ERROR_NONE, 1 ERROR_CANCEL, 2
                // ERROR_SOCKET_CANNOT_CONNECT, and so on. A negative value or one past the last
                // constant throws ArrayIndexOutOfBoundsException, which the catch below handles.
                // Nothing is decoded when no listener is set.
                ProbeErrors.ProbeErrorCode errorCode = ProbeErrors.ProbeErrorCode.values()[error];
                ProbeErrors.ProbeError probeError = new ProbeErrors.ProbeError(errorCode, streamError);
                listener.onError(serverBean, probeError);
            } catch (IndexOutOfBoundsException e) {
                logger.error("Unknown PROBE_NATIVE_ERROR, error:{}", error);
            }
        }

        logger.trace("-");
    }

    // native callback
    public void onProbeStateChanged(int state) {
        logger.trace("state:{}", state);
        try {
            // The state int is an ordinal: 0 INIT, 1 START, 2 FINISH, 3 STOPPING, 4 STOP. A bad
            // index or an exception from the listener is caught and logged.
            setJniState(ProbeJniState.values()[state]);
        } catch (Exception e) {
            logger.error("Exception:\n", e);
        }
    }

    /**
     * Returns false without calling native code when not initialized; otherwise it returns the
     * native start result, with byRouter always true. Unlike startDiscovery, a failed start
     * reports no PROBE_CANCEL, so the caller must check the return value.
     */
    public synchronized boolean startProbe(ServerBean[] servers, int mode, int timeout, ProbeListener listener, Handler handler) {
        logger.trace("");
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return false;
        }
        clearResults();
        setListener(listener).setHandler(handler);
        return nativeHandshakeStart(servers, mode, timeout, true);
    }

    public synchronized void stopProbe() {
        logger.trace("");
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }
        // Called directly on the caller's thread, unlike the Handler-posted stop that follows
        // FINISH.
        nativeHandshakeStop();
    }

    public static
    class ProbeStateMapper {
        private boolean finished;

        public ProbeStateMapper setFinished(boolean f) {
            this.finished = f;
            return this;
        }

        /**
         * Trace: START gives PROBE_START and clears finished, and FINISH gives PROBE_FINISH. A
         * STOP after that gives null, so the state stays PROBE_FINISH. START then STOP with no
         * FINISH gives PROBE_CANCEL, and INIT and STOPPING give null.
         */
        public ProbeState mapState(ProbeJniState state) {
            switch (state) {
                case PROBE_JNI_START:
                    return ProbeState.PROBE_START;

                case PROBE_JNI_FINISH:
                    return ProbeState.PROBE_FINISH;

                case PROBE_JNI_STOP:
                    // a stop after finishing is not reported as a cancel
                    return !finished ? ProbeState.PROBE_CANCEL : null;

                default:
                    return null;
            }
        }
    }
}
