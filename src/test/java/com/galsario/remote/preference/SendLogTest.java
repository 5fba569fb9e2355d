/*
 * Robolectric test that both ways of mailing logs build a multi-attachment mail that carries the
 * app's log files: the send-log page in settings and the contact menu item in the portal. It signs
 * in, writes a known log file into the app's data directory and registers a mail app for the
 * intent, then triggers each way in turn. checkMail reads the next started activity each time, so
 * the two checks consume the two mails in order.
 */
package com.galsario.remote.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.PortalActivity;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.SignedIn;
import com.galsario.remote.enterprise.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendStandIn;

/** Send log: the debug-log mail from settings and the contact mail from the portal carry the log files. */
@RunWith(RobolectricTestRunner.class)
public class SendLogTest {
    /**
     * Started before each test and stopped after it.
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
    public void debugLogAndContactMailsAttachTheLogFiles() throws Exception {
        RemoteApp app = SignedIn.signIn(backend, "alice@example.com", "Alice-pass-1");
        // A known file in the data directory, which the attachment list must name.
        Files.write(new File(app.getDataDirectory(), "vendor.enterprise.test.txt").toPath(), "log line".getBytes());
        // Robolectric's package manager resolves no activity for an intent unless told to, so a
        // mail app is registered for send-multiple with the message/rfc822 type.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("message/rfc822"), mailApp);

        PreferenceViewActivity settings = Robolectric.buildActivity(PreferenceViewActivity.class).setup().get();
        SignedIn.idle();
        SignedIn.tap((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.preference_content),
                app.getString(R.string.prefs_screen_send_log));
        SignedIn.idle();
        SignedIn.tap(settings.findViewById(R.id.send_debug_log));
        checkMail(shadowOf(app).getNextStartedActivity(), app);

        // The portal is opened with a plain main intent; its contact menu item sends the second
        // mail.
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        SignedIn.tapMenuItem(portal, R.id.menu_contact);
        checkMail(shadowOf(app).getNextStartedActivity(), app);
    }

    /**
     * Accepts either the mail intent itself or a chooser that wraps it in EXTRA_INTENT. It then
     * checks the action, that the only recipient is the support address, and that every attachment
     * is a content URI whose authority is the package name plus .provider.
     */
    private static void checkMail(Intent started, RemoteApp app) {
        Intent mail = Intent.ACTION_CHOOSER.equals(started.getAction())
                ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(Arrays.asList("support-onprem@vendor.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // An empty attachment list fails here.
        assertFalse(files.isEmpty());
        assertTrue(files.toString(), files.stream().allMatch(u -> "content".equals(u.getScheme())
                && (app.getPackageName() + ".provider").equals(u.getAuthority())));
        // Matching on the last path segment ties the attachments to the file written before the
        // mails were sent.
        assertTrue(files.toString(), files.stream().anyMatch(u -> u.getLastPathSegment().equals("vendor.enterprise.test.txt")));
    }
}
