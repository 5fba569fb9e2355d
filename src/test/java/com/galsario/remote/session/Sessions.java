package com.galsario.remote.session;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.galsario.remote.MainActivity;
import com.galsario.remote.SignedIn;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.service.ClientService;
import com.galsario.video.ViewHolder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubs.backend.BackendStandIn;

/** Test helper of the session tests: sign-in through the app's login flow, the engine record, waiting. */
public final class Sessions {
    private Sessions() {}

    /**
     * The record file engineLog last set, read by mouse, endSessions and stopSessions; while it is
     * null, waitFor skips printing it on timeout.
     */
    private static File log;
    /** The client service the last sign-in created. */
    public static ServiceController<ClientService> service;
    /**
     * Session ids that shows() saw connect, in order. stopSessions stops each one and clears the
     * list, and endSessions stops the session manager only when the list is not empty.
     */
    private static final List<Long> connected = new ArrayList<>();
    /** The lifecycle of the session screen last opened. */
    static ActivityController<SessionSingleActivity> screen;
    /** What the video view of the session screen last shown draws (its surface). */
    public static ImageReader video;
    /** The main screen the sign-in form opened. */
    public static ActivityController<MainActivity> main;

    /** Points the engine stand-in's record at a fresh file; call before the engine initialises. */
    public static File engineLog() throws Exception {
        // The file is removed when the JVM exits, and each call makes a new one, so a test never
        // reads lines an earlier test left.
        File log = File.createTempFile("engine", ".log");
        log.deleteOnExit();
        System.setProperty("stubs.engine.log", log.getAbsolutePath());
        Sessions.log = log;
        return log;
    }

