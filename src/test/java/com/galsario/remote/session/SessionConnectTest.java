package com.galsario.remote.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.session.builder.Session;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendStandIn;

/** Job 2: connect to a computer (LAN and relay): the connect screen, then the session screen sized by the engine. */
@RunWith(RobolectricTestRunner.class)
public class SessionConnectTest {
    private BackendStandIn backend;
    private File engine;

    @Before
    public void setUp() throws Exception {
        engine = Sessions.engineLog();
        backend = new BackendStandIn().start();
        Sessions.officeOnLan(backend);
    }

    @After
    public void tearDown() throws Exception {
        Sessions.endSessions();
        backend.stop();
    }

    @Test
    public void lanConnectShowsConnectThenSessionScreenWithEngineSize() throws Exception {
        SessionSingleActivity activity = Sessions.connect("Office PC");

        // The screen's arguments hold the server info as a serializable keyed by ServerInfoBean's
        // canonical name.
        ServerInfoBean info = (ServerInfoBean) Sessions.shown(activity).getArguments()
                .getSerializable(ServerInfoBean.class.getCanonicalName());
        assertEquals(1600, info.width());
        assertEquals(900, info.height());
        assertEquals(Session.ConnectionType.SESSION_CONN_TYPE_LOCAL, info.sessionConnType());
        assertEquals(1, Sessions.recorded(engine, "callback.onProbeResult").size());
        List<String> connects = Sessions.recorded(engine, "nativeConnectToServer");
        // Passing the list as the message shows every recorded connect line when the check fails,
        // whether there were none, several, or one to another address.
        assertTrue(connects.toString(), connects.size() == 1 && connects.get(0).contains("ip=\"203.0.113.10\""));
        // The session starts after the screen shows, so it is polled and not asserted at once; the
        // lambda uses the wrapper below because Sessions.recorded throws a checked exception.
        Sessions.waitFor("session started", () -> !recorded("nativeSessionStart").isEmpty());
    }

    @Test
    public void relayConnectShowsSessionScreenOverTheRelay() throws Exception {
        SessionSingleActivity activity = Sessions.connect("Build Server");

        ServerInfoBean info = (ServerInfoBean) Sessions.shown(activity).getArguments()
                .getSerializable(ServerInfoBean.class.getCanonicalName());
        assertEquals(Session.ConnectionType.SESSION_CONN_TYPE_RELAY, info.sessionConnType());
        assertEquals(1600, info.width());
        Sessions.waitFor("session started", () -> !recorded("nativeSessionStart").isEmpty());
    }

    /**
     * Lets Sessions.recorded run inside waitFor lambdas by turning its checked exception into an
     * AssertionError, which fails the test.
     */
    private List<String> recorded(String what) {
        try {
            return Sessions.recorded(engine, what);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
