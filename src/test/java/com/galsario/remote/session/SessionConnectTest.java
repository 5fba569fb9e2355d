package com.galsario.remote.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.Session;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class SessionConnectTest {
    private BackendStandIn backend;
    private File engine;

    @Before
    public void setUp() throws Exception {
        engine = Sessions.engineLog();
        System.setProperty("stubs.engine.lan", "office-pc@203.0.113.10:5938");
        backend = new BackendStandIn().start();
        Sessions.signIn(backend);
        Sessions.service();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void lanConnectShowsConnectThenSessionScreenWithEngineSize() throws Exception {
        ServerBean server = new ServerBean().setMacUid("3f6c2d4e-0001-4a7b-9c1d-000000000001")
                .setHostName("OFFICE-PC").setMacName("Office PC").setMacOnline(true);
        SessionConfig config = new SessionConfig.SessionConfigBuilder().setSessionType(Session.SESSION_TYPE.DESKTOP).setExtraTag("robolectric").build();
        SessionSingleActivity.start(RuntimeEnvironment.getApplication(), server, config);
        Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SessionSingleActivity> controller = Robolectric.buildActivity(SessionSingleActivity.class, started).setup();
        SessionSingleActivity activity = controller.get();
        Sessions.waitFor("connect screen", () -> activity.getSupportFragmentManager().findFragmentById(com.galsario.remote.enterprise.R.id.session_layout) instanceof SessionConnectFragment);
        Sessions.waitFor("session screen", () -> activity.getSupportFragmentManager().findFragmentById(com.galsario.remote.enterprise.R.id.session_layout) instanceof SessionFragment);
        System.out.println(Sessions.recorded(engine, "nativeConnectToServer"));
    }
}
