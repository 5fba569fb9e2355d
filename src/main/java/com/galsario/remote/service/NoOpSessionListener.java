/*
 * Implements ClientService.SessionListener with every callback left empty, so it can be passed
 * wherever a listener is required but no reaction to video, status, quality, command or toggle
 * events is wanted. Its only non-void method, asBinder, returns null.
 */
package com.galsario.remote.service;

import android.os.IBinder;

import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.session.builder.Session;

public class NoOpSessionListener implements ClientService.SessionListener {
    @Override
    public void onVideoMessage() {

    }

    @Override
    public void onSessionStatusChanged(long dispatchData, Session.SessionStatus status, Session session) {

    }

    @Override
    public void onVideoShown(Session session) {

    }

    @Override
    public void onQualityChanged(Session session, int progress) {

    }

    @Override
    public void onCommandData(Session session, SessionMessage.CommandDataJson command) {

    }

    @Override
    public void onSwitchUser(Session session, boolean on) {

    }

    /**
     * No binder backs this object; callers asking for one get null and must not dereference the
     * result.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onMultitouch(Session session, boolean on) {

    }

    @Override
    public void onNoControl(Session session, boolean on) {

    }

    @Override
    public void onAudioEnabled(Session session, boolean on) {

    }

    @Override
    public void onFullscreen(Session session, boolean on) {

    }

    @Override
    public void onLocked(Session session, boolean on) {

    }
}
