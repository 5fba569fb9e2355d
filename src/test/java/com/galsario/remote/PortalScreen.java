/*
 * Drives the sign-in activity from tests. open builds the activity and runs it through its setup
 * lifecycle. signIn fills the email, password and gateway fields and taps login. until polls the
 * main looper for a result that arrives later, such as a dialog fragment or a count of backend
 * requests.
 */
package com.galsario.remote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galsario.remote.enterprise.R;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Test helper: the sign-in screen (PortalActivity) as the user fills and taps it. */
final class PortalScreen {
    private PortalScreen() {
    }

    static PortalActivity open() {
        return Robolectric.buildActivity(PortalActivity.class, new Intent()).setup().get();
    }

    static void signIn(PortalActivity activity, String email, String password, String gateway) {
        ((EditText) activity.findViewById(R.id.email_edit)).setText(email);
        ((EditText) activity.findViewById(R.id.pwd_edit)).setText(password);
        ((EditText) activity.findViewById(R.id.gateway_edit)).setText(gateway);
        // Tapping login starts the sign-in, and its outcome is picked up through until rather than
        // checked here.
        SignedIn.tap(activity.findViewById(R.id.login_button));
    }

    /** Runs the main looper until the value is non-null (15 s at most); returns it or null. */
    static <T> T until(Callable<T> value) throws Exception {
        // 150 rounds with a 100 ms sleep give the 15 s ceiling. Idling the looper before each
        // check lets queued main-thread work post its result first.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
