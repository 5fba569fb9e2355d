/*
 * Starts the app the way the launcher does and checks the first screen. With the backend up,
 * RemoteApp is expected not to have loaded its native library yet still have a login data manager.
 * FirstActivity is expected to show an alert dialog whose texts include the integrity warning
 * header. The screenshot and the printed texts come before that last assertion, so a failure still
 * leaves both to look at.
 */
package com.galsario.remote;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.galsario.remote.enterprise.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.BackendStandIn;

/**
 * The start: Robolectric creates RemoteApp from the manifest and launches the launcher activity,
 * with the backend stand-in on loopback. Writes target/screenshots/start.png and prints the texts
 * shown (this is also the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAndLauncherShowsTheIntegrityWarning() throws Exception {
        // This class has no @After, so the finally block stops the backend even when an assertion
        // fails.
        BackendStandIn backend = new BackendStandIn().start();
        try {
            RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
            assertFalse(app.isNativeLoaded());
            assertTrue(app.getLoginDataManager() != null);

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Robolectric.buildActivity(FirstActivity.class, launch).setup();

            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            View root = dialog.getWindow().getDecorView();
            List<String> texts = Screens.texts(root);
            System.out.println("Screen " + Screens.png(root, "start") + " shows: " + texts);
            assertTrue(texts.toString(), texts.contains(app.getString(R.string.cracked_warn_header)));
        } finally {
            backend.stop();
        }
    }
}
