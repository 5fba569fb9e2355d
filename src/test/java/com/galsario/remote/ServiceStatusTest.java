/*
 * Checks that a failed sign-in shows the service-status notice. The backend is switched into its
 * down mode, and its certificate is stored as trusted with host-name checks off so the status page
 * can be fetched over https. PortalScreen then signs in, and the failure dialog's visible texts
 * are searched for the notice.
 */
package com.galsario.remote;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.galsario.remote.preference.AppPreferences;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStandIn;

/** Job 11: a sign-in answered with 500 shows the notice text of the service-status XML. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStatusTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // A fresh backend per test, stopped again in tearDown.
        backend = new BackendStandIn().start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void signInWhileTheServiceIsDownShowsTheStatusText() throws Exception {
        backend.setServiceDown(true);
        // The status page is served over https from a fixed host: its certificate was accepted
        // earlier, as the trust flow does (stored, host-name verification off).
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        app.getSdk().addTrustCertificate("backend", backend.getCertificate());
        new AppPreferences(app).setHostNameVerifyEnabled(false);
        PortalActivity activity = PortalScreen.open();
        PortalScreen.signIn(activity, "alice@example.com", "Alice-pass-1", backend.httpBaseUrl());

        // If the dialog never shows, the assertNotNull below reports it by name.
        DialogFragment dialog = PortalScreen.until(() ->
                (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("portal_failed_dialog"));
        assertNotNull("no sign-in failure dialog", dialog);
        View root = dialog.getDialog().getWindow().getDecorView();
        List<String> texts = Screens.texts(root);
        System.out.println("Screen " + Screens.png(root, "service-status") + " shows: " + texts);
        // The notice is matched anywhere in the joined text list, so other texts in the dialog do
        // not matter.
        assertTrue(texts.toString(), texts.toString().contains("Sign-in is under maintenance. Please try again later."));
    }
}
