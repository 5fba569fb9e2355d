/*
 * Runs the whiteboard inside a session with a computer whose streamer version each test chooses.
 * It checks what the app sends through the engine log file. sent() filters the commands the app
 * sent, answered() filters the commands that came back, and recorded() rereads the log on every
 * call. The log keeps growing through a test, so helpers such as open() count matching lines first
 * and then wait for the count to rise by one. Each test calls connect() before open(), because
 * both rely on the activity and backend fields that connect() sets.
 */
package com.galsario.remote.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.Sessions;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStandIn;

/** Whiteboard in a session: opened from the session toolbar, its tools draw and reach the streamer's plugin (id 16). */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardTest {
    /**
     * Set only in connect(). It stays null if a test fails before connecting, which is why
     * tearDown checks it.
     */
    private BackendStandIn backend;
    /**
     * Log file returned by Sessions.engineLog(). Every sent, answered and recorded lookup reads
     * it.
     */
    private File engine;
    private SessionSingleActivity activity;

    @Before
    public void setUp() throws Exception {
        engine = Sessions.engineLog();
        // Set before any session is opened. tearDown clears only the refuse property, so this one
        // stays set for later tests in the same JVM.
        System.setProperty("stubs.engine.lan", "office-pc@203.0.113.10:5938");
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so that a refusal set by one test cannot carry into the next test run in this
        // JVM.
        System.clearProperty("stubs.engine.whiteboard.refuse");
        Sessions.endSessions();
        if (backend != null) backend.stop();
    }

    /** Job 1: the toolbar's whiteboard item opens the board once the streamer authorises the plugin; the exit button closes it. */
    @Test
    public void toolbarOpensWhiteboardAfterPluginAuthorisationAndExitClosesIt() throws Exception {
        connect("3.0.0.0");
        View board = open();
        System.out.println("Screen " + com.galsario.remote.SignedIn.png(board.getRootView(), "whiteboard"));
        // Exactly one of each, because this is the board's first opening in this test.
        assertEquals(1, sent("pluginId=16 msgType=1 wparam=0 lparam=0").size()); // run state on
        assertEquals(1, sent("pluginId=16 msgType=1 wparam=2 lparam=1").size()); // auto clear

        tap(activity.findViewById(R.id.wb_toolbar_exit));
        // Exit sends run state off a second time, so that command's count goes from 1 to 2 while
        // the board stops showing.
        Sessions.waitFor("board closed, run state off", () -> !board.isShown() && sent("pluginId=16 msgType=1 wparam=0 lparam=0").size() == 2);
    }

    /** Job 1: a streamer that refuses the plugin: the app tells that the computer does not support the whiteboard, which stays closed. */
    @Test
    public void refusedPluginShowsTheAppsMessage() throws Exception {
        // Set before connecting, so the refusal is in place from the session's first plugin
        // request.
        System.setProperty("stubs.engine.whiteboard.refuse", "true");
        connect("3.0.0.0");
        clickWhiteboardItem();
        Sessions.waitFor("refused", () -> activity.getSupportFragmentManager().findFragmentByTag("WBAuthRejectFragmentTag") != null);
        android.app.Dialog dialog = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("WBAuthRejectFragmentTag")).requireDialog();
        assertTrue(com.galsario.remote.SignedIn.texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.wb_streamer_not_support_text)));
        assertFalse(((View) activity.findViewById(R.id.wb_canvas).getParent()).isShown());
        // Looks for the hotswap request with wparam 1, the same kind open() counts as the run
        // request. An empty list means the app never asked to run the plugin after the refusal.
        assertTrue(sent("pluginId=0 msgType=" + hotswapType() + " wparam=1 ").isEmpty()); // never run
    }

    /** Job 2: pen, highlighter, eraser, shapes and text: each sends its pen style when its menu closes; a stroke draws on the canvas and goes out as mouse input. */
    @Test
    public void eachDrawingToolSendsItsStyleAndDraws() throws Exception {
        connect("3.0.0.0");
        View board = open();
        WBCanvasView canvas = activity.findViewById(R.id.wb_canvas);
        // button, lparam of its pen style (shapes: the first tab, oval), whether the stroke shows on the local
        // canvas: only the freehand pens preview there; eraser, shapes/stamps and text are drawn by the streamer
        int[][] tools = {{R.id.wb_toolbar_pen, 0, 1}, {R.id.wb_toolbar_highlighter, 1, 1}, {R.id.wb_toolbar_eraser, 2, 0},
                {R.id.wb_toolbar_shape, 4, 0}, {R.id.wb_toolbar_text, 5, 0}};
        for (int[] tool : tools) {
            View button = activity.findViewById(tool[0]);
            // A baseline rather than zero, because all five tools run in one session and the same
            // style can already have been sent.
            int before = sent("pluginId=16 msgType=1 wparam=1 lparam=" + tool[1]).size();
            // The first tap opens the tool's menu and the second closes it. The style is expected
            // only after the close.
            tap(button);
            idle(400); // past the double-tap time: the eraser takes two quick taps as one double tap
            Sessions.waitFor("menu " + tool[1], () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
            tap(button);
            idle(400);
            Sessions.waitFor("style " + tool[1], () -> sent("pluginId=16 msgType=1 wparam=1 lparam=" + tool[1]).size() == before + 1);
            assertTrue(button.isSelected());

            // Mouse events already in the log. sentInput waits for new ones past this count.
            int mouse = recorded("nativeSendMouseEvent").size();
            drag(board, 100, 100, 300, 200);
            // The message carries the style's lparam, so a failure names the tool it came from.
            assertEquals("drawn " + tool[1], tool[2] == 1, drawn(canvas));
            sentInput(mouse);
        }
    }

    /** Job 2: the shape menu's stamp tab: a heart tapped there goes out as the stamp style (6, subtype heart 2); a touch on the board stamps it. */
    @Test
    public void stampChosenInShapeMenuIsDrawn() throws Exception {
        connect("3.0.0.0");
        View board = open();
        click(R.id.wb_toolbar_shape);
        View menu = menu().getContentView();
        // The indicator switches the menu to its stamp tab. That tab's icons are found by their
        // tag.
        tap(menu.findViewById(R.id.wb_menu_shape_indicator_icon));
        tap(menu.findViewById(R.id.wb_menu_shape_tab_icon).findViewWithTag("heart"));
        // A second press on the shape button closes the menu, and that is when the stamp style
        // goes out. The res part of the filter must match as well.
        click(R.id.wb_toolbar_shape);
        sentTimes("pluginId=16 msgType=1 wparam=1 lparam=6 res=0200", 1);

        int mouse = recorded("nativeSendMouseEvent").size();
        tap(board);
        // The undo button enabling is the sign that the stamp became a step the streamer can undo.
        Sessions.waitFor("stamped: a step to undo", () -> activity.findViewById(R.id.wb_toolbar_undo).isEnabled());
        sentInput(mouse);
    }

    /**
     * Job 3: undo and redo follow the streamer's undo/redo state (a stroke is a step to undo) and send 17/1, 17/2;
     * erase all and a double tap on the eraser clear the board (19).
     */
    @Test
    public void undoRedoFollowStreamerStateAndClearReachIt() throws Exception {
        connect("3.0.0.0");
        View board = open();
        View undo = activity.findViewById(R.id.wb_toolbar_undo);
        View redo = activity.findViewById(R.id.wb_toolbar_redo);
        // A freshly opened board has no steps, so both buttons start disabled.
        Sessions.waitFor("nothing to undo", () -> !undo.isEnabled() && !redo.isEnabled());
        drag(board, 100, 100, 300, 200);
        Sessions.waitFor("undo only", () -> undo.isEnabled() && !redo.isEnabled());
        tap(undo);
        Sessions.waitFor("undo sent", () -> sent("pluginId=16 msgType=1 wparam=17 lparam=1").size() == 1);
        Sessions.waitFor("redo only", () -> !undo.isEnabled() && redo.isEnabled());
        tap(redo);
        Sessions.waitFor("redo sent", () -> sent("pluginId=16 msgType=1 wparam=17 lparam=2").size() == 1);
        Sessions.waitFor("undo only again", () -> undo.isEnabled() && !redo.isEnabled());
        // the state came from the engine's streamer: (1, 0), then (0, 1), then (1, 0) again
        assertEquals(2, answered("pluginId=16 msgType=1 wparam=17 lparam=0 res=01000000").size());
        assertEquals(1, answered("pluginId=16 msgType=1 wparam=17 lparam=0 res=00000100").size());

        View eraser = activity.findViewById(R.id.wb_toolbar_eraser);
        // One tap followed by a 400 ms idle counts as a single tap, which opens the eraser menu
        // rather than clearing the board.
        tap(eraser);
        idle(400);
        Sessions.waitFor("eraser menu", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(menu.getContentView().findViewById(R.id.wb_menu_eraser_all));
        Sessions.waitFor("erase all", () -> sent("pluginId=16 msgType=1 wparam=19 lparam=1").size() == 1);
        // A single tap again, this time closing the menu. The wait below confirms it closed.
        tap(eraser);
        idle(400);
        Sessions.waitFor("menu closed", () -> !menu.isShowing());
        // Two taps with no idle between them fall inside the double-tap time and clear the board.
        // The count reaches 2 because erase all already sent one.
        tap(eraser);
        tap(eraser);
        Sessions.waitFor("clear all", () -> sent("pluginId=16 msgType=1 wparam=19 lparam=1").size() == 2);
    }

    /**
     * Job 5: snapshot, gallery-edit save, page navigation, mask and spotlight, the auto-clear setting each reach the
     * streamer; the last tool picked comes back when the board opens again.
     */
    @Test
    public void snapshotPagesEffectsSettingsAndLastToolRestored() throws Exception {
        connect("3.0.0.0");
        View board = open();
        click(R.id.wb_toolbar_snapshot);
        // Snapshot sends 18/1. Saving the gallery edit below sends 18/2.
        sentTimes("pluginId=16 msgType=1 wparam=18 lparam=1", 1);
        // the streamer makes the snapshot a gallery page open to edit (mode 2): the save button shows
        Sessions.waitFor("gallery edit", () -> activity.findViewById(R.id.wb_toolbar_save_gallery_edit).isShown());
        click(R.id.wb_toolbar_save_gallery_edit);
        sentTimes("pluginId=16 msgType=1 wparam=18 lparam=2", 1);

        View nav = activity.findViewById(R.id.wb_nav_widget);
        click(R.id.wb_toolbar_pageNavigation);
        assertTrue(nav.isShown());
        // Previous page sends 16/2 and next page sends 16/3. Each is expected exactly once.
        click(R.id.wb_nav_pre_page);
        click(R.id.wb_nav_next_page);
        sentTimes("pluginId=16 msgType=1 wparam=16 lparam=2", 1);
        sentTimes("pluginId=16 msgType=1 wparam=16 lparam=3", 1);
        click(R.id.wb_toolbar_pageNavigation);
        assertFalse(nav.isShown());

        click(R.id.wb_toolbar_screenEffect);
        tap(menu().getContentView().findViewById(R.id.wb_tool_se_mask));
        // The effect menu is opened again for the second effect. Mask sends 0/4 and spotlight
        // sends 0/3.
        click(R.id.wb_toolbar_screenEffect);
        tap(menu().getContentView().findViewById(R.id.wb_tool_se_spotlight));
        sentTimes("pluginId=16 msgType=1 wparam=0 lparam=4", 1);
        sentTimes("pluginId=16 msgType=1 wparam=0 lparam=3", 1);

        click(R.id.wb_toolbar_setting);
        tap(menu().getContentView().findViewById(R.id.wb_setting_autoclear_switch));
        // open() sent auto clear on as 2/1, so switching it off must send 2/0 once.
        Sessions.waitFor("auto clear off", () -> sent("pluginId=16 msgType=1 wparam=2 lparam=0").size() == 1);
        click(R.id.wb_toolbar_setting);

        // The first click opens the highlighter's menu and the second closes it, which picks the
        // highlighter as the last tool before exit.
        click(R.id.wb_toolbar_highlighter);
        click(R.id.wb_toolbar_highlighter);
        click(R.id.wb_toolbar_exit);
        Sessions.waitFor("board closed, run state off", () -> !board.isShown() && sent("pluginId=16 msgType=1 wparam=0 lparam=0").size() == 2);

        // A baseline for the highlighter style. Reopening must send it exactly once more and
        // select only the highlighter button.
        int highlighter = sent("pluginId=16 msgType=1 wparam=1 lparam=1").size();
        open();
        assertTrue(activity.findViewById(R.id.wb_toolbar_highlighter).isSelected());
        assertFalse(activity.findViewById(R.id.wb_toolbar_pen).isSelected());
        sentTimes("pluginId=16 msgType=1 wparam=1 lparam=1", highlighter + 1);
    }

    /**
     * Taps the view, then waits on a condition that is already true, so the call returns as soon
     * as waitFor first checks it.
     */
    private void click(int id) throws Exception {
        tap(activity.findViewById(id));
        Sessions.waitFor("click", () -> true);
    }

    /**
     * Waits until the most recent popup shows and returns that same popup. This assumes the tap
     * before it opened a new one.
     */
    private PopupWindow menu() throws Exception {
        Sessions.waitFor("menu", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Job 4: a streamer older than 2.4 gets no laser, older than 2.6.5 (type 3) no recording: their buttons send nothing. */
    @Test
    public void laserAndRecordingRefusedForOldStreamer() throws Exception {
        connect("2.3.0.0", "Build Server");
        open();
        View laser = activity.findViewById(R.id.wb_toolbar_laser);
        assertFalse(laser.isEnabled());
        // tap() checks only that the view is shown and sized, not enabled, so the touch does reach
        // the disabled laser button.
        tap(laser);
        click(R.id.wb_toolbar_rec);
        assertFalse(laser.isSelected());
        assertFalse(activity.findViewById(R.id.wb_toolbar_rec).isActivated());
        assertTrue(sent("pluginId=16 msgType=1 wparam=1 lparam=9").isEmpty());
        // The trailing space ends the match after the value 21, so any lparam of a recording
        // command counts.
        assertTrue(sent("pluginId=16 msgType=1 wparam=21 ").isEmpty());
    }

    /** Job 4: from 2.6.5 the laser is picked (style 9) and recording starts; the streamer's ack lights the button, a second click stops it. */
    @Test
    public void laserAndRecordingForNewStreamer() throws Exception {
        // Exactly the oldest version that gets both laser and recording, per the class's job
        // comments.
        connect("2.6.5.0", "Build Server");
        open();
        View laser = activity.findViewById(R.id.wb_toolbar_laser);
        assertTrue(laser.isEnabled());
        click(R.id.wb_toolbar_laser);
        sentTimes("pluginId=16 msgType=1 wparam=1 lparam=9", 1);
        assertTrue(laser.isSelected());

        View rec = activity.findViewById(R.id.wb_toolbar_rec);
        click(R.id.wb_toolbar_rec);
        sentTimes("pluginId=16 msgType=1 wparam=21 lparam=1", 1);
        Sessions.waitFor("recording", rec::isActivated);
        click(R.id.wb_toolbar_rec);
        sentTimes("pluginId=16 msgType=1 wparam=21 lparam=0", 1);
        Sessions.waitFor("recording stopped", () -> !rec.isActivated());
        // The trailing space limits the match to wparam 32789. Two answers arrive, one for each
        // recording command sent above.
        assertEquals(2, answered("pluginId=16 msgType=1 wparam=32789 ").size());
    }

    /** Job 6: the help pager pops up on the first start without a close button and pages through its 8 pages; settings' help opens it with one. */
    @Test
    public void helpPagerPopsUpOnceAndOpensFromSettings() throws Exception {
        connect("3.0.0.0");
        open();
        Sessions.waitFor("help popped up", () -> help() != null && help().getView() != null);
        View pager = help().getView();
        assertEquals(View.GONE, pager.findViewById(R.id.wb_help_close).getVisibility());
        // One indicator child per page. Seven taps on next move from page 1 to page 8, where next
        // reads Start.
        assertEquals(8, ((android.view.ViewGroup) pager.findViewById(R.id.wb_help_indicator)).getChildCount());
        android.widget.Button next = pager.findViewById(R.id.wb_help_next);
        for (int page = 1; page < 8; page++) {
            tap(next);
            Sessions.waitFor("page", () -> true);
        }
        assertEquals("Start", next.getText().toString());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.wb_help_back).getVisibility());
        // On the last page, next closes the pager, so the fragment disappears from the manager.
        tap(next);
        Sessions.waitFor("help closed", () -> help() == null);

        tap(activity.findViewById(R.id.wb_toolbar_setting));
        Sessions.waitFor("settings menu", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.wb_setting_help_button));
        Sessions.waitFor("help on request", () -> help() != null && help().getView() != null);
        View close = help().getView().findViewById(R.id.wb_help_close);
        assertTrue(close.isShown());
        tap(close);
        Sessions.waitFor("help closed", () -> help() == null);
    }

    /**
     * Null whenever the pager is not added to the activity's fragment manager, which both waits
     * use as the closed state.
     */
    private androidx.fragment.app.DialogFragment help() {
        return (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WBHelpPagerDialog");
    }

    /**
     * A finger tap on a view that shows, at its centre through its window (the eraser button takes its clicks
     * from its own gesture detector: a click once the double-tap time has passed).
     */
    private static void tap(View v) throws Exception {
        // Fails fast on a hidden or not yet laid-out view, where the touch would otherwise hit
        // nothing and the test would only time out later.
        assertTrue(v + " is not shown", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre in window coordinates. For example, a view at (40, 100) of size 80 by 60 is
        // tapped at (80, 130).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Dispatched to the root view, so the touch is hit-tested through every parent just as a
        // real touch would be.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(50);
        // The up reuses the down's time t as its down time, which ties both events into one
        // gesture.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }

    private static void idle(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /**
     * Uses the default computer name. Only the laser and recording tests pass another.
     */
    private void connect(String version) throws Exception {
        connect(version, "Office PC");
    }

    /** Taps the computer, a Mac (type 3) with the streamer version given here, as the backend lists it. */
    private void connect(String version, String computer) throws Exception {
        // the session toolbar offers the whiteboard on tablets, for type-3 (and 5) computers
        RuntimeEnvironment.setQualifiers("+large");
        // Both properties go on the named computer's entry in the backend data before sign-in, so
        // the computer list carries them.
        backend = Sessions.backend(data -> {
            Sessions.computer(data, computer).addProperty("version", version);
            Sessions.computer(data, computer).addProperty("os", 4);
        });
        Sessions.signIn(backend);
        activity = Sessions.connect(computer);
        // The session counts as started only once the engine log records its start call.
        Sessions.waitFor("session started", () -> !recorded("nativeSessionStart").isEmpty());
    }

    /** Opens the board from the toolbar; the engine's streamer authorises the plugin and switches annotation on. */
    private View open() throws Exception {
        // Both are hotswap commands on plugin 0: wparam 0 is counted as the check and wparam 1 as
        // the run.
        String check = "pluginId=0 msgType=" + hotswapType() + " wparam=0 lparam=1", run = "pluginId=0 msgType=" + hotswapType() + " wparam=1 lparam=1";
        // Baselines, because a test can open the board twice and the log still holds the first
        // opening's commands.
        int checks = sent(check).size(), runs = sent(run).size(), states = sent("pluginId=16 msgType=1 wparam=0 lparam=0").size();
        int ons = answered("pluginId=16 msgType=1 wparam=32768 lparam=0").size();
        clickWhiteboardItem();
        // The board is the canvas's parent, so its visibility stands for the whole whiteboard.
        View board = (View) activity.findViewById(R.id.wb_canvas).getParent();
        sentTimes(check, checks + 1);
        sentTimes(run, runs + 1);
        Sessions.waitFor("board shown", () -> board.isShown() && sent("pluginId=16 msgType=1 wparam=0 lparam=0").size() == states + 1);
        // the streamer granted the check and the run (must-features 2) and answered the run state with annotation on
        for (String request : new String[] {" wparam=0 ", " wparam=1 "}) {
            List<String> granted = answered("pluginId=0 msgType=" + hotswapType() + request);
            // Only the latest answer of each kind is checked, because an earlier opening answered
            // too.
            assertTrue(granted.toString(), granted.get(granted.size() - 1).endsWith("02000000"));
        }
        Sessions.waitFor("annotation on answered", () -> answered("pluginId=16 msgType=1 wparam=32768 lparam=0").size() == ons + 1);
        // annotation on: the last tool (the pen at first) is selected
        int[] tools = {R.id.wb_toolbar_pen, R.id.wb_toolbar_highlighter, R.id.wb_toolbar_shape, R.id.wb_toolbar_text,
                R.id.wb_toolbar_eraser, R.id.wb_toolbar_laser};
        // Any tool counts as selected, not only the pen, so a reopened board that restores the
        // highlighter passes as well.
        Sessions.waitFor("annotation on", () -> java.util.Arrays.stream(tools).anyMatch(id -> activity.findViewById(id).isSelected()));
        return board;
    }

    private void clickWhiteboardItem() throws Exception {
        Sessions.toolbar(activity, R.id.toolbar_function);
        Sessions.waitFor("function popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = popup.getContentView().findViewById(R.id.tob_shop_wb);
        // Unlike the gamepad helper, this also checks that the item is enabled, so a session
        // without the whiteboard fails here.
        assertTrue(item.isShown() && item.isEnabled());
        tap(item);
        // Waits for the function popup to close before the caller looks for the board.
        Sessions.waitFor("popup closed", () -> !popup.isShowing());
    }


    /**
     * Sends a down, ten evenly spaced moves and an up, straight to v in its own coordinates rather
     * than through the root. From (100, 100) to (300, 200), the first move lands at (120, 110) and
     * the tenth at (300, 200).
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            Sessions.waitFor("move", () -> true);
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        Sessions.waitFor("up", () -> true);
    }

    /** Whether the canvas paints anything (its stroke preview). */
    private static boolean drawn(View canvas) {
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int p : pixels) if (Color.alpha(p) != 0) return true;
        return false;
    }

    /**
     * The wire type is the enum constant's position, so reordering the constants in that enum
     * changes every hotswap filter here.
     */
    private short hotswapType() {
        return (short) com.galsario.remote.session.command.CommandTypes.DesktopCommandType.CMD_DESKTOP_TYPE_PLUGIN_HOTSWAP.ordinal();
    }

    /**
     * Waits for exactly this count, not at least, so an extra send of the same command also fails
     * the wait.
     */
    private void sentTimes(String part, int times) throws Exception {
        Sessions.waitFor(part + " sent " + times + " times", () -> sent(part).size() == times);
    }

    /** Waits until mouse input past the first {@code before} events reached the engine (it is sent on the service's thread), ending in a button up. */
    private void sentInput(int before) throws Exception {
        Sessions.waitFor("mouse input", () -> {
            List<String> input = recorded("nativeSendMouseEvent");
            // The last recorded mouse event must be a button 6, which the gamepad test reads as a
            // left-button up.
            return input.size() > before && input.get(input.size() - 1).contains("button=6");
        });
    }

    /**
     * Rereads the whole log on each call and keeps the lines that contain part anywhere. A
     * trailing space in part ends the match at that value.
     */
    private List<String> sent(String part) {
        List<String> lines = recorded("nativeSessionCmdSend");
        lines.removeIf(l -> !l.contains(part));
        return lines;
    }

    /** The commands the engine's streamer sent back, containing {@code part}. */
    private List<String> answered(String part) {
        List<String> lines = recorded("callback.handleSessionCommand");
        lines.removeIf(l -> !l.contains(part));
        return lines;
    }

    /**
     * Wraps the checked exception in an AssertionError, so these lookups work inside the lambdas
     * passed to waitFor.
     */
    private List<String> recorded(String what) {
        try {
            return Sessions.recorded(engine, what);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
