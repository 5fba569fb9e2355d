package com.galsario.remote.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.galsario.remote.session.Sessions.field;
import static com.galsario.remote.session.Sessions.find;
import static com.galsario.remote.session.Sessions.gesture;
import static com.galsario.remote.session.Sessions.idle;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.galsario.remote.SignedIn;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.player.PlayerView;
import com.galsario.remote.service.ClientService;
import com.galsario.zoom.ZoomModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendStandIn;

/** Input and toolbar inside a session reach the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
    private BackendStandIn backend;
    private File engine;
    private SessionSingleActivity activity;
    /**
     * Zoom of the session view; at maps touches through it.
     */
    private ZoomModel zoom;
    private ClientService service;
    /**
     * Gives setUp the name of the running test.
     */
    @Rule
    public TestName test = new TestName();

    @Before
    public void setUp() throws Exception {
        engine = Sessions.engineLog();
        // Only this test needs the remote clipboard text, and it is set before the session opens.
        if (test.getMethodName().equals("clipboardGoesBothWays")) {
            System.setProperty("stubs.engine.clipboard", "copied on the PC"); // on the remote computer's clipboard
        }
        backend = new BackendStandIn().start();
        activity = Sessions.openDesktop(backend);
        service = Sessions.clientService();
        zoom = Sessions.zoom(activity);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared after every test, so the value does not carry into later ones.
        System.clearProperty("stubs.engine.clipboard");
        Sessions.endSessions();
        backend.stop();
    }

    @Test
    public void touchTapDoubleTapDragScrollAndRightClickReachTheEngine() throws Exception {
        // The player view's first child receives the touches.
        View pad = find(activity.getWindow().getDecorView(), PlayerView.class).getChildAt(0);
        gesture(pad, 1, 100, 100, 100, 100, 1);
        // The idle after each gesture lets touch handling settle before the records are read.
        idle(400);
        // A single tap yields one pair of records at the mapped point.
        assertEquals(List.of("5 " + at(100, 100), "6 " + at(100, 100)), mouse());

        gesture(pad, 1, 150, 200, 150, 200, 1);
        gesture(pad, 1, 150, 200, 150, 200, 1);
        idle(400);
        // Two taps at one point yield two such pairs.
        assertEquals(List.of("5 " + at(150, 200), "6 " + at(150, 200), "5 " + at(150, 200), "6 " + at(150, 200)), mouse());

        // one finger pans the view (the default), so a drag is a tap, then press and move
        gesture(pad, 1, 50, 300, 50, 300, 1);
        gesture(pad, 1, 50, 300, 250, 300, 10);
        idle(400);
        List<String> drag = mouse();
        assertEquals("5 " + at(50, 300), drag.get(0));
        assertTrue(drag.toString(), drag.contains("10 " + at(250, 300)));
        assertEquals("6 " + at(250, 300), drag.get(drag.size() - 1));

        // Two fingers moving together give only wheel records.
        gesture(pad, 2, 100, 300, 100, 200, 10);
        idle(400);
        List<String> wheel = mouse();
        assertTrue(wheel.toString(), !wheel.isEmpty() && wheel.stream().allMatch(l -> l.startsWith("11 ")));
        // After the leading 11 and its space, each wheel value must have a positive upper 16 bits
        // and zero lower 16 bits; for example, 7864320 is 120 shifted left by 16 and passes.
        assertTrue(wheel.toString(), wheel.stream().allMatch(l -> (Integer.parseInt(l.substring(3)) >> 16) > 0 && (Integer.parseInt(l.substring(3)) & 0xFFFF) == 0));

        long t = SystemClock.uptimeMillis();
        // A finger held 1.5 seconds before lifting makes a long press, recorded as a different
        // pair of codes.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 150, 0));
        idle(1500);
        pad.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 200, 150, 0));
        idle(400);
        assertEquals(List.of("8 " + at(200, 150), "9 " + at(200, 150)), mouse());
    }

    @Test
    public void keyboardSystemTextKeysCustomComboAndModifierKeysReachTheEngine() throws Exception {
        Sessions.toolbar(activity, R.id.toolbar_kbd); // system keyboard and the combination keys
        idle(100);
        // The input connection as a system keyboard would get it.
        InputConnection ic = find(activity.getWindow().getDecorView(), PlayerView.class).onCreateInputConnection(new EditorInfo());
        ic.commitText("Hi", 1);
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        // engine record: keyCode = command (64 character, 1 key down, 2 key up), eventAction = code
        assertEquals(List.of("64 72", "64 105", "1 67", "2 67"), keys());

        // The keyboard presenter is reached through private fields with Sessions.field.
        Object keyboards = field(field(Sessions.shown(activity), "presenter"), "keyboardPresenter");
        KeyboardView combo = (KeyboardView) field(field(keyboards, "toolbarView"), "keyboardView");
        key(combo, KeyEvent.KEYCODE_CTRL_LEFT); // sticky modifier
        ic.commitText("c", 1);
        key(combo, -12); // Copy
        // Sticky Ctrl (113) wraps the typed c as key code 31 down and up; the Copy key then sends
        // its own Ctrl and C presses, releasing Ctrl before C.
        assertEquals(List.of("1 113", "1 31", "2 31", "2 113", "1 113", "1 31", "2 113", "2 31"), keys());

        key(combo, -2); // to the custom keyboard
        KeyboardView custom = (KeyboardView) field(field(keyboards, "keyboardView"), "keyboardView");
        // Key -2 switched to the custom keyboard, which is now shown.
        assertTrue(custom.isShown());
        key(custom, KeyEvent.KEYCODE_F5);
        // F5 arrives as key code 135, down and then up.
        assertEquals(List.of("1 135", "2 135"), keys());

        key(combo, KeyEvent.KEYCODE_CTRL_LEFT); // Ctrl and Alt held, then Del on the custom keyboard
        key(combo, KeyEvent.KEYCODE_ALT_LEFT);
        key(custom, KeyEvent.KEYCODE_FORWARD_DEL);
        // Del goes down and up; Ctrl+Alt+Del also sends the engine's own "2 0", then Ctrl and Alt go up
        assertEquals(List.of("1 113", "1 57", "1 112", "2 112", "2 0", "2 113", "2 57"), keys());
    }

    @Test
    public void wordsTypedOnTheSystemKeyboardReachTheEngineAsTyped() throws Exception {
        Sessions.toolbar(activity, R.id.toolbar_kbd);
        idle(100);
        InputConnection ic = find(activity.getWindow().getDecorView(), PlayerView.class).onCreateInputConnection(new EditorInfo());
        // a keyboard app composes a word letter by letter, finishes it and types a space
        ic.setComposingText("h", 1);
        ic.setComposingText("hi", 1);
        ic.finishComposingText();
        ic.commitText(" ", 1);
        // a picked suggestion comes as the whole word, committed with its space
        ic.setComposingText("there", 1);
        ic.commitText("there", 1);
        ic.commitText(" ", 1);
        ic.setComposingText("y", 1);
        ic.setComposingText("yo", 1);
        ic.setComposingText("you", 1);
        ic.finishComposingText();
        List<String> typed = new ArrayList<>();
        "hi there you".chars().forEach(c -> typed.add("64 " + c)); // each character once, nothing deleted
        // The composing steps and the repeated commit of the suggestion must not resend letters or
        // send deletes.
        assertEquals(typed, keys());
    }

    @Test
    public void clipboardGoesBothWays() throws Exception {
        // the remote computer's clipboard comes from the engine once the session runs
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        Sessions.waitFor("clipboard received", () -> clipboard.getPrimaryClip() != null
                && "copied on the PC".equals(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText())));
        // The text from the PC arrived through exactly one clipboard callback.
        assertEquals(1, recorded("callback.handleSessionDataClipboard").size());

        clipboard.setPrimaryClip(ClipData.newPlainText("note", "copied on the phone"));
        idle(100);
        Sessions.waitFor("clipboard sent", () -> recorded("nativeSendClipboardData").stream()
                .anyMatch(l -> l.contains("\"copied on the phone\"")));
        // Leaves time for a possible second send to appear before counting.
        Thread.sleep(300);
        assertEquals(1, recorded("nativeSendClipboardData").size()); // what came from the PC was not echoed back
    }

    @Test
    public void toolbarActionsReachTheEngine() throws Exception {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("note", "ok"));
        // Reads and drops the key events so far, so the paste check sees only its own events.
        keys();
        Sessions.toolbar(activity, R.id.toolbar_settings);
        idle(100);
        SignedIn.tap(popup().findViewById(R.id.tob_cmd_paste_clipboard));
        // Paste types the clipboard's ok as the characters 111 and 107.
        assertEquals(List.of("64 111", "64 107"), keys());

        // Audio stops are counted before muting, so the wait needs a new one.
        int audioStops = recorded("nativeAudioStop").size();
        Sessions.toolbar(activity, R.id.toolbar_settings);
        idle(100);
        SignedIn.tap(popup().findViewById(R.id.tob_mute_audio));
        idle(100);
        Sessions.waitFor("muted", () -> recorded("nativeAudioStop").size() > audioStops);

        Sessions.toolbar(activity, R.id.toolbar_video);
        idle(100);
        SignedIn.tap(popup().findViewById(R.id.tob_view_frame_rate));
        idle(100);
        android.widget.ListView rates = find(popup(), android.widget.ListView.class);
        SignedIn.tap(rates.getChildAt(3 - rates.getFirstVisiblePosition())); // MEDIUM, after the header
        idle(300); // a list clicks its row once it has shown it pressed
        Sessions.waitFor("frame rate sent", () -> recorded("nativeSessionCmdSend").stream()
                .anyMatch(l -> l.contains("msgType=2 wparam=15 lparam=15")));
    }

    /**
     * Content of the most recent popup, the one the last toolbar tap opened.
     */
    private static View popup() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * How many key records keys has already returned.
     */
    private int keysSeen;

    /** The keyboard events recorded since the last call, as "command code". */
    private List<String> keys() throws Exception {
        idle(100);
        Thread.sleep(300); // the service sends on its own thread
        List<String> all = new ArrayList<>();
        for (String line : recorded("nativeSendKeyboardEvent")) {
            // Keeps only the keyCode and eventAction values of each record line.
            all.add(line.replaceAll(".* keyCode=(\\S+) eventAction=(\\S+) .*", "$1 $2"));
        }
        // Lines past keysSeen are new; moving the cursor to the end makes the next call start
        // there.
        List<String> fresh = new ArrayList<>(all.subList(keysSeen, all.size()));
        keysSeen = all.size();
        return fresh;
    }

    /** Touches the key of the given code on an on-screen keyboard. */
    static void key(KeyboardView view, int code) {
        // Touches the centre of the first key whose primary code matches; for example, a key at x
        // 10 with width 40 is touched at 30. No match fails the test.
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                gesture(view, 1, key.x + key.width / 2f, key.y + key.height / 2f, key.x + key.width / 2f, key.y + key.height / 2f, 1);
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    /** Remote position of a touch on the view as the zoom maps it, packed as the engine gets it. */
    private int at(float x, float y) {
        return Sessions.at(zoom, x, y);
    }

    /**
     * How many mouse records mouse has already returned.
     */
    private int mouseSeen;

    /** The mouse events recorded since the last call, as "button packed" (wheel: "11 packed-deltas"). */
    private List<String> mouse() throws Exception {
        List<String> all = Sessions.mouse();
        List<String> fresh = new ArrayList<>(all.subList(mouseSeen, all.size()));
        mouseSeen = all.size();
        return fresh;
    }

    /**
     * Wraps read errors as an AssertionError so the call can be used inside lambdas.
     */
    private List<String> recorded(String what) {
        try {
            return Sessions.recorded(engine, what);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