    /** The recorded lines naming {@code what} (a native or callback name). */
    public static List<String> recorded(File log, String what) throws Exception {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
            // With a limit of 3, the second field is the call name and the rest of the line stays
            // whole in parts[2]. For example, "a nativeStop b c" gives parts[1] = "nativeStop". A
            // line with one field is skipped.
            String[] parts = line.split(" ", 3);
            if (parts.length > 1 && parts[1].equals(what)) lines.add(line);
        }
        return lines;
    }

    /** Remote position of a point on the view as the zoom maps it, packed as the engine gets it. */
    public static int at(ZoomModel zoom, float x, float y) {
        // Subtracts the zoom offset and divides by the scale, and the int cast truncates toward
        // zero. For example, offsetX 100, scale 2 and x 300 give rx 100.
        int rx = (int) ((x - zoom.getOffsetX()) / zoom.getScale());
        int ry = (int) ((y - zoom.getOffsetY()) / zoom.getScale());
        // y goes in the high 16 bits and x in the low 16. For example, rx 100 and ry 50 pack to
        // (50 << 16) | 100 = 3276900.
        return (ry << 16) | rx;
    }

    /** All mouse events the engine recorded, as "button packed" (wheel: "11 packed-deltas"). */
    public static List<String> mouse() throws Exception {
        // Reading too soon would miss events the service has not yet handed to the engine.
        Thread.sleep(300); // the service sends on its own thread
        List<String> all = new ArrayList<>();
        for (String line : recorded(log, "nativeSendMouseEvent")) {
            // Each pattern must match the whole line; replaceAll leaves a line unchanged where it
            // finds no match.
            String button = line.replaceAll(".* button=(\\S+) .*", "$1");
            String x = line.replaceAll(".* x=(\\S+) .*", "$1");
            String y = line.replaceAll(".* y=(\\S+)$", "$1");
            // For button 11 the compared value comes from the x field; for every other button it
            // comes from y, so callers get one packed number either way.
            all.add(button + " " + (button.equals("11") ? x : y));
        }
        return all;
    }

    /** Idles the main looper until {@code condition} holds, at most 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // The deadline uses wall-clock time, not the looper's clock, because idle() only runs the
        // tasks that are already due and background threads need real time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the tasks posted so far before each check, so results that reach the main
            // thread from other threads can become visible.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) {
                // what the engine was asked and the screen showed, for the report
                if (log != null) System.out.println("Engine record:\n" + new String(Files.readAllBytes(log.toPath())));
                if (screen != null) System.out.println("Session screen: " + screen.get().getSupportFragmentManager().getFragments());
                throw new AssertionError("timed out waiting for " + what);
            }
            // Gives the service and engine threads real time between polls.
            Thread.sleep(20);
        }
    }

    /**
     * Creates the client service and hands its binder to bindService calls (Robolectric does not
     * create services on bind).
     */
    public static ServiceController<ClientService> service() {
        // create() runs onCreate. The controller is kept in the static field, so clientService,
        // endSessions and stopSessions reach this same instance.
        ServiceController<ClientService> controller = Robolectric.buildService(ClientService.class).create();
        service = controller;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientService.class);
        // Registers this instance's binder for the service's component, so the app's bindService
        // calls receive it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                intent.getComponent(), controller.get().onBind(intent));
        return controller;
    }

    /** The client service {@link #service()} created. */
    public static ClientService clientService() {
        return service.get();
    }

    /**
     * Taps the computer in the main screen's list and waits for the connect screen, then the
     * session screen.
     */
    public static SessionSingleActivity connect(String computer) throws Exception {
        // Taps the row's content container, not the row itself, as a user's touch lands there.
        SignedIn.tap(row(R.id.remote_recycler_view, computer).findViewById(R.id.item_content_container));
        return shows();
    }

    /** Opens the session screen the main screen started and waits for the connect screen, then the session screen. */
    public static SessionSingleActivity shows() throws Exception {
        // Collects every fragment the session screen resumes, so the check below can see which
        // screen came first.
        List<Class<?>> screens = new ArrayList<>();
        SessionSingleActivity activity = follow(screens);
        waitFor("session screen", () -> shown(activity) instanceof SessionFragment);
        // The first resumed fragment must be the connect screen. A flow that went straight to
        // another screen fails here, with the full list shown.
        if (!screens.get(0).equals(SessionConnectFragment.class)) throw new AssertionError("screens shown: " + screens);
        // Takes the session id from the session fragment's arguments so that stopSessions can stop
        // it later.
        connected.add(shown(activity).getArguments().getLong("INTENT_KEY_SESSION_ID"));
        return activity;
    }

    /** Taps the computer in the main screen's list; {@code screens} gets each fragment the session screen resumes. */
    public static SessionSingleActivity open(String computer, List<Class<?>> screens) throws Exception {
        SignedIn.tap(row(R.id.remote_recycler_view, computer).findViewById(R.id.item_content_container));
        return follow(screens);
    }

    /** The row of the list (in the main screen's tab shown) that shows the computer, once listed. */
    public static View row(int list, String computer) throws Exception {
        // The search runs again on each waitFor poll, until the adapter has a row whose texts
        // contain the name.
        RecyclerView rows = main.get().findViewById(list);
        View[] found = new View[1];
        waitFor(computer + " listed", () -> {
            // The loop stops at the first match, since found[0] then stays non-null. The item
            // count is read again on every pass, so rows added while polling are reached.
            for (int i = 0; found[0] == null && i < rows.getAdapter().getItemCount(); i++) {
                // Scrolling and idling make the layout manager lay out row i. Without them,
                // findViewByPosition returns null for rows off screen.
                rows.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                View row = rows.getLayoutManager().findViewByPosition(i);
                found[0] = row != null && SignedIn.texts(row).contains(computer) ? row : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the session screen the main screen started; {@code screens} gets each fragment it resumes. */
    public static SessionSingleActivity follow(List<Class<?>> screens) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // session screen can be followed only once.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SessionSingleActivity> controller = Robolectric.buildActivity(SessionSingleActivity.class, started).create();
        SessionSingleActivity activity = controller.get();
        screen = controller;
        // The callbacks are registered after create and before start. Passing false means only
        // this manager's own fragments are reported, not their children.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                screens.add(f.getClass());
            }
        }, false);
        // Drives the activity through its remaining lifecycle steps up to visible; the fragments
        // resume, and are recorded, during these calls.
        controller.start().postCreate(null).resume().visible();
        return activity;
    }

    /**
     * Ends the sessions a test left open, so the engine (one per JVM) frees their ids for the
     * next test, then stops the session manager as a sign-out does: once the engine is stopped,
     * the cloud thread that reports each ended session has ended too, and none of its work runs
     * on into the next test. Call from @After; {@link #stopSessions} only ends the sessions.
     */
    public static void endSessions() throws Exception {
        // Read before stopSessions clears the list; with no session connected, the session manager
        // is left running and nothing waits.
        boolean any = !connected.isEmpty();
        stopSessions();
        if (!any) return;
        service.get().stopSessionManager();
        // The lambda turns the checked read error into an AssertionError, because a
        // BooleanSupplier cannot throw.
        waitFor("engine stopped", () -> {
            try {
                return !recorded(log, "nativeStop").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Ends the sessions the test connected (the session manager goes on). */
    public static void stopSessions() throws Exception {
        for (Long id : connected) {
            // Each session is stopped and waited for in turn, not all at once.
            service.get().stopSession(id);
            waitFor("session " + id + " stopped", () -> {
                try {
                    // Waits for a status change with status=6 for this id. endsWith is needed:
                    // contains("id=1") would also match a line ending in "id=12".
                    return recorded(log, "callback.sendSessionStatusChanged").stream()
                            .anyMatch(l -> l.contains("status=6") && l.endsWith("id=" + id));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        }
        // Cleared only after every stop was seen, so the next test starts with no ids.
        connected.clear();
    }

    /**
     * Signs alice in, with the engine stand-in finding the office PC on the LAN (screen 1600x900).
     * Call {@link #engineLog()} first.
     */
    public static void officeOnLan(BackendStandIn backend) throws Exception {
        System.setProperty("stubs.engine.lan", "office-pc@203.0.113.10:5938");
        System.setProperty("stubs.engine.screen", "1600x900");
        signIn(backend);
    }

    /** {@link #officeOnLan}, then connects to the office PC and {@link #showDesktop shows} it. */
    public static SessionSingleActivity openDesktop(BackendStandIn backend) throws Exception {
        officeOnLan(backend);
        // connect waits for the session screen, and showDesktop then waits for the video size, so
        // the returned activity is ready for input.
        return showDesktop(connect("Office PC"));
    }

    /**
     * Waits until the session views are bound and hands the video view a surface, as a device
     * does; returns once the zoom has the remote screen's size.
     */
    public static SessionSingleActivity showDesktop(SessionSingleActivity activity) throws Exception {
        // the session views are bound once the frame rate goes out on the command channel
        waitFor("input bound", () -> {
            try {
                // A nativeSessionCmdSend line in the record marks the moment the session views are
                // bound.
                return !recorded(log, "nativeSessionCmdSend").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Robolectric makes no TextureView surfaces: the video view gets its size and an ImageReader's surface
        TextureView video = (TextureView) ((ViewGroup) activity.findViewById(R.id.session_video)).getChildAt(0);
        // These ViewHolder methods are private and are called on the view's
        // SurfaceTextureListener, which must therefore be a ViewHolder.
        Method sized = ViewHolder.class.getDeclaredMethod("onViewSizeChanged", int.class, int.class);
        Method created = ViewHolder.class.getDeclaredMethod("onSurfaceCreated", Surface.class);
        sized.setAccessible(true);
        created.setAccessible(true);
        // The size goes first and then the surface, the order a device gives: onViewSizeChanged,
        // then onSurfaceCreated.
        sized.invoke(video.getSurfaceTextureListener(), video.getWidth(), video.getHeight());
        // An RGBA reader the size of the view, holding up to 4 images; it stays in the static
        // field so tests can read what was drawn.
        Sessions.video = ImageReader.newInstance(video.getWidth(), video.getHeight(), PixelFormat.RGBA_8888, 4);
        created.invoke(video.getSurfaceTextureListener(), Sessions.video.getSurface());
        ZoomModel zoom = zoom(activity);
        // The zoom learns the remote size from the engine asynchronously. Until the width is above
        // 0, at() would divide by a scale that is not yet set for this screen.
        waitFor("video size", () -> zoom.getVideoWidth() > 0);
        return activity;
    }

    /** The zoom of the session screen: maps view to remote coordinates. */
    public static ZoomModel zoom(SessionSingleActivity activity) throws Exception {
        // Reaches the session fragment's presenter field, then that presenter's frameSource field,
        // which must be a ZoomController.
        return ((ZoomController) field(field(shown(activity), "presenter"), "frameSource")).getModel();
    }

    static Object field(Object o, String name) throws Exception {
        // Walks from the object's class up through its superclasses and returns the first declared
        // field of that name. A subclass field therefore hides a superclass field of the same
        // name. If none has it, NoSuchFieldException is thrown.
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

    /** A one- or two-finger (60 px apart) touch from (x0, y0) to (x1, y1) in the given steps, 20 ms each. */
    static void gesture(View v, int fingers, float x0, float y0, float x1, float y1, int steps) {
        // Every event shares this down time; each one is stamped with the uptime at which it is
        // sent.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second pointer needs its own id of 1; the first keeps the default of 0.
        ids[1].id = 1;
        ids[0].toolType = ids[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
        // The sequence is DOWN, then POINTER_DOWN for pointer index 1 when fingers is 2, then
        // steps-1 MOVEs, then POINTER_UP and UP. For two fingers and 10 steps, that is 13 events.
        List<Integer> actions = new ArrayList<>();
        actions.add(MotionEvent.ACTION_DOWN);
        if (fingers == 2) actions.add(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        for (int i = 1; i < steps; i++) actions.add(MotionEvent.ACTION_MOVE);
        if (fingers == 2) actions.add(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        actions.add(MotionEvent.ACTION_UP);
        int moved = 0;
        for (int action : actions) {
            if (action == MotionEvent.ACTION_MOVE) moved++;
            // f is the share of the path done. DOWN has moved 0, so f is 0; UP has moved steps-1,
            // so f is 1. With 10 steps, the third MOVE gives 3/9. When steps is 1, every event
            // uses f 1, so the whole touch sits at (x1, y1).
            float f = steps == 1 ? 1 : (float) moved / (steps - 1);
            // DOWN and UP carry one pointer and the other events carry fingers pointers. With one
            // finger, the second coordinates are built but never sent.
            int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : fingers;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = x0 + (x1 - x0) * f;
            at[0].y = y0 + (y1 - y0) * f;
            at[1].x = at[0].x + 60;
            at[1].y = at[0].y;
            at[0].pressure = at[1].pressure = at[0].size = at[1].size = 1;
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            // Runs the looper for 20 ms after each event, so the view's posted work and timers run
            // between events.
            idle(20);
        }
    }

    static void idle(long ms) {
        // Runs the main-looper tasks due within ms and moves the looper's clock on by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        // The search is depth-first and pre-order: v itself comes first, then each child in index
        // order. It returns the first match, or null if none is found.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a session toolbar button as a user does: a collapsed toolbar opens from its expand button first. */
    public static void toolbar(SessionSingleActivity activity, int button) {
        View view = activity.findViewById(button);
        // isShown is false while the toolbar is collapsed, so the expand button is tapped first;
        // otherwise the tap would go to a hidden view.
        if (!view.isShown()) SignedIn.tap(activity.findViewById(R.id.toolbar_expand));
        SignedIn.tap(view);
    }

    public static Fragment shown(SessionSingleActivity activity) {
        // The fragment currently in the session_layout container: the connect screen or the
        // session screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.session_layout);
    }

    /** A backend stand-in over its data file with the given change: the remote side as a test needs it. */
    public static BackendStandIn backend(Consumer<JsonObject> change) throws Exception {
        // The default data file is named by a system property. change edits this parsed copy in
        // place and never touches the file itself.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.backend.data"))),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        // A fresh temp file for each call, so tests with different changes do not share data.
        Path file = Files.createTempFile("backend-data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        return new BackendStandIn(file, Paths.get(System.getProperty("stubs.backend.keystore")), "changeit".toCharArray()).start();
    }

    /** Alice's computer of that name in the backend's data. */
    public static JsonObject computer(JsonObject data, String name) {
        // Only the first account's computers are searched. An unknown name fails with the name as
        // the message.
        for (JsonElement computer : data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("computers")) {
            if (computer.getAsJsonObject().get("name").getAsString().equals(name)) return computer.getAsJsonObject();
        }
        throw new AssertionError(name);
    }

    /**
     * Signs alice in on the sign-in form, creates the client service that the sign-in starts, and
     * opens the main screen that the form starts. Set the engine's settings first: the service
     * initialises the engine.
     */
    public static MainActivity signIn(BackendStandIn backend) throws Exception {
        Intent start = SignedIn.mainIntent(backend, "alice@example.com", "Alice-pass-1");
        // The service is created before the main activity, so its binder is registered when the
        // activity's bindService runs; setup() then runs the activity through create to resume.
        service();
        main = Robolectric.buildActivity(MainActivity.class, start).setup();
        return main.get();
    }
}
