/*
 * Wraps a native event loop: loading the class loads two native libraries, constructing an
 * instance initializes the native side and starts the loop, and finalization stops and releases
 * it. A nativePtr of 0 means not initialized, and start, stop and deinit each check it first.
 */
package com.galsario.remote;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainEventLoopJni {
    private static final Logger logger = LoggerFactory.getLogger("ST-MainEventLoop");

    static {
        try {
            // A missing library is only logged, so the failure shows up later, when a native
            // method is called.
            Runtime.getRuntime().loadLibrary("iris-base");
            Runtime.getRuntime().loadLibrary("iris-jni");
        } catch (UnsatisfiedLinkError e) {
            logger.error("Failed to load native library\n", e);
        }
    }

    private long nativePtr;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // stop must come before deinit, which resets nativePtr to 0 and would make stop return
        // early.
        stop();
        deinit();
    }

    private void init() {
        nativePtr = nativeInitialize();
        logger.trace("nativePtr:{}", nativePtr);
    }

    private void deinit() {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeDeinitialize();

        nativePtr = 0;
    }

    private synchronized void start() {
        logger.trace("");

        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeStart();
    }

    private synchronized void stop() {
        logger.trace("");

        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeStop();
    }

    private MainEventLoopJni() {
        init();
        start();
    }

    private native long nativeInitialize();

    private native void nativeDeinitialize();

    private native boolean nativeStart();

    private native void nativeStop();

    private native long nativeGetLoop();
}
