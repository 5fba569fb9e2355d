/*
 * Drives refresh rounds from a Handler on the given Looper. schedule() asks each DelayPolicy for a
 * delay and queues a foreground message, plus a background one when background refresh is enabled.
 * handleMessage() passes the queued ProbeRequest to the ProbeStrategy through performRefresh().
 * Results are forwarded to the ProbeCallback, and a run that ends in success, error or cancel
 * queues the next background round unless cancel() has set stopped. Progress is reported as
 * RefreshSchedule values: PENDING when queued, RUNNING when started, IDLE when finished or
 * cancelled. setRequests() must come before schedule(), because the queued request is read in
 * performRefresh().
 */
package com.galsario.remote.probe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.galsario.fulong.json.FulongScheduleServerJson;
import com.galsario.remote.Resource;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.TagPage;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common scheduler requirements in terms of handler and policies
 * <h2>Foreground element</h2>
 * <li>a delay
 * <li>a scheduler with close attention
 * <h2>Background element</h2>
 * <li>no need to have delay, all effort is already put into policy internal
 * <li>a scheduler with less attention
 */
public class HandlerScheduler implements Handler.Callback, RefreshScheduler {
    private final Logger                  logger          = LoggerFactory.getLogger("ST-Refresh");
    /**
     * Message codes carried in msg.what; the background code also lets the background message
     * alone be detected or removed.
     */
    private final int                     MSG_FOREGROUND  = 0;
    private final int                     MSG_BACKGROUND  = 1;
    private final ProbeStrategy           refreshController;
    private final boolean                 backgroundEnabled;
    private final Handler                 handler;
    private final DelayPolicy             foregroundPolicy;
    private final DelayPolicy             backgroundPolicy;
    /**
     * Optional receiver of forwarded results; every forward checks it for null, so results are
     * dropped while it is unset.
     */
    private       ProbeStrategy.ProbeCallback callback;
    private       RefreshSchedule.ScheduleCallback scheduleCallback;
    private       ProbeRequest            foregroundRequest;
    private       ProbeRequest            backgroundRequest;
    /**
     * Elapsed-realtime clock of the last run of each kind of message; schedule() and cancel()
     * rewind the matching policy to these values when a queued message is dropped.
     */
    private       long                    lastForegroundTime;
    private       long                    lastBackgroundTime;
    /**
     * Set by cancel() and cleared by schedule(); while true, a finished run does not queue the
     * next background round.
     */
    private       boolean                 stopped         = false;

    public HandlerScheduler(Context context,
                            ProbeStrategy refreshController,
                            Looper handlerLooper,
                            boolean backgroundEnabled,
                            DelayPolicy foregroundPolicy,
                            DelayPolicy backgroundPolicy) {
        this.refreshController = refreshController;
        this.backgroundEnabled = backgroundEnabled;

        // handleMessage() runs on the Looper given here, and the same Handler is passed to the
        // ProbeStrategy when a run starts.
        this.handler = new Handler(handlerLooper, this);

        this.foregroundPolicy = foregroundPolicy;
        this.backgroundPolicy = backgroundPolicy;
    }

