/*
 * Runs the session screen against a backend whose office computer is marked connected with one
 * remote session in its details, and an engine that logs its calls to a file. One test reads
 * frames from the video ImageReader and pinches to zoom, checking pixel colours. The others
 * disconnect from the toolbar popup or from the computer's details dialog and check that the stop
 * call carries the screen's session id. Status checks count sendSessionStatusChanged lines per
 * state, so pause and resume show up as rising counts. tearDown ends sessions before stopping the
 * backend.
 */
package com.galsario.remote.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.MainActivity;
import com.galsario.remote.SignedIn;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.enterprise.R;
import com.google.gson.JsonParser;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStandIn;

/** Jobs 3-4: the session screen shows the engine's frames and zoom changes them; disconnect from the toolbar, then the Recent tab lists the computer. */
@RunWith(RobolectricTestRunner.class)
public class SessionScreenTest {
    private BackendStandIn backend;
    private File engine;

    @Before
    public void setUp() throws Exception {
        engine = Sessions.engineLog();
        // the backend knows the office PC as connected, its details show the remote session that this phone opens
        backend = Sessions.backend(data -> {
            Sessions.computer(data, "Office PC").addProperty("connected", true);
            Sessions.computer(data, "Office PC").getAsJsonObject("detail").getAsJsonObject("info")
                    .add("sessions", JsonParser.parseString("{\"remote\":[{}]}"));
        });
        Sessions.officeOnLan(backend);
    }

    @After
    public void tearDown() throws Exception {
        Sessions.endSessions();
        backend.stop();
    }

    @Test
    public void framesAreShownAndZoomChangesWhatIsShown() throws Exception {
        // Set before the connect so it is in place when the screen starts; commit, unlike apply,
        // writes it at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.prefs_key_compatible_mode), true).commit();
        SessionSingleActivity activity = Sessions.showDesktop(Sessions.connect("Office PC"));
        // The reader behind the video surface; its size gives the pixel positions checked below.
        ImageReader reader = Sessions.video;
        int w = reader.getWidth(), h = reader.getHeight();
        // Unzoomed, the centre pixel is blue and the pixel 4 rows above the bottom is not, because
        // the task bar is there; after zooming in, that bottom pixel turns blue.
        shows(reader, "remote desktop, its task bar at the bottom", f -> blue(f.getPixel(w / 2, h / 2)) && !blue(f.getPixel(w / 2, h - 4)));

        // The fingers start 20 px and end 140 px either side of the centre, a sevenfold spread
        // that zooms in.
        pinch(activity, w / 2f, h / 2f, 20, 140);
        shows(reader, "zoomed in: the task bar left the screen", f -> blue(f.getPixel(w / 2, h - 4)));
    }

