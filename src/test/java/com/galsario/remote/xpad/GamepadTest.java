package com.galsario.remote.xpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsario.remote.SignedIn;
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

/** Gamepad overlay in a session: opened from the session toolbar, a profile chosen, its widgets send input. */
@RunWith(RobolectricTestRunner.class)
public class GamepadTest {
    private BackendStandIn backend;
    private File engine;
    private SessionSingleActivity activity;

    @Before
    public void setUp() throws Exception {
        engine = Sessions.engineLog();
        System.setProperty("stubs.engine.lan", "office-pc@203.0.113.10:5938");
        backend = new BackendStandIn().start();
        // the session toolbar offers the gamepad on tablets
        RuntimeEnvironment.setQualifiers("+large");
        Sessions.signIn(backend);
        activity = Sessions.connect("Office PC");
        Sessions.waitFor("session started", () -> !recorded("nativeSessionStart").isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        Sessions.endSessions();
        backend.stop();
    }

    /** Job 1: the toolbar's gamepad item opens the overlay (the intro first, once); a profile chosen shows its widgets. */
    @Test
    public void toolbarOpensGamepadAndChosenProfileShowsItsWidgets() throws Exception {
        ViewGroup widgets = openGamepad();
        View browse = activity.findViewById(R.id.xpad_toolbar_browseprofiles);
        assertTrue(browse.isShown());
        SignedIn.tap(browse);
        ViewGroup list = activity.findViewById(R.id.profile_list_view);
        Sessions.waitFor("profile bar", list::isShown);
        List<String> titles = texts(list, new java.util.ArrayList<>());
        assertTrue(titles.toString(), titles.contains("Office (Win)") && titles.contains("Game (Win)"));
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        SignedIn.tap(inView(list, row.getChildAt(titles.indexOf("Game (Win)"))));
        Sessions.waitFor("game profile", () -> widgets.getChildCount() == 1 + 3);
        assertEquals("Game (Win)", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
    }

    /** Job 2: on-screen buttons, keypad, scrollbar, trackpoint (office profile), joystick and wheel (game profile) reach the engine. */
    @Test
    public void widgetsSendTheirKeyAndMouseEvents() throws Exception {
        ViewGroup widgets = openGamepad();
        // office profile: background, left mouse button, Enter, Ctrl+C, scrollbar, numeric keypad, trackpoint
        drag(widgets.getChildAt(1), 0, 0);
        drag(widgets.getChildAt(2), 0, 0);
        drag(widgets.getChildAt(4), 0, -40);
        // every key of the numeric keypad, each group in turn (the Num key shows the other): a down and up each, 000 three times
        View num = widgets.getChildAt(5).findViewById(R.id.view_switch_btn);
        for (View key : keys(widgets.getChildAt(5), new java.util.ArrayList<>())) {
            if (key == num) continue;
            if (!key.isShown()) SignedIn.tap(num);
            int sent = count("nativeSendKeyboardEvent", "") + (key.getId() == R.id.button_000 ? 6 : 2);
            SignedIn.tap(key);
            Sessions.waitFor(((TextView) key).getText() + " key", () -> count("nativeSendKeyboardEvent", "") == sent);
        }
        drag(widgets.getChildAt(6), 30, 0);
        SignedIn.tap(activity.findViewById(R.id.xpad_toolbar_browseprofiles));
        ViewGroup list = activity.findViewById(R.id.profile_list_view);
        Sessions.waitFor("profile bar", list::isShown);
        SignedIn.tap(inView(list, ((ViewGroup) list.getChildAt(0)).getChildAt(texts(list, new java.util.ArrayList<>()).indexOf("Game (Win)"))));
        Sessions.waitFor("game profile", () -> widgets.getChildCount() == 1 + 3);
        // game profile: background, joystick (W up), Space, wheel; the wheel lays out its ticks when the screen draws it
        int wheelsBefore = count("nativeSendMouseEvent", "button=11 ");
        widgets.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(widgets.getWidth(), widgets.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        drag(widgets.getChildAt(1), 0, -60);
        drag(widgets.getChildAt(3), 0, 40);

        // the wheel and trackpoint moves go out on the service's thread after the keys
        Sessions.waitFor("engine input", () -> count("nativeSendKeyboardEvent", "eventAction=51 ") == 2
                && count("nativeSendMouseEvent", "button=11 ") > wheelsBefore && count("nativeSendMouseEvent", "button=138 x=0 y=30") > 0);
        // left mouse button: down (5) and up (6)
        assertEquals(1, count("nativeSendMouseEvent", "button=5 x=0 y=0"));
        assertEquals(1, count("nativeSendMouseEvent", "button=6 x=0 y=0"));
        // Enter, numeric keypad 1, joystick up (W): key down (1) and up (2) each
        for (int key : new int[]{66, 145, 51}) {
            assertEquals(1, count("nativeSendKeyboardEvent", "keyCode=1 eventAction=" + key + " "));
            assertEquals(1, count("nativeSendKeyboardEvent", "keyCode=2 eventAction=" + key + " "));
        }
        // scrollbar and wheel: wheel moves (11) carrying a vertical delta; trackpoint: relative moves (138), 30 to the right
        assertTrue(wheelsBefore > 0 && count("nativeSendMouseEvent", "button=11 ") > wheelsBefore);
        assertTrue(count("nativeSendMouseEvent", "button=138 x=0 y=30") > 0);
    }

    /** Job 4: the gamepad toolbar's help menu opens the basics help (and its topics), the default shortcuts and the trigger-mode help. */
    @Test
    public void helpDefaultShortcutsAndTriggerModeHelpOpen() throws Exception {
        openGamepad();
        SignedIn.tap(activity.findViewById(R.id.xpad_toolbar_indicator));
        Sessions.waitFor("gamepad toolbar", () -> activity.findViewById(R.id.xpad_help).isShown());
        String[] tags = {"XpadHelpDialogFragment", "XpadDefaultShortCutsDialogFragment", "XpadTriggerModeDialogFragment"};
        for (int item = 0; item < tags.length; item++) {
            SignedIn.tap(activity.findViewById(R.id.xpad_help));
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            android.widget.ListView items = menu.getContentView().findViewById(R.id.listView);
            SignedIn.tap(items.getChildAt(item - items.getFirstVisiblePosition()));
            idle(300); // a list clicks its row once it has shown it pressed
            String tag = tags[item];
            Sessions.waitFor(tag, () -> fragment(tag) != null && ((androidx.fragment.app.DialogFragment) fragment(tag)).getDialog().isShowing());
        }
        List<String> shortcuts = texts(fragment(tags[1]).getView(), new java.util.ArrayList<>());
        assertTrue(shortcuts.toString(), shortcuts.containsAll(java.util.Arrays.asList("Office (Win)", "Enter", "Copy", "Game (Win)", "Jump")));
        // the basics help's first topic opens the gamepad menu help
        android.widget.ListView topics = fragment(tags[0]).getView().findViewById(R.id.listView);
        SignedIn.tap(topics.getChildAt(0 - topics.getFirstVisiblePosition()));
        idle(300);
        Sessions.waitFor("menu help", () -> fragment("XpadHelpItem2DialogFragment") != null);
    }

    /** Job 3: a new profile, a trackpoint placed and then recoloured with the wizard, saved under a name with its thumbnail, is listed, and listed again after a restart. */
    @Test
    public void profileSavedInTheEditorIsListedAgainAfterRestart() throws Exception {
        // the wizard places a trackpoint (mouse components, sixth tile) ...
        android.app.Dialog wizard = newProfileWizard();
        SignedIn.tap(wizard.findViewById(R.id.component_mouse));
        android.widget.GridView tiles = wizard.findViewById(R.id.xpad_mouse_type_tab);
        Sessions.waitFor("mouse tiles", () -> tiles.getChildCount() == 6);
        SignedIn.tap(tiles.getChildAt(5 - tiles.getFirstVisiblePosition()));
        idle(300);
        SignedIn.tap(wizard.findViewById(R.id.btn_next));
        ViewGroup content = activity.findViewById(R.id.xpad_editor_content);
        Sessions.waitFor("trackpoint placed", () -> !wizard.isShowing() && content.getChildCount() == 1 && content.getChildAt(0).getWidth() > 0);
        // ... and a long press on it opens the wizard again to make it blue
        View placed = content.getChildAt(0);
        long t = android.os.SystemClock.uptimeMillis();
        placed.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(edit != wizard && edit.isShowing());
        ((android.widget.ViewFlipper) edit.findViewById(R.id.ViewFlipper01)).setDisplayedChild(0); // as newProfileWizard does
        idle(100); // laid out
        SignedIn.tap(edit.findViewById(R.id.editor_blue_color));
        SignedIn.tap(edit.findViewById(R.id.btn_next));
        Sessions.waitFor("wizard closed", () -> !edit.isShowing());
        SignedIn.tap(activity.findViewById(R.id.editor_save));
        android.app.AlertDialog save = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) save.findViewById(R.id.profile_name)).setText("My pad");
        SignedIn.tap(save.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        Sessions.waitFor("saved", () -> "My pad".equals(((TextView) activity.findViewById(R.id.profile_name)).getText().toString()));
        File account = activity.getDir("csg", 0).listFiles()[0];
        assertEquals(1, new File(account, "thumbs").listFiles().length);
        String xml = new String(java.nio.file.Files.readAllBytes(new File(account, "profiles").listFiles()[0].toPath()));
        assertTrue(xml, xml.contains("<trackpoint") && xml.contains("csg_trackpoint_blue"));

        Sessions.stopSessions();
        activity.finish();
        activity = Sessions.connect("Office PC");
        clickGamepadItem();
        ViewGroup widgets = activity.findViewById(R.id.gamepad_widget_container);
        Sessions.waitFor("saved profile selected", () -> widgets.isShown()
                && "My pad".equals(((TextView) activity.findViewById(R.id.profile_name)).getText().toString()));
        SignedIn.tap(activity.findViewById(R.id.xpad_toolbar_browseprofiles));
        ViewGroup list = activity.findViewById(R.id.profile_list_view);
        Sessions.waitFor("profile bar", list::isShown);
        assertEquals(java.util.Arrays.asList("My pad", "Office (Win)", "Game (Win)"), texts(list, new java.util.ArrayList<>()));
    }

    /** Job 3: the wizard makes a key with a Win+Ctrl combination (its modifier keys tapped, then a key); placed and saved, its press sends all three. */
    @Test
    public void keyWithWinCtrlCombinationMadeInTheWizardSendsEachKey() throws Exception {
        android.app.Dialog wizard = newProfileWizard();
        SignedIn.tap(wizard.findViewById(R.id.component_ctrl));
        SignedIn.tap(wizard.findViewById(R.id.component_keys));
        for (int key : new int[]{R.id.key_win, R.id.key_win_ctrl}) {
            SignedIn.tap(wizard.findViewById(key));
            idle(400); // a tap counts once no second one follows
        }
        // Robolectric's TabHost shadow draws no tabs and shows each tab's grid, the last (other keys) on top: its third key, Backspace
        SignedIn.tap(((ViewGroup) wizard.findViewById(R.id.editor_button_add_tab_others)).getChildAt(2));
        idle(300); // a list clicks its cell once it has shown it pressed
        for (int page = 0; page < 3; page++) { // combination, icon, appearance (Add)
            SignedIn.tap(wizard.findViewById(R.id.btn_next));
        }
        ViewGroup content = activity.findViewById(R.id.xpad_editor_content);
        Sessions.waitFor("key placed", () -> !wizard.isShowing() && content.getChildCount() == 1 && content.getChildAt(0).getWidth() > 0);
        SignedIn.tap(activity.findViewById(R.id.editor_save));
        android.app.AlertDialog save = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) save.findViewById(R.id.profile_name)).setText("Win keys");
        SignedIn.tap(save.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        ViewGroup widgets = activity.findViewById(R.id.gamepad_widget_container);
        Sessions.waitFor("saved and shown", () -> widgets.isShown() && widgets.getChildCount() == 1 + 1
                && "Win keys".equals(((TextView) activity.findViewById(R.id.profile_name)).getText().toString()));
        SignedIn.tap(widgets.getChildAt(1));
        Sessions.waitFor("keys sent", () -> count("nativeSendKeyboardEvent", "") == 6);
        // Ctrl (113), Win (117) and Backspace (67): down (1) and up (2) each
        for (int key : new int[]{113, 117, 67}) {
            assertEquals(1, count("nativeSendKeyboardEvent", "keyCode=1 eventAction=" + key + " "));
            assertEquals(1, count("nativeSendKeyboardEvent", "keyCode=2 eventAction=" + key + " "));
        }
    }

    /** Job 3: a key whose Ctrl side (Right) is chosen with a long press before its key is picked lands where the wizard puts a new key, as a plain key does. */
    @Test
    public void keyWhoseCtrlSideIsChosenFirstIsPlacedLikeAnyNewKey() throws Exception {
        android.app.Dialog wizard = newProfileWizard();
        ViewGroup content = activity.findViewById(R.id.xpad_editor_content);
        for (int keys = 1; keys <= 2; keys++) { // Right Ctrl+Backspace, then a plain Backspace
            SignedIn.tap(wizard.findViewById(R.id.component_ctrl));
            SignedIn.tap(wizard.findViewById(R.id.component_keys));
            if (keys == 1) { // Ctrl held down until it asks which Ctrl: the right one
                View ctrl = wizard.findViewById(R.id.key_win_ctrl);
                long t = android.os.SystemClock.uptimeMillis();
                ctrl.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                ctrl.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 10, 10, 0));
                android.app.AlertDialog side = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
                assertTrue(side != wizard && side.isShowing());
                SignedIn.tap(side.findViewById(R.id.modifier_key_right_radio));
                SignedIn.tap(side.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
            }
            SignedIn.tap(((ViewGroup) wizard.findViewById(R.id.editor_button_add_tab_others)).getChildAt(2)); // Backspace, as above
            idle(300);
            for (int page = 0; page < 3; page++) {
                SignedIn.tap(wizard.findViewById(R.id.btn_next));
            }
            android.app.Dialog done = wizard;
            int placed = keys;
            Sessions.waitFor("key placed", () -> !done.isShowing() && content.getChildCount() == placed && content.getChildAt(placed - 1).getWidth() > 0);
            if (keys == 1) {
                SignedIn.tap(activity.findViewById(R.id.xpad_editor_button_add));
                wizard = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                ((android.widget.ViewFlipper) wizard.findViewById(R.id.ViewFlipper01)).setDisplayedChild(0); // as newProfileWizard does
                idle(100);
            }
        }
        View rightCtrl = content.getChildAt(0), plain = content.getChildAt(1);
        assertEquals("Right Ctrl+Backspace key's place", plain.getLeft() + "," + plain.getTop(), rightCtrl.getLeft() + "," + rightCtrl.getTop());
    }

