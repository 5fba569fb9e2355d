/*
 * Robolectric tests for the file transfer screen. The local pane covers external storage; the
 * remote pane is served by the engine from a temp directory named in a system property. setUp
 * writes files on both sides, starts a BackendStandIn and signs in. Each test opens the screen
 * from the main list's row actions and drives the panes through row taps, menus and dialogs,
 * polling with Sessions.waitFor while the engine works. Engine calls and callbacks are read back
 * from the engine log through recorded, and tearDown closes an open session before stopping the
 * backend.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.Sessions;
import com.galsario.remote.session.builder.Session;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendStandIn;

/** File transfer: the local and the remote pane, copies both ways, progress, side actions. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    /**
     * The office computer's id: it is deleted by id and looked for in request paths.
     */
    private static final String OFFICE = "3f6c2d4e-0001-4a7b-9c1d-000000000001";
    private BackendStandIn backend;
    /**
     * The engine's log file, which recorded searches for calls and callbacks.
     */
    private File engine;
    /**
     * Temp directory that the engine serves as the remote root; docs/report.txt and docs/old.txt
     * start in it.
     */
    private File remote;
    /**
     * Robolectric's external storage directory, which the local pane lists as a storage root under
     * its directory name.
     */
    private File local;
    private ActivityController<FileTransferActivity> controller;
    private FileTransferActivity activity;

    @Before
    public void setUp() throws Exception {
        engine = Sessions.engineLog();
        remote = Files.createTempDirectory("remote").toFile();
        write(new File(remote, "docs/report.txt"), "quarterly report");
        write(new File(remote, "docs/old.txt"), "old");
        // Set before sign-in and before the screen opens, so the engine sees it when the session
        // starts.
        System.setProperty("stubs.engine.remote.root", remote.getAbsolutePath());
        System.setProperty("stubs.engine.lan", "office-pc@203.0.113.10:5938");
        local = Environment.getExternalStorageDirectory();
        write(new File(local, "Download/b.txt"), "bbb");
        // a.txt is 10 bytes and b.txt is 3 bytes; the size sort below depends on this difference.
        write(new File(local, "Download/a.txt"), "aaaaaaaaaa");
        backend = new BackendStandIn().start();
        Sessions.signIn(backend);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the session only if a test opened one, and idles so the close runs before the
        // backend stops.
        if (activity != null && activity.getFileTransferSession() != null) {
            activity.closeSession();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        backend.stop();
    }

    @Test
    public void localPaneListsRootsOpensFoldersAndManagesFiles() throws Exception {
        open("Office PC");
        FileTransferFragment pane = pane(true);
        Sessions.waitFor("storage roots", () -> names(pane).contains(local.getName()));

        click(pane, local.getName());
        Sessions.waitFor("Download listed", () -> names(pane).contains("Download"));
        click(pane, "Download");
        Sessions.waitFor("files listed", () -> names(pane).contains("a.txt") && names(pane).contains("b.txt"));
        System.out.println("Screen " + Screens.png(activity.getWindow().getDecorView(), "file-transfer"));

        // new folder
        SignedIn.tapMenuItem(activity, R.id.menu_new_folder);
        // answer types the name into the dialog and presses OK; the folder must then exist on disk
        // as well as in the list.
        answer("Photos");
        Sessions.waitFor("folder created", () -> names(pane).contains("Photos"));
        assertTrue(new File(local, "Download/Photos").isDirectory());

        // rename from the item's more menu
        more(pane, "b.txt", R.id.more_rename);
        answer("c.txt");
        Sessions.waitFor("renamed", () -> names(pane).contains("c.txt"));
        assertTrue(new File(local, "Download/c.txt").exists());

        // sort by size, largest first
        SignedIn.tapMenuItem(activity, R.id.menu_sort);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // laid out
        View sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SignedIn.tap(sort.findViewById(R.id.sortby_size));
        SignedIn.tap(sort.findViewById(R.id.sortby_descending));
        // a.txt (10 bytes) and c.txt (the renamed b.txt, 3 bytes): descending puts a.txt first,
        // and the ascending tap right after flips the order at once.
        assertTrue(names(pane).toString(), names(pane).indexOf("a.txt") < names(pane).indexOf("c.txt"));
        SignedIn.tap(sort.findViewById(R.id.sortby_ascending));
        assertTrue(names(pane).toString(), names(pane).indexOf("c.txt") < names(pane).indexOf("a.txt"));

        // multi-select: edit mode, tick two files, delete them
        SignedIn.tapMenuItem(activity, R.id.menu_edit_mode);
        tick(pane, "a.txt");
        tick(pane, "c.txt");
        assertEquals(2, pane.getSelectedFiles().size());
        // Runs pending fragment transactions so the screen is up to date before the delete menu
        // item is tapped.
        activity.getSupportFragmentManager().executePendingTransactions();
        SignedIn.tapMenuItem(activity, R.id.action_menu_delete);
        // A null name only confirms the delete dialog without typing anything.
        answer(null);
        Sessions.waitFor("deleted", () -> !names(pane).contains("a.txt") && !names(pane).contains("c.txt"));
        assertFalse(new File(local, "Download/a.txt").exists());
    }

    @Test
    public void remotePaneConnectsListsAndManagesRemoteFiles() throws Exception {
        open("Office PC");
        // Tab 1 shows the remote pane, which connects and lists the remote root.
        tab(1);
        FileTransferFragment pane = pane(false);
        Sessions.waitFor("remote root", () -> names(pane).contains("docs"));
        // Once connected, the connecting/failed panel is hidden.
        assertEquals(View.GONE, pane.getView().findViewById(R.id.panel).getVisibility());
        click(pane, "docs");
        Sessions.waitFor("remote folder", () -> names(pane).contains("report.txt") && names(pane).contains("old.txt"));

        SignedIn.tapMenuItem(activity, R.id.menu_new_folder);
        answer("Inbox");
        Sessions.waitFor("remote folder created", () -> names(pane).contains("Inbox"));
        assertTrue(new File(remote, "docs/Inbox").isDirectory());

        more(pane, "report.txt", R.id.more_rename);
        answer("summary.txt");
        Sessions.waitFor("remote rename", () -> names(pane).contains("summary.txt"));
        assertTrue(new File(remote, "docs/summary.txt").exists());

        more(pane, "old.txt", R.id.more_delete);
        answer(null);
        Sessions.waitFor("remote delete", () -> !names(pane).contains("old.txt"));
        assertFalse(new File(remote, "docs/old.txt").exists());
        // Exactly one delete reached the engine for the single deleted file.
        assertEquals(1, Sessions.recorded(engine, "nativeFileOpDelete").size());
    }

    @Test
    public void turnedScreenKeepsOnePairOfPanesAndListsTheRemoteFiles() throws Exception {
        open("Office PC");
        tab(1);
        Sessions.waitFor("remote root", () -> names(pane(false)).contains("docs"));
        // recreate rebuilds the activity as a configuration change does; afterwards the fragment
        // manager must hold one local and one remote pane, not two of each.
        controller.recreate(); // the device turns
        activity = controller.get();
        List<String> panes = new ArrayList<>();
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileTransferFragment) panes.add(f.getClass().getSimpleName());
        }
        assertEquals(Arrays.asList("LocalFileFragment", "RemoteFileFragment"), panes);
        tab(1);
        // The rebuilt remote pane must be laid out and list docs again.
        Sessions.waitFor("remote root shown again", () -> laidOut(pane(false).getView().findViewById(R.id.file_view)) && names(pane(false)).contains("docs"));
    }

    @Test
    public void failedConnectShowsFailedPanelWithReconnect() throws Exception {
        // the computer is deleted (from another device) after the list showed it
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        // The backend deletes the computer while the main list still shows its row, so opening it
        // reaches a computer the backend no longer has.
        new com.galsario.remote.detail.DetailViewModel().deleteComputer(app.getAppConfig().getClient(), OFFICE);
        Sessions.waitFor("deleted", () -> backend.computers("alice@example.com").size() == 3);
        open("Office PC");
        tab(1);
        FileTransferFragment pane = pane(false);
        android.widget.TextView message = pane.getView().findViewById(R.id.message);
        android.widget.Button button = pane.getView().findViewById(R.id.cancel);
        // Failure shows the panel with the reconnect text and the backend's message.
        Sessions.waitFor("failed panel", () -> button.getText().toString().equals(activity.getString(R.string.reconnect)));
        assertEquals(View.VISIBLE, pane.getView().findViewById(R.id.panel).getVisibility());
        assertEquals("No such computer", message.getText().toString());
        // the failed connector is stopped and removed
        Sessions.waitFor("connector ended", () -> Sessions.clientService().getSessionBuilderCount() == 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Counting the requests first lets the check below look only at requests made after the
        // reconnect tap; those must include the service request for this computer.
        int before = backend.requests().size();
        SignedIn.tap(button);
        // Right after the tap, the message switches to the connecting text.
        assertEquals(activity.getString(R.string.connecting), message.getText().toString());
        Sessions.waitFor("failed again", () -> button.getText().toString().equals(activity.getString(R.string.reconnect)));
        assertTrue(backend.requests().subList(before, backend.requests().size()).toString()
                .contains("service/" + OFFICE));
    }

    @Test
    public void copiesRemoteToLocalAndBackRenamingOnNameClash() throws Exception {
        write(new File(remote, "docs/movie.bin"), "the remote movie");
        write(new File(local, "Download/movie.bin"), "mine");
        write(new File(local, "Download/video.bin"), "the local video");
        openDownloadAndDocs();
        FileTransferFragment localPane = pane(true);
        FileTransferFragment remotePane = pane(false);

        // remote movie.bin to the local Download folder, where a movie.bin already is
        transfer(remotePane, "movie.bin");
        // The done count is cumulative over the test, so the second transfer waits for 2.
        closeTransferList(1);
        Sessions.waitFor("copy listed", () -> names(localPane).contains("movie(1).bin"));
        assertEquals("the remote movie", read(new File(local, "Download/movie(1).bin")));
        assertEquals("mine", read(new File(local, "Download/movie.bin")));

        // and the local video.bin back to the remote docs folder
        transfer(localPane, "video.bin");
        closeTransferList(2);
        Sessions.waitFor("copy listed", () -> names(remotePane).contains("video.bin"));
        assertEquals("the local video", read(new File(remote, "docs/video.bin")));
    }

    @Test
    public void newEmptyRemoteFolderOpensAndTakesACopy() throws Exception {
        openDownloadAndDocs();
        FileTransferFragment localPane = pane(true);
        FileTransferFragment remotePane = pane(false);
        SignedIn.tapMenuItem(activity, R.id.menu_new_folder);
        answer("Empty");

        // the new folder opens, empty
        browse(remotePane, "Empty");
        android.widget.TextView shown = remotePane.getView().findViewById(R.id.path_text1);
        Sessions.waitFor("empty folder shown", () -> shown.getText().toString().equals("Empty"));
        assertTrue(names(remotePane).toString(), names(remotePane).isEmpty());

        // a local file copied into it is listed there
        tab(0);
        transfer(localPane, "a.txt");
        closeTransferList(1);
        Sessions.waitFor("copy listed", () -> names(remotePane).contains("a.txt"));
        assertEquals("aaaaaaaaaa", read(new File(remote, "docs/Empty/a.txt")));
    }

    @Test
    public void transferListShowsProgressAndCancelsOneOrAll() throws Exception {
        for (String name : new String[]{"one.bin", "two.bin", "three.bin"}) {
            try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(new File(remote, "docs/" + name), "rw")) {
                // 512L << 20 is 536870912 bytes (512 MiB) per file, set by length, so the
                // transfers are still running when the list is read.
                f.setLength(512L << 20);
            }
        }
        openDownloadAndDocs();
        FileTransferFragment remotePane = pane(false);
        Sessions.waitFor("listed", () -> names(remotePane).contains("three.bin"));
        SignedIn.tapMenuItem(activity, R.id.menu_edit_mode);
        tick(remotePane, "one.bin");
        tick(remotePane, "two.bin");
        // transfer leaves edit mode on because files are already ticked, adds three.bin, and
        // starts all three.
        transfer(remotePane, "three.bin");
        Sessions.waitFor("transfer list", () -> transferList() != null && transferList().getView() != null);
        TransferListFragment list = (TransferListFragment) transferList();

        // the list shows the unfinished transfers with the overall progress; stop the last one
        RecyclerView rows = list.getView().findViewById(R.id.send_recycler_view);
        Sessions.waitFor("rows", () -> rows.getAdapter().getItemCount() >= 2);
        // The overall progress bar has moved to at least 1.
        assertTrue(((android.widget.ProgressBar) list.getView().findViewById(R.id.progress)).getProgress() >= 1);
        int last = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(last);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // laid out
        // The stop button on the last row cancels one transfer, giving exactly one cancel call.
        SignedIn.tap(rows.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.stop_transfer));
        assertEquals(1, recorded("nativeFtcCancelFileTransfer").size());

        // cancel all the others
        SignedIn.tap(list.getView().findViewById(R.id.cancel_btn));
        // The cancel-all button asks for confirmation, which answerAlert accepts.
        answerAlert();
        Sessions.waitFor("transfer list closed", () -> transferList() == null);
        assertTrue(recorded("nativeFtcCancelFileTransfer").size() >= 2);
        // All three transfers end with either a failed or a done callback; at least one failed,
        // and three.bin never reached the local side.
        Sessions.waitFor("engine stopped them", () -> recorded("callback.onFileTransferFailed").size()
                + recorded("callback.onFileTransferDone").size() == 3);
        assertTrue(recorded("callback.onFileTransferFailed").toString(), recorded("callback.onFileTransferFailed").size() >= 1);
        assertFalse(new File(local, "Download/three.bin").exists());
    }

    @Test
    public void permissionScreenAsksForStorageAndFinishesWithItsResult() throws Exception {
        open("Office PC");
        Sessions.waitFor("connected", () -> !names(pane(false)).isEmpty()); // so that tearDown closes the session
        View noPermission = activity.findViewById(R.id.no_permission_view_container);
        assertEquals(View.VISIBLE, noPermission.getVisibility());
        // First denied, then granted. A denial gives RESULT_CANCELED and the no-permission view
        // stays; a grant gives RESULT_FIRST_USER and hides it.
        for (boolean grant : new boolean[]{false, true}) {
            SignedIn.tap(activity.findViewById(R.id.permission_grant_button));
            Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
            PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
            org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            assertEquals(Arrays.asList(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
            // The shadow application grants the permission before the result arrives, so later
            // permission checks see it as granted.
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{grant ? 0 : -1});
            assertTrue(screen.isFinishing());
            int result = shadowOf(screen).getResultCode();
            assertEquals(grant ? android.app.Activity.RESULT_FIRST_USER : android.app.Activity.RESULT_CANCELED, result);
            // The permission screen's result is delivered back to the file screen as if it had
            // returned.
            shadowOf(activity).receiveResult(ask, result, null);
            assertEquals(grant ? View.GONE : View.VISIBLE, noPermission.getVisibility());
        }
    }

    @Test
    public void sideActionsOpenHistorySettingsAndTheDesktopSession() throws Exception {
        open("Office PC");
        FileTransferFragment pane = pane(true);
        Sessions.waitFor("connected", () -> !names(pane(false)).isEmpty());

        SignedIn.tapMenuItem(activity, R.id.menu_history);
        activity.getSupportFragmentManager().executePendingTransactions();
        // History opens as the fragment tagged HISTORY in the content container, which becomes
        // visible.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("HISTORY") instanceof com.galsario.remote.session.SessionHistoryFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());

        // the history opens in an action mode over the bar: its close button goes back to the bar
        SignedIn.tap(activity.findViewById(androidx.appcompat.R.id.action_mode_close_button));
        SignedIn.tapMenuItem(activity, R.id.menu_settings);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SETTING") instanceof com.galsario.remote.preference.SettingsFragment);

        SignedIn.tap(activity.findViewById(androidx.appcompat.R.id.action_mode_close_button)); // so do the settings
        // The remote session item starts SessionSingleActivity with a DESKTOP session config and
        // finishes the file screen.
        SignedIn.tapMenuItem(activity, R.id.menu_remote_session);
        Intent desktop = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.galsario.remote.session.SessionSingleActivity.class.getName(), desktop.getComponent().getClassName());
        SessionConfig config = (SessionConfig) desktop.getSerializableExtra(SessionConfig.class.getCanonicalName());
        assertEquals(Session.SESSION_TYPE.DESKTOP, config.sessionType);
        assertTrue(activity.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private void answerAlert() throws Exception {
        // Waits for the latest dialog to be a showing alert of either type, the platform
        // AlertDialog or the AndroidX one.
        Sessions.waitFor("alert", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                || org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof AlertDialog);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Taps the positive button on whichever alert type is shown.
        if (d instanceof AlertDialog) SignedIn.tap(((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE));
        else SignedIn.tap(((android.app.AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Opens the named folders one after another in a pane. */
    private void browse(FileTransferFragment pane, String... folders) throws Exception {
        // Each folder must be listed before it is clicked, so nested folders open one level at a
        // time.
        for (String folder : folders) {
            Sessions.waitFor(folder + " listed", () -> names(pane).contains(folder));
            click(pane, folder);
        }
        // The last folder's name disappearing from the list is taken as the sign that the pane now
        // shows its contents.
        Sessions.waitFor("folder opened", () -> !names(pane).contains(folders[folders.length - 1]));
    }

    /** Selects the file in the shown pane, "transfer to", then start in the other pane's folder. */
    private void transfer(FileTransferFragment from, String name) throws Exception {
        Sessions.waitFor(name + " listed", () -> names(from).contains(name));
        // Edit mode is toggled on only when nothing is selected yet, so files ticked earlier stay
        // selected.
        if (from.getSelectedFiles().isEmpty()) SignedIn.tapMenuItem(activity, R.id.menu_edit_mode);
        tick(from, name);
        View to = activity.findViewById(R.id.transfer_to_button);
        // Both buttons are tapped only once they are laid out and enabled; the start button
        // appears after transfer-to, on the other pane.
        Sessions.waitFor("transfer to", () -> laidOut(to) && to.isEnabled());
        SignedIn.tap(to);
        View start = activity.findViewById(R.id.transfer_start_button);
        Sessions.waitFor("destination folder", () -> laidOut(start) && start.isEnabled());
        SignedIn.tap(start);
    }

    /** Shown and laid out: the next frame has given it its size. */
    private static boolean laidOut(View view) {
        // Each call moves the looper clock 20 ms, so a waitFor polling this check also lets frames
        // and posted work run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        return view.isShown() && view.getWidth() > 0;
    }

    private DialogFragment transferList() {
        // null while no transfer list dialog is shown.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TRANSFER_LIST");
    }

    /** Waits for the engine to finish the transfers so far, then for the transfer list to close. */
    private void closeTransferList(int done) throws Exception {
        // done counts finished transfers since the test began, not in this call.
        Sessions.waitFor("transfers done", () -> recorded("callback.onFileTransferDone").size() == done);
        Sessions.waitFor("transfer list closed", () -> transferList() == null);
    }

    private List<String> recorded(String what) {
        try {
            // Checked exceptions are wrapped so this can be called inside waitFor lambdas.
            return Sessions.recorded(engine, what);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void tab(int index) {
        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // 0 is the local pane's tab and 1 the remote pane's.
        SignedIn.tap(tabs.getTabAt(index).view);
    }



    /** Opens the computer's actions in the main screen's list and taps its file transfer. */
    private void open(String computer) throws Exception {
        // Expanding the row reveals its actions. The row is looked up again for the second tap,
        // after the expand has taken effect.
        SignedIn.tap(Sessions.row(R.id.remote_recycler_view, computer).findViewById(R.id.item_expand_action));
        SignedIn.tap(Sessions.row(R.id.remote_recycler_view, computer).findViewById(R.id.action_file_transfer));
        // Robolectric only records the start, so the activity is built from the recorded intent
        // and kept in the fields that tearDown checks.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(FileTransferActivity.class, started).setup();
        activity = controller.get();
    }

    /** The office PC's file screen, its local pane in Download and its remote pane in docs (on show). */
    private void openDownloadAndDocs() throws Exception {
        open("Office PC");
        // The local pane is browsed first; tab 1 then shows the remote pane, which is browsed into
        // docs.
        browse(pane(true), local.getName(), "Download");
        tab(1);
        browse(pane(false), "docs");
    }

    private FileTransferFragment pane(boolean local) {
        // The first FileTransferFragment whose isLocal matches is returned; an AssertionError is
        // thrown if none matches.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileTransferFragment && ((FileTransferFragment) f).isLocal() == local) return (FileTransferFragment) f;
        }
        throw new AssertionError("no pane");
    }

    private static List<String> names(FileTransferFragment pane) {
        List<String> names = new ArrayList<>();
        // Names come from binding every position, so files outside the visible part of the list
        // are included.
        for (int i = 0; i < pane.fileAdapter.getItemCount(); i++) names.add(item(pane, i).getItem().getName2());
        return names;
    }

    private static com.galsario.remote.filebrowser.BrowserItem item(FileTransferFragment pane, int i) {
        RecyclerView list = pane.getView().findViewById(R.id.file_view);
        com.galsario.remote.adapter.FileViewHolder holder = pane.fileAdapter.createViewHolder(list, pane.fileAdapter.getItemViewType(i));
        pane.fileAdapter.bindViewHolder(holder, i);
        // The BrowserItem is read from the tag that binding sets on the item view.
        return (com.galsario.remote.filebrowser.BrowserItem) holder.itemView.getTag();
    }

    /** The named file's row as the pane shows it, scrolled into view. */
    private static View row(FileTransferFragment pane, String name) {
        RecyclerView list = pane.getView().findViewById(R.id.file_view);
        // Throws with the listed names when the file is missing, rather than failing later on a
        // null holder.
        int i = names(pane).indexOf(name);
        if (i < 0) throw new AssertionError("no row " + name + " in " + names(pane));
        list.scrollToPosition(i);
        // laid out; and a finger's next tap comes after the double-tap time (the list takes row taps through a gesture detector)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getDoubleTapTimeout() + 100));
        // The holder at the position exists only after the scroll and idle above have laid it out.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void click(FileTransferFragment pane, String name) {
        SignedIn.tap(row(pane, name));
    }

    private static void tick(FileTransferFragment pane, String name) {
        SignedIn.tap(row(pane, name).findViewById(R.id.item_select));
    }

    private void more(FileTransferFragment pane, String name, int action) {
        SignedIn.tap(row(pane, name).findViewById(R.id.file_action_more));
        // The action's title is taken from the popup menu, then the view showing that text is
        // found in the popup window and tapped.
        CharSequence title = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(action).getTitle();
        ArrayList<View> found = new ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        SignedIn.tap(found.get(0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // a list clicks its row once it has shown it pressed
    }

    /** Fills the shown rename/new-folder dialog's name (if given) and presses OK. */
    private void answer(String name) throws Exception {
        Sessions.waitFor("dialog", () -> latestDialog() != null);
        AlertDialog dialog = latestDialog();
        // A null name skips typing, for dialogs that only need confirming.
        if (name != null) ((EditText) dialog.findViewById(R.id.file_new_name)).setText(name);
        SignedIn.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Waits until the dialog has closed, so the next step sees the result of the action.
        Sessions.waitFor("dialog closed", () -> !dialog.isShowing());
    }

    private AlertDialog latestDialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // null unless the latest dialog is an AndroidX AlertDialog that is showing.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws Exception {
        // Missing parent folders are created first; an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
