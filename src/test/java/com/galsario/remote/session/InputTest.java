package com.galsario.remote.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.ImageReader;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.player.PlayerView;
import com.galsario.remote.service.ClientService;
import com.galsario.video.ViewHolder;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendStandIn;

/** Issue 8: input and toolbar inside a session reach the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
    private BackendStandIn backend;
    private File engine;
    private SessionSingleActivity activity;
    private ZoomModel zoom;
    private ClientService service;

    @Before
    public void setUp() throws Exception {
        engine = Sessions.engineLog();
        backend = new BackendStandIn().start();
        activity = Sessions.office(backend, new ServerBean());
        service = Sessions.clientService();
        // Robolectric makes no TextureView surfaces: the video view gets its size and an ImageReader's surface
        TextureView video = (TextureView) ((ViewGroup) activity.findViewById(R.id.session_video)).getChildAt(0);
        Method sized = ViewHolder.class.getDeclaredMethod("onViewSizeChanged", int.class, int.class);
        Method created = ViewHolder.class.getDeclaredMethod("onSurfaceCreated", Surface.class);
        sized.setAccessible(true);
        created.setAccessible(true);
        sized.invoke(video.getSurfaceTextureListener(), video.getWidth(), video.getHeight());
        created.invoke(video.getSurfaceTextureListener(),
                ImageReader.newInstance(video.getWidth(), video.getHeight(), PixelFormat.RGBA_8888, 4).getSurface());
        zoom = ((ZoomController) field(field(Sessions.shown(activity), "presenter"), "frameSource")).getModel();
        Sessions.waitFor("video size", () -> zoom.getVideoWidth() == 1600);
    }

    @After
    public void tearDown() throws Exception {
        Sessions.endSessions();
        backend.stop();
    }

    @Test
    public void touchTapDoubleTapDragScrollAndRightClickReachTheEngine() throws Exception {
        View pad = find(activity.getWindow().getDecorView(), PlayerView.class).getChildAt(0);
        gesture(pad, 1, 100, 100, 100, 100, 1);
        idle(400);
        assertEquals(List.of("5 " + at(100, 100), "6 " + at(100, 100)), mouse());

        gesture(pad, 1, 150, 200, 150, 200, 1);
        gesture(pad, 1, 150, 200, 150, 200, 1);
        idle(400);
        assertEquals(List.of("5 " + at(150, 200), "6 " + at(150, 200), "5 " + at(150, 200), "6 " + at(150, 200)), mouse());

        // one finger pans the view (the default), so a drag is a tap, then press and move
        gesture(pad, 1, 50, 300, 50, 300, 1);
        gesture(pad, 1, 50, 300, 250, 300, 10);
        idle(400);
        List<String> drag = mouse();
        assertEquals("5 " + at(50, 300), drag.get(0));
        assertTrue(drag.toString(), drag.contains("10 " + at(250, 300)));
        assertEquals("6 " + at(250, 300), drag.get(drag.size() - 1));

        gesture(pad, 2, 100, 300, 100, 200, 10);
        idle(400);
        List<String> wheel = mouse();
        assertTrue(wheel.toString(), !wheel.isEmpty() && wheel.stream().allMatch(l -> l.startsWith("11 ")));
        assertTrue(wheel.toString(), wheel.stream().allMatch(l -> (Integer.parseInt(l.substring(3)) >> 16) > 0 && (Integer.parseInt(l.substring(3)) & 0xFFFF) == 0));

        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 150, 0));
        idle(1500);
        pad.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 200, 150, 0));
        idle(400);
        assertEquals(List.of("8 " + at(200, 150), "9 " + at(200, 150)), mouse());
    }

    @Test
    public void keyboardSystemTextKeysCustomComboAndModifierKeysReachTheEngine() throws Exception {
        activity.findViewById(R.id.toolbar_kbd).performClick(); // system keyboard and the combination keys
        idle(100);
        InputConnection ic = find(activity.getWindow().getDecorView(), PlayerView.class).onCreateInputConnection(new EditorInfo());
        ic.commitText("Hi", 1);
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        // engine record: keyCode = command (64 character, 1 key down, 2 key up), eventAction = code
        assertEquals(List.of("64 72", "64 105", "1 67", "2 67"), keys());

        Object keyboards = field(field(Sessions.shown(activity), "presenter"), "keyboardPresenter");
        KeyboardView combo = (KeyboardView) field(field(keyboards, "toolbarView"), "keyboardView");
        key(combo, KeyEvent.KEYCODE_CTRL_LEFT); // sticky modifier
        ic.commitText("c", 1);
        key(combo, -12); // Copy
        assertEquals(List.of("1 113", "1 31", "2 31", "2 113", "1 113", "1 31", "2 113", "2 31"), keys());

        key(combo, -2); // to the custom keyboard
        KeyboardView custom = (KeyboardView) field(field(keyboards, "keyboardView"), "keyboardView");
        assertTrue(custom.isShown());
        key(custom, KeyEvent.KEYCODE_F5);
        assertEquals(List.of("1 135", "2 135"), keys());
    }

    @Test
    public void clipboardGoesBothWays() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "copied on the phone"));
        idle(100);
        Sessions.waitFor("clipboard sent", () -> recorded("nativeSendClipboardData").stream()
                .anyMatch(l -> l.contains("\"copied on the phone\"")));

        // the engine hands the remote computer's clipboard over as the native engine does
        long id = Sessions.shown(activity).getArguments().getLong("INTENT_KEY_SESSION_ID");
        Method remote = JNILib2.class.getDeclaredMethod("handleSessionDataClipboard", long.class, int.class, byte[].class);
        remote.setAccessible(true);
        remote.invoke(field(service, "jniLib"), id, 0, "copied on the PC\0".getBytes(StandardCharsets.UTF_8));
        Sessions.waitFor("clipboard received", () -> clipboard.getPrimaryClip() != null
                && "copied on the PC".equals(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText())));
        Thread.sleep(300);
        assertEquals(1, recorded("nativeSendClipboardData").size()); // not echoed back
    }

    @Test
    public void toolbarActionsReachTheEngine() throws Exception {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("note", "ok"));
        keys();
        activity.findViewById(R.id.toolbar_settings).performClick();
        idle(100);
        popup().findViewById(R.id.tob_cmd_paste_clipboard).performClick();
        assertEquals(List.of("64 111", "64 107"), keys());

        int audioStops = recorded("nativeAudioStop").size();
        activity.findViewById(R.id.toolbar_settings).performClick();
        idle(100);
        popup().findViewById(R.id.tob_mute_audio).performClick();
        idle(100);
        Sessions.waitFor("muted", () -> recorded("nativeAudioStop").size() > audioStops);

        activity.findViewById(R.id.toolbar_video).performClick();
        idle(100);
        popup().findViewById(R.id.tob_view_frame_rate).performClick();
        idle(100);
        android.widget.ListView rates = find(popup(), android.widget.ListView.class);
        rates.performItemClick(null, 3, 0); // MEDIUM, after the header
        Sessions.waitFor("frame rate sent", () -> recorded("nativeSessionCmdSend").stream()
                .anyMatch(l -> l.contains("msgType=2 wparam=15 lparam=15")));
    }

    private static View popup() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private int keysSeen;

    /** The keyboard events recorded since the last call, as "command code". */
    private List<String> keys() throws Exception {
        idle(100);
        Thread.sleep(300); // the service sends on its own thread
        List<String> all = new ArrayList<>();
        for (String line : recorded("nativeSendKeyboardEvent")) {
            all.add(line.replaceAll(".* keyCode=(\\S+) eventAction=(\\S+) .*", "$1 $2"));
        }
        List<String> fresh = new ArrayList<>(all.subList(keysSeen, all.size()));
        keysSeen = all.size();
        return fresh;
    }

    /** Touches the key of the given code on an on-screen keyboard. */
    static void key(KeyboardView view, int code) {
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
        int rx = (int) ((x - zoom.getOffsetX()) / zoom.getScale());
        int ry = (int) ((y - zoom.getOffsetY()) / zoom.getScale());
        return (ry << 16) | rx;
    }

    private int mouseSeen;

    /** The mouse events recorded since the last call, as "button packed" (wheel: "11 packed-deltas"). */
    private List<String> mouse() throws Exception {
        Thread.sleep(300); // the service sends on its own thread
        List<String> all = new ArrayList<>();
        for (String line : recorded("nativeSendMouseEvent")) {
            String button = line.replaceAll(".* button=(\\S+) .*", "$1");
            String x = line.replaceAll(".* x=(\\S+) .*", "$1");
            String y = line.replaceAll(".* y=(\\S+)$", "$1");
            all.add(button + " " + (button.equals("11") ? x : y));
        }
        List<String> fresh = new ArrayList<>(all.subList(mouseSeen, all.size()));
        mouseSeen = all.size();
        return fresh;
    }

    /** A one- or two-finger (60 px apart) touch from (x0, y0) to (x1, y1) in the given steps, 20 ms each. */
    static void gesture(View v, int fingers, float x0, float y0, float x1, float y1, int steps) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        ids[0].toolType = ids[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
        List<Integer> actions = new ArrayList<>();
        actions.add(MotionEvent.ACTION_DOWN);
        if (fingers == 2) actions.add(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        for (int i = 1; i < steps; i++) actions.add(MotionEvent.ACTION_MOVE);
        if (fingers == 2) actions.add(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        actions.add(MotionEvent.ACTION_UP);
        int moved = 0;
        for (int action : actions) {
            if (action == MotionEvent.ACTION_MOVE) moved++;
            float f = steps == 1 ? 1 : (float) moved / (steps - 1);
            int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : fingers;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = x0 + (x1 - x0) * f;
            at[0].y = y0 + (y1 - y0) * f;
            at[1].x = at[0].x + 60;
            at[1].y = at[0].y;
            at[0].pressure = at[1].pressure = at[0].size = at[1].size = 1;
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            idle(20);
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private List<String> recorded(String what) {
        try {
            return Sessions.recorded(engine, what);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