    /** Job 3: the office profile saved as a copy (with its thumbnail), the copy exported by mail from external storage, then deleted. */
    @Test
    public void profileSavedAsIsExportedAndDeleted() throws Exception {
        openGamepad();
        SignedIn.tap(toolbarButton(R.id.xpad_edit));
        Sessions.waitFor("editor", () -> activity.findViewById(R.id.editor_saveas).isShown());
        SignedIn.tap(activity.findViewById(R.id.editor_saveas));
        android.app.AlertDialog save = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) save.findViewById(R.id.profile_name)).setText("My office");
        SignedIn.tap(save.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        Sessions.waitFor("saved as", () -> "My office".equals(((TextView) activity.findViewById(R.id.profile_name)).getText().toString()));
        File account = activity.getDir("csg", 0).listFiles()[0];
        String name = new File(account, "profiles").listFiles()[0].getName();
        assertTrue(new File(account, "thumbs/" + name.replace(".xml", ".png")).length() > 0);

        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        SignedIn.tap(toolbarButton(R.id.xpad_share));
        SignedIn.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_by_email));
        Sessions.waitFor("mail", () -> shadowOf(activity).peekNextStartedActivity() != null);
        android.content.Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_SEND, mail.getAction());
        assertTrue(String.valueOf(mail.getExtras().get(android.content.Intent.EXTRA_STREAM)).endsWith("/" + name));
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), name).length() > 0);

        SignedIn.tap(toolbarButton(R.id.xpad_edit));
        Sessions.waitFor("editor", () -> activity.findViewById(R.id.editor_delete).isShown());
        SignedIn.tap(activity.findViewById(R.id.editor_delete));
        SignedIn.tap(((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        Sessions.waitFor("profile and thumbnail deleted on the computer", () -> count("nativeSessionCmdSend", "msgType=23 wparam=0 lparam=2") == 2);
        assertEquals(0, new File(account, "profiles").listFiles().length + new File(account, "thumbs").listFiles().length);
        SignedIn.tap(toolbarButton(R.id.xpad_browseprofiles)); // the gamepad toolbar shows after the editor, with its own browse button
        ViewGroup list = activity.findViewById(R.id.profile_list_view);
        Sessions.waitFor("profile bar", list::isShown);
        assertEquals(java.util.Arrays.asList("Office (Win)", "Game (Win)"), texts(list, new java.util.ArrayList<>()));
    }

    /**
     * Job 5: a game controller's buttons reach the remote gamepad as a button mask (A is bit 0, X bit 2,
     * select bit 6); a second controller is the remote's second gamepad, with a mask of its own.
     */
    @Test
    public void gameControllerButtonsAreMappedToTheRemoteGamepad() throws Exception {
        View session = activity.getWindow().getDecorView().findFocus();
        for (int[] key : new int[][]{{android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BUTTON_A, 7},
                {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BUTTON_X, 7},
                {android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BUTTON_A, 7},
                {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BUTTON_SELECT, 8}}) {
            assertTrue(session.dispatchKeyEvent(new android.view.KeyEvent(0, 0, key[0], key[1], 0, 0, key[2], 0, 0,
                    android.view.InputDevice.SOURCE_GAMEPAD)));
        }
        Sessions.waitFor("gamepad buttons", () -> count("nativeSendKeyboardEvent", "1073758209") == 4);
        List<String> masks = recorded("nativeSendKeyboardEvent");
        masks.removeIf(l -> !l.contains("keyCode=1073758209 "));
        assertTrue(masks.toString(), masks.get(0).endsWith("eventAction=0 metaState=1") && masks.get(1).endsWith("eventAction=0 metaState=5")
                && masks.get(2).endsWith("eventAction=0 metaState=4") && masks.get(3).endsWith("eventAction=1 metaState=64"));
    }

    /** Opens the overlay from the toolbar (the first time only the intro shows); waits for the default profile's widgets. */
    private ViewGroup openGamepad() throws Exception {
        clickGamepadItem();
        Sessions.waitFor("gamepad intro", () -> fragment("XpadHelpDialogFragment") != null);
        ((androidx.fragment.app.DialogFragment) fragment("XpadHelpDialogFragment")).dismiss();
        clickGamepadItem();
        ViewGroup widgets = activity.findViewById(R.id.gamepad_widget_container);
        Sessions.waitFor("default profile", () -> widgets.isShown() && widgets.getChildCount() == 1 + 6);
        return widgets;
    }

    /** A new profile opened in the editor, and the editor's wizard for its first widget. */
    private android.app.Dialog newProfileWizard() throws Exception {
        openGamepad();
        SignedIn.tap(toolbarButton(R.id.xpad_addnewprofile));
        Sessions.waitFor("editor", () -> activity.findViewById(R.id.editor_save).isShown());
        SignedIn.tap(activity.findViewById(R.id.xpad_editor_button_add));
        android.app.Dialog wizard = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Robolectric's ViewAnimator shadow counts the first page put in at index 0 as the second: set it back
        ((android.widget.ViewFlipper) wizard.findViewById(R.id.ViewFlipper01)).setDisplayedChild(0);
        idle(100); // laid out
        return wizard;
    }

    /** Opens the gamepad toolbar from its indicator and gives one of its buttons. */
    private View toolbarButton(int id) throws Exception {
        if (!activity.findViewById(id).isShown()) SignedIn.tap(activity.findViewById(R.id.xpad_toolbar_indicator));
        Sessions.waitFor("gamepad toolbar", () -> activity.findViewById(id).isShown());
        return activity.findViewById(id);
    }

    /** A finger put down at the middle of the view, moved by (dx, dy) in steps and lifted after a rest (no fling). */
    private static void drag(View v, int dx, int dy) throws Exception {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 4f, y + dy * i / 4f, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 990, android.view.MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        Sessions.waitFor("input", () -> true);
    }

    /** The profile, brought into the screen as a finger does: the profile bar dragged sideways until the profile shows whole. */
    private static View inView(View bar, View profile) throws Exception {
        for (int i = 0; i < 10; i++) {
            int[] at = new int[2];
            profile.getLocationInWindow(at);
            int over = at[0] + profile.getWidth() - profile.getRootView().getWidth();
            if (over <= 0) break;
            drag(bar, -Math.min(over + 8, bar.getWidth() / 2), 0);
        }
        return profile;
    }

    private void clickGamepadItem() throws Exception {
        Sessions.toolbar(activity, R.id.toolbar_function);
        Sessions.waitFor("function popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = popup.getContentView().findViewById(R.id.tob_shop_xpad);
        assertNotNull(item);
        SignedIn.tap(item);
        Sessions.waitFor("popup closed", () -> !popup.isShowing());
    }

    private static List<View> keys(View v, List<View> out) {
        if (v instanceof android.widget.Button) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) keys(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static void idle(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    private androidx.fragment.app.Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private int count(String what, String part) {
        return (int) recorded(what).stream().filter(l -> l.contains(part)).count();
    }

    private List<String> recorded(String what) {
        try {
            return Sessions.recorded(engine, what);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