    @Override
    public void setCallback(ProbeStrategy.ProbeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setScheduleCallback(RefreshSchedule.ScheduleCallback scheduleCallback) {
        this.scheduleCallback = scheduleCallback;
    }

    @Override
    public void setRequests(ProbeRequest foregroundRequest, ProbeRequest backgroundRequest) {
        this.foregroundRequest = foregroundRequest;
        this.backgroundRequest = backgroundRequest;
    }

    @Override
    public void schedule(long delayTime, TimeUnit unit) {
        logger.trace("+, delayTime:{}", delayTime);
        // Clearing stopped here turns back on the automatic background rounds that an earlier
        // cancel() switched off.
        stopped = false;
        if (backgroundEnabled) {
            //Cancel the background task if it enqueues
            if (handler.hasMessages(MSG_BACKGROUND)) {
                handler.removeMessages(MSG_BACKGROUND);
                // The policy's next time moved forward when the dropped message was queued;
                // rewinding it to the last real run keeps that dropped delay from pushing the new
                // one further out.
                backgroundPolicy.setNextTime(lastBackgroundTime);
            }
            //Verify its effective timing
            long delay = backgroundPolicy.nextDelay();
            logger.trace("start MSG_BACKGROUND delay:{} ms", delay);

            if (scheduleCallback != null)
                scheduleCallback.onCallback(RefreshSchedule.ofPending(true));
            handler.sendMessageDelayed(handler.obtainMessage(MSG_BACKGROUND, backgroundRequest), delay);
        }
        //Cancel the foreground task if it enqueues
        if (handler.hasMessages(MSG_FOREGROUND)) {
            handler.removeMessages(MSG_FOREGROUND);
            foregroundPolicy.setNextTime(lastForegroundTime);
        }
        // Only the foreground delay uses the caller's delayTime; with DelayTimer, a 1 s request
        // against a 5 s interval waits min(1 s, 5 s) = 1 s on a first run, while later rounds
        // start from max(1 s, 5 s) = 5 s.
        long delay = foregroundPolicy.computeDelay(delayTime, unit);
        logger.trace("start MSG_FOREGROUND delay:{} ms", delay);

        if (scheduleCallback != null)
            scheduleCallback.onCallback(RefreshSchedule.ofPending(false));
        handler.sendMessageDelayed(handler.obtainMessage(MSG_FOREGROUND, foregroundRequest), delay);

        logger.trace("-");
    }

    @Override
    public void cancel() {
        logger.trace("+");
        // Set before the strategy is cancelled, so a success, error or cancel result that arrives
        // afterwards does not queue a new background round.
        stopped = true;

        refreshController.cancel();
        // Drops both queued messages; together with the rewind below, the next schedule() computes
        // its delays from the last actual runs.
        handler.removeCallbacksAndMessages(null);
        foregroundPolicy.setNextTime(lastForegroundTime);
        backgroundPolicy.setNextTime(lastBackgroundTime);

        if (scheduleCallback != null) {
            // IDLE is reported for both kinds of message, whether or not either one was queued.
            scheduleCallback.onCallback(RefreshSchedule.ofIdle(true));
            scheduleCallback.onCallback(RefreshSchedule.ofIdle(false));
        }
        logger.trace("-");
    }

    /**
     * Immutable pair of a state and whether it concerns the background message, delivered through
     * ScheduleCallback.
     */
    public static class RefreshSchedule {
        public final ScheduleState state;
        public final boolean       background;

        private RefreshSchedule(ScheduleState state, boolean background) {
            this.state = state;
            this.background = background;
        }

        public static RefreshSchedule ofIdle(boolean background) {
            return new RefreshSchedule(ScheduleState.IDLE, background);
        }

        public static RefreshSchedule ofPending(boolean background) {
            return new RefreshSchedule(ScheduleState.PENDING, background);
        }

        public static RefreshSchedule ofRunning(boolean background) {
            return new RefreshSchedule(ScheduleState.RUNNING, background);
        }

        public enum ScheduleState {
            IDLE,
            PENDING,
            RUNNING,
        }

        @Override
        public String toString() {
            return "RefreshSchedule{" +
                    "state=" + state +
                    ", background=" + background +
                    '}';
        }

        interface ScheduleCallback {
            void onCallback(RefreshSchedule state);
        }
    }

    /**
     * Gates the automatic background round that is queued after each finished run.
     */
    private boolean shouldScheduleBackground() {
        return !stopped && backgroundEnabled;
    }

    private void scheduleRefresh(long delay) {
        // The message is obtained before removeMessages(), which only affects queued messages, so
        // the new one survives and at most one background message is left pending.
        Message message = handler.obtainMessage(MSG_BACKGROUND, backgroundRequest);
        handler.removeMessages(MSG_BACKGROUND); //prevent the duplicated secondary refresh happen.
        handler.sendMessageDelayed(message, delay);
        logger.trace("delay:{} ms", delay);
    }

    /**
     * The background flag of RUNNING and IDLE comes from request.listOnly, not from which message
     * started the run.
     */
    private void performRefresh(ProbeRequest request) {
        logger.trace("");

        if (scheduleCallback != null)
            scheduleCallback.onCallback(RefreshSchedule.ofRunning(request.listOnly));

        refreshController.start(request, new ProbeStrategy.ProbeCallback() {
            @Override
            public void onResult(Resource<ProbeStrategy.ProbeResult> result) {
                // Every result, intermediate ones included, is forwarded before the terminal
                // handling below.
                if (callback != null)
                    callback.onResult(result);

                // SUCCESS, ERROR and CANCEL end the run; any other status is only forwarded.
                switch (result.status) {
                    case SUCCESS:
                    case ERROR:
                    case CANCEL:
                        if (scheduleCallback != null)
                            scheduleCallback.onCallback(RefreshSchedule.ofIdle(request.listOnly));
                        if (shouldScheduleBackground()) {
                            logger.trace("refresh is finished, schedule the next round refreshing");
                            // reset() discards the previous next time, so with DelayTimer
                            // nextDelay() takes the first-run branch and returns exactly the
                            // interval, e.g. 60000 ms for a 60 s interval, counted from now.
                            backgroundPolicy.reset();
                            scheduleRefresh(backgroundPolicy.nextDelay());
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onGroups(ProbeStrategy.ProbeType type) {
                if (callback != null)
                    callback.onGroups(type);
            }

            @Override
            public void onServerFound(ServerBean server) {
                if (callback != null)
                    callback.onServerFound(server);
            }

            @Override
            public void onServerDiscovered(ServerBean server) {
                if (callback != null)
                    callback.onServerDiscovered(server);
            }

            @Override
            public void onServersLoaded(List<ServerBean> servers, List<FulongScheduleServerJson> schedules, TagPage tagPage) {
                if (callback != null)
                    callback.onServersLoaded(servers, schedules, tagPage);
            }
        }, handler);
    }

    @Override
    public boolean handleMessage(Message msg) {
        ProbeRequest request = (ProbeRequest) msg.obj;
        switch (msg.what) {
            case MSG_FOREGROUND: {
                logger.trace("MSG_FOREGROUND");
                // A foreground run clears every queued message and posted callback on this
                // Handler, a pending background round included; the next background round is
                // queued when this run finishes.
                handler.removeCallbacksAndMessages(null);

                performRefresh(request);
                // Recorded after start() returns; schedule() and cancel() rewind the foreground
                // policy to this time.
                lastForegroundTime = SystemClock.elapsedRealtime();
                break;
            }
            case MSG_BACKGROUND: {
                logger.trace("MSG_BACKGROUND");
                // Removes any other queued background message, so this run is not followed at once
                // by a duplicate.
                handler.removeMessages(MSG_BACKGROUND);

                performRefresh(request);
                lastBackgroundTime = SystemClock.elapsedRealtime();
            }
        }
        // Returning true tells the Handler that the message was handled here.
        return true;
    }
}
