/*
 * Drives the computer-details dialog end to end. Each test signs in through LoginViewModel against
 * a BackendStandIn started from an edited copy of its data file. It then opens
 * ServerDetailFragment for one named computer over a single MainActivity and taps through the
 * confirm dialogs. The outcome is checked on the backend's recorded requests and computer records,
 * on app broadcasts, or on Room tables. Everything asynchronous goes through waitFor, which idles
 * the main looper between polls, so most steps are tap, confirm, then wait for a condition rather
 * than assert at once.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.galsario.fulong.task.ServersTask;
import com.galsario.remote.bean.ResolutionPresets.Resolution;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.ServerViewModel;
import com.galsario.remote.database.viewmodel.ServerViewModelFactory;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.login2.LoginArgument;
import com.galsario.remote.login2.LoginOption;
import com.galsario.remote.login2.LoginViewModel;
import com.galsario.remote.login2.LoginViewModelFactory;
import com.galsario.remote.probe.ServerItem;
import com.galsario.remote.utils.HashKeyUtils;
import com.galsario.remote.utils.ProductUtils;
import com.galsario.remote.utils.ServerBeanConverter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStandIn;

/**
 * One computer's details and actions, signed in against the backend stand-in with the app's sign-in
 * classes. ServerDetailFragment is shown as ServerListFragment.showServerDetail shows it (argument
 * "ServerListItem", tag "MainFragmentDetail") over MainActivity, with the computer as the list converts srs_list.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDetailTest {
    /**
     * The signed-in account, and also the key computer uses to read the backend's records.
     */
    private static final String ALICE = "alice@example.com";
    /**
     * The broadcast action that refreshSent looks for after a rename or a delete.
     */
    private static final String REFRESH = "COM_GALSARIO_REMOTE_REFRESH_SERVERLIST_BROADCAST";
    private BackendStandIn backend;
    private MainActivity activity;
    private static File engineLog;

    @Before
    public void signIn() throws Exception {
        // The stand-in's data with a connected Office PC (all reboot modes allowed; bob's remote session still running,
        // so its last session has no duration yet) and a LAN interface for the Home Mac.
        String data = new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.backend.data"))), StandardCharsets.UTF_8);
        // Indices 0 and 2 of the first account pick the Office PC and Home Mac records named
        // above. Reordering the data file would make this edit the wrong computers.
        JsonObject json = JsonParser.parseString(data).getAsJsonObject();
        JsonObject office = json.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("computers").get(0).getAsJsonObject();
        office.addProperty("connected", true);
        // A single empty remote session entry. The last session below has a start but no end,
        // which runningLastSessionShowsWhoConnectedWithoutADuration relies on.
        office.getAsJsonObject("detail").getAsJsonObject("info").add("sessions", JsonParser.parseString("{\"remote\":[{}]}"));
        office.getAsJsonObject("detail").getAsJsonObject("info").addProperty("connected_by", "bob@example.com");
        office.getAsJsonObject("detail").getAsJsonObject("info").add("last_sessions", JsonParser.parseString(
                "{\"remote\":{\"connected_at\":\"2025-01-01T08:30:00Z\",\"connected_by\":\"bob@example.com\"}}"));
        // Appends mode 3 to the reboot options, so rebootsSendTheirModes finds all three reboot
        // buttons enabled on this computer.
        office.getAsJsonObject("detail").getAsJsonObject("action").getAsJsonObject("reboot").getAsJsonArray("options")
                .add(JsonParser.parseString("{\"mode\":3,\"name\":\"Safe mode\"}"));
        JsonObject mac = json.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("computers").get(2).getAsJsonObject();
        // This address, port and MAC are exactly what
        // wakeOnLanSendsTheMagicPacketAndTheCloudWakeup expects in the engine log line.
        mac.add("network_interfaces", JsonParser.parseString("[{\"kind\":\"LAN\",\"ip_addr\":\"127.0.0.1\",\"port\":9,\"mac_addr\":\"0a:1b:2c:3d:4e:5f\"}]"));
        // The edited data goes to a fresh temp file, so the file named by stubs.backend.data is
        // never changed and every test starts from the same data.
        Path file = Files.createTempFile("backend-data", ".json");
        Files.write(file, json.toString().getBytes(StandardCharsets.UTF_8));
        backend = new BackendStandIn(file, Paths.get(System.getProperty("stubs.backend.keystore")), "changeit".toCharArray()).start();
        // One file for the class: the wake-on-LAN engine reads the setting once, when the first details screen opens.
        engineLog = engineLog != null ? engineLog : File.createTempFile("engine", ".log");
        System.setProperty("stubs.engine.log", engineLog.getPath());

        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        AccountItem account = new AccountItem.Builder().setAccount(ALICE).setPassword("Alice-pass-1")
                .setEmail("http://127.0.0.1:" + backend.getHttpPort()).setRemember(true).build();
        LoginOption option = new LoginOption.LoginOptionBuilder().setGlobalLookup(false).setLookupVersion("3.4.9.0")
                .setCloudEnabled(true).setCheckCertificate(false).build();
        LoginViewModel login = new LoginViewModelFactory(app.getAppConfig(), app.getLookupClient(), app.getLoginDataManager())
                .create(LoginViewModel.class);
        login.login(new LoginArgument.Builder().setAccount(account).setOption(option).build());
        // Blocks until the login LiveData holds a SUCCESS result. A failed or absent result fails
        // setup through waitFor's assertion after about 15 seconds.
        waitFor(() -> login.result.getValue() != null && login.result.getValue().status == Resource.Status.SUCCESS);
    }

    @After
    public void stop() {
        // Runs after every test, including failed ones, so each test gets a freshly started
        // backend.
        backend.stop();
    }

    @Test
    public void detailsShowBackendDataAndAllowedActions() throws Exception {
        View root = root(open("Home Mac"));
        List<String> texts = Screens.texts(root);
        // The png path is printed next to the texts so a failing run can be inspected. The
        // assertion message carries the full text list.
        System.out.println("Screen " + Screens.png(root, "detail") + " shows: " + texts);
        assertTrue(texts.toString(), texts.containsAll(List.of("Home Mac", "alice-mac", "14.5", "10.0.0.5", "Sleeps at night")));
        assertTrue(root.findViewById(R.id.rename_btn).isEnabled());
        assertTrue(root.findViewById(R.id.wakeup_btn).isEnabled());
        // Delete and normal reboot are expected disabled for this computer while rename and
        // wake-up are enabled. These follow the backend data for Home Mac, which signIn only gives
        // a LAN interface.
        assertFalse(root.findViewById(R.id.delete_action).isEnabled());
        assertFalse(root.findViewById(R.id.normal_reboot_action).isEnabled());
        // Hidden rather than merely disabled, in contrast to Office PC, which signIn marks
        // connected with a running session.
        assertEquals(View.GONE, root.findViewById(R.id.disconnect_btn).getVisibility());
    }

    @Test
    public void renameRefusesAnEmptyNameAndTheListShowsTheNewOne() throws Exception {
        View root = root(open("Build Server"));
        SignedIn.tap(root.findViewById(R.id.rename_btn));
        Dialog dialog = dialog("RenameDialogFragment");
        EditText edit = dialog.findViewById(R.id.rename_edittext);
        // The rename dialog is a platform android.app.AlertDialog, unlike the confirm dialogs that
        // confirm casts to the androidx class.
        Button ok = ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        // Whitespace-only input must keep OK disabled, so the name is judged after trimming.
        edit.setText("  ");
        assertFalse(ok.isEnabled());
        edit.setText("CI Runner");
        SignedIn.tap(ok);
        // listed fetches the list from the backend again, so this passes only once the rename
        // reached the backend and the refresh broadcast went out. The title is then checked on the
        // dialog, which is still open.
        waitFor(() -> refreshSent() && listed("CI Runner") != null);
        assertEquals("CI Runner", ((android.widget.TextView) root.findViewById(R.id.name_txt)).getText().toString());
    }

    @Test
    public void noteIsSavedAndShown() throws Exception {
        View root = root(open("Build Server"));
        SignedIn.tap(SignedIn.reach(root, R.id.note_edit));
        Dialog dialog = dialog("NoteDialogFragment");
        ((EditText) dialog.findViewById(R.id.add_note_edittext)).setText("Rack 4");
        SignedIn.tap(((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        // Checks the stored note on the backend first, then separately waits for the dialog's note
        // field to show it.
        waitFor(() -> "Rack 4".equals(computer("Build Server").get("note").getAsString()));
        waitFor(() -> "Rack 4".equals(((android.widget.TextView) root.findViewById(R.id.note_edit)).getText().toString()));
    }

    @Test
    public void deleteAfterConfirmRemovesTheComputerFromTheList() throws Exception {
        ServerDetailFragment fragment = open("Build Server");
        SignedIn.tap(SignedIn.reach(root(fragment), R.id.delete_action));
        confirm("TAG_DELETE_COMPUTER");
        // getDialog() turning null means the details dialog closed after the delete. listed then
        // queries the backend again and must not find the computer.
        waitFor(() -> refreshSent() && fragment.getDialog() == null);
        assertNull(listed("Build Server"));
    }

    @Test
    public void rebootsSendTheirModes() throws Exception {
        // Build Server allows mode 1 only: normal reboot, the button that sends mode 1, is the one enabled.
        View build = root(open("Build Server"));
        assertTrue(build.findViewById(R.id.normal_reboot_action).isEnabled());
        assertFalse(build.findViewById(R.id.restart_srs_action).isEnabled());
        View root = root(open("Office PC"));
        int[] buttons = {R.id.normal_reboot_action, R.id.restart_srs_action, R.id.safe_reboot_action};
        String[] tags = {"TAG_NORMAL_REBOOT", "TAG_RESTART_STREAMER", "TAG_SAFE_MODE_REBOOT"};
        // The two arrays are parallel. Index i taps buttons[i], confirms tags[i] and expects mode
        // i + 1. For example, i = 2 is the safe mode reboot with mode 3, the option signIn added.
        for (int i = 0; i < 3; i++) {
            assertTrue(root.findViewById(buttons[i]).isEnabled());
            SignedIn.tap(SignedIn.reach(root, buttons[i]));
            confirm(tags[i]);
            String mode = String.valueOf(i + 1);
            // Uses last, not sent, because earlier iterations already sent reboot_srs. At i = 1,
            // sent would still return the mode 1 request while last returns mode 2.
            waitFor(() -> sent("reboot_srs") != null && mode.equals(last("reboot_srs").get("mode").getAsString()));

            // Drains pending main-thread work, such as the closing confirm dialog, before the next
            // button is tapped.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void runningLastSessionShowsWhoConnectedWithoutADuration() throws Exception {
        String shown = ((android.widget.TextView) root(open("Office PC")).findViewById(R.id.last_session_txt)).getText().toString();
        // Expected form: "Remote session (" with something in parentheses, then on a new line the
        // connected_by address set in signIn. There is no Duration line because that last session
        // has no end time.
        assertTrue(shown, shown.startsWith("Remote session (") && shown.contains(")\nbob@example.com"));
        assertFalse(shown, shown.contains("Duration:"));
    }

    @Test
    public void forceDisconnectAfterConfirm() throws Exception {
        View root = root(open("Office PC"));
        // Visible because signIn marks Office PC connected with a running remote session.
        assertEquals(View.VISIBLE, root.findViewById(R.id.disconnect_btn).getVisibility());
        SignedIn.tap(SignedIn.reach(root, R.id.disconnect_btn));
        confirm("TAG_DISCONNECT_SESSION");
        // The backend must both receive disconn_srs and flip the computer's connected flag to
        // false.
        waitFor(() -> sent("disconn_srs") != null && !computer("Office PC").get("connected").getAsBoolean());
    }

    @Test
    public void wakeOnLanSendsTheMagicPacketAndTheCloudWakeup() throws Exception {
        View root = root(open("Home Mac"));
        SignedIn.tap(SignedIn.reach(root, R.id.wakeup_btn));
        confirm("RemoteWakeHintTag");
        // Two effects are checked separately. The first is the cloud wakeup_srs request plus the
        // backend now reporting the computer online. The second is the local packet the engine
        // logs with the LAN interface added in signIn.
        waitFor(() -> sent("wakeup_srs") != null && computer("Home Mac").get("online").getAsBoolean());
        waitFor(() -> engineLogText().contains("nativeWakeOnLAN ip=\"127.0.0.1\" mac=0a:1b:2c:3d:4e:5f port=9"));
        // The result dialog is looked up on the activity's fragment manager.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("RemoteWakeResultTag") != null);
    }

    @Test
    public void clearCredentialsDeletesTheRow() throws Exception {
        // The uuid comes from the backend list, so the credential row matches what the details
        // screen works with.
        String uuid = listed("Office PC").getUuid();
        new ServerViewModelFactory(RuntimeEnvironment.getApplication()).create(ServerViewModel.class)
                .saveServer(new Credential(userKey(), uuid).setOsAcct("alice").setOsPwd("secret"));
        String sql = "SELECT * FROM t_server_credential WHERE userId = ? AND uuid = ?";
        // saveServer writes asynchronously, so the test waits for the row before tapping. Rows are
        // matched by the hashed user key and uuid, the same pair the clear action must empty.
        waitFor(() -> rows(sql, userKey(), uuid) == 1);
        SignedIn.tap(SignedIn.reach(root(open("Office PC")), R.id.clear_credentials_action));
        confirm("TAG_CLEAR_CREDENTIALS");
        waitFor(() -> rows(sql, userKey(), uuid) == 0);
    }

    @Test
    public void resolutionIsStoredAndShownAgain() throws Exception {
        ServerDetailFragment fragment = open("Office PC");
        Spinner spinner = root(fragment).findViewById(R.id.resolution_spinner);
        // Position 1 is expected to store the label of RESOLUTION_1024_768. The row check ties the
        // spinner position to that preset.
        spinner.setSelection(1);
        String label = spinner.getSelectedItem().toString();
        String sql = "SELECT * FROM t_server_resolution WHERE userId = ? AND uuid = ? AND resolution = ?";
        Object[] row = {userKey(), listed("Office PC").getUuid(), Resolution.RESOLUTION_1024_768.label};
        waitFor(() -> rows(sql, row) == 1);
        // Dismiss and reopen, so the second spinner can only get its selection from the stored
        // row.
        fragment.dismiss();
        Spinner again = root(open("Office PC")).findViewById(R.id.resolution_spinner);
        // The stored value arrives asynchronously, so the position is polled rather than asserted.
        waitFor(() -> again.getSelectedItemPosition() == 1);
        assertEquals(label, again.getSelectedItem().toString());
    }

    /** The computer as the list holds it (srs_list converted as RefreshService does), opened as the list opens it. */
    private ServerDetailFragment open(String name) throws Exception {
        // listed queries the backend afresh, so each open shows current data. The name must be in
        // the backend list, because listed returns null otherwise.
        ServerItem item = new ServerItem(listed(name));
        // JUnit makes a new instance per test, so this builds one MainActivity per test, and every
        // open in that test shows its dialog over it.
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        Bundle arg = new Bundle();
        arg.putSerializable("ServerListItem", item);
        ServerDetailFragment fragment = new ServerDetailFragment();
        fragment.setArguments(arg);
        fragment.show(activity.getSupportFragmentManager(), "MainFragmentDetail");
        // Returns only once the item has a detail, so callers find a loaded screen.
        waitFor(() -> item.getDetail() != null);
        return fragment;
    }

    private ServerBean listed(String name) throws Exception {
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        ServersTask task = new ServersTask.Builder(app.getAppConfig().getClient()).setFlags(3).setVerbose(true)
                .setMode(ProductUtils.findModeById(2)).build();
        AtomicBoolean done = new AtomicBoolean();
        // The listener's third argument reports completion, and waitFor polls the flag it sets.
        task.setListener((t, result, finished) -> done.set(finished));
        task.execute();
        waitFor(done::get);
        // Every bean gets macOnline copied from its server status. Only the first bean whose name
        // matches is returned, and null means no match.
        for (ServerBean bean : ServerBeanConverter.convertToServerBeans(task.getServers().getServers(), 4)) {
            bean.setMacOnline(bean.isServerStatus());
            if (name.equals(bean.getMacName())) {
                return bean;
            }
        }
        return null;
    }

    private static View root(DialogFragment fragment) {
        // Needs a created dialog. getDialog() is null once the fragment is dismissed, so call this
        // only on a showing fragment.
        return fragment.getDialog().getWindow().getDecorView();
    }

    private Dialog dialog(String tag) throws Exception {
        // Polls until a show() under this tag has been committed to the activity's fragment
        // manager.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void confirm(String tag) throws Exception {
        // Confirmation dialogs are cast to the androidx AlertDialog, so a dialog of another class
        // fails here with ClassCastException.
        SignedIn.tap(((androidx.appcompat.app.AlertDialog) dialog(tag)).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private boolean refreshSent() {
        // Looks through every broadcast the application sent during the test, so one refresh from
        // any earlier step also satisfies it.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> REFRESH.equals(i.getAction()));
    }

    private JsonObject computer(String name) {
        // Reads the backend's current record for the signed-in account, or null if no computer has
        // that name.
        return backend.computers(ALICE).stream().filter(c -> name.equals(c.get("name").getAsString())).findFirst().orElse(null);
    }

    private JsonObject sent(String actionCode) {
        // Returns the first recorded request whose params carry the action code, so a repeated
        // action still yields the earliest one.
        return backend.requests().stream().map(r -> r.getAsJsonObject("params"))
                .filter(p -> p.has("action_code") && actionCode.equals(p.get("action_code").getAsString()))
                .findFirst().orElse(null);
    }

    private JsonObject last(String actionCode) {
        // Walks all requests and keeps overwriting, ending with the most recent match, or null.
        JsonObject found = null;
        for (JsonObject r : backend.requests()) {
            JsonObject p = r.getAsJsonObject("params");
            if (p.has("action_code") && actionCode.equals(p.get("action_code").getAsString())) {
                found = p;
            }
        }
        return found;
    }

    private String engineLogText() {
        try {
            // A missing or unreadable log reads as empty text, so waitFor keeps polling instead of
            // failing on the exception.
            return new String(Files.readAllBytes(engineLog.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static String userKey() {
        AccountItem user = ((RemoteApp) RuntimeEnvironment.getApplication()).getLoginDataManager().getRecord();
        // Builds, from remember, account and email of the logged-in record, the same hex key
        // stored as userId in the credential and resolution tables.
        return HashKeyUtils.buildHexKey(user.remember, user.account, user.email);
    }

    private static int rows(String sql, Object... args) {
        try (Cursor c = ServerRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper()
                .getReadableDatabase().query(sql, args)) {
            return c.getCount();
        }
    }

    static void waitFor(Check done) throws Exception {
        // Up to 150 polls 100 ms apart, about 15 seconds. The main looper is idled each time so
        // posted UI work and LiveData updates run.
        for (int i = 0; i < 150 && !done.ok(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // One last idle and check, so a condition that turns true only after pending main-thread
        // work still passes. Otherwise the assertion fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.ok());
    }

    /**
     * Unlike BooleanSupplier, ok may throw checked exceptions, which conditions that call listed
     * need.
     */
    interface Check {
        boolean ok() throws Exception;
    }
}
