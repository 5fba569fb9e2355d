/*
 * Implements every StatusListener callback with an empty body, for places that need a listener but
 * ignore all status events.
 */
package com.galsario.remote;

public class NoOpStatusListener implements StatusListener {
    @Override
    public void onReset() {

    }

    @Override
    public void onTick(long num) {

    }

    @Override
    public void onEvent(String event, long num) {

    }

    @Override
    public void onEventFlag(String event, long num, Boolean flag) {

    }

    @Override
    public void onSessionEvent(String session, String category, String event, long num, Boolean flag) {

    }
}
