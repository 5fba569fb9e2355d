package com.galsario.remote.session;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galsario.remote.AccountItem;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.Resource;
import com.galsario.remote.login2.LoginArgument;
import com.galsario.remote.login2.LoginOption;
import com.galsario.remote.login2.LoginResult;
import com.galsario.remote.login2.LoginTask;
import com.galsario.remote.login2.LoginViewModel;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.builder.Session;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubs.backend.BackendStandIn;

/** Test helper of the session tests: sign-in through the app's login flow, the engine record, waiting. */
public final class Sessions {
    private Sessions() {}

    private static File log;
    private static ServiceController<ClientService> service;
    private static final List<Long> connected = new ArrayList<>();

    /** Points the engine stand-in's record at a fresh file; call before the engine initialises. */
    public static File engineLog() throws Exception {
        File log = File.createTempFile("engine", ".log");
        log.deleteOnExit();
        System.setProperty("stubs.engine.log", log.getAbsolutePath());
        Sessions.log = log;
        return log;
    }

    /** The recorded lines naming {@code what} (a native or callback name). */
    public static List<String> recorded(File log, String what) throws Exception {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.split(" ", 3);
            if (parts.length > 1 && parts[1].equals(what)) lines.add(line);
        }
        return lines;
    }

    /** Idles the main looper until {@code condition} holds, at most 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /**
     * Creates the client service and hands its binder to bindService calls (Robolectric does not
     * create services on bind).
     */
    public static ServiceController<ClientService> service() {
        ServiceController<ClientService> controller = Robolectric.buildService(ClientService.class).create();
        service = controller;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                intent.getComponent(), controller.get().onBind(intent));
        return controller;
    }

    /**
     * Signs alice in, starts the client service and connects to the office computer (the engine
     * stand-in finds it on the LAN; its screen is 1600x900) as the computer list does with
     * {@code server}'s fields; returns once the session's input is bound (the frame rate goes out
     * on the command channel). Call {@link #engineLog()} first.
     */
    public static SessionSingleActivity office(BackendStandIn backend, ServerBean server) throws Exception {
        System.setProperty("stubs.engine.lan", "office-pc@203.0.113.10:5938");
        System.setProperty("stubs.engine.screen", "1600x900");
        signIn(backend);
        service();
        SessionSingleActivity activity = connect(server.setMacUid("3f6c2d4e-0001-4a7b-9c1d-000000000001")
                .setHostName("OFFICE-PC").setMacName("Office PC").setMacOnline(true), desktop().build());
        waitFor("input bound", () -> {
            try {
                return !recorded(log, "nativeSessionCmdSend").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return activity;
    }

    /** The client service {@link #service()} created. */
    public static ClientService clientService() {
        return service.get();
    }

    /**
     * Starts the session screen as the computer list does and waits for the connect screen, then
     * the session screen.
     */
    public static SessionSingleActivity connect(ServerBean server, SessionConfig config) throws Exception {
        List<Class<?>> screens = new ArrayList<>();
        SessionSingleActivity activity = open(server, config, screens);
        waitFor("session screen", () -> shown(activity) instanceof SessionFragment);
        if (!screens.get(0).equals(SessionConnectFragment.class)) throw new AssertionError("screens shown: " + screens);
        connected.add(shown(activity).getArguments().getLong("INTENT_KEY_SESSION_ID"));
        return activity;
    }

    /** Starts the session screen as the computer list does; {@code screens} gets each fragment resumed. */
    public static SessionSingleActivity open(ServerBean server, SessionConfig config, List<Class<?>> screens) {
        SessionSingleActivity.start(RuntimeEnvironment.getApplication(), server, config);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SessionSingleActivity> controller = Robolectric.buildActivity(SessionSingleActivity.class, started).create();
        SessionSingleActivity activity = controller.get();
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                screens.add(f.getClass());
            }
        }, false);
        controller.start().postCreate(null).resume().visible();
        return activity;
    }

    /**
     * Ends the sessions a test left open, so the engine (one per JVM) frees their ids for the
     * next test; call from @After.
     */
    public static void endSessions() throws Exception {
        for (Long id : connected) {
            service.get().stopSession(id);
            waitFor("session " + id + " stopped", () -> {
                try {
                    return recorded(log, "callback.sendSessionStatusChanged").stream()
                            .anyMatch(l -> l.contains("status=6") && l.endsWith("id=" + id));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        }
        connected.clear();
    }

    public static Fragment shown(SessionSingleActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.session_layout);
    }

    /** Connect options as the computer list gives them. */
    public static SessionConfig.SessionConfigBuilder desktop() {
        return new SessionConfig.SessionConfigBuilder().setSessionType(Session.SESSION_TYPE.DESKTOP).setExtraTag("robolectric");
    }

    /** Signs alice in against the backend stand-in through the app's own login flow. */
    public static void signIn(BackendStandIn backend) throws Exception {
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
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
}
