/*
 * Exercises MainActivity's SOS tab against a backend whose data file is altered per test. The
 * first test joins by code with the admin and credential options set and checks the started
 * session's extras. It then reopens the tab to find the options and code kept, and finally
 * restarts the backend on unaltered data and signs in again to see the no-subscription message.
 * The second test goes through the Sessions helpers to check that a shared code leads the connect
 * flow to the matching computer's host. backend is assigned inside each test and stopped in
 * tearDown.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.Sessions;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendStandIn;

/** SOS tab: join a support session by code with the per-account options; no-subscription view. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {
    private BackendStandIn backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void joinByCodeWithKeptOptionsAndNoSubscriptionView() throws Exception {
        // Alice's business team with two SOS sessions
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/backend-data.json")))).getAsJsonObject();
        // The first account must have features.business_team.feature_set in the data file, or the
        // chain of getAsJsonObject calls breaks.
        data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("features")
                .getAsJsonObject("business_team").getAsJsonObject("feature_set").addProperty("sos_sessions", 2);
        // The altered data goes to a temporary file because this BackendStandIn constructor reads
        // its data from a path, along with a certificate store and its password.
        Path file = Files.createTempFile("backend-sos", ".json");
        Files.write(file, data.toString().getBytes());
        backend = new BackendStandIn(file, Paths.get("target/backend/backend.p12"), "changeit".toCharArray()).start();

        SignedIn.signIn(backend, "alice@example.com", "Alice-pass-1");
        MainActivity host = showSos();
        SignedIn.tap(host.findViewById(R.id.sos_checkbox_admin));
        SignedIn.tap(host.findViewById(R.id.sos_rb_credential_by_user));
        EditText code = host.findViewById(R.id.sos_code_text);
        code.setText("12345678901234"); // two digits too many: cut to the twelve of a code
        // The field groups digits in threes for display, while the token handed to the session
        // below has the bare twelve digits.
        assertEquals("123 456 789 012", code.getText().toString());
        SignedIn.tap(host.findViewById(R.id.sos_button_join));
        // The join tap must start the activity within tap's looper run, since this reads the
        // host's queue with no waiting.
        Intent session = shadowOf(host).getNextStartedActivity();
        assertEquals(SessionSingleActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("123456789012", ((ServerBean) session.getSerializableExtra(ServerBean.class.getCanonicalName())).getSharedToken());
        SessionConfig config = (SessionConfig) session.getSerializableExtra(SessionConfig.class.getCanonicalName());
        // The admin box sets connectAsAdmin, and picking credential-by-user leaves
        // enterCredentialByClient false.
        assertTrue(config.connectAsAdmin);
        assertFalse(config.enterCredentialByClient);

        MainActivity again = showSos(); // options and code kept for the account
        assertTrue(((CheckBox) again.findViewById(R.id.sos_checkbox_admin)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.sos_rb_credential_by_user)).isChecked());
        assertEquals("123 456 789 012", ((EditText) again.findViewById(R.id.sos_code_text)).getText().toString());
        code = again.findViewById(R.id.sos_code_text);
        code.setText("");
        // With the code cleared the join button turns disabled, so an empty code cannot be sent.
        assertFalse(again.findViewById(R.id.sos_button_join).isEnabled());

        // the same account where the subscription gives no SOS
        backend.stop();
        // The no-argument constructor drops the altered file, so the account falls back to the
        // default data.
        backend = new BackendStandIn().start();
        ((RemoteApp) host.getApplication()).restartLogin(true, false, false); // signed out
        SignedIn.signIn(backend, "alice@example.com", "Alice-pass-1");
        MainActivity none = showSos();
        // Without SOS the tab's layout has no code field at all, and it shows the invalid-gateway
        // text instead.
        assertTrue(none.findViewById(R.id.sos_code_text) == null);
        assertEquals(none.getString(R.string.sos_gateway_invalid), ((TextView) none.findViewById(R.id.sos_subscription_invalid)).getText().toString());
    }

    /** The SOS join opens the session that the code shares, through the app's own connect flow. */
    @Test
    public void joinWithACodeConnectsToTheSharedComputer() throws Exception {
        // The engine log is fetched before joining so the native calls made during the session can
        // be read from it afterwards.
        java.io.File engine = Sessions.engineLog();
        // alice's business team has SOS sessions; the end user's computer shares itself under the code
        backend = Sessions.backend(data -> {
            data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("features")
                    .getAsJsonObject("business_team").getAsJsonObject("feature_set").addProperty("sos_sessions", 2);
            Sessions.computer(data, "Bob's Laptop").addProperty("share_token", "123456789012");
        });
        MainActivity host = Sessions.signIn(backend);
        SignedIn.tap(host.findViewById(R.id.tab_sos));
        ((EditText) host.findViewById(R.id.sos_code_text)).setText("123456789012");
        SignedIn.tap(host.findViewById(R.id.sos_button_join));
        Sessions.shows();
        // The first recorded nativeConnectToServer call must name the host of the computer that
        // shares the code.
        assertTrue(Sessions.recorded(engine, "nativeConnectToServer").get(0).contains("host=\"bob-laptop\""));
        // Ending the sessions closes what the join opened before tearDown stops the backend.
        Sessions.endSessions();
    }

    /** The main screen's SOS tab. */
    private static MainActivity showSos() {
        // A fresh MainActivity on each call, so a second call shows what was kept for the account
        // rather than an earlier instance's state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedIn.tap(main.findViewById(R.id.tab_sos));
        SignedIn.idle();
        return main;
    }
}
