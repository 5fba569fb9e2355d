/*
 * One Robolectric test of the crash reporting that RemoteApp sets up. It re-runs the private
 * initAcra through reflection, raises an exception through ACRA's error reporter on a worker
 * thread while the test advances the main looper, then checks the toast. It then builds the report
 * dialog activity from the intent ACRA started and reads the stored report file as JSON.
 * crashlyticsKeys reads the Crashlytics singleton's custom keys through private fields to check
 * "u1".
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.galsario.remote.enterprise.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.acra.dialog.CrashReportDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 13: crash reporting as RemoteApp sets it up. A crash shows the toast and the report dialog
 * with the app's texts; the stored report holds the configured fields and the newest log file;
 * Crashlytics carries the key "u1" (the device id, base64).
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {

    @Test
    public void aCrashIsReportedWithTheFieldsTextsAndLog() throws Exception {
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        // The application's start under Robolectric has already initialised ACRA; the reflective
        // call below only sets it up again.
        assertTrue(ACRA.INSTANCE.isInitialised());
        // The set-up as on a later start, when RemoteApp's log file already exists to attach.
        Method initAcra = RemoteApp.class.getDeclaredMethod("initAcra");
        initAcra.setAccessible(true);
        initAcra.invoke(app);

        // ACRA's toast waits for its own looper while the clock runs, so the crash goes on a thread.
        Thread crash = new Thread(() -> ACRA.getErrorReporter().handleException(new IllegalStateException("test crash"), false));
        crash.start();
        // Up to 100 rounds, each moving the looper clock 1 s and sleeping 100 ms of real time,
        // ending as soon as the reporting thread finishes.
        for (int i = 0; i < 100 && crash.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        assertFalse("report not finished", crash.isAlive());
        assertEquals(app.getString(R.string.crash_toast_text), ShadowToast.getTextOfLatestToast());

        // Robolectric records started activities without launching them, so the test builds the
        // dialog activity itself from the recorded intent.
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashReportDialog.class.getName(), dialogIntent.getComponent().getClassName());
        Robolectric.buildActivity(CrashReportDialog.class, dialogIntent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = Screens.texts(dialog.getWindow().getDecorView());
        System.out.println("Screen " + Screens.png(dialog.getWindow().getDecorView(), "crash-dialog") + " shows: " + texts);
        assertTrue(texts.toString(), texts.containsAll(List.of(app.getString(R.string.crash_dialog_title),
                app.getString(R.string.crash_dialog_text), app.getString(R.string.crash_dialog_comment_prompt),
                app.getString(R.string.crash_dialog_ok_toast))));

        // The intent extra names the report file that ACRA wrote; its fields are stored as JSON
        // keys.
        File report = (File) dialogIntent.getSerializableExtra("REPORT_FILE");
        JsonObject fields = JsonParser.parseString(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String field : new String[]{"REPORT_ID", "APP_VERSION_NAME", "APP_VERSION_CODE", "ANDROID_VERSION",
                "PHONE_MODEL", "BRAND", "PRODUCT", "STACK_TRACE", "LOGCAT", "APPLICATION_LOG"}) {
            assertTrue(field, fields.has(field));
        }
        assertTrue(fields.get("STACK_TRACE").getAsString().contains("test crash"));
        // The log attached is the app's own log file, shown by the entry it writes in onCreate.
        assertTrue(fields.get("APPLICATION_LOG").getAsString().contains("RemoteApp::onCreate"));

        // Expected value: the device id's bytes in Base64 with no line breaks.
        String u1 = Base64.encodeToString(app.createSettings(null).getDeviceId().getBytes(), Base64.NO_WRAP);
        assertEquals(u1, crashlyticsKeys().get("u1"));
    }

    /** The custom keys Crashlytics holds (its instance lives as long as the JVM, so not read from files). */
    @SuppressWarnings("unchecked")
    private static Map<String, String> crashlyticsKeys() throws Exception {
        // Walks the private chain core, then controller, then getUserMetadata, then getCustomKeys.
        // A renamed field or method in the library makes this reflection throw.
        Object core = field(FirebaseCrashlytics.getInstance(), "core");
        Object controller = field(core, "controller");
        Method metadata = controller.getClass().getDeclaredMethod("getUserMetadata");
        metadata.setAccessible(true);
        Object userMetadata = metadata.invoke(controller);
        return (Map<String, String>) userMetadata.getClass().getMethod("getCustomKeys").invoke(userMetadata);
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * raises NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
