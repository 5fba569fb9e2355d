/*
 * Drives the app's screens the way a finger would: sign-in through PortalActivity's form, taps and
 * slow drags sent as MotionEvents at window coordinates, preference rows, and action-bar items
 * including the overflow list. Every gesture ends by running the main looper, either fully with
 * idle or for simulated time with idleFor, so the UI reacts before the next step. waitFor mixes
 * real sleeps with looper runs so work on other threads can finish while the main queue keeps
 * draining.
 */
package com.galsario.remote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galsario.remote.enterprise.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStandIn;

/** Test helper: signs in through PortalActivity's form against the stand-in's plain-http gateway; waits for the looper. */
public final class SignedIn {
    private SignedIn() {
    }

    /** Signs in and returns once MainActivity's start intent was sent (taken off the queue). */
    public static RemoteApp signIn(BackendStandIn backend, String email, String password) {
        // The MainActivity intent is dropped here; callers that need it use mainIntent.
        mainIntent(backend, email, password);
        return (RemoteApp) RuntimeEnvironment.getApplication();
    }

    /** Signs in on the form and returns the intent with which it starts MainActivity (taken off the queue). */
    public static Intent mainIntent(BackendStandIn backend, String email, String password) {
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        // FileProvider caches its roots per authority in a static map: each test has other file dirs.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // setup runs create, start and resume, so the form views exist and are laid out before
        // they are filled and tapped.
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((EditText) portal.findViewById(R.id.email_edit)).setText(email);
        ((EditText) portal.findViewById(R.id.pwd_edit)).setText(password);
        ((EditText) portal.findViewById(R.id.gateway_edit)).setText("http://127.0.0.1:" + backend.getHttpPort());
        idle();
        tap(portal.findViewById(R.id.login_button));
        // peek keeps the intent queued while polling; if another activity's intent sits at the
        // head of the queue, this keeps seeing it and fails after the 15 second limit.
        assertTrue("not signed in", waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && MainActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        return shadowOf(app).getNextStartedActivity();
    }

    /** Writes what the view shows as a PNG under target/screenshots (Screens is package-private). */
    public static java.io.File png(android.view.View root, String name) throws Exception {
        return Screens.png(root, name);
    }

    /** The texts a view shows (Screens is package-private). */
    public static java.util.List<String> texts(android.view.View view) {
        return Screens.texts(view);
    }

    /**
     * Taps the view as a finger does: it must show with a non-zero size and its centre in sight,
     * and the touch goes to its window at the view's centre, so whatever covers it there gets the
     * tap.
     */
    public static void tap(android.view.View view) {
        // Views that are gone, invisible or not yet laid out (zero size) fail here instead of
        // silently getting no touch.
        assertTrue(view + " is not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates: a 200×60 view at (40, 100) is touched at (140.0, 130.0).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(view + " is scrolled or clipped out of sight at its centre",
                view.getGlobalVisibleRect(seen) && seen.contains((int) x, (int) y));
        long time = android.os.SystemClock.uptimeMillis();
        // Sending the events to the root lets normal hit-testing pick the receiver, so an overlay
        // at that point takes the tap.
        android.view.View window = view.getRootView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, well under the long-press timeout, so it counts as a
        // click.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * The view, scrolled into sight in its NestedScrollView as a finger does: slow drags up on the
     * list (held still before lifting, so they do not fling) until the view shows whole.
     */
    public static android.view.View reach(android.view.View root, int id) {
        android.view.View view = root.findViewById(id);
        android.view.View list = view;
        while (!(list instanceof androidx.core.widget.NestedScrollView)) list = (android.view.View) list.getParent();
        // At most 20 drags; none at all when the view's bottom is already at or above the list's
        // bottom.
        for (int drag = 0; drag < 20 && bottom(view) > bottom(list); drag++) {
            int[] at = new int[2];
            list.getLocationInWindow(at);
            float x = at[0] + list.getWidth() / 2f, y = at[1] + list.getHeight() * 3 / 4f;
            // Drag distance is what is still hidden plus 8 px, capped at half the list: 300 px
            // hidden in an 800 px list drags min(308, 400) = 308; 600 px hidden drags 400 and
            // needs another round.
            float by = Math.min(bottom(view) - bottom(list) + 8, list.getHeight() / 2f);
            long t = android.os.SystemClock.uptimeMillis();
            android.view.View window = list.getRootView();
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            // Ten moves 20 ms apart spread the distance evenly, giving a slow drag.
            for (int step = 1; step <= 10; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(),
                        android.view.MotionEvent.ACTION_MOVE, x, y - by * step / 10, 0));
            }
            // Holding still 150 ms and repeating the last position brings the tracked velocity
            // down, so lifting does not start a fling that overshoots.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x, y - by, 0));
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_UP, x, y - by, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        return view;
    }

    /**
     * Bottom edge in window coordinates, so a view and its list compare in the same frame.
     */
    private static int bottom(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] + view.getHeight();
    }

    /** Taps the row of a preference in its settings list, scrolled into view, as a finger does. */
    public static void tap(androidx.preference.PreferenceFragmentCompat settings, String key) {
        androidx.recyclerview.widget.RecyclerView list = settings.getListView();
        int position = ((androidx.preference.PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        // scrollToPosition plus 100 ms of looper time let the RecyclerView bind the row; the row
        // must be bound for its view holder to be found.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * Taps an item of the activity's action bar (or of its action mode's bar) as a finger does: its
     * button when the bar shows it, else the bar's "More options" and then its row in the list that opens.
     */
    public static void tapMenuItem(android.app.Activity activity, int id) {
        // Settling first finishes menu inflation and bar layout before checking whether the item
        // shows as a button.
        settle();
        android.view.View bar = activity.getWindow().getDecorView();
        android.view.View button = bar.findViewById(id);
        if (button != null && button.isShown()) {
            tap(button);
            return;
        }
        java.util.ArrayList<android.view.View> more = new java.util.ArrayList<>();
        // The overflow button is found by its appcompat content description anywhere in the decor
        // view.
        bar.findViewsWithText(more, activity.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description),
                android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        more.removeIf(view -> !view.isShown());
        assertTrue("no item " + activity.getResources().getResourceEntryName(id) + " in the bar", !more.isEmpty());
        tap(more.get(more.size() - 1)); // an action mode's bar comes after the activity's
        settle();
        // The list that opened is the app's latest popup window; its content is searched for the
        // row with this item id.
        android.view.View row = menuRow(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), id);
        assertTrue("no item " + activity.getResources().getResourceEntryName(id) + " under More options", row != null);
        tap(row);
        settle(); // a list clicks its row once it has shown it pressed
    }

    /**
     * Depth-first search for a menu ItemView with the item id; the first match in child order
     * wins, null if none.
     */
    private static android.view.View menuRow(android.view.View view, int id) {
        if (view instanceof androidx.appcompat.view.menu.MenuView.ItemView
                && ((androidx.appcompat.view.menu.MenuView.ItemView) view).getItemData().getItemId() == id) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View row = menuRow(((android.view.ViewGroup) view).getChildAt(i), id);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** Lets the screen lay out and draw what changed, as it has before a finger comes. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    public static void idle() {
        // Runs what is due on the main looper without moving the clock, so delayed messages stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean waitFor(BooleanSupplier condition) {
        // The 15 s limit uses the wall clock because the awaited work may run on threads that do
        // not follow the looper's simulated clock.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as false, the same as a timeout.
                return false;
            }
        }
        return false;
    }
}
