package com.galsario.remote.service;

import android.os.IBinder;

import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.session.builder.Session;

/**
 * Every callback does nothing, for callers that must supply a SessionListener but need no events.
 */
public class NoOpSessionListener implements ClientService.SessionListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onStatusChanged(long dispatchData, Session.SessionStatus status, Session session) {

    }

    @Override
    public void onSessionAdded(Session session) {

    }

    @Override
    public void onSessionProgress(Session session, int progress) {

    }

    @Override
    public void onSessionCommand(Session session, SessionMessage.CommandDataJson command) {

    }

    @Override
    public void onMuteChanged(Session session, boolean on) {

    }

    /**
     * There is no binder behind this listener, so code that needs a real IBinder cannot use it.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onPauseChanged(Session session, boolean on) {

    }

    @Override
    public void onResumeChanged(Session session, boolean on) {

    }

    @Override
    public void onReleaseChanged(Session session, boolean on) {

    }

    @Override
    public void onStopChanged(Session session, boolean on) {

    }

    @Override
    public void onFileChanged(Session session, boolean on) {

    }
}
