package com.galsario.remote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import com.galsario.remote.AccountItem;
import com.galsario.remote.ExitActivity;
import com.galsario.remote.MainActivity;
import com.galsario.remote.PortalActivity;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.Resource;
import com.galsario.remote.login2.LoginArgument;
import com.galsario.remote.login2.LoginOption;
import com.galsario.remote.login2.LoginResult;
import com.galsario.remote.login2.LoginTask;
import com.galsario.remote.login2.LoginViewModel;

import com.google.gson.JsonObject;

import java.io.File;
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
 * websocket gateway stand-ins: ClientService is started after sign-in (through the app's own
 * ClientServiceProxy, as the connect screen starts it), the policy names the gateway, and the
 * gateway's commands reach the app.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudCommandTest {
    private BackendStandIn backend;
    private GatewayStandIn gateway;
    private RemoteApp app;
    private File engineLog;
    private ServiceController<ClientService> service;
    private final ClientServiceProxy starter = new ClientServiceProxy() {
        @Override public void onBound(ClientServiceInterface clientService) {}
        @Override public void onUnbound(ClientServiceInterface clientService) {}
        @Override public void onUnbinding(ClientServiceInterface clientService) {}
    };

    @Before
    public void setUp() throws Exception {
        engineLog = File.createTempFile("engine", ".log");
        System.setProperty("stubs.engine.log", engineLog.getAbsolutePath());
        GatewayStandIn.trustOnDevice(); // the gateway's certificate, as a real gateway's CA is trusted
        backend = new BackendStandIn().start();
        gateway = backend.gateway();
        app = (RemoteApp) RuntimeEnvironment.getApplication();
        // One process, one ClientService: services earlier tests left behind stop observing the
        // process-wide policy (they would follow its gateway too).
        ((PolicyManager) PolicyManager.getInstance()).deleteObservers();
        signIn();
        // Robolectric creates no service on bind: the test plays the system's part.
        service = Robolectric.buildService(ClientService.class).create();
        Intent bind = new Intent(app, ClientService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.get().onBind(bind));
        // The service is started as the connect screen does (no screen starts it after sign-in).
        starter.bindClientService(app);
        starter.startSessionManager();
        waitFor("websocket connected", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // lets a retry come due
            return gateway.connections() == 1;
        });
    }

    @After
    public void tearDown() {
        starter.unbindClientService(app);
        service.destroy();
        backend.stop();
        GatewayStandIn.untrust();
    }

    @Test
    public void serviceStartsAfterSignInAndStopsOnSignOut() throws Exception {
        assertTrue(recorded("nativeStart"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("CH1"));

        app.restartLogin(true, false, false); // what the account screen's sign-out button calls
        deliverStartedServiceIntents();
        waitFor("engine stopped", () -> recorded("nativeStop"));
        waitFor("websocket closed", () -> gateway.connections() == 0);
    }

    @Test
    public void policyIsPolledAndAGatewayChangeReachesTheApp() throws Exception {
        int fetches = policyFetches();
        assertTrue("policy not fetched", fetches >= 1);
        GatewayStandIn second = new GatewayStandIn().start();
        try {
            backend.setWebsocketGateway("alice@example.com", second.address());
            waitFor("new gateway in the policy", 40000, () -> {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofHours(1)); // the poll interval is 12 h
                return second.address().equals(PolicyManager.getInstance().getPolicy().getPolicy().getWebsocket().getApiGateway());
            });
            assertTrue(policyFetches() > fetches);
            assertEquals(second.address(), PolicyManager.getInstance().getPolicy().getPolicy().getWebsocket().getApiGateway());
        } finally {
            second.stop();
        }
    }

    @Test
    public void websocketSendsTheAppsHeadersAndKeepsAliveWithPings() throws Exception {
        Map<String, String> headers = gateway.handshakes().get(0);
        assertEquals(app.getAppConfig().getClient().getUuid(), headers.get("x-sp-devuuid"));
        assertEquals(app.getAppConfig().getClient().getUserAgent(), headers.get("user-agent"));
        assertNotNull(headers.get("authorization"));
        waitFor("two pings", () -> gateway.pings() >= 2); // policy ping_pong: 1 s
    }

    @Test
    public void forceLogoffShowsExitPromptWhoseOkRestartsSignIn() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup(); // the screen the user is on
        shadowOf(app).clearNextStartedActivities();
        gateway.send("force_logoff", null, "Signed out by the administrator");
        waitFor("exit prompt started", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Exit");
        android.widget.TextView message = prompt.getDialog().findViewById(android.R.id.message);
        assertEquals("Signed out by the administrator", message.getText().toString());
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PortalActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updatePolicyFetchesThePolicyAgain() throws Exception {
        int fetches = policyFetches();
        gateway.send("update_policy", null, null);
        waitFor("policy fetched again", () -> policyFetches() > fetches);
    }

    @Test
    public void uploadLogUploadsTheLogToTheBackend() throws Exception {
        gateway.send("upload_log", null, null);
        waitFor("log uploaded", () -> requested("PUT", "upload_log"));
        assertTrue(requested("POST", "upload_log"));
    }

    // ---- helpers

    private boolean requested(String method, String path) {
        for (JsonObject r : backend.requests()) {
            if (r.get("method").getAsString().equals(method) && r.get("path").getAsString().equals(path)) return true;
        }
        return false;
    }


    private void signIn() throws Exception {
        LoginViewModel model = new LoginViewModel(new LoginTask(app.getAppConfig(), app.getLookupClient()),
                app.getLoginDataManager());
        AccountItem account = new AccountItem.Builder().setAccount("alice@example.com").setPassword("Alice-pass-1")
                .setEmail(backend.httpBaseUrl()).setRemember(true).build();
        model.login(new LoginArgument.Builder().setAccount(account)
                .setOption(new LoginOption.LoginOptionBuilder().setCloudEnabled(true).build()).build());
        waitFor("sign-in", () -> {
            Resource<LoginResult> r = model.result.getValue();
            if (r != null && r.status == Resource.Status.ERROR) throw new AssertionError("sign-in failed: " + r.message);
            return r != null && r.status == Resource.Status.SUCCESS;
        });
    }

    /** Hands the intents the app gave startService to the service, as the system does. */
    private void deliverStartedServiceIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private int policyFetches() {
        int n = 0;
        for (JsonObject r : backend.requests()) {
            if (r.get("path").getAsString().equals("policy_src")) n++;
        }
        return n;
    }

    private boolean recorded(String what) {
        try {
            for (String line : Files.readAllLines(engineLog.toPath(), StandardCharsets.UTF_8)) {
                String[] parts = line.split(" ", 3);
                if (parts.length > 1 && parts[1].equals(what)) return true;
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return false;
    }

    private static void waitFor(String what, BooleanSupplier condition) throws Exception {
        waitFor(what, 20000, condition);
    }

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
