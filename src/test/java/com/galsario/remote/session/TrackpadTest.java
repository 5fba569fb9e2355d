/*
 * Tests for trackpad mode and the touch-mode hint dialogs, run against the office PC's shown
 * desktop. setUp turns on the compatible-mode preference before opening the desktop, and keeps the
 * zoom so that a cursor position can be packed the way the engine receives it. Tests switch mode
 * through the toolbar's gesture popup, send touches with Sessions.gesture, and compare only the
 * mouse events recorded since a count taken just before each step.
 */
package com.galsario.remote.session;

import static com.galsario.remote.session.Sessions.find;
import static com.galsario.remote.session.Sessions.gesture;
import static com.galsario.remote.session.Sessions.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.galsario.remote.SignedIn;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.viewpager.HintPagerController;
import com.galsario.zoom.ZoomModel;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.backend.BackendStandIn;

/** Trackpad (mouse) mode and the touch-mode hint pager. */
@RunWith(RobolectricTestRunner.class)
public class TrackpadTest {
    private BackendStandIn backend;
    private SessionSingleActivity activity;
    /**
     * Maps view pixels to remote positions for cursor().
     */
    private ZoomModel zoom;

    @Before
    public void setUp() throws Exception {
        Sessions.engineLog();
        backend = new BackendStandIn().start();
        // the compatibility (canvas) video path reads the engine's frames here, so the video shows up
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.prefs_key_compatible_mode), true).commit();
        // The preference is committed before the session screen opens, so that screen reads it.
        activity = Sessions.openDesktop(backend);
        zoom = Sessions.zoom(activity);
    }

    @After
    public void tearDown() throws Exception {
        Sessions.endSessions();
        backend.stop();
    }

    @Test
    public void trackpadModeMovesTheCursorClicksFlingsAndScrolls() throws Exception {
        mode(1);
        View pad = activity.findViewById(R.id.trackpad_pad);
        assertTrue(pad.isShown() && activity.findViewById(R.id.trackpad_cursor_image).isShown());

        // Counts the events recorded so far, so fresh() returns only those from the next gesture.
        int seen = Sessions.mouse().size();
        gesture(pad, 1, 300, 300, 400, 350, 10); // drag: the cursor follows
        List<String> moved = fresh(seen);
        // Every event from the drag must be a move, button 10.
        assertTrue(moved.toString(), !moved.isEmpty() && moved.stream().allMatch(l -> l.startsWith("10 ")));
        // substring(2) keeps the leading space, so that at is " packed" and "5" + at forms "5
        // packed".
        String at = moved.get(moved.size() - 1).substring(2); // " packed"
        int shown = cursor(), sent = Integer.parseInt(at.trim());
        // The last position sent and the cursor shown must agree to within one remote pixel in
        // each half.
        assertTrue(sent + " vs " + shown, Math.abs((sent >> 16) - (shown >> 16)) <= 1 && Math.abs((sent & 0xFFFF) - (shown & 0xFFFF)) <= 1);

        seen = Sessions.mouse().size();
        // A one-step gesture at a single point is a tap.
        gesture(pad, 1, 300, 300, 300, 300, 1); // tap: left click at the cursor
        idle(400);
        SignedIn.tap(activity.findViewById(R.id.imageLButton)); // the on-screen buttons: a click each
        idle(400);
        SignedIn.tap(activity.findViewById(R.id.imageRButton));
        idle(400);
        // The tap and the left button each give 5 then 6, and the right button gives 8 then 9, all
        // at the last drag position, so the tap does not move the cursor.
        assertEquals(List.of("5" + at, "6" + at, "5" + at, "6" + at, "8" + at, "9" + at), fresh(seen));

        seen = Sessions.mouse().size();
        // Six steps make 5 moves; after the finger lifts, the idle lets further moves be recorded.
        gesture(pad, 1, 100, 200, 400, 200, 6); // fling: at most 5 moves, then the cursor glides on
        idle(1000);
        List<String> flung = fresh(seen);
        assertTrue(flung.toString(), flung.size() > 10 && flung.stream().allMatch(l -> l.startsWith("10 ")));
        // The fifth event is the last drag move; its low 16 bits give the remote x.
        int dragged = Integer.parseInt(flung.get(4).substring(3)) & 0xFFFF;
        // After the fling, the cursor's x must be more than 20 past that point.
        assertTrue((cursor() & 0xFFFF) + " after " + dragged, (cursor() & 0xFFFF) > dragged + 20);

        seen = Sessions.mouse().size();
        // Two fingers moving 150 px up must give only wheel events, button 11.
        gesture(pad, 2, 300, 400, 300, 250, 10); // two fingers: the wheel
        List<String> wheel = fresh(seen);
        assertTrue(wheel.toString(), !wheel.isEmpty() && wheel.stream().allMatch(l -> l.startsWith("11 ")));
    }

    @Test
    public void hintPagerShowsUntilItsShowAgainBoxIsCleared() throws Exception {
        // the first session shows the hints, the box ticked
        DialogFragment first = hints("SessionHintsViewPagerDialog");
        assertTrue(((CheckBox) first.getDialog().findViewById(R.id.hint_checkbox)).isChecked());
        // The first-session dialog is closed before the mode changes.
        SignedIn.tap(first.getDialog().findViewById(R.id.hint_button));
        idle(100);

        // the first use of a mode shows its page; the user clears "show again"
        mode(1);
        DialogFragment trackpad = hints("SessionHintsViewPagerDialogDetail");
        ViewPager pages = trackpad.getDialog().findViewById(R.id.viewpager);
        // Builds the current page through the dialog's pager controller, to read the title it
        // shows.
        View page = ((HintPagerController) Sessions.field(trackpad, "pager")).createItem(pages.getCurrentItem());
        TextView title = page.findViewById(R.id.frame_item_title);
        assertEquals(activity.getString(R.string.gesture_mode_trackpad), title.getText().toString());
        CheckBox again = trackpad.getDialog().findViewById(R.id.hint_checkbox);
        assertTrue(again.isShown() && again.isChecked());
        assertEquals(activity.getString(R.string.hint_show_again), again.getText().toString());
        // Clearing the box before closing is what stops the detail dialog from showing again.
        SignedIn.tap(again);
        SignedIn.tap(trackpad.getDialog().findViewById(R.id.hint_button));
        idle(100);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SessionHintsViewPagerDialogDetail"));

        // Going back to gesture mode must not show the detail dialog.
        mode(0); // not shown again
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SessionHintsViewPagerDialogDetail"));
    }

    private DialogFragment hints(String tag) throws Exception {
        // The dialog is shown asynchronously, so the test waits for its tag and then checks that
        // its dialog is showing.
        Sessions.waitFor(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment hints = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag, hints.getDialog().isShowing());
        return hints;
    }

    /** Chooses a touch mode in the toolbar as the user does: 0 gesture, 1 trackpad. */
    private void mode(int row) {
        Sessions.toolbar(activity, R.id.toolbar_gesture);
        idle(100);
        ListView modes = find(popup(), ListView.class);
        // A ListView's children are only its visible rows, so the row index is offset by the first
        // visible position.
        SignedIn.tap(modes.getChildAt(row - modes.getFirstVisiblePosition()));
        idle(500);
    }

    /** The virtual cursor's tip as the user sees it (whole pixels), in remote coordinates packed as the engine gets them. */
    private int cursor() {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) activity.findViewById(R.id.trackpad_cursor_image).getLayoutParams();
        // The layout margins, moved in by one pixel, go through the same zoom mapping as the
        // engine's positions.
        return Sessions.at(zoom, p.leftMargin + 1, p.topMargin + 1);
    }

    private static List<String> fresh(int seen) throws Exception {
        List<String> all = Sessions.mouse();
        // Events before seen belong to earlier steps, so they are skipped.
        return all.subList(seen, all.size());
    }

    private static View popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
