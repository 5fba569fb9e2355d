/*
 * Runs one local network discovery pass through DiscoveryHelperJni and relays its callbacks to a
 * LocalDiscoveryListener. Callers set the probe data, listener and handler with the chained
 * setters before the task runs on a worker thread. run() hands all three to the helper, and stop()
 * asks the helper to end the pass. The helper then calls back onResult for each server and
 * onStateChanged for state changes, and both are forwarded to the listener.
 */
package com.galsario.remote.probe;

import android.os.Handler;
import android.text.TextUtils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.discovery.DiscoveryHelperJni;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalDiscoveryTask implements DiscoveryHelperJni.DiscoveryListener, Runnable {

    private final static Logger logger = LoggerFactory.getLogger("ST-Probe");

    private byte[] probeData;

    private LocalDiscoveryListener listener;

    private final DiscoveryHelperJni discovery = new DiscoveryHelperJni();

    private Handler handler;

    public LocalDiscoveryTask setListener(LocalDiscoveryListener l) {
        this.listener = l;
        return this;
    }

    public LocalDiscoveryTask setProbeData(byte[] probeData) {
        this.probeData = probeData;
        return this;
    }

    public LocalDiscoveryTask setHandler(Handler l) {
        this.handler = l;
        return this;
    }

    @Override
    public void run() {
        logger.trace("+");

        // An interrupted thread skips the start, so a task cancelled before it ran begins no
        // discovery.
        if (!Thread.currentThread().isInterrupted())
            discovery.startDiscovery(10, this.probeData, this, handler);
        else
            logger.warn("LocalDiscoveryRunnable had interrupted");

        logger.trace("-");
    }

    public void stop() {
        logger.trace("");
        discovery.stopDiscovery();
    }

    @Override
    public void onResult(ServerBean serverBean) {
        // Beans that are null or have an empty uuid are dropped, so the listener only ever
        // receives servers with a uuid.
        if(serverBean == null || TextUtils.isEmpty(serverBean.getUuid())) {
            logger.warn("Empty serverBean");
            return;
        }

        if (listener != null)
            listener.onServerFound(serverBean);
    }

    @Override
    public void onStateChanged(DiscoveryHelperJni.DiscoveryState state) {
        logger.trace("state:{}", state);
        // The listener is checked on each event because it may never have been set; any other
        // state is only logged.
        switch (state) {
            case DISC_START:
                if (listener != null)
                    listener.onDiscoveryStart();
                break;

            case DISC_FINISH:
                if (listener != null)
                    listener.onDiscoveryFinish();
                break;
            case DISC_CANCEL:
                if (listener != null)
                    listener.onDiscoveryCancel();
                break;
        }
    }

    public interface LocalDiscoveryListener {
        void onDiscoveryStart();

        void onServerFound(ServerBean serverBean);

        void onDiscoveryFinish();

        void onDiscoveryCancel();
    }

}