    @Test
    public void disconnectFromTheToolbarStopsTheSessionClosesTheScreenAndRecentListsIt() throws Exception {
        // the Room singleton outlives each test's application: start with no recent records
        ServerRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase()
                .execSQL("DELETE FROM t_server_recent");
        SessionSingleActivity activity = Sessions.showDesktop(Sessions.connect("Office PC"));
        // The screen's session id, matched later against the nativeSessionStop line.
        long id = Sessions.shown(activity).getArguments().getLong("INTENT_KEY_SESSION_ID");
        // the screen going to the background pauses the session, coming back resumes it
        Sessions.waitFor("session running", () -> status(4) == 1);
        Sessions.screen.pause();
        Sessions.waitFor("session paused", () -> status(3) == 1);
        Sessions.screen.resume();
        Sessions.waitFor("session resumed", () -> status(4) == 2);
        Sessions.waitFor("toolbar", () -> activity.findViewById(R.id.toolbar_session) != null);
        // Opens the toolbar popup; the idle lets it show, so the latest popup window is the
        // session menu.
        Sessions.toolbar(activity, R.id.toolbar_session);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        SignedIn.tap(popup.getContentView().findViewById(R.id.session_disconnect));
        shadowOf(Looper.getMainLooper()).idle();
        // The disconnect item brings up a quit confirmation, and its positive button confirms.
        DialogFragment quit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SessionQuitTag");
        SignedIn.tap(((AlertDialog) quit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        Sessions.waitFor("screen closed", activity::isFinishing);
        List<String> stops = Sessions.recorded(engine, "nativeSessionStop");
        // One stop call carrying this id shows that the confirmed disconnect stopped exactly this
        // session.
        assertTrue(stops.toString(), stops.size() == 1 && stops.get(0).contains("id=" + id));

        // the main screen under it lists the computer on its Recent tab, and a tap there connects again
        MainActivity main = Sessions.main.get();
        // Rows are found by their shown name, so the Recent row must show the computer's name.
        SignedIn.tap(main.findViewById(R.id.tab_recent));
        View recent = Sessions.row(R.id.live_recycler_view, "Office PC");
        SignedIn.tap(recent.findViewById(R.id.content_linear_container));
        Sessions.shows();
        // A second start shows that the Recent row connected again; the first start was this
        // test's own connect.
        Sessions.waitFor("second session started", () -> recorded("nativeSessionStart") == 2);
    }

    @Test
    public void disconnectFromTheComputersDetailsStopsItsRunningSession() throws Exception {
        SessionSingleActivity activity = Sessions.connect("Office PC");
        long id = Sessions.shown(activity).getArguments().getLong("INTENT_KEY_SESSION_ID");
        // the screen has its video (a session stopped before that finds no zoom to save)
        Sessions.waitFor("video shown", () -> activity.findViewById(R.id.session_video) != null
                && ((android.view.ViewGroup) activity.findViewById(R.id.session_video)).getChildCount() > 0);
        Sessions.screen.pause().stop(); // back to the computer list, the session still open
        // Expanding the row shows its detail action, which opens the details dialog.
        SignedIn.tap(Sessions.row(R.id.remote_recycler_view, "Office PC").findViewById(R.id.item_expand_action));
        SignedIn.tap(Sessions.row(R.id.remote_recycler_view, "Office PC").findViewById(R.id.action_detail));
        MainActivity main = Sessions.main.get();
        Sessions.waitFor("details", () -> main.getSupportFragmentManager().findFragmentByTag("MainFragmentDetail") != null);
        // The details are a dialog fragment, so its views are searched from the dialog window's
        // decor view.
        View details = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MainFragmentDetail")).requireDialog()
                .getWindow().getDecorView();
        // The button is polled until it is shown, then tapped.
        Sessions.waitFor("disconnect offered", () -> details.findViewById(R.id.disconnect_btn).isShown());
        SignedIn.tap(SignedIn.reach(details, R.id.disconnect_btn));
        Sessions.waitFor("confirm", () -> main.getSupportFragmentManager().findFragmentByTag("TAG_DISCONNECT_SESSION") != null);
        SignedIn.tap(((AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_DISCONNECT_SESSION"))
                .requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // One report of state 6 is taken as the engine stopping the session, and the first stop
        // line must carry the screen's id.
        Sessions.waitFor("engine stopped the session", () -> status(6) == 1);
        assertTrue(Sessions.recorded(engine, "nativeSessionStop").get(0).contains("id=" + id));
    }

    /** How often the engine reported the session status (a SessionState ordinal). */
    private int status(int state) {
        // Matching with a space on both sides keeps status=6 from also matching a line with
        // status=60.
        try {
            return (int) Sessions.recorded(engine, "callback.sendSessionStatusChanged").stream()
                    .filter(l -> l.contains(" status=" + state + " ")).count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private int recorded(String what) {
        try {
            return Sessions.recorded(engine, what).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean blue(int pixel) {
        // Counts as blue when blue exceeds red by more than 40; for example rgb(32, 64, 160)
        // passes, since 160 > 72.
        return Color.blue(pixel) > Color.red(pixel) + 40;
    }

    /** Two fingers moving apart from {@code from} to {@code to} px either side of (x, y). */
    private static void pinch(SessionSingleActivity activity, float x, float y, float from, float to) {
        // All events share one down time t and are 20 ms apart, matching the 20 ms looper idle
        // after each dispatch.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        ids[0].toolType = ids[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
        for (int step = 0; step <= 12; step++) {
            // The spread grows linearly over steps 0-10 and then holds at the final value for the
            // lifts; for example step 5 gives 20 + 120*5/10 = 80 px.
            float d = step <= 10 ? from + (to - from) * step / 10 : to;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = x - d; at[1].x = x + d; at[0].y = at[1].y = y; at[0].pressure = at[1].pressure = 1; at[0].size = at[1].size = 1;
            // Step 0 puts the first finger down, step 1 the second (pointer index 1 in the
            // action), steps 2-10 move, step 11 lifts the second finger and step 12 the first.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == 11 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The count follows the fingers that are down: one at the first down and the last up,
            // two in between; the arrays always hold two entries, but only the first count are
            // used.
            int count = step == 0 || step == 12 ? 1 : 2;
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Waits until a frame on the video surface passes {@code shown}, taking one frame each poll.
     * The host renders the canvas on its own thread, again for each freed buffer, and may hand
     * over a frame it has not finished drawing.
     */
    private static void shows(ImageReader reader, String what, Predicate<Bitmap> shown) throws Exception {
        // Each poll takes the next image; null means no new frame yet, so the poll returns false
        // and tries again.
        Sessions.waitFor(what, () -> {
            Image image = reader.acquireNextImage();
            if (image == null) return false;
            Image.Plane plane = image.getPlanes()[0];
            // The width comes from row stride divided by pixel stride, so padded rows are copied
            // whole and pixel x still lines up with the frame.
            Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), image.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(plane.getBuffer());
            // The image is closed before the check so the reader's buffer is freed for the next
            // frame even when the check fails.
            image.close();
            return shown.test(bitmap);
        });
    }
}
