/*
 * One Robolectric test of the main menu. It signs in through SignedIn, registers a mail activity
 * so the send intent resolves, and opens MainActivity. Settings starts PreferenceViewActivity.
 * Feedback opens a form whose four ratings and comment end up in the mail body along with the
 * account. mail unwraps a chooser intent before the extras are read.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.preference.PreferenceViewActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendStandIn;

/** Main menu: settings, feedback (ratings and comment in the mail) and contact mail. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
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
    public void mainMenuOpensSettingsAndFeedbackMail() {
        RemoteApp app = SignedIn.signIn(backend, "alice@example.com", "Alice-pass-1");
        // Registers an activity for ACTION_SEND_MULTIPLE of type message/rfc822, so the package
        // manager finds a handler for the feedback mail.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("message/rfc822"), mailApp);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        SignedIn.idle();

        SignedIn.tapMenuItem(main, R.id.menu_setting);
        assertEquals(PreferenceViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        SignedIn.tapMenuItem(main, R.id.menu_feedback);
        SignedIn.idle();
        // The taps map to the numbers asserted in the body: fair gives 6, good gives 8 and not
        // good gives 4.
        SignedIn.tap(main.findViewById(R.id.ol_fair));
        SignedIn.tap(main.findViewById(R.id.ui_good));
        SignedIn.tap(main.findViewById(R.id.vq_not_good));
        SignedIn.tap(main.findViewById(R.id.rc_fair));
        ((EditText) main.findViewById(R.id.more_input)).setText("Works well over LTE");
        SignedIn.tap(main.findViewById(R.id.send));
        Intent mail = mail(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Overall satisfaction: 6\nUser interface satisfaction: 8\n"
                + "Video quality satisfaction: 4\nRemote control satisfaction: 6\nDetails:\nWorks well over LTE"));
        assertTrue(body, body.contains("alice@example.com"));
        SignedIn.idle();
        // No fragment is left in the content container once the mail has gone out, so the form
        // closed.
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.content));

        controller.pause().stop().destroy();
    }

    /**
     * Accepts either a chooser that wraps the mail in EXTRA_INTENT or the mail itself, and asserts
     * that the result is a multi-send.
     */
    private static Intent mail(Intent started) {
        Intent mail = Intent.ACTION_CHOOSER.equals(started.getAction())
                ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        return mail;
    }
}
