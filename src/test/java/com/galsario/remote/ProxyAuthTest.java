package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.session.tracking.TrackingContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendStandIn;

/** Job 9: a proxy asking for credentials brings up the prompt; OK stores them and hands them on. */
@RunWith(RobolectricTestRunner.class)
public class ProxyAuthTest {
    private BackendStandIn backend;
    private ServerSocket proxy;
    /**
     * Request lines seen by the proxy thread, in arrival order. It is copy-on-write because that
     * thread appends while the test thread reads.
     */
    private final List<String> proxied = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = new BackendStandIn().start();
        // A proxy that refuses every request with 407 (it only records the request lines).
        proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // The accept loop runs on its own thread until tearDown closes the socket. After that,
        // accept throws, the exception is swallowed and the isClosed check ends the loop.
        new Thread(() -> {
            while (!proxy.isClosed()) {
                try (Socket s = proxy.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    proxied.add(in.readLine());
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"proxy\"\r\n"
                            + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                } catch (Exception ignored) {
                }
            }
        }).start();
        // These properties are JVM-wide and stay set for the whole process until tearDown clears
        // them, before the sockets are closed.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        proxy.close();
        backend.stop();
    }

    @Test
    public void proxyPromptStoresTheCredentialsAndHandsThemOn() throws Exception {
        PortalActivity activity = PortalScreen.open();
        PortalScreen.signIn(activity, "alice@example.com", "Alice-pass-1", backend.httpBaseUrl());

        DialogFragment prompt = PortalScreen.until(() ->
                (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ProxyAuthorizationDialogFragment"));
        assertNotNull("no proxy prompt", prompt);
        // The first recorded request must be the user-verify PUT against the backend URL, showing
        // that sign-in went through the proxy. The line itself serves as the failure message.
        assertTrue(proxied.get(0), proxied.get(0).startsWith("PUT " + backend.httpBaseUrl() + "/api/fulong/v3/user/verify"));
        AlertDialog dialog = (AlertDialog) prompt.getDialog();
        System.out.println("Screen " + Screens.png(dialog.getWindow().getDecorView(), "proxy-prompt")
                + " shows: " + Screens.texts(dialog.getWindow().getDecorView()));
        ((EditText) dialog.findViewById(R.id.name_edit)).setText(" proxyuser ");
        ((EditText) dialog.findViewById(R.id.pwd_edit)).setText("proxy pass");
        // The name was typed with surrounding spaces and the assertions expect "proxyuser", so OK
        // must trim the name while keeping the space inside the password.
        SignedIn.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();

        AppPreferences prefs = new AppPreferences(activity);
        assertEquals("proxyuser", prefs.getSecurePrefs().getProxyUsername());
        assertEquals("proxy pass", prefs.getSecurePrefs().getProxyPassword());
        RemoteApp app = (RemoteApp) activity.getApplication();
        // The same username and password must reach both the app config's client and the
        // TrackingContext singleton.
        for (PasswordAuthentication handed : new PasswordAuthentication[]{
                app.getAppConfig().getClient().getCredentials(), TrackingContext.getInstance().getCredentials()}) {
            assertEquals("proxyuser", handed.getUserName());
            assertEquals("proxy pass", new String(handed.getPassword()));
        }
        // OK signs in again through the proxy.
        assertNotNull(PortalScreen.until(() -> proxied.size() > 1 ? true : null));
    }
}
