package com.galsario.remote.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.remote.SignedIn;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.builder.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendStandIn;

/** Jobs 6-7: reconnect after a dropped connection; the server's time limit ends the session with its notice. */
@RunWith(RobolectricTestRunner.class)
public class SessionReconnectTest {
    private BackendStandIn backend;
    private File engine;

    @Before
    public void setUp() throws Exception {
        engine = Sessions.engineLog();
        // Lists both computers the tests connect to, so each connect can take the LAN path.
        System.setProperty("stubs.engine.lan", "office-pc@203.0.113.10:5938,bob-laptop@198.51.100.9:5938");
        backend = new BackendStandIn().start();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("stubs.engine.drop");
        System.clearProperty("stubs.engine.os.password");
        Sessions.endSessions();
        backend.stop();
    }

    @Test
    public void droppedSessionReconnectsWithTheSessionsCredentials() throws Exception {
        // The drop flag makes the engine drop the first session; the password is the one typed at
        // the credentials prompt below.
        System.setProperty("stubs.engine.drop", "1");
        System.setProperty("stubs.engine.os.password", "Office-pass-1");
        Sessions.signIn(backend);
        // Open records each screen class it shows; the count of connect screens later shows how
        // many connects went through the connect screen.
        List<Class<?>> screens = new ArrayList<>();
        SessionSingleActivity activity = Sessions.open("Office PC", screens);
        // the computer asks for its OS credentials once: typed at the prompt
        Sessions.waitFor("credentials prompt", () -> activity.getSupportFragmentManager().findFragmentByTag("InputOscDialog") != null);
        View prompt = activity.getSupportFragmentManager().findFragmentByTag("InputOscDialog").requireView();
        ((EditText) prompt.findViewById(R.id.user_text)).setText("alice");
        ((EditText) prompt.findViewById(R.id.password_text)).setText("Office-pass-1");
        SignedIn.tap(prompt.findViewById(R.id.login));

        // the engine drops the first session (heartbeat timeout); the app connects again with the session's
        // credentials once its retry policy's first delay has passed
        Sessions.waitFor("dropped", () -> recorded("callback.sendSessionStatusChanged").stream().anyMatch(l -> l.contains("status=6 code=1")));
        System.clearProperty("stubs.engine.drop"); // the engine re-reads it at each LAN probe
        // Each poll idles the looper by 500 ms so the retry policy's delay can pass in fake time;
        // without the idle the reconnect would not run and the wait would time out.
        Sessions.waitFor("second session started", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return recorded("nativeSessionStart").size() == 2;
        });
        Sessions.waitFor("session screen again", () -> Sessions.shown(activity) instanceof SessionFragment);
        // Two connect screens, one for each connect, show that the reconnect went through the
        // connect screen again.
        assertEquals(screens.toString(), 2, Collections.frequency(screens, SessionConnectFragment.class));
        assertEquals(2, recorded("nativeConnectToServer").size());
    }

    @Test
    public void theSharesTimeLimitEndsTheSessionWithItsNotices() throws Exception {
        Sessions.signIn(backend);
        SessionSingleActivity activity = Sessions.connect("Bob's Laptop");
        // Time adds up: the first notice is read after 100 ms, and the second after a further 2500
        // ms, about 2.6 s into the session.
        assertEquals("Bob shares this computer for 4 seconds.", notice(activity, 100));
        assertEquals("2 seconds left of Bob's share.", notice(activity, 2500));

        // Another 2 s brings the session to about 4.6 s, past the four-second share the first
        // notice announced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Sessions.waitFor("session ended", activity::isFinishing);
        List<String> stops = recorded("nativeSessionStop");
        // The stop reason is logged as the DisconnectReason ordinal, so the check compares it with
        // DISCON_REASON_SCHEDULED_TIMEUP.ordinal() and not with its name.
        assertTrue(stops.toString(), stops.size() == 1 && stops.get(0).contains("reason=" + Session.DisconnectReason.DISCON_REASON_SCHEDULED_TIMEUP.ordinal()));
    }

    /** The time-limit notice shown once the session has run {@code ms} more. */
    private static String notice(SessionSingleActivity activity, long ms) throws Exception {
        // Idles first, then polls for the tip dialog. Both notices use the same tag, so the second
        // call reads whatever text the dialog holds by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Sessions.waitFor("notice", () -> activity.getSupportFragmentManager().findFragmentByTag("SessionControlTipDialog") != null);
        return ((TextView) activity.getSupportFragmentManager().findFragmentByTag("SessionControlTipDialog").requireView()
                .findViewById(R.id.tv_tip_txt)).getText().toString();
    }

    /**
     * Same wrapper as in the connect test: it turns the checked exception from Sessions.recorded
     * into an AssertionError so it can be used inside lambdas.
     */
    private List<String> recorded(String what) {
        try {
            return Sessions.recorded(engine, what);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
