package com.galsario.remote.wol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide wrapper around the native wake-on-LAN service. The native handle is created once,
 * in the constructor.
 */
public class WakeOnLanHelperJni {
    private final static Logger logger = LoggerFactory.getLogger("ST-WOL");
    private static WakeOnLanHelperJni instance = null;
    private long nativePtr;

    static {
        // A load failure is only logged and the class still initialises. Later native calls then
        // throw UnsatisfiedLinkError.
        try {
            Runtime.getRuntime().loadLibrary("iris-base");
            Runtime.getRuntime().loadLibrary("iris-jni");
        } catch (UnsatisfiedLinkError e) {
            logger.error("Failed to load native library\n", e);
        }
    }

    /**
     * Lazily created singleton. It is synchronized so concurrent first calls share one instance.
     */
    public synchronized static WakeOnLanHelperJni getInstance() {
        if (instance == null) {
            instance = new WakeOnLanHelperJni();
        }
        return instance;
    }

    private WakeOnLanHelperJni() {
        init();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        deinit();
    }

    /**
     * Wake On Lan : invoke native JNI service.
     *
     * @param ip of the host to wake up
     * @param mac address of the host
     * @param port to target host
     */
    public void sendWakeOnLan(String ip, byte[] mac, int port) {
        // A zero handle means initialisation returned 0 or deinit already ran. The send is skipped
        // with only a log, and the caller gets no error.
        if (0 == nativePtr) {
            logger.error("--> not initialized");
            return;
        }

        nativeWakeOnLAN(ip, mac, port);
    }

    /**
     * Initialize Wake On Lan Service.
     *
     */
    private void init() {
        nativePtr = nativeInitialize();

        logger.trace("nativePtr:{}", nativePtr);
    }

    /**
     * Deinitialize Wake On Lan Service.
     *
     */
    private void deinit() {
        if (0 == nativePtr) {
            logger.error("--> not initialized");
            return;
        }

        nativeDeinitialize();

        // Reset to 0 so that a repeated deinit and later sends become no-ops.
        nativePtr = 0;
    }

    /**
     * JNI Wake On Lan Service Initialize.
     *
     * @return native pointer
     */
    private native long nativeInitialize();

    /**
     * JNI Wake On Lan Service Deinitialize.
     *
     */
    private native void nativeDeinitialize();

    /**
     * JNI Wake On Lan Send Magic Packet.
     *
     * @param ip of the host to wake up
     * @param mac address of the host
     * @param port to target host
     */
    private native void nativeWakeOnLAN(String ip, byte[] mac, int port);
}
