/*
 * Models one phase of building a connection as a two-state object that is either idle or running.
 * start marks the phase busy and records its start time. stop marks it idle again, stores the
 * result and elapsed time, and reports to the context's tracking record through the three abstract
 * track hooks unless tracking is skipped. It then tells the listener, which is also asked through
 * canRetry whether a failed phase may be retried. Subclasses supply connect, cancel and the track
 * hooks.
 */
package com.galsario.remote.session.builder.connstate;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.tracking.ConnectRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConnState {
    private final Logger logger    = LoggerFactory.getLogger("ST-SessionBuilder");
    /**
     * returned value, ok/fail
     */
    private       boolean connected;
    /**
     * default is true as in idle state
     */
    private       boolean idle     = true;
    /**
     * connect spent duration
     */
    private       long    connectDuration;
    /**
     * Both are wall-clock milliseconds from System.currentTimeMillis; neither is reset, so they
     * keep the last run's values until the next start or stop.
     */
    private       long    startTime;
    private       long    endTime;

    private final ConnStateListener listener;

    public ConnState(ConnStateListener listener) {
        this.listener = listener;
    }

    /**
     * The result is written only by stop, so isConnected reflects the outcome of the most recent
     * completed run.
     */
    private void setResult(boolean result) {
        if (connected == result) {
            // Do not change the same value
            return;
        }

        this.connected = result;
        logger.trace("ConnState Change result --> {}", connected);
    }

    protected void setIdle(boolean newState) {
        if (idle == newState) {
            // do not change the same state
            return;
        }
        this.idle = newState;
        logger.trace("ConnState Change Idle status --> {}", idle);
    }

    /**
     * Without a listener a retry is never allowed; otherwise the listener's onStartCheck answer
     * decides.
     */
    protected boolean canRetry() {
        if (null != listener) {
            return listener.onStartCheck(this);
        }

        return false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isIdle() {
        return idle;
    }

    public abstract String getStateName();

    public abstract void connect(final SessionBuildContext context);

    public abstract void cancel();

    /**
     * A second start while already running is ignored, so the first start time is kept and the
     * measured duration spans the whole run.
     */
    protected void start(final SessionBuildContext context) {
        logger.trace("mIsIdle:{}", idle);
        if (!idle) {
            // if ConnState is not in idle status, then it is already start
            logger.warn("ConnState is already started");
            return;
        }

        setIdle(false);
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Because a stop while idle returns early, result, duration, tracking and the listener
     * callback happen at most once per start. The context's error must already be set, since
     * tracking reads it here.
     */
    protected void stop(final SessionBuildContext context, boolean result) {
        logger.trace("mIsIdle:{}", idle);
        if (idle) {
            // if ConnState is in idle status, then it is already stop so skip dupple stop action
            logger.warn("ConnState is already stopped");
            return;
        }

        // Idle and result are updated before the listener runs, so onStopped already sees isIdle
        // true and isConnected equal to result.
        setIdle(true);
        setResult(result);
        endTime = System.currentTimeMillis();

        // For example, start at 1000 and end at 1350 gives a duration of 350 ms.
        setConnectDuration(endTime - startTime);
        if (!context.isSkipTracking()) {
            reportConnState(context.getTracking(), context.getErrorType(), context.getServerBean());
        }

        if (null != listener) {
            listener.onStopped(this, result);
        }
    }

    private void setConnectDuration(long duration) {
        this.connectDuration = duration;
    }

    public long getConnectDuration() {
        return connectDuration;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * trackInfo runs on every report. After that, a connected phase gets trackSuccess, and a
     * failed one gets trackError unless the error is ERROR_NONE, so a null error type still
     * reaches trackError.
     */
    private void reportConnState(ConnectRecord connectRecord, SessionBuilder.SessionBuilderError errorType,
                                 ServerBean bean) {
        if (null == errorType || SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_CANCEL ==
                errorType) {
            logger.trace("ConnState skip tracking, no match error type:{}", errorType);
        }

        trackInfo(connectRecord, bean);

        if (isConnected()) {
            trackSuccess(connectRecord, bean);
        } else {
            if (SessionBuilder.SessionBuilderError.ERROR_NONE != errorType) {
                trackError(connectRecord, errorType);
            }
        }

    }

    protected abstract void trackInfo(ConnectRecord connectRecord, ServerBean bean);

    protected abstract void trackSuccess(ConnectRecord connectRecord, ServerBean bean);

    protected abstract void trackError(ConnectRecord connectRecord, SessionBuilder.SessionBuilderError errorType);

    /**
     * onStartCheck is used as the retry gate in canRetry, and onStopped fires once at the end of
     * each started run.
     */
    public interface ConnStateListener {
        boolean onStartCheck(final ConnState connState);

        void onStopped(final ConnState connState, boolean result);
    }
}
