/*
 * Declares five callbacks that carry event names, counts and an optional Boolean flag.
 * NoOpStatusListener implements all of them as empty.
 */
package com.galsario.remote;

public interface StatusListener {
    void onReset();

    void onTick(long num);

    void onEvent(String event, long num);

    void onEventFlag(String event, long num, Boolean flag);

    void onSessionEvent(String session, String category, String event, long num, Boolean flag);
}
