/*
 * Opens session building. connect applies the policy's connection-bubble setting to the session
 * options, then checks that a peer, settings and a free concurrency slot exist before reporting
 * success. trackInfo resets the shared ConnectRecord and seeds it with the target's identity.
 * trackError sends the record when a failure carries a tracking result code.
 */
package com.galsario.remote.session.builder.connstate;

import android.text.TextUtils;

import com.galsario.fulong.Platform;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.config.BubbleConfig;
import com.galsario.remote.service.config.DeviceInfo2;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.tracking.ConnectRecord;
import com.galsario.remote.tracking.Tracker;
import com.galsario.remote.tracking.TrackingContext;
import com.galsario.remote.utils.HostUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitState extends ConnState {
    private final Logger log = LoggerFactory.getLogger("ST-SessionBuilder");

    public InitState(ConnStateListener listener) {
        super(listener);
    }

    @Override
    protected void trackInfo(ConnectRecord record, ServerBean serverBean) {
        log.trace("");
        /**
         * for tracking data to Tracker, clear all previous filled data
         */
        record.setRegion("")
                .setServerIp("")
                .setErrorCode(null)
                .setServerIp("")
                .setType("")
                .setSessionPort("0")
                .setEndTime("")
                .setEndpoint("")
                .setConnectionType("").setStartTime("").setLoadPath("")
                .setDelay1("").setDelay2("")
                .setResult("");

        // After the reset, the target's uuid is stored as the record's region, together with the
        // generic SRS type and the target's version.
        record.setRegion(serverBean.getUuid());
        record.setSrsType(TrackingContext.SrsType.SRS_TYPE_GENERIC.getCode());
        // The numeric server type is mapped to a Platform, and only its family is recorded, as a
        // string.
        record.setServerOs(String.valueOf(Platform.fromPlatformCode(serverBean.getMacServerType()).family));
        record.setServerVersion(serverBean.getVersion());

        if (serverBean.getMacWorkType() == 2 && !serverBean.isLocalRelay() &&
                !TextUtils.isEmpty(serverBean.getMacAddr())) {
            record.setServerIp(HostUtils.resolveHost(serverBean.getMacAddr()));
        }
        // The public IP is written last, so it is the server IP the record keeps.
        record.setServerIp(serverBean.getPublicIp());
    }

    @Override
    protected void trackSuccess(ConnectRecord record, ServerBean serverBean) {
        log.trace("");
    }

    @Override
    protected void trackError(ConnectRecord record, SessionBuilder.SessionBuilderError error) {
        log.trace("");
        // Cancellation, ERROR_NONE and null are not reported, and neither is an error without a
        // tracking result code.
        if (error == null || SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_CANCEL == error ||
                SessionBuilder.SessionBuilderError.ERROR_NONE == error) {
            log.trace("ConnStateInit skip tracking, no match error type:{}", error);
            return;
        }

        ConnectRecord.ResultCode resultCode = error.resultCode;
        if (resultCode == null) {
            log.warn("ConnStateInit tracking exception: can't get tracking code from {}", error);
            return;
        }

        // send connect record and error info
        record.setType(resultCode);
        Tracker tracker = new Tracker();
        tracker.track(com.galsario.remote.session.tracking.TrackingContext.getInstance(), record);
    }

    @Override
    public void connect(SessionBuildContext context) {
        log.trace("");
        start(context);

        DeviceInfo2 deviceInfo2 = PolicyManager.getInstance().getPolicy();
        // Any link in the policy chain may be missing; if one is, the hide-bubble option keeps its
        // current value.
        if (deviceInfo2 != null && deviceInfo2.getPolicy() != null && deviceInfo2.getPolicy().getUiControl() != null) {
            BubbleConfig bubbleConfig = deviceInfo2.getPolicy().getUiControl().getConnBubble();

            if (bubbleConfig != null && bubbleConfig.getRemoteBubble() != null) {
                // The option is the inverse of the policy flag: a remote bubble of true gives
                // hideBubble false.
                context.getSessionOption().setHideBubble(!bubbleConfig.getRemoteBubble());
            }
        }

        // check preconditions here
        if (context.getServerBean() == null) {
            // no peer, do abort
            context.setError(SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_EXCEPTION, null);
            log.warn("ConnStateInit fatal error, no peer to connect");
            stop(context, false);
            return;
        }

        // Checks run in a fixed order and the first failure wins: missing peer, then missing
        // settings, then the concurrency limit. Each failure sets its error before stop(false) and
        // returns.
        if (context.getSettings() == null) {
            // no user context, do abort
            context.setError(SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_EXCEPTION, null);
            log.warn("ConnStateInit fatal error, empty fulong context");
            stop(context, false);
            return;
        }

        // A value of 4 or more aborts with ERROR_FEAT_MAX_CONCURRENT; for example, 3 passes and 4
        // fails.
        if (context.getPort() >= 4) {
            context.setError(SessionBuilder.SessionBuilderError.ERROR_FEAT_MAX_CONCURRENT, null);
            log.warn("ConnStateInit fatal error, reach max concurrent");
            stop(context, false);
            return;
        }

        // Success is reported only after all three checks pass. The bubble option above is applied
        // even when a check fails.
        stop(context, true);
    }

    @Override
    public void cancel() {
        log.trace("+, isIdle:{}", isIdle());
        // do nothing here
        log.trace("-");
    }

    @Override
    public String getStateName() {
        return "ConnStateInit";
    }
}
