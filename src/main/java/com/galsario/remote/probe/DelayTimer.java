package com.galsario.remote.probe;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Timer for control scheduling and timing really depends on the policy implementation with following
 * characteristics.
 * <li><strong>interval</strong> The ideal interval between each action, which prime factor of the delay policy
 * <li><strong>backoff</strong> How does the delay policy reacts to the no-ideal scenario when your
 * <strong>delay</strong> of an action passed the designated action time
 * <li><strong>delay</strong> The current step that needs to be delayed
 * <li><strong>future</strong> The consequence of the current step on the future steps
 */
public class DelayTimer implements DelayPolicy {
    private final Logger  logger         = LoggerFactory.getLogger("ST-Refresh");
    private final long    intervalMillis;
    private final boolean backoff;

    private       long    nextTime;

    public DelayTimer(long interval, TimeUnit unit, boolean backoff) {
        this.intervalMillis = unit.toMillis(interval);
        this.backoff = backoff;
    }

    @Override
    public long nextDelay() {
        return computeDelay(intervalMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public long computeDelay(long lastDelay, TimeUnit unit) {
        // The requested delay is never shorter than the interval.
        final long currentDelay        = Math.max(unit.toMillis(lastDelay), intervalMillis);
        final long currentClockTime    = SystemClock.elapsedRealtime();
        long       realEffectiveDelay  = 0L;
        long       futureEffectiveTime = 0L;

        if (nextTime == 0) {
            //first run: never wait longer than the interval
            realEffectiveDelay = Math.min(unit.toMillis(lastDelay) < 0 ? 0 : unit.toMillis(lastDelay), intervalMillis);
            futureEffectiveTime = currentClockTime + realEffectiveDelay;
        } else if (currentClockTime >= nextTime) { //designated time has passed
            if (backoff) {
                // With backoff, lateness is subtracted from the delay. For example, a 60000 ms
                // delay that is 20000 ms late waits 40000 ms, and one that is 70000 ms late waits
                // 0.
                final long tune = currentClockTime - nextTime;
                realEffectiveDelay = (tune >= currentDelay) ? 0 : (currentDelay - tune);
            } else {
                realEffectiveDelay = currentDelay;
            }
            futureEffectiveTime = currentClockTime + realEffectiveDelay;
        } else {                                    //designated time is still ahead
            // The due time is still ahead, so the wait stacks on top of it. For example, with
            // nextTime 10000 ms away and a 60000 ms delay, the wait is 70000 ms.
            realEffectiveDelay = (nextTime - currentClockTime) + currentDelay;
            futureEffectiveTime = nextTime + currentDelay;
        }

        // Every call advances nextTime. Callers that drop a queued action must restore it with
        // setNextTime.
        nextTime = futureEffectiveTime;
        return realEffectiveDelay;
    }

    @Override
    public void reset() {
        nextTime = 0;
    }

    @Override
    public void setNextTime(long nextTime) {
        this.nextTime = nextTime;
    }
}
