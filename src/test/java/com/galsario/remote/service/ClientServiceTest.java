package com.galsario.remote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.Sessions;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.backend.BackendStandIn;

/** Job 1: the background engine: ClientService starts and stops the engine, and shows its notification. */
@RunWith(RobolectricTestRunner.class)
public class ClientServiceTest {

    @Test
    public void serviceStartsTheEngineShowsItsNotificationAndStopsIt() throws Exception {
        File engine = Sessions.engineLog();
        System.setProperty("stubs.engine.lan", "office-pc@203.0.113.10:5938");
        BackendStandIn backend = new BackendStandIn().start();
        try {
            Sessions.signIn(backend);
            ServiceController<ClientService> service = Sessions.service;
            // the start the sign-in sent
            service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 1);
            Sessions.waitFor("engine started", () -> has(engine, "nativeStart"));
            // Exactly one initialise call, so the start set the engine up only once.
            assertEquals(1, Sessions.recorded(engine, "nativeInitialize").size());

            Sessions.connect("Office PC");
            // The foreground notification shown while a session runs carries the session text.
            Notification shown = shadowOf(service.get()).getLastForegroundNotification();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notify_session_content),
                    shadowOf(shown).getContentText().toString());

            Sessions.stopSessions();
            // The stop command uses start id 2, following the first start's id 1.
            service.withIntent(new Intent("com.galsario.remote.action.STOP_SERVER")).startCommand(0, 2);
            Sessions.waitFor("engine stopped", () -> has(engine, "nativeDeinitialize"));
            assertTrue(has(engine, "nativeStop"));
            // The service stopped itself after the stop command.
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        } finally {
            backend.stop();
        }
    }

    /**
     * Wraps the checked exceptions of reading the record, so the check fits in a condition lambda;
     * a read failure fails the test as an AssertionError.
     */
    private static boolean has(File engine, String what) {
        try {
            return !Sessions.recorded(engine, what).isEmpty();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
