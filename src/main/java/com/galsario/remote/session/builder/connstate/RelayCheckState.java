/*
 * Gates session building on the current feature subscription. connect succeeds only when a target
 * server bean exists and the subscription grants anywhere access. When access is missing, it
 * clears the target's relay key and records ERROR_FULONG_NEED_RELAY. trackInfo accumulates this
 * step's timing on the shared ConnectRecord, and trackError sends the record for reportable
 * failures.
 */
package com.galsario.remote.session.builder.connstate;

import android.text.TextUtils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.subscription.SubscriptionRegistry;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.tracking.TrackingContext;
import com.galsario.remote.tracking.ConnectRecord;
import com.galsario.remote.tracking.Tracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelayCheckState extends ConnState {
    private final Logger log = LoggerFactory.getLogger("ST-SessionBuilder");

    public RelayCheckState(ConnStateListener listener) {
        super(listener);
    }

    @Override
    protected void trackInfo(ConnectRecord record, ServerBean serverBean) {
        log.trace("");
        long lastDur = record.getDelay1();
        long duration = getConnectDuration();
        log.trace("duration:{}, lastDur:{}", duration, lastDur);
        // Delay1 adds this run's duration to any earlier total; for example, a previous 1200 plus
        // 300 gives "1500". StartTime keeps the first run's start, while EndTime always moves to
        // this run's end.
        record.setDelay1(String.valueOf(lastDur + duration));
        if (TextUtils.isEmpty(record.getStartTime())) {
            record.setStartTime(Long.toString(getStartTime()));
        }

        record.setEndTime(Long.toString(getEndTime()));
    }

    @Override
    protected void trackSuccess(ConnectRecord record, ServerBean serverBean) {
        log.trace("");
    }

    @Override
    protected void trackError(ConnectRecord record, SessionBuilder.SessionBuilderError error) {
        log.trace("");
        // Cancellation, ERROR_NONE, null and errors without a result code are not sent.
        if (error == null || SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_CANCEL == error ||
                SessionBuilder.SessionBuilderError.ERROR_NONE == error) {
            log.trace("ConnStateRelayCheck skip tracking, no match error type:{}", error);
            return;
        }

        ConnectRecord.ResultCode resultCode = error.resultCode;
        if (resultCode == null) {
            log.warn("ConnStateRelayCheck tracking exception: can't get tracking code from {}", error);
            return;
        }

        // send connect record and error info
        record.setType(resultCode);
        Tracker tracker = new Tracker();
        tracker.track(TrackingContext.getInstance(), record);
    }

    @Override
    public void connect(SessionBuildContext context) {
        log.trace("+");
        start(context);

        boolean result = false;

        ServerBean serverBean = context.getServerBean();

        // A null target is an internal error and is checked first, before the subscription is
        // consulted.
        if (serverBean == null) {
            // tracking exception, internal data missing
            context.setError(SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_EXCEPTION, null);
        } else if (isRelayRequired(context)) {
            result = true;
        } else {
            // tracking exception, no service subscription
            serverBean.setMacRelayKey("");
            context.setError(SessionBuilder.SessionBuilderError.ERROR_FULONG_NEED_RELAY, null);
        }

        if (result) {
            stop(context, true);
        } else {
            stop(context, false);
        }

        log.trace("-");
        return;
    }

    @Override
    public void cancel() {
        log.trace("+, isIdle:{}", isIdle());
        // do nothing here
        log.trace("-");
    }

    private boolean isRelayRequired(SessionBuildContext context) {
        boolean relayRequired = false;

        SubscriptionRegistry packageReg = (SubscriptionRegistry)
                FeatureViewModel.getInstance().getCurrentFeatures();

        // The result depends only on hasAnywhereAccess of the current features.
        if (packageReg.hasAnywhereAccess()) {
            relayRequired = true;
        }

        return relayRequired;
    }

    @Override
    public String getStateName() {
        return "ConnStateRelayCheck";
    }
}
