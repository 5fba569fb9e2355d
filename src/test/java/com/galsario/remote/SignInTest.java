package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.applink.LaunchTaskResolver;
import com.galsario.remote.applink.LaunchTaskStrategy;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.flavor.EnterpriseFlavorPolicy;
import com.galsario.remote.flavor.FlavorPolicyBuilder;
import com.galsario.remote.flavor.PortalFlavorPolicy;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendStandIn;

/** Sign-in jobs, behind the integrity check: from LaunchTaskResolver to PortalActivity and on to MainActivity's intent. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private BackendStandIn backend;
    private String gateway;
    private RemoteApp app;

    @Before
    public void setUp() throws Exception {
        backend = new BackendStandIn().start();
        gateway = "http://127.0.0.1:" + backend.getHttpPort();
        app = (RemoteApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void deepLinkOpensPortalWithAccountAndGateway() {
        Uri link = Uri.parse("st-enterprise://com.galsario.enterprise?account=Alice@Example.com&gateway="
                + Uri.encode(gateway) + "&autologin=0");
        // FirstActivity.launchTask's steps, behind the integrity check
        AppLinkInfo current = new EnterpriseFlavorPolicy().setUri(link).resolveSource();
        LaunchTaskStrategy.LaunchTask task = new LaunchTaskResolver.LaunchTaskResolverBuilder()
                .setLoginUser(app.getLoginDataManager().getSessionId())
                .setAppUri(null)
                .setSessionUser(current.getAccount())
                .setLaunchUri(current.getUri())
                .setNewTask(app.isSessionActive())
                .build().getLaunchTask();
        assertEquals(LaunchTaskStrategy.LaunchTask.TASK_NEW, task);
        app.setAppLinkUri(current);
        Intent intent = FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).getLaunchIntent(app)
                .setAction(Intent.ACTION_VIEW).setData(link);

        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, intent).setup().get();
        idle();
        assertEquals("alice@example.com", text(portal, R.id.email_edit));
        assertEquals(gateway, text(portal, R.id.gateway_edit));
    }

    @Test
    public void signInWithPasswordAndGateway() {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        fill(portal, "alice@example.com", "wrong-pass");
        portal.findViewById(R.id.login_button).performClick();
        DialogFragment failed = waitFor(() -> portal.getSupportFragmentManager().findFragmentByTag("portal_failed_dialog") != null)
                ? (DialogFragment) portal.getSupportFragmentManager().findFragmentByTag("portal_failed_dialog") : null;
        assertNotNull("no error shown", failed);
        System.out.println("wrong password: " + Screens.texts(failed.getDialog().getWindow().getDecorView()));
        failed.dismiss();
        idle();

        fill(portal, "alice@example.com", "Alice-pass-1");
        portal.findViewById(R.id.login_button).performClick();
        assertTrue("MainActivity not started", waitFor(() -> peekStarted() != null));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        System.out.println("requests: " + backend.requests());
    }

    // --- helpers

    private Intent peekStarted() {
        return shadowOf(app).peekNextStartedActivity();
    }

    private void fill(PortalActivity portal, String account, String password) {
        ((EditText) portal.findViewById(R.id.email_edit)).setText(account);
        ((EditText) portal.findViewById(R.id.pwd_edit)).setText(password);
        ((EditText) portal.findViewById(R.id.gateway_edit)).setText(gateway);
        idle();
    }

    private static String text(PortalActivity portal, int id) {
        return ((EditText) portal.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
