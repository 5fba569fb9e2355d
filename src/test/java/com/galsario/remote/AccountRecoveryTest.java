package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.preference.AppPreferences;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStandIn;

/** Job 10: reset password sends the request for the typed e-mail and shows the result. */
@RunWith(RobolectricTestRunner.class)
public class AccountRecoveryTest {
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
    public void resetSendsTheTypedEmailAndShowsTheResult() throws Exception {
        // The reset goes to the fixed default backend over https; its certificate was accepted
        // earlier, as the trust flow does (stored, host-name verification off).
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        app.getSdk().addTrustCertificate("backend", backend.getCertificate());
        new AppPreferences(app).setHostNameVerifyEnabled(false);
        PortalActivity activity = PortalScreen.open();
        // The portal reaches the reset screen through its sign-up link (hidden in this flavor).
        activity.findViewById(R.id.signup).performClick();
        ResetPasswordFragment reset = PortalScreen.until(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.portal_content);
            return shown instanceof ResetPasswordFragment && shown.getView() != null ? (ResetPasswordFragment) shown : null;
        });
        assertNotNull("reset screen not shown", reset);
        TextInputLayout layout = reset.getView().findViewById(R.id.email_layout);
        View submit = reset.getView().findViewById(R.id.forgot_btn);
        EditText email = layout.getEditText();

        email.setText("alice@");
        assertFalse(submit.isEnabled());
        assertEquals(app.getString(R.string.portal_forgot_email_error), String.valueOf(layout.getError()));
        email.setText("  ");
        assertFalse(submit.isEnabled());

        email.setText("Alice@Example.com");
        assertTrue(submit.isEnabled());
        SignedIn.tap(submit);
        DialogFragment confirm = PortalScreen.until(() ->
                (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("confirm_dialog"));
        assertNotNull("no result shown", confirm);
        View root = confirm.getDialog().getWindow().getDecorView();
        List<String> texts = Screens.texts(root);
        System.out.println("Screen " + Screens.png(root, "reset-password") + " shows: " + texts);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.portal_forgot_confirm_title)));
        assertEquals("user/resetpw/" + Base64.encodeToString("alice@example.com".getBytes(), Base64.NO_WRAP),
                backend.requests().get(0).get("path").getAsString());
    }
}
