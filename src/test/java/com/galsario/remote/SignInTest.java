package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.applink.LaunchTaskResolver;
import com.galsario.remote.applink.LaunchTaskStrategy;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.dialog.AccountHelpDialogFragment;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.flavor.EnterpriseFlavorPolicy;
import com.galsario.remote.flavor.FlavorPolicyBuilder;
import com.galsario.remote.flavor.PortalFlavorPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.PreferencePortalActivity;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.backend.BackendStandIn;

/** Sign-in jobs, behind the integrity check: from LaunchTaskResolver to PortalActivity and on to MainActivity's intent. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * A new instance is started in every setUp, so its request log holds only the calls made by
     * the running test. Index-based reads such as requests().get(2) count from that test's first
     * call.
     */
    private BackendStandIn backend;
    /**
     * Plain-http base URL of the backend. fill writes it into the gateway field, and the deep-link
     * test carries it in the link's query.
     */
    private String gateway;
    /**
     * The Robolectric application cast to RemoteApp. shadowOf(app) is where started activities and
     * popups are observed.
     */
    private RemoteApp app;

    @Before
    public void setUp() throws Exception {
        // start() returns the started instance, which is kept so tearDown can stop it.
        backend = new BackendStandIn().start();
        gateway = "http://127.0.0.1:" + backend.getHttpPort();
        app = (RemoteApp) RuntimeEnvironment.getApplication();
        // Cleared before each test so the static cache holds no roots from an earlier test's
        // application.
        forgetFileProviderRoots();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        // Cleared again afterwards so nothing from this application stays in the static cache.
        forgetFileProviderRoots();
    }

    /** FileProvider keeps the roots of the first application it served in a static cache: each test has its own. */
    private static void forgetFileProviderRoots() throws Exception {
        // sCache is private, so it is reached by reflection. If the field is absent,
        // getDeclaredField throws NoSuchFieldException and setUp fails for every test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void deepLinkOpensPortalWithAccountAndGateway() {
        // The gateway is Uri.encode'd so its colon and slashes stay inside the query value. The
        // account is mixed case here, and the email field is later expected in lower case.
        Uri link = Uri.parse("st-enterprise://com.galsario.enterprise?account=Alice@Example.com&gateway="
                + Uri.encode(gateway) + "&autologin=0");
        // FirstActivity.launchTask's steps, behind the integrity check
        AppLinkInfo current = new EnterpriseFlavorPolicy().setUri(link).resolveSource();
        // The resolver is fed the current session id, the account and URI from the link, and
        // whether a session is active. For this fresh application state the assertion pins the
        // outcome to TASK_NEW.
        LaunchTaskStrategy.LaunchTask task = new LaunchTaskResolver.LaunchTaskResolverBuilder()
                .setLoginUser(app.getLoginDataManager().getSessionId())
                .setAppUri(null)
                .setSessionUser(current.getAccount())
                .setLaunchUri(current.getUri())
                .setNewTask(app.isSessionActive())
                .build().getLaunchTask();
        assertEquals(LaunchTaskStrategy.LaunchTask.TASK_NEW, task);
        // Stored on the app before PortalActivity is built, because the portal's fields are
        // checked straight after setup.
        app.setAppLinkUri(current);
        // The portal policy supplies the launch intent, which is then given the view action and
        // the original link as data.
        Intent intent = FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).getLaunchIntent(app)
                .setAction(Intent.ACTION_VIEW).setData(link);

        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, intent).setup().get();
        // Runs queued main-looper work so the fields are filled before they are read.
        idle();
        assertEquals("alice@example.com", text(portal, R.id.email_edit));
        assertEquals(gateway, text(portal, R.id.gateway_edit));
    }

    @Test
    public void signInWithPasswordAndGateway() {
        // A plain MAIN intent with no extras.
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The first attempt uses a wrong password, which the backend answers with the code checked
        // below.
        fill(portal, "alice@example.com", "wrong-pass");
        SignedIn.tap(portal.findViewById(R.id.login_button));
        // If the dialog never appears, the ternary yields null, and assertNotNull reports "no
        // error shown" instead of throwing on a cast.
        DialogFragment failed = waitFor(() -> portal.getSupportFragmentManager().findFragmentByTag("portal_failed_dialog") != null)
                ? (DialogFragment) portal.getSupportFragmentManager().findFragmentByTag("portal_failed_dialog") : null;
        assertNotNull("no error shown", failed);
        // The dialog's texts come in screen order: title first, then the message with the
        // backend's code in parentheses.
        List<String> shown = Screens.texts(failed.requireDialog().getWindow().getDecorView());
        assertEquals(app.getString(R.string.oobe_login_diag_err_title), shown.get(0));
        assertEquals("Incorrect email or password(41401)", shown.get(1));
        // A failed attempt must start no activity.
        assertEquals(null, peekStarted());
        failed.dismiss();
        // Idling after dismiss removes the dialog before the second attempt.
        idle();

        fill(portal, "alice@example.com", "Alice-pass-1");
        SignedIn.tap(portal.findViewById(R.id.login_button));
        // peekStarted only looks at the next started activity, and getNextStartedActivity on the
        // next line then consumes it.
        assertTrue("MainActivity not started", waitFor(() -> peekStarted() != null));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Compared with equals, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertTrue(portal.isFinishing());
        List<String> calls = new ArrayList<>();
        // Each logged request is reduced to "method path". The list must match exactly and in
        // order: two verify calls, one per attempt, followed by client, features and policy_src.
        backend.requests().forEach(r -> calls.add(r.get("method").getAsString() + " " + r.get("path").getAsString()));
        assertEquals(Arrays.asList("PUT user/verify", "PUT user/verify", "POST client", "GET features", "PUT policy_src"), calls);
    }

    @Test
    public void staySignedInSignsInAutomaticallyOnTheNextStart() {
        // The controller is kept so the first portal can be taken through pause, stop and destroy.
        ActivityController<PortalActivity> first = Robolectric.buildActivity(PortalActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        fill(first.get(), "alice@example.com", "Alice-pass-1");
        // Tapped only when unchecked, so the test holds whatever the box's default state is.
        if (!((CheckBox) first.get().findViewById(R.id.stay_login_chkbox)).isChecked()) SignedIn.tap(first.get().findViewById(R.id.stay_login_chkbox));
        SignedIn.tap(first.get().findViewById(R.id.login_button));
        assertTrue("MainActivity not started", waitFor(() -> peekStarted() != null));
        // Drops the first start so the wait below only sees the second portal's.
        shadowOf(app).clearNextStartedActivities();
        first.pause().stop().destroy();

        // next start: launchTask's TASK_NEW logs out, then the portal opens without any typing
        app.getLoginDataManager().logout();
        // Counted before the second portal is built, so its first request sits at index before.
        int before = backend.requests().size();
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue("no automatic sign-in", waitFor(() -> peekStarted() != null));
        assertEquals(MainActivity.class.getName(), peekStarted().getComponent().getClassName());
        assertEquals("alice@example.com", text(portal, R.id.email_edit));
        // The first request after the restart is a verify, which shows the automatic sign-in went
        // to the backend.
        assertEquals("user/verify", backend.requests().get(before).get("path").getAsString());
    }

    @Test
    public void savedAccountSwitcherPicksOneAndSwipesOneAway() throws Exception {
        // the Room singleton outlives each test's application: start with no saved accounts
        Thread clear = new Thread(() -> ServerRoomDatabase.getDatabase(app).clearAllTables());
        // Room's clearAllTables refuses to run on the main thread, hence the separate thread and
        // the join before going on.
        clear.start();
        clear.join();
        // Same backend reached through a host name instead of the numeric address. The two URLs
        // differ as strings, so the same email ends up saved with two gateways.
        String other = "http://localhost:" + backend.getHttpPort();
        // Each signIn saves an account with stay-signed-in on, then logs out.
        signIn(other);
        signIn(gateway);

        // as after sign-out (RemoteApp.restartLogin): no auto sign-in, empty form
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, new Intent(Intent.ACTION_MAIN)
                .putExtra("AUTO_SIGNIN", false).putExtra("EMPTY_EMAIL_TEXT", true)).setup().get();
        idle();
        EditText email = portal.findViewById(R.id.email_edit);
        // The touch lands 2 px left of the inner edge of the right padding, at half height. For
        // example, width 400 and padding 40 give x 358. This is expected to open the account
        // popup.
        touch(email, email.getWidth() - email.getPaddingRight() - 2, email.getHeight() / 2);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.account_switch_recycler_view);
        // The boolean result is ignored here, and the two assertions below report the failure with
        // the listed texts.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        assertEquals(Screens.texts(list).toString(), 2, list.getAdapter().getItemCount());
        assertTrue(list.getChildCount() > 0);

        // swipe the first row to the left
        View row = list.getChildAt(0);
        // Records which gateway the first row shows, so the one left after the swipe can be
        // predicted.
        String swiped = Screens.texts(row).contains(other) ? other : gateway;
        // The vertical centre of the row, kept for every event of the swipe.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The swipe goes down 10 px inside the right edge. Ten moves follow, 10 ms apart, each a
        // tenth of the row width further left, and the lift comes 10 px past the left edge. For
        // example, a 500 px row at left 0 moves 490, 440, … to -10.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getRight() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, row.getRight() - 10 - i * row.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, row.getLeft() - 10, y, 0));
        assertTrue("swiped account still listed", waitFor(() -> {
            // Each poll advances the main looper 100 ms so the swipe animation and the row removal
            // can finish.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1;
        }));

        // pick the remaining one: the form is filled and sign-in starts
        shadowOf(app).clearNextStartedActivities();
        View kept = list.getChildAt(0);
        // Taps the centre of the one remaining row.
        touch(list, kept.getLeft() + kept.getWidth() / 2, kept.getTop() + kept.getHeight() / 2);
        assertEquals("alice@example.com", text(portal, R.id.email_edit));
        // The gateway field must show whichever gateway was not swiped away.
        assertEquals(swiped.equals(other) ? gateway : other, text(portal, R.id.gateway_edit));
        assertTrue("picked account not signed in", waitFor(() -> peekStarted() != null));
    }

    @Test
    public void twoStepVerificationAsksForTheCodeAndTrustsTheDevice() {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // This account is answered with a code page instead of a direct sign-in.
        fill(portal, "tsv@example.com", "Tsv-pass-2");
        SignedIn.tap(portal.findViewById(R.id.login_button));
        // Waits for the button as well as the fragment, because the button is found through the
        // activity.
        assertTrue("code not asked", waitFor(() -> portal.getSupportFragmentManager().findFragmentByTag("Login2SVFragment") != null
                && portal.findViewById(R.id.login_btn) != null));
        View screen = portal.getSupportFragmentManager().findFragmentByTag("Login2SVFragment").requireView();
        assertTrue(Screens.texts(screen).contains("Enter the code sent to t***@example.com"));

        TextInputLayout code = screen.findViewById(R.id.code_layout);
        code.getEditText().setText("111111");
        // Lets text-change handling run before the tap.
        idle();
        SignedIn.tap(screen.findViewById(R.id.login_btn));
        assertTrue("wrong code not refused", waitFor(() -> portal.getSupportFragmentManager().findFragmentByTag("2sv_failed_dialog") != null));
        DialogFragment refused = (DialogFragment) portal.getSupportFragmentManager().findFragmentByTag("2sv_failed_dialog");
        // The refusal dialog's texts: the message with its code, then the button.
        assertEquals("[Incorrect security code(41403), OK]", Screens.texts(refused.requireDialog().getWindow().getDecorView()).toString());
        assertEquals(null, peekStarted());
        refused.dismiss();

        code.getEditText().setText("246810");
        // Ensures the trust box is checked whatever its default.
        if (!((CheckBox) screen.findViewById(R.id.trust_device_cb)).isChecked()) SignedIn.tap(screen.findViewById(R.id.trust_device_cb));
        idle();
        SignedIn.tap(screen.findViewById(R.id.login_btn));
        assertTrue("right code did not sign in", waitFor(() -> peekStarted() != null));
        assertEquals(MainActivity.class.getName(), peekStarted().getComponent().getClassName());
        // The third logged request, after the password step and the refused code, carries the
        // right code.
        JsonObject sent = backend.requests().get(2).getAsJsonObject("params");
        assertEquals("246810", sent.get("security_code").getAsString());
        // "1" reflects the checked trust box, and the preference below must now be set.
        assertEquals("1", sent.get("security_trust").getAsString());
        assertTrue(new AppPreferences(app).getTrustDevice());
    }

    @Test
    public void singleSignOnRunsTheXauthRequests() throws Exception {
        // Opening the SSO page must have made user/xauth the first call.
        PortalActivity portal = openSsoPage();
        assertEquals("user/xauth", backend.requests().get(0).get("path").getAsString());
        WebView web = portal.findViewById(R.id.ssoWebView);
        // The URL the fragment asked the WebView to load.
        String url = shadowOf(web).getLastLoadedUrl();

        // the WebView part, which Robolectric can't load: fetch the identity page, report it loaded,
        // then run the result script the fragment asks for against the page's meta tags
        String page = fetch(url);
        // Robolectric loads no page, so the client's start and finish callbacks are called by
        // hand.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // After onPageFinished, the last loaded URL is the javascript: URL the client injected.
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:window.local_obj.showResult(")
                && script.contains("meta[name=\"xauth-email\"]") && script.contains("meta[name=\"xauth-result\"]"));
        Object bridge = shadowOf(web).getJavascriptInterface("local_obj");
        // Found with getMethod and made accessible so invoke works even if the bridge's class is
        // not public.
        Method showResult = bridge.getClass().getMethod("showResult", String.class, String.class);
        showResult.setAccessible(true);
        // Passes the page's two meta values, as the injected script would.
        showResult.invoke(bridge, meta(page, "xauth-email"), meta(page, "xauth-result"));

        // the user closes the page: the portal signs in with the xauth result
        SignedIn.tap(portal.findViewById(androidx.appcompat.R.id.action_mode_close_button));
        assertTrue("SSO did not sign in", waitFor(() -> peekStarted() != null));
        assertEquals(MainActivity.class.getName(), peekStarted().getComponent().getClassName());
        // Index 0 opened the page, index 1 fetched the xauth result, and index 2 is the sign-in
        // verify.
        JsonObject result = backend.requests().get(1);
        assertEquals("GET user/xauth", result.get("method").getAsString() + " " + result.get("path").getAsString());
        assertEquals("user/verify", backend.requests().get(2).get("path").getAsString());
    }

    @Test
    public void ssoPageTrustsAnAcceptedCertificateOnlyUnderTheNameItWasAcceptedFor() throws Exception {
        PortalActivity portal = openSsoPage();
        WebView web = portal.findViewById(R.id.ssoWebView);
        // Wraps the backend's X.509 certificate so it can travel inside SslError.
        SslCertificate certificate = new SslCertificate(backend.getCertificate());
        // A one-element array so the anonymous handler can set it.
        boolean[] proceeded = {false};
        // Only proceed is overridden, so the test only observes whether the client proceeded.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        };

        // the page's self-signed certificate is asked about and accepted for its host
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
                new SslError(SslError.SSL_UNTRUSTED, certificate, "https://portal.example.com/sso"));
        DialogFragment asked = (DialogFragment) portal.getSupportFragmentManager().findFragmentByTag("DIALOG_SSL_CERT_TAG");
        assertNotNull("no certificate dialog", asked);
        View accept = ((androidx.appcompat.app.AlertDialog) asked.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        // Waits for the positive button to be laid out so the tap lands on it.
        assertTrue(waitFor(() -> accept.getWidth() > 0));
        SignedIn.tap(accept);
        // The same untrusted error for the same host now proceeds without asking.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
                new SslError(SslError.SSL_UNTRUSTED, certificate, "https://portal.example.com/sso"));
        assertTrue("the accepted certificate was not trusted", proceeded[0]);

        // the same page reached under another name that the certificate does not carry is asked about again
        proceeded[0] = false;
        // An ID mismatch under another host must not proceed, and it must raise the prompt again
        // with the mismatch text.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
                new SslError(SslError.SSL_IDMISMATCH, certificate, "https://remote.example.com/sso"));
        assertFalse("a name mismatch was passed without asking", proceeded[0]);
        // Looked up again because a fresh prompt is expected.
        asked = (DialogFragment) portal.getSupportFragmentManager().findFragmentByTag("DIALOG_SSL_CERT_TAG");
        assertTrue(Screens.texts(asked.getDialog().getWindow().getDecorView())
                .contains(portal.getString(R.string.ssl_certificate_hostname_mismatch)));
    }

    /**
     * Shared by both SSO tests. It stores login mode 1, signs in with an empty password and waits
     * for the WebView fragment.
     */
    private PortalActivity openSsoPage() {
        // SSO runs in login mode 1 (its toggle is hidden on this screen: the stored mode)
        new AppPreferences(app).setLoginMode(1);
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        fill(portal, "sso@example.com", "");
        SignedIn.tap(portal.findViewById(R.id.login_button));
        assertTrue("SSO page not opened", waitFor(() -> portal.getSupportFragmentManager().findFragmentByTag("WebViewFragment") != null
                && portal.findViewById(R.id.ssoWebView) != null));
        return portal;
    }

    @Test
    public void signInMenuOpensHelpContactAndSettings() {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

        // The help item's dialog must show, and its OK button must remove the fragment.
        SignedIn.tapMenuItem(portal, R.id.menu_help);
        idle();
        DialogFragment help = (DialogFragment) portal.getSupportFragmentManager().findFragmentByTag("AccountHelpDialogFragment");
        assertTrue(help instanceof AccountHelpDialogFragment && help.requireDialog().isShowing());
        SignedIn.tap(help.requireDialog().findViewById(R.id.help_alert_ok));
        idle();
        assertNull(portal.getSupportFragmentManager().findFragmentByTag("AccountHelpDialogFragment"));

        SignedIn.tapMenuItem(portal, R.id.menu_contact);
        // The contact item starts a send intent, which is consumed here.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support-onprem@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("3.4.9.29"));

        SignedIn.tapMenuItem(portal, R.id.menu_setting);
        // The settings item must start PreferencePortalActivity.
        assertEquals(PreferencePortalActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The page as the WebView gets it (read from the stand-in's plain-http port: the certificate is job 8's). */
    private String fetch(String url) throws Exception {
        // Swaps the https host-and-port prefix for the backend's plain-http base. URLs without
        // that prefix are fetched unchanged.
        URL page = new URL(url.replace("https://127.0.0.1:" + backend.getPort(), backend.httpBaseUrl()));
        try (InputStream in = page.openStream()) {
            // The whole body is read and decoded as UTF-8. The stream is closed by
            // try-with-resources.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String meta(String page, String name) {
        // Expects the name attribute before content and a bare ">". For example, <meta
        // name="xauth-result" content="abc"> gives "abc". If no tag matches, the test fails and
        // prints the page.
        Matcher m = Pattern.compile("<meta name=\"" + name + "\" content=\"([^\"]*)\">").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    // --- helpers

    private void signIn(String gatewayUrl) {
        // AUTO_SIGNIN false stops a saved account from signing itself in while the next one is
        // entered.
        ActivityController<PortalActivity> portal = Robolectric.buildActivity(PortalActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("AUTO_SIGNIN", false)).setup();
        fill(portal.get(), "alice@example.com", "Alice-pass-1");
        ((EditText) portal.get().findViewById(R.id.gateway_edit)).setText(gatewayUrl);
        if (!((CheckBox) portal.get().findViewById(R.id.stay_login_chkbox)).isChecked()) SignedIn.tap(portal.get().findViewById(R.id.stay_login_chkbox));
        SignedIn.tap(portal.get().findViewById(R.id.login_button));
        assertTrue("MainActivity not started", waitFor(() -> peekStarted() != null));
        shadowOf(app).clearNextStartedActivities();
        // The controller is torn down and the session logged out, so the next portal starts signed
        // out.
        portal.pause().stop().destroy();
        app.getLoginDataManager().logout();
    }

    private static void touch(View view, float x, float y) {
        // Down and up at the same point 50 ms apart, followed by idle so click handling runs.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Looks at the next started activity without consuming it, so it can be polled repeatedly.
     */
    private Intent peekStarted() {
        return shadowOf(app).peekNextStartedActivity();
    }

    /**
     * Always writes this test's gateway last, after the account and password. Callers that need
     * another gateway set it afterwards.
     */
    private void fill(PortalActivity portal, String account, String password) {
        ((EditText) portal.findViewById(R.id.email_edit)).setText(account);
        ((EditText) portal.findViewById(R.id.pwd_edit)).setText(password);
        ((EditText) portal.findViewById(R.id.gateway_edit)).setText(gateway);
        idle();
    }

    private static String text(PortalActivity portal, int id) {
        // Reads an EditText's current text.
        return ((EditText) portal.findViewById(id)).getText().toString();
    }

    /**
     * Delegates to SignedIn's idle.
     */
    private static void idle() {
        SignedIn.idle();
    }

    /**
     * Returns SignedIn's boolean, which callers either assert or ignore.
     */
    private static boolean waitFor(BooleanSupplier condition) {
        return SignedIn.waitFor(condition);
    }
}
