/*
 * Computes delays between actions while tracking when the next one falls due.
 */
package com.galsario.remote.probe;

import java.util.concurrent.TimeUnit;

public interface DelayPolicy {

    long nextDelay();

    long computeDelay(long delayTime, TimeUnit unit);

    void setNextTime(long lastActionTime);

    void reset();
}
