/*
 * Drives the sign-in form against a backend reached over TLS with its own self-signed certificate,
 * and expects the trust dialog before any request reaches the backend. It then accepts the
 * certificate and checks two things: the retried sign-in starts MainActivity, and the certificate
 * was written to the app's keystore file. A fresh backend is started before each test and stopped
 * after it, so requests() holds only what this test sent.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.FileInputStream;
import java.io.File;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendStandIn;

/** Job 8: the stand-in's self-signed certificate asks for trust; accepting it stores it and signs in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTrustTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendStandIn().start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void acceptingTheSelfSignedCertificateStoresItAndSignsIn() throws Exception {
        PortalActivity activity = PortalScreen.open();
        PortalScreen.signIn(activity, "alice@example.com", "Alice-pass-1", backend.baseUrl());

        // Waits through PortalScreen.until for the fragment under the certificate dialog's tag;
        // the cast fails if that tag holds another kind of fragment.
        DialogFragment dialog = PortalScreen.until(() ->
                (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG_SSL_CERT_TAG"));
        assertNotNull("no certificate dialog", dialog);
        List<String> texts = Screens.texts(dialog.getDialog().getWindow().getDecorView());
        System.out.println("Screen " + Screens.png(dialog.getDialog().getWindow().getDecorView(), "trust-certificate")
                + " shows: " + texts);
        assertTrue(texts.toString(), texts.contains(activity.getString(com.galsario.remote.enterprise.R.string.ssl_certificate_warning_title)));
        // An empty request log shows that nothing reached the backend's handlers before the
        // certificate was accepted.
        assertTrue(backend.requests().isEmpty());

        SignedIn.tap(((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // getNextStartedActivity takes the intent off the queue, so the wait ends on the first
        // activity started after the positive button.
        Intent main = PortalScreen.until(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull("the retry did not sign in", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The first recorded request is user/verify, so the retried sign-in was the first call to
        // get through.
        assertEquals("user/verify", backend.requests().get(0).get("path").getAsString());

        KeyStore stored = KeyStore.getInstance(KeyStore.getDefaultType());
        // The file is read from the activity's files dir with the password the test expects the
        // app to have used; a different one makes load throw.
        try (FileInputStream in = new FileInputStream(new File(activity.getFilesDir(), "galsario1.keystore"))) {
            stored.load(in, "password".toCharArray());
        }
        // Only the first alias is compared, so this holds when the accepted certificate is the
        // file's first entry.
        String alias = Collections.list(stored.aliases()).get(0);
        assertEquals(backend.getCertificate(), stored.getCertificate(alias));
    }
}
