/*
 * Wraps a native discovery session and turns its callbacks into events for one DiscoveryListener.
 * The native side reports progress by calling onDiscoveryStateChanged with an int. That int
 * becomes a DiscoveryJniState and then, through DiscoveryStateMapper, the coarser public
 * DiscoveryState that reaches the listener. Each found server arrives through onDiscoveryResult.
 * startDiscovery stores the listener and Handler before starting the native search, and the handle
 * created in the constructor must be nonzero for start and stop to run.
 */
package com.galsario.remote.discovery;

import android.os.Handler;

import com.galsario.remote.bean.ServerBean;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoveryHelperJni {
    private static final Logger logger = LoggerFactory.getLogger("ST-Discov");
    
    static {
        try {
            // This class and ProbeHelperJni load the same two libraries. A failure is only logged,
            // so the class still loads and any later native call throws UnsatisfiedLinkError.
            Runtime.getRuntime().loadLibrary("iris-base");
            Runtime.getRuntime().loadLibrary("iris-jni");
        } catch (UnsatisfiedLinkError e) {
            logger.error("Failed to load native library\n", e);
        }
    }

    public enum DiscoveryState {
        DISC_START,
        DISC_FINISH,
        DISC_CANCEL,
    }

    public enum DiscoveryJniState {
        DISC_JNI_INIT,
        DISC_JNI_START,
        DISC_JNI_FINISH,
        DISC_JNI_STOPPING,
        DISC_JNI_STOP,
    }

    public interface DiscoveryListener {
        void onResult(ServerBean resultServerBean);

        void onStateChanged(DiscoveryHelperJni.DiscoveryState state);
    }

    /**
     * Handle returned by nativeInitialize. Zero means not initialized or already released, and
     * start, stop and deinit all check for it.
     */
    private long nativePtr;

    private DiscoveryJniState jniState = DiscoveryJniState.DISC_JNI_INIT;
    private DiscoveryState state;

    private DiscoveryListener listener;
    private Handler handler;

    private final DiscoveryStateMapper stateMapper = new DiscoveryStateMapper();
    /**
     * Zero-length array used only as the monitor for the notify calls in setJniState.
     */
    private final byte[] lock = new byte[0];
    private final List<ServerBean> results = new ArrayList<>();


    // native methods
    private native boolean nativeDiscoveryStart(int timeoutSec, byte[] broadcastList);

    private native void nativeDiscoveryStop();

    private native long nativeInitialize();

    private native void nativeDeinitialize();

    public DiscoveryHelperJni() {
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

    private void stopNativeDiscovery() {
        nativeDiscoveryStop();
    }

    private DiscoveryHelperJni setListener(DiscoveryListener l) {
        this.listener = l;
        return this;
    }

    private DiscoveryHelperJni setHandler(Handler h) {
        this.handler = h;
        return this;
    }

    /**
     * Drops null (a native step with no public state) and unchanged states, so the listener hears
     * each change once. The listener is copied to a local so it cannot turn null between the check
     * and the call.
     */
    private void setState(DiscoveryState state) {
        if (state == null) {
            return;
        }
        if (this.state != state) {
            logger.trace("state:{}", state);
            this.state = state;
            DiscoveryListener listener = this.listener;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * Repeated native states return before any side effect. On FINISH, finished is set before
     * mapState runs, so the STOP that follows the posted stop maps to null and no cancel is
     * reported.
     */
    private void setJniState(DiscoveryJniState state) {
        if (this.jniState != state) {
            this.jniState = state;

            synchronized (lock) {
                switch (state) {
                    case DISC_JNI_START:
                        stateMapper.setFinished(false);
                        break;

                    case DISC_JNI_FINISH:
                        // Wakes one thread waiting on lock.
                        lock.notify();
                        if (handler != null) {
                            // The native stop is posted to the Handler instead of being called
                            // here, so it runs later on the Handler's thread rather than inside
                            // this native callback. With a null Handler this step is skipped.
                            handler.post(this::stopNativeDiscovery);
                        }
                        stateMapper.setFinished(true);
                        break;

                    case DISC_JNI_STOP:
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
    public void onDiscoveryResult(ServerBean device) {
        // Null results are dropped. Others are kept in results and passed to the listener on the
        // calling thread.
        if (device == null) {
            return;
        }
        results.add(device);
        DiscoveryListener l = listener;
        if (l != null) {
            l.onResult(device);
        }
    }

    // native callback
    public void onDiscoveryStateChanged(int state) {
        logger.trace("state:{}", state);
        try {
            // The int is used as an ordinal, so native codes must follow the enum order: 0 INIT, 1
            // START, 2 FINISH, 3 STOPPING, 4 STOP. An out-of-range value throws
            // ArrayIndexOutOfBoundsException; that and anything the listener throws are caught and
            // logged here.
            setJniState(DiscoveryJniState.values()[state]);
        } catch (Exception e) {
            logger.error("Exception:\n", e);
        }
    }

    /**
     * Results are cleared and the listener and handler set before the native start, so callbacks
     * fired during start already see them. On a failed start, state is set to DISC_CANCEL and the
     * listener is told directly, skipping setState, so it hears the cancel even if the state was
     * already DISC_CANCEL.
     */
    public synchronized void startDiscovery(int timeout, byte[] BroadcastList, DiscoveryListener listener, Handler handler) {
        logger.trace("");
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }
        clearResults();
        setListener(listener).setHandler(handler);
        if (!nativeDiscoveryStart(timeout, BroadcastList)) {
            logger.error("--> discovery start failed");
            this.state = DiscoveryState.DISC_CANCEL;
            if (listener != null) {
                listener.onStateChanged(DiscoveryState.DISC_CANCEL);
            }
        }
    }

    public synchronized void stopDiscovery() {
        logger.trace("");
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }
        // Called directly on the caller's thread, unlike the Handler-posted stop that follows
        // FINISH.
        nativeDiscoveryStop();
    }

    public static
    class DiscoveryStateMapper {
        private boolean finished;

        public DiscoveryStateMapper setFinished(boolean f) {
            finished = f;
            return this;
        }

        /**
         * Trace: START gives DISC_START and clears finished, and FINISH gives DISC_FINISH. A STOP
         * after that gives null, so the state stays DISC_FINISH. START then STOP with no FINISH
         * gives DISC_CANCEL, and INIT and STOPPING give null.
         */
        public DiscoveryState mapState(DiscoveryJniState state) {
            switch (state) {
                case DISC_JNI_START:
                    return DiscoveryState.DISC_START;

                case DISC_JNI_FINISH:
                    return DiscoveryState.DISC_FINISH;

                case DISC_JNI_STOP:
                    // a stop after finishing is not reported as a cancel
                    return !finished ? DiscoveryState.DISC_CANCEL : null;

                default:
                    return null;
            }
        }
    }
}
