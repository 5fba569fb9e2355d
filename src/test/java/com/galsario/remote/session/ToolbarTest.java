/*
 * Each test signs in, connects to the office PC with its desktop shown, and works the session
 * toolbar's popups as a user does, then checks the engine record, the activity's state or the
 * intent it started. setUp points the record at a fresh file before the backend and sign-in start,
 * so the engine writes where these tests read. tearDown ends the sessions before stopping the
 * backend. The private tap, popup and recorded helpers open a toolbar button and let it settle,
 * read the content of the latest popup window Robolectric saw, and read the record, turning
 * checked errors into assertion errors so they fit in lambdas.
 */
package com.galsario.remote.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galsario.remote.SignedIn;
import com.galsario.remote.dialog.AlertDialogFragment;
import com.galsario.remote.FileTransferActivity;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.player.PlayerView;
import com.galsario.remote.session.arrowkey.ArrowKeyView;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.overlay.scrollbar.WheelView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStandIn;

/** The session toolbar's menus, arrow keys, scroll wheel and key overlay editor. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
    private BackendStandIn backend;
    /**
     * The record file that setUp created, which the private recorded reads.
     */
    private File engine;
    private SessionSingleActivity activity;

    @Before
    public void setUp() throws Exception {
        // Must come before openDesktop, which initialises the engine.
        engine = Sessions.engineLog();
        backend = new BackendStandIn().start();
        activity = Sessions.openDesktop(backend);
    }

    @After
    public void tearDown() throws Exception {
        // Sessions end before the backend stops, so the engine frees their ids for the next test.
        Sessions.endSessions();
        backend.stop();
    }

    @Test
    public void monitorSwitchOrientationLockAndExitFromTheToolbar() throws Exception {
        tap(R.id.toolbar_video);
        ListView displays = Sessions.find(popup(), ListView.class);
        assertEquals(2, displays.getCount()); // header and the "switch monitor" row
        // Row 0 is the header, so row 1 is the switch-monitor entry.
        SignedIn.tap(displays.getChildAt(1));
        Sessions.idle(300); // a list clicks its row once it has shown it pressed
        // The monitor switch is seen once a nativeSetSessionOption line ends with the next-monitor
        // mode's ordinal.
        Sessions.waitFor("monitor switched", () -> recorded("nativeSetSessionOption").stream()
                .anyMatch(l -> l.endsWith("value=" + Session.VideoSwitchMode.VIDEO_SWITCH_MONITOR_NEXT.ordinal())));

        if (!popup().isShown()) tap(R.id.toolbar_video); // choosing a monitor leaves the menu open
        SignedIn.tap(popup().findViewById(R.id.tob_settings_lock_orientation));
        // The first tap locks the screen to portrait, and the second tap on the same item sets it
        // back to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        tap(R.id.toolbar_video);
        SignedIn.tap(popup().findViewById(R.id.tob_settings_lock_orientation));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        tap(R.id.toolbar_session);
        SignedIn.tap(popup().findViewById(R.id.session_disconnect));
        Sessions.idle(100);
        // The quit dialog is found by its tag, and its positive button confirms it.
        AlertDialogFragment quit = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SessionQuitTag");
        SignedIn.tap(((androidx.appcompat.app.AlertDialog) quit.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Sessions.waitFor("session stopped", () -> !recorded("nativeSessionStop").isEmpty());
        // The screen must both stop the session in the engine and finish itself.
        Sessions.waitFor("session screen closed", activity::isFinishing);
    }

    @Test
    public void arrowKeysReachTheEngine() throws Exception {
        tap(R.id.toolbar_gesture);
        SignedIn.tap(popup().findViewById(R.id.tob_onscreen_arrow));
        Sessions.idle(500);
        ArrowKeyView arrows = Sessions.find(activity.getWindow().getDecorView(), ArrowKeyView.class);
        assertTrue(arrows.isShown());
        System.out.println("Screen " + SignedIn.png(activity.getWindow().getDecorView(), "session-arrow-keys"));
        // Each tap records a down/up pair of actions: up gives 19 (KEYCODE_DPAD_UP), then right
        // gives 22 (KEYCODE_DPAD_RIGHT), each with action 1 and then 2.
        SignedIn.tap(arrows.findViewById(R.id.up_key));
        SignedIn.tap(arrows.findViewById(R.id.right_key));
        Thread.sleep(300); // the service sends on its own thread
        assertEquals(List.of("1 19", "2 19", "1 22", "2 22"), recorded("nativeSendKeyboardEvent").stream()
                .map(l -> l.replaceAll(".* keyCode=(\\S+) eventAction=(\\S+) .*", "$1 $2")).collect(Collectors.toList()));

    }

    @Test
    public void scrollWheelFromTheToolbarTurnsTheRemoteWheel() throws Exception {
        tap(R.id.toolbar_gesture);
        SignedIn.tap(popup().findViewById(R.id.tob_onscreen_scrollbar));
        Sessions.idle(500);
        WheelView wheel = Sessions.find(activity.getWindow().getDecorView(), WheelView.class);
        assertTrue(wheel.isShown());
        // the wheel lays its ticks out when drawn; Robolectric draws no frames
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
        // slow enough for no fling: its step re-posts itself at once until the scroller's time runs
        // out, and the paused looper's clock stands still while it idles
        Sessions.gesture(wheel, 1, wheel.getWidth() / 2f, 10, wheel.getWidth() / 2f, 40, 60);
        List<String> turned = Sessions.mouse();
        // Every event must be a wheel event, button 11.
        assertTrue(turned.toString(), !turned.isEmpty() && turned.stream().allMatch(l -> l.startsWith("11 ")));
        // substring(3) drops the "11 " prefix. Each packed delta needs a positive high half and a
        // zero low half; for example, 3 << 16 = 196608 passes.
        assertTrue(turned.toString(), turned.stream().allMatch(l -> (Integer.parseInt(l.substring(3)) >> 16) > 0 && (Integer.parseInt(l.substring(3)) & 0xFFFF) == 0));
    }

    @Test
    public void keyOverlayEditorKeepsAMovedKeyAfterReopening() throws Exception {
        tap(R.id.toolbar_gesture);
        SignedIn.tap(popup().findViewById(R.id.tob_onscreen_arrow_next)); // edit the on-screen keys
        Sessions.idle(300);
        // The editor is the presenter's hintOverlay field, and its editorLayout is the view that
        // must be shown.
        Object editor = Sessions.field(Sessions.field(Sessions.shown(activity), "presenter"), "hintOverlay");
        ViewGroup layout = (ViewGroup) Sessions.field(editor, "editorLayout");
        assertTrue(layout.isShown());
        ArrowKeyView key = Sessions.find(layout, ArrowKeyView.class);
        int startLeft = key.getLeft(), startTop = key.getTop();
        // a finger holds the pad (between its keys) until the long press starts the drag, then
        // moves it up and to the right; the window hands the drag on as the platform does
        int[] at = new int[2];
        key.getLocationInWindow(at);
        // The centre of the pad in window coordinates, because the events go to the window's root
        // view.
        float x = at[0] + key.getWidth() / 2f, y = at[1] + key.getHeight() / 2f;
        View window = key.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout starts the drag; the extra 100 ms lets the posted
        // long-press check run.
        Sessions.idle(ViewConfiguration.getLongPressTimeout() + 100);
        // Cancels the touch, as the platform does once a drag starts, so the pad's touch handling
        // ends before the drag events arrive.
        window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
        window.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, x, y));
        // Five location steps of 30 px each move right and up, ending at the drop point 150 px
        // right and 150 px up.
        for (int i = 1; i <= 5; i++) window.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION, x + 30 * i, y - 30 * i));
        window.dispatchDragEvent(drag(DragEvent.ACTION_DROP, x + 150, y - 150));
        window.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, x + 150, y - 150));
        Sessions.idle(100);
        int left = key.getLeft(), top = key.getTop();
        System.out.println("Screen " + SignedIn.png(activity.getWindow().getDecorView(), "key-overlay-editor"));
        // The key must move by exactly the drop offset: 150 px right and 150 px up.
        assertEquals((startLeft + 150) + " " + (startTop - 150), left + " " + top);
        SignedIn.tap(layout.findViewById(R.id.close));
        Sessions.idle(300);
        assertFalse(layout.isShown());

        // the pad itself, shown from the toolbar, keeps its own size at the place chosen
        tap(R.id.toolbar_gesture);
        SignedIn.tap(popup().findViewById(R.id.tob_onscreen_arrow));
        Sessions.idle(500);
        ViewGroup player = Sessions.find(activity.getWindow().getDecorView(), PlayerView.class);
        View pad = null;
        // The last ArrowKeyView among the player's direct children is taken.
        for (int i = 0; i < player.getChildCount(); i++) if (player.getChildAt(i) instanceof ArrowKeyView) pad = player.getChildAt(i);
        assertTrue(pad.isShown());
        // The pad shown from the toolbar must have the same height as the key in the editor.
        assertEquals("pad height in a " + player.getHeight() + " px high screen", key.getHeight(), pad.getHeight());

        tap(R.id.toolbar_gesture);
        SignedIn.tap(popup().findViewById(R.id.tob_onscreen_arrow_next));
        Sessions.idle(300);
        // On reopening, the key is looked up in editorContent and must sit where it was dropped.
        ArrowKeyView reopened = Sessions.find((View) Sessions.field(editor, "editorContent"), ArrowKeyView.class);
        assertEquals(left + " " + top, reopened.getLeft() + " " + reopened.getTop());
    }

    /** A drag event as the platform hands it to a drag listener. */
    private static DragEvent drag(int action, float x, float y) throws Exception {
        Method obtain = null;
        // Takes the declared obtain with the most parameters, so one event can carry the action,
        // the position and everything else.
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (m.getName().equals("obtain") && (obtain == null || m.getParameterCount() > obtain.getParameterCount())) obtain = m;
        }
        Class<?>[] types = obtain.getParameterTypes();
        Object[] args = new Object[types.length];
        int floats = 0;
        for (int i = 0; i < types.length; i++) {
            // An int in the first position gets the action; every other int gets 0.
            if (types[i] == int.class) args[i] = i == 0 ? action : 0;
            else if (types[i] == float.class) args[i] = floats++ == 0 ? x : floats == 2 ? y : 0f;
            else if (types[i] == boolean.class) args[i] = false;
        }
        obtain.setAccessible(true);
        // Parameters that are neither numbers nor booleans stay null.
        return (DragEvent) obtain.invoke(null, args);
    }

    /** The office PC's capability has the file-transfer bit: the toolbar's function menu opens the file screen for it. */
    @Test
    public void fileTransferFromTheToolbarOpensTheFileScreen() throws Exception {
        tap(R.id.toolbar_function);
        SignedIn.tap(popup().findViewById(R.id.tob_file_transfer));
        // peek leaves the intent in the queue, so that get on the next line can take it.
        Sessions.waitFor("file screen started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent files = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FileTransferActivity.class.getName(), files.getComponent().getClassName());
        // The intent must carry the office PC as its server and a session config of the
        // file-transfer type.
        assertEquals("Office PC", ((ServerBean) files.getSerializableExtra(FileTransferActivity.EXTRA_SERVER)).getMacName());
        assertEquals(Session.SESSION_TYPE.FILE_TRANSFER,
                ((SessionConfig) files.getSerializableExtra(FileTransferActivity.EXTRA_SESSION_CONFIG)).sessionType);
    }

    private void tap(int id) {
        Sessions.toolbar(activity, id);
        // Lets the popup open and lay out before the test reads it.
        Sessions.idle(100);
    }

    private static View popup() {
        // Reads the content of the popup window Robolectric saw last, which is the one the last
        // toolbar tap opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private List<String> recorded(String what) {
        try {
            return Sessions.recorded(engine, what);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
