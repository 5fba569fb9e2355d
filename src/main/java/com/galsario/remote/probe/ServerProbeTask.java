/*
 * Probes a known list of servers through ProbeHelperJni and relays the results to a
 * ServerProbeListener. Callers set the servers, probe data, listener and handler before running
 * the task on a worker thread. run() drops servers that have neither a mac IP nor a mac address
 * and stamps the probe data on each bean. It then starts the probe, calling the helper with 15 and
 * 3 plus this task as listener. The helper's result and state callbacks are forwarded, and its
 * errors are ignored.
 */
package com.galsario.remote.probe;

import android.os.Handler;
import android.text.TextUtils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.discovery.ProbeErrors;
import com.galsario.remote.discovery.ProbeHelperJni;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerProbeTask implements ProbeHelperJni.ProbeListener, Runnable {
    private final static Logger logger = LoggerFactory.getLogger("ST-Probe");

    private final List<ServerBean> servers = new ArrayList<ServerBean>();

    private final ProbeHelperJni prober = new ProbeHelperJni();

    private byte[] probeData;

    private ServerProbeListener listener;

    private Handler handler;

    public ServerProbeTask setServers(List<ServerBean> servers) {
        // Copies into the task's own list, so later changes to the caller's list do not affect the
        // run; a repeat call replaces the earlier servers.
        this.servers.clear();
        this.servers.addAll(servers);
        return this;
    }

    public ServerProbeTask setListener(ServerProbeListener listener) {
        this.listener = listener;
        return this;
    }

    public ServerProbeTask setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public ServerProbeTask setProbeData(byte[] probeData) {
        this.probeData = probeData;
        return  this;
    }

    @Override
    public void run() {
        logger.trace("+");

        // An empty list returns before starting the probe, so the listener gets no start, finish
        // or cancel event.
        if(servers.size() == 0) {
            return;
        }

        // Removing through the iterator avoids ConcurrentModificationException while the list is
        // being filtered.
        for(Iterator<ServerBean> it = servers.iterator();it.hasNext();){
            // isInterrupted() does not clear the flag, so after this break the check below also
            // skips starting the probe.
            if(Thread.currentThread().isInterrupted()) {
                logger.warn("AdditionDiscoveryRunnable had interrupted");
                break;
            }

            ServerBean tempSb = it.next();

            if(TextUtils.isEmpty(tempSb.getMacIP()) && TextUtils.isEmpty(tempSb.getMacAddr())){
                it.remove();
            }
            // A bean removed just above is still stamped with the key, but it is no longer sent to
            // the prober.
            tempSb.setMacProbeKey(probeData);
        }
        if(!Thread.currentThread().isInterrupted()) {
            // A failed start is reported as a cancel, so the listener still receives an ending
            // event.
            if (!prober.startProbe(servers.toArray(new ServerBean[servers.size()]),15,3,this,handler)) {
                onStateChanged(ProbeHelperJni.ProbeState.PROBE_CANCEL);
            }
        }

        logger.trace("-");
    }

    public void stop() {
        logger.trace("");
        prober.stopProbe();
    }

    @Override
    public void onResult(ServerBean serverBean) {
        // Beans that are null or have an empty uuid are dropped before logging and forwarding.
        if(serverBean == null || TextUtils.isEmpty(serverBean.getUuid())) {
            logger.warn("Empty serverBean");
            return;
        }

        logger.trace("get server:{}", serverBean.toString());

        if(listener != null) {
            listener.onServerFound(serverBean);
        }
    }

    @Override
    public void onError(ServerBean serverBean, ProbeErrors.ProbeError error) {

    }

    @Override
    public void onStateChanged(ProbeHelperJni.ProbeState state) {
        // Any other state is ignored.
        switch (state) {
            case PROBE_START:
                if(listener != null) {
                    listener.onProbeStart();
                }
                break;
            case PROBE_FINISH:
                if(listener != null) {
                    listener.onProbeFinish();
                }
                break;

            case PROBE_CANCEL:
                if(listener != null) {
                    listener.onProbeCancel();
                }
                break;
        }
    }

    public interface ServerProbeListener {
        void onProbeStart();
        void onServerFound(ServerBean serverBean);
        void onProbeFinish();
        void onProbeCancel();
    }
}
