/*
 * Interface for setting callbacks and the foreground and background requests, then queuing a
 * delayed refresh or cancelling it.
 */
package com.galsario.remote.probe;

import java.util.concurrent.TimeUnit;

public interface RefreshScheduler {
    void setCallback(ProbeStrategy.ProbeCallback callback);

    void setScheduleCallback(HandlerScheduler.RefreshSchedule.ScheduleCallback scheduleCallback);

    void setRequests(ProbeRequest foregroundRequest, ProbeRequest backgroundRequest);

    void schedule(long delayTime, TimeUnit unit);

    void cancel();
}
