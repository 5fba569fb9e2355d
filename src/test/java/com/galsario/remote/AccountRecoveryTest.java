/*
 * Robolectric tests for the portal's reset-password screen, run against a BackendStandIn that is
 * started for each test and stopped after it. openReset clicks the sign-up link and polls until
 * the ResetPasswordFragment has a view. trustButton polls for the certificate dialog and returns
 * one of its buttons. Each test taps submit, answers the trust dialog, then looks up the tagged
 * result dialog. The first test checks the e-mail validation and the request path; the second
 * checks that refusing trust sends nothing and that an unknown e-mail ends in the failure dialog.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galsario.remote.enterprise.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStandIn;

/** Job 10: reset password asks to trust the backend, sends the request for the typed e-mail and shows the result. */
@RunWith(RobolectricTestRunner.class)
public class AccountRecoveryTest {
    /**
     * A new instance for each test, so requests() holds only this test's calls, and get(0) below
     * is the reset request itself.
     */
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
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        PortalActivity activity = PortalScreen.open();
        ResetPasswordFragment reset = openReset(activity);
        TextInputLayout layout = reset.getView().findViewById(R.id.email_layout);
        View submit = reset.getView().findViewById(R.id.forgot_btn);
        EditText email = layout.getEditText();

        // An address with no domain part keeps submit disabled and sets the layout's error text.
        // An input of only spaces also keeps submit disabled.
        email.setText("alice@");
        assertFalse(submit.isEnabled());
        assertEquals(app.getString(R.string.portal_forgot_email_error), String.valueOf(layout.getError()));
        email.setText("  ");
        assertFalse(submit.isEnabled());

        // The reset goes to the default backend over https; its certificate is not trusted yet.
        email.setText("Alice@Example.com");
        assertTrue(submit.isEnabled());
        // The order matters: submit raises the certificate dialog, and only the positive button
        // lets the request go out, as the second test shows by refusing.
        SignedIn.tap(submit);
        SignedIn.tap(trustButton(activity, DialogInterface.BUTTON_POSITIVE));
        DialogFragment confirm = PortalScreen.until(() ->
                (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("confirm_dialog"));
        assertNotNull("no result shown", confirm);
        View root = confirm.getDialog().getWindow().getDecorView();
        List<String> texts = Screens.texts(root);
        System.out.println("Screen " + Screens.png(root, "reset-password") + " shows: " + texts);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.portal_forgot_confirm_title)));
        // The typed mixed-case address is lower-cased before it is encoded. NO_WRAP keeps Base64
        // from appending a line break, so the expected path matches the recorded path exactly.
        assertEquals("user/resetpw/" + Base64.encodeToString("alice@example.com".getBytes(), Base64.NO_WRAP),
                backend.requests().get(0).get("path").getAsString());
    }

    @Test
    public void rejectedCertificateAndUnknownEmailEndWithoutProgress() throws Exception {
        PortalActivity activity = PortalScreen.open();
        ResetPasswordFragment reset = openReset(activity);
        ((TextInputLayout) reset.getView().findViewById(R.id.email_layout)).getEditText().setText("nobody@example.com");
        View submit = reset.getView().findViewById(R.id.forgot_btn);

        SignedIn.tap(submit);
        // After a refusal, no progress dialog is left behind and the backend has received no
        // request at all.
        SignedIn.tap(trustButton(activity, DialogInterface.BUTTON_NEGATIVE));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment"));
        assertTrue(backend.requests().isEmpty());

        // The second attempt reuses the text already in the field. Accepting trust this time lets
        // the request reach the backend, whose rejection is shown with the exact text asserted
        // below.
        SignedIn.tap(submit);
        SignedIn.tap(trustButton(activity, DialogInterface.BUTTON_POSITIVE));
        DialogFragment failed = PortalScreen.until(() ->
                (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("forgot_pwd_failed_dialog"));
        assertNotNull("no error shown", failed);
        List<String> texts = Screens.texts(failed.getDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("No account for this email(40404)"));
        // The progress dialog must be gone after the failure, as it was after the refusal.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment"));
    }

    /**
     * until keeps polling while the lambda returns null. It returns the fragment only once the
     * portal content is a ResetPasswordFragment whose view exists, because callers read views from
     * it at once.
     */
    private static ResetPasswordFragment openReset(PortalActivity activity) throws Exception {
        // The portal reaches the reset screen only through its sign-up link, which this flavor
        // hides (GONE), so no tap can reach it.
        activity.findViewById(R.id.signup).performClick();
        ResetPasswordFragment reset = PortalScreen.until(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.portal_content);
            return shown instanceof ResetPasswordFragment && shown.getView() != null ? (ResetPasswordFragment) shown : null;
        });
        assertNotNull("reset screen not shown", reset);
        return reset;
    }

    /**
     * which is a DialogInterface button constant, for example BUTTON_POSITIVE to trust the
     * certificate or BUTTON_NEGATIVE to refuse it.
     */
    private static View trustButton(PortalActivity activity, int which) throws Exception {
        DialogFragment trust = PortalScreen.until(() ->
                (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG_SSL_CERT_TAG"));
        assertNotNull("no certificate dialog", trust);
        return ((AlertDialog) trust.getDialog()).getButton(which);
    }
}
