/*
 * Probes the known server entries through a HandshakeHelper and makes the best responder the
 * context's server bean. connect expands the list into probe candidates and runs the search. It
 * then maps the chosen result back onto its originating entry, copies the acknowledged connection
 * settings onto that entry, and calls stop with the outcome. trackError later reads the same
 * serverList to tell whether any host was online, and cancel forwards to the helper while a run is
 * active.
 */
package com.galsario.remote.session.builder.connstate;

import android.text.TextUtils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.discovery.ProbeErrors;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.builder.SessionBuilder2;
import com.galsario.remote.session.builder.ServerSearcher;
import com.galsario.remote.session.builder.HandshakeHelper;
import com.galsario.remote.tracking.ConnectRecord;
import com.galsario.remote.tracking.Tracker;
import com.galsario.remote.tracking.TrackingContext;
import com.galsario.fulong.util.UrlUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandshakeState extends ConnState {

    /**
     * Built once from the handshake category and shared by connect, by trackError (for its last
     * probe error) and by cancel.
     */
    private final ServerSearcher strategy;

    /**
     * The entries the outcome is mapped back onto; connect updates the matched entry in place, and
     * trackError scans the list for online hosts.
     */
    private final List<ServerBean> serverList;

    private final Logger log = LoggerFactory.getLogger("ST-SessionBuilder");

    public HandshakeState(ConnStateListener listener, List<ServerBean> serverList, int handshakeCategory) {
        super(listener);
        this.serverList = serverList;
        this.strategy = new HandshakeHelper(handshakeCategory);

        log.info("[HANDSHAKE] Strategy:{}", handshakeCategory);
    }

    @Override
    protected void trackInfo(ConnectRecord record, ServerBean serverBean) {
        log.trace("");
        // Delay2 and LoadPath are overwritten rather than accumulated, so they hold only this
        // handshake's timing.
        record.setDelay2(String.valueOf(getConnectDuration()));
        record.setLoadPath(Long.toString(getStartTime()));
        record.setEndpoint(Long.toString(getEndTime()));
        record.setErrorCode(ConnectRecord.PhaseType.PHASE_HANDSHAKE);
    }

    @Override
    protected void trackSuccess(ConnectRecord record, ServerBean serverBean) {
        log.trace("");
        // Work type 2 is tracked as a relay connection; every other work type is tracked as SLAN.
        if (2 == serverBean.getMacWorkType()) {
            record.setConnectionType(TrackingContext.ConnectionType.CONN_TYPE_RELAY);
        } else {
            record.setConnectionType(TrackingContext.ConnectionType.CONN_TYPE_SLAN);
        }
    }

    @Override
    protected void trackError(ConnectRecord record, SessionBuilder.SessionBuilderError error) {
        log.trace("");
        if (error == null || SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_CANCEL == error ||
                SessionBuilder.SessionBuilderError.ERROR_NONE == error) {
            log.trace("ConnStateHandShake skip tracking, no match error type:{}", error);
            return;
        }

        // The result code depends only on whether any listed entry is online. For example, one
        // online entry out of three gives RESULT_ERROR_PROBE_ONLINE; a null list counts as
        // offline.
        boolean hostOnline = false;
        if (serverList != null) {
            for (ServerBean info : serverList) {
                if (info.isMacOnline()) {
                    hostOnline = true;
                    break;
                }
            }
        }

        record.setType(
                hostOnline ? ConnectRecord.ResultCode.RESULT_ERROR_PROBE_ONLINE : ConnectRecord.ResultCode.RESULT_ERROR_PROBE_OFFLINE);

        // track error data
        ProbeErrors.ProbeError discoverer = strategy.getDiscoverer();
        if (discoverer != null) {
            // A describe failure or an empty message leaves the result field unchanged, and the
            // record is still sent.
            try {
                String errMsg = discoverer.describe();
                if (!TextUtils.isEmpty(errMsg)) {
                    record.setResult(errMsg);
                }
            } catch (IllegalArgumentException ex) {
                log.warn("ConnStateHandShake IllegalArgumentException ex:\n", ex);
            }
        } else {
            log.warn("ConnStateHandShake tracking exception: can't get relay probe error");
        }

        // track to Tracker
        Tracker tracker = new Tracker();
        tracker.track(com.galsario.remote.session.tracking.TrackingContext.getInstance(), record);
    }

    @Override
    public void connect(SessionBuildContext context) {
        log.trace("");
        start(context);

        boolean timeout = false;
        ServerBean curServerBean = null;

        //----- [Dual_Target][HandShake] choose probe candidates
        final List<ServerBean> probeCandicates = new ArrayList<>();
        // Every entry is probed as it is. A non-local entry of work type 2 whose address is a
        // hostname is probed a second time through a clone set to connect by hostname, while the
        // original is forced to IP. For example, two entries, one of them such a relay with a
        // hostname address, give three candidates.
        for (final ServerBean serverBean : serverList) {
            probeCandicates.add(serverBean);

            if (serverBean.getMacWorkType() != 2 || serverBean.isLocalRelay()) {
                // only non-local relay entries get a hostname candidate
                continue;
            }

            String host = serverBean.getMacAddr();
            if (TextUtils.isEmpty(host) || UrlUtils.isIpAddress(host)) {
                // if the entry is host IP address ,probe needn't add second time
                continue;
            }

            ServerBean serverBean1 = (ServerBean) serverBean.clone();
            serverBean1.setMacConnectByHostname(true);

            serverBean.setMacConnectByHostname(false);

            probeCandicates.add(serverBean1);
        }

        log.info("+ <Count:{}>", probeCandicates.size());
        for (ServerBean item : probeCandicates) {
            log.info("[ [{}][{}] : {} by {} ]",
                    item.getMacIP(),
                    item.getMacAddr(),
                    item.getMacPort(),
                    item.isMacConnectByHostname() ? "hostname" : "ip");
        }

        List<ServerBean> results = null;
        // If the thread is already interrupted, probing is skipped and the run is treated as a
        // timeout.
        if (!Thread.currentThread().isInterrupted()) {
            try {
                // applyServerConfig receives the context's current server bean before the search.
                // The context is given the original entries, not the expanded candidates.
                SessionBuilder2.applyServerConfig(probeCandicates, context.getServerBean());
                context.setServerList(serverList);
                // searchServers waits for results; an InterruptedException marks a timeout and
                // restores the interrupt flag for callers further up.
                results = strategy.searchServers(probeCandicates, 15, 3);
            } catch (InterruptedException e) {
                log.error("Handshake exception:\n", e);
                timeout = true;
                Thread.currentThread().interrupt();
            }
        } else {
            timeout = true;
        }

        // On timeout the cancel error is recorded and the helper is cancelled; the method then
        // continues with whatever results it has.
        if (timeout) {
            context.setError(SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_CANCEL, null);
            cancel();
        }

        if (results != null) {
            for (ServerBean info : results) {
                log.info("[ [{}][{}] : {} by {} ] - OK",
                        info.getMacIP(),
                        info.getMacAddr(),
                        info.getMacPort(),
                        info.isMacConnectByHostname() ? "hostname" : "ip");
            }
            // Only the single result chosen by pickBestServer is used; the others are only logged
            // above.
            ServerBean ackBean = SessionBuilder2.pickBestServer(results);
            if (ackBean != null) {
                // find the target entry that matches the acknowledged ServerBean
                Iterator<ServerBean> it = serverList.iterator();
                while (it.hasNext()) {
                    ServerBean serverBean = it.next();
                    // An entry matches only when uuid, IP, port and address all agree. A success
                    // through a hostname candidate is therefore written back to its originating
                    // entry only when those four fields match.
                    if ((serverBean.isSameUuid(ackBean)) &&
                            (serverBean.isSameIp(ackBean)) &&
                            (serverBean.isSamePort(ackBean)) &&
                            (serverBean.isSameMacAddr(ackBean))) {
                        // copy the acknowledged connection settings to the target entry
                        serverBean.setMacForceAuth(ackBean.getMacForceAuth());
                        serverBean.setMacLanSSL(ackBean.isMacLanSSL());
                        serverBean.setMacWorkType(ackBean.getMacWorkType());
                        // Copying the hostname flag overrides the false set during candidate
                        // selection when the hostname probe was the one acknowledged.
                        serverBean.setMacConnectByHostname(ackBean.isMacConnectByHostname());
                        // Marking the entry online also counts toward the online check in
                        // trackError.
                        serverBean.setMacOnline(true);

                        curServerBean = serverBean;
                        break;
                    } else {
                        if (!(serverBean.isSameUuid(ackBean))) {
                            log.warn("Handshake streamer uid mismatch, target:({})({}) vs ack:({})({})",
                                    serverBean.getUuid(), serverBean.getMacName(),
                                    ackBean.getUuid(), ackBean.getMacName());
                        } else {
                            log.debug("Traverse the handshake candidate list, skip [{}][{}] : {}",
                                    serverBean.getMacIP(), serverBean.getMacAddr(), serverBean.getMacPort());
                        }
                    }
                }
            }
        }

        log.info("<Count:{}> <Size:{}>",
                serverList.size(),
                results == null ? 0 : results.size());

        log.debug("- ret:{}", null == curServerBean ? curServerBean : curServerBean.toLogString());
        if (curServerBean != null) {
            // The matched entry replaces the context's server bean, so context.getServerBean
            // returns the updated settings afterwards.
            context.setServerBean(curServerBean);
            stop(context, true);
        } else {
            // find which exception type
            ProbeErrors.ProbeError discoverer = strategy.getDiscoverer();
            // A proxy auth failure in the last probe is reported as ERROR_AUTH_PROXY; any other
            // failure, including no results at all, becomes ERROR_HANDSHAKE_FAILED.
            if (discoverer != null && ProbeErrors.ProbeErrorCode.ERROR_SOCKET_PROXY_AUTH_FAILED == discoverer.getCode()) {
                log.warn("proxy auth failed");
                context.setError(SessionBuilder.SessionBuilderError.ERROR_AUTH_PROXY, null);
            } else {
                log.warn("handshake failed");
                context.setError(SessionBuilder.SessionBuilderError.ERROR_HANDSHAKE_FAILED, null);
            }
            stop(context, false);
        }
    }

    @Override
    public void cancel() {
        log.trace("+, isIdle:{}", isIdle());
        // The helper is cancelled only while a run is active.
        if (!isIdle()) {
            strategy.cancel();
        }

        log.trace("-");
    }

    @Override
    public String getStateName() {
        return "ConnStateHandshake";
    }
}
