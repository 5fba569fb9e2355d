package com.galsario.remote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.view.View;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.fulong.StateNotifier;
import com.galsario.remote.ExitActivity;
import com.galsario.remote.MainActivity;
import com.galsario.remote.PortalActivity;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.SignedIn;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.preference.PreferenceViewActivity;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.Sessions;

import com.google.gson.JsonObject;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.backend.BackendStandIn;
import stubs.backend.GatewayStandIn;

/**
 * The background service, policy and cloud commands, signed in as alice against the backend and
 * websocket gateway stand-ins: the sign-in starts ClientService (START_SERVER), the policy names
 * the gateway, and the gateway's commands reach the app.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudCommandTest {
    private BackendStandIn backend;
    /**
     * The gateway that the first policy names; the connection checks count its sockets.
     */
    private GatewayStandIn gateway;
    private RemoteApp app;
    private File engineLog;
    /**
     * Controller that Sessions creates for the service; the tests start commands on it and read
     * its shadow.
     */
    private ServiceController<ClientService> service;

    @Before
    public void setUp() throws Exception {
        engineLog = Sessions.engineLog();
        GatewayStandIn.trustOnDevice(); // the gateway's certificate, as a real gateway's CA is trusted
        backend = new BackendStandIn().start();
        gateway = backend.gateway();
        app = (RemoteApp) RuntimeEnvironment.getApplication();
        // One process, one ClientService: services earlier tests left behind stop observing the
        // process-wide policy (they would follow its gateway too).
        ((PolicyManager) PolicyManager.getInstance()).deleteObservers();
        System.setProperty("stubs.engine.lan", "office-pc@203.0.113.10:5938");
        Sessions.signIn(backend); // Robolectric creates no service: the helper plays the system's part
        service = Sessions.service;
        deliverStartedServiceIntents(); // the START_SERVER the sign-in sent
        // The connection may need a retry, so each pass moves the main looper clock on by one
        // second.
        waitFor("websocket connected", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // lets a retry come due
            return gateway.connections() == 1;
        });
    }

    @After
    public void tearDown() throws Exception {
        Sessions.endSessions();
        service.destroy();
        backend.stop();
        // Undoes the device trust that setUp added.
        GatewayStandIn.untrust();
        StateNotifier.getInstance().setEnabled(true); // process-wide: a failed network test must not leave it off
    }

    @Test
    public void serviceStartsAfterSignInShowsItsNotificationAndStopsOnSignOut() throws Exception {
        // The start delivered in setUp has already reached the engine.
        assertTrue(recorded("nativeStart"));
        Sessions.connect("Office PC");
        // the session notification follows the session's start, which may come after the screen shows
        waitFor("session notification", () -> SessionSingleActivity.class.getName().equals(shadowOf(shadowOf(service.get())
                .getLastForegroundNotification().contentIntent).getSavedIntent().getComponent().getClassName()));
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notify_session_content), shadowOf(shown).getContentText());

        app.restartLogin(true, false, false); // what the account screen's sign-out button calls
        deliverStartedServiceIntents();
        // Once it has the stop intent from sign-out, the engine stops, the socket closes and the
        // service leaves the foreground.
        waitFor("engine stopped", () -> recorded("nativeStop"));
        waitFor("websocket closed", () -> gateway.connections() == 0);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void policyIsPolledAndAGatewayChangeReachesTheApp() throws Exception {
        GatewayStandIn second = new GatewayStandIn().start();
        try {
            // the cloud names a new gateway and tells the app: it moves at once (the clock stands, no retry comes due)
            backend.setWebsocketGateway("alice@example.com", second.address());
            gateway.send("update_policy", null, null);
            waitFor("websocket on the new gateway", () -> second.connections() == 1 && gateway.connections() == 0);
            // The policy the app now holds names the second gateway.
            assertEquals(second.address(), PolicyManager.getInstance().getPolicy().getPolicy().getWebsocket().getApiGateway());

            // the 12 h poll names the first gateway again
            int fetches = policyFetches();
            int handshakes = gateway.handshakes().size();
            backend.setWebsocketGateway("alice@example.com", gateway.address());
            // Each pass without a new fetch moves the looper clock on one hour, so a 12 hour poll
            // comes due after about twelve passes, within the 40 second limit.
            waitFor("policy polled", 40000, () -> {
                if (policyFetches() == fetches) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofHours(1));
                return policyFetches() > fetches;
            });
            // Requiring a new handshake rules out counting the old connection.
            waitFor("websocket back on the first gateway", () -> gateway.handshakes().size() > handshakes
                    && gateway.connections() == 1 && second.connections() == 0);
        } finally {
            second.stop();
        }
    }

    @Test
    public void websocketSendsTheAppsHeadersAndKeepsAliveWithPings() throws Exception {
        // Headers of the first handshake, the one setUp waited for.
        Map<String, String> headers = gateway.handshakes().get(0);
        assertEquals(app.getAppConfig().getClient().getUuid(), headers.get("x-sp-devuuid"));
        assertEquals(app.getAppConfig().getClient().getUserAgent(), headers.get("user-agent"));
        // Only the authorization header's presence is checked, not its value.
        assertNotNull(headers.get("authorization"));
        waitFor("two pings", () -> gateway.pings() >= 2); // policy ping_pong: 1 s
    }

    @Test
    public void forceLogoffShowsExitPromptWhoseOkRestartsSignIn() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup(); // the screen the user is on
        // Clears the activities started so far, so the peek below sees only what force_logoff
        // starts.
        shadowOf(app).clearNextStartedActivities();
        // The third argument is the message text the prompt must show.
        gateway.send("force_logoff", null, "Signed out by the administrator");
        waitFor("exit prompt started", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        // The prompt is a dialog fragment found by its tag; its standard message view holds the
        // text.
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Exit");
        android.widget.TextView message = prompt.getDialog().findViewById(android.R.id.message);
        assertEquals("Signed out by the administrator", message.getText().toString());
        // Pressing OK and then running the looper starts PortalActivity, so the user signs in
        // again.
        SignedIn.tap(((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PortalActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadLogUploadsTheLogToTheBackendAndTheSendLogScreenShowsItsId() throws Exception {
        // The upload URL is the stand-in's https: the device trust of setUp for URL connections too.
        javax.net.ssl.SSLContext device = javax.net.ssl.SSLContext.getInstance("TLS");
        // Null arguments take the default key and trust managers; the result becomes the default
        // socket factory for every HttpsURLConnection in the process.
        device.init(null, null, null);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(device.getSocketFactory());
        gateway.send("upload_log", null, null);
        waitFor("log uploaded", () -> requested("PUT", "upload_log"));
        // A POST to the same path must also have been made.
        assertTrue(requested("POST", "upload_log"));

        PreferenceViewActivity settings = Robolectric.buildActivity(PreferenceViewActivity.class).setup().get();
        SignedIn.tap((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.preference_content),
                app.getString(R.string.prefs_screen_send_log));
        // The session code is read from the first PUT whose params carry session_code; get throws
        // if no PUT did.
        String code = backend.requests().stream().filter(r -> r.get("method").getAsString().equals("PUT"))
                .map(r -> r.getAsJsonObject("params")).filter(p -> p.has("session_code")).findFirst().get()
                .get("session_code").getAsString();
        // The send-log page must show upload_suc formatted with that code, which may take a while
        // to appear.
        waitFor("upload id shown", () -> app.getString(R.string.upload_suc, code).equals(
                ((android.widget.TextView) settings.findViewById(R.id.upload_state)).getText().toString()));

        // signed out on the account screen and in again on the form: the cloud's next upload_log still uploads
        PreferenceViewActivity account = Robolectric.buildActivity(PreferenceViewActivity.class).setup().get();
        // A second settings activity serves the account page; its sign-out queues a service intent
        // that is delivered next.
        SignedIn.tap((PreferenceFragmentCompat) account.getSupportFragmentManager().findFragmentById(R.id.preference_content),
                app.getString(R.string.pref_key_account));
        SignedIn.tap(account.findViewById(R.id.sign_out_btn));
        deliverStartedServiceIntents();
        waitFor("websocket closed", () -> gateway.connections() == 0);
        // Signs in again through the form; the start intent this queues is handed over below.
        SignedIn.mainIntent(backend, "alice@example.com", "Alice-pass-1");
        deliverStartedServiceIntents();
        waitFor("websocket connected again", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return gateway.connections() == 1;
        });
        // Uploads are counted before the command, so only a new PUT passes the wait.
        int uploads = uploads();
        gateway.send("upload_log", null, null);
        waitFor("log uploaded after signing in again", () -> uploads() > uploads);
    }

    @Test
    public void networkLossAndReturnReachTheEngineAndTheList() throws Exception {
        // The main screen's no-network view, checked as the network goes and comes back.
        View noNetwork = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.no_network_view);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info, kept so it can be restored later.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();

        // Changing the shadow's active network tells no receiver by itself, so the broadcast is
        // sent by hand.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Losing the network turns the process-wide state notifier off.
        assertFalse(StateNotifier.getInstance().isEnabled());
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        assertEquals(app.getString(R.string.network_unavailable_message),
                ((android.widget.TextView) noNetwork.findViewById(R.id.no_network_help)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        // The returning network carries one IPv4 and one IPv6 DNS server, both from the
        // documentation address ranges.
        LinkProperties link = new LinkProperties();
        link.addDnsServer(InetAddress.getByName("192.0.2.53"));
        link.addDnsServer(InetAddress.getByName("2001:db8::53"));
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The engine gets both servers as JSON strings, the IPv6 one in full uncompressed form:
        // 2001:db8::53 becomes 2001:db8:0:0:0:0:0:53.
        waitFor("DNS servers handed to the engine", () -> recordedLine("nativeSetDnsServers")
                .endsWith("servers=[\"192.0.2.53\",\"2001:db8:0:0:0:0:0:53\"]"));
        // With the network back, the notifier is on and the no-network view is gone.
        assertTrue(StateNotifier.getInstance().isEnabled());
        assertEquals(View.GONE, noNetwork.getVisibility());
    }

    // ---- helpers

    private boolean requested(String method, String path) {
        // True if the backend logged any request with this method and this exact path.
        for (JsonObject r : backend.requests()) {
            if (r.get("method").getAsString().equals(method) && r.get("path").getAsString().equals(path)) return true;
        }
        return false;
    }


    /** Log files the backend received (PUT upload_log). */
    private int uploads() {
        return (int) backend.requests().stream().filter(r -> r.get("method").getAsString().equals("PUT")
                && r.get("path").getAsString().equals("upload_log")).count();
    }

    /** Hands the intents the app gave startService to the service, as the system does. */
    private void deliverStartedServiceIntents() {
        Intent intent;
        // Drains every queued service intent, delivering each with start id 1, and returns once
        // the queue is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private int policyFetches() {
        // Counts the logged requests to policy_src; the poll test compares this count before and
        // after.
        int n = 0;
        for (JsonObject r : backend.requests()) {
            if (r.get("path").getAsString().equals("policy_src")) n++;
        }
        return n;
    }

    private boolean recorded(String what) {
        return !recordedLine(what).isEmpty();
    }

    /** The last engine record line of {@code what}, or "". */
    private String recordedLine(String what) {
        String found = "";
        try {
            for (String line : Files.readAllLines(engineLog.toPath(), StandardCharsets.UTF_8)) {
                // Each line is split at its first two spaces at most, and the second field names
                // the call. A later match replaces an earlier one, so the last matching line wins;
                // for example, of the lines a nativeStop x and b nativeStop y, the second is
                // returned.
                String[] parts = line.split(" ", 3);
                if (parts.length > 1 && parts[1].equals(what)) found = line;
            }
        } catch (java.io.IOException e) {
            // An unreadable record fails the test.
            throw new AssertionError(e);
        }
        return found;
    }

    private static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Waits with the default limit of 20 seconds.
        waitFor(what, 20000, condition);
    }

    /**
     * Each pass idles the main looper so posted work runs, then checks the condition before the
     * deadline, so a condition met on the last pass still counts. Between passes it sleeps 20 ms
     * so that other threads can move. The deadline is wall-clock time: with millis 20000 it gives
     * up after about 20 seconds with an AssertionError naming what.
     */
    private static void waitFor(String what, long millis, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
