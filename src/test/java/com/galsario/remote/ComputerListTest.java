/*
 * Robolectric tests for the main screen and its computer list. Each test starts a BackendStandIn,
 * signs in through the app's LoginViewModel, opens MainActivity and polls the main looper until
 * rows appear. rows turns every adapter position into one line of text plus its icon's resource
 * name, so assertions compare whole list strings. tap, popup and tapOption drive the UI the way a
 * finger would. Several tests restart the activity to check that view options, collapsed groups
 * and a dismissed notification persist.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.detail.DetailViewModel;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.login2.LoginArgument;
import com.galsario.remote.login2.LoginOption;
import com.galsario.remote.login2.LoginViewModel;
import com.galsario.remote.login2.LoginViewModelFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.backend.BackendStandIn;

/**
 * The main screen and the computer list, signed in as alice against the
 * backend stand-in over plain http.
 */
@RunWith(RobolectricTestRunner.class)
public class ComputerListTest {
    /**
     * Sent as the account name in signIn; the computers asserted below are this account's
     * computers in the backend data.
     */
    static final String EMAIL = "alice@example.com";
    private BackendStandIn backend;
    /**
     * Stays null until openMain or restart builds the activity, so stop only tears down an
     * activity that a test created.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void signIn() throws Exception {
        backend = new BackendStandIn().start();
        signIn(backend);
    }

    /** Signs in through the app's own sign-in classes as the portal's login button does (account = e-mail, email = gateway). */
    static void signIn(BackendStandIn backend) throws Exception {
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        AccountItem account = new AccountItem.Builder().setAccount(EMAIL).setPassword("Alice-pass-1")
                .setEmail("http://127.0.0.1:" + backend.getHttpPort()).setRemember(true).build();
        // The factory receives the app's own config, lookup client and login data manager, so the
        // sign-in fills the same state that MainActivity reads later. Global lookup is off, so the
        // gateway URL given in the account is used directly.
        new LoginViewModelFactory(app.getAppConfig(), app.getLookupClient(), app.getLoginDataManager())
                .create(LoginViewModel.class)
                .login(new LoginArgument.Builder().setAccount(account).setOption(new LoginOption.LoginOptionBuilder()
                        .setGlobalLookup(false).setLookupVersion("3.4.9.0").setCloudEnabled(true).build()).build());
        // login returns before sign-in completes. The wait passes once the data manager is online
        // and holds a record.
        waitFor(() -> !app.getLoginDataManager().isOffline() && app.getLoginDataManager().getRecord() != null);
    }

    @After
    public void stop() {
        if (main != null) {
            // The lifecycle runs in order (pause, stop, destroy) before the backend goes down.
            main.pause().stop().destroy();
        }
        backend.stop();
    }

    /**
     * Polls at most 150 times with 100 ms sleeps, about 15 s of real time, idling the main looper
     * each round so posted UI work runs. A final idle and assert fail the test if the condition
     * never became true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Each row of a list as the user reads it: its texts, and the name of its icon. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // A fresh holder is created and bound for every position, so rows scrolled off screen are
        // read as well, not only the children that are laid out.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // The row text is the holder's texts joined by spaces, for example "Office PC"
            // followed by " [ic_srs_win]" once the icon is appended.
            String row = String.join(" ", Screens.texts(holder.itemView));
            ImageView icon = holder.itemView.findViewById(R.id.item_icon);
            if (icon != null && icon.getDrawable() != null) {
                // getCreatedFromResId returns 0 when the drawable was not loaded from a resource;
                // in that case no bracketed name is added.
                int res = shadowOf(icon.getDrawable()).getCreatedFromResId();
                row += res == 0 ? "" : " [" + list.getResources().getResourceEntryName(res) + "]";
            }
            rows.add(row);
        }
        return rows;
    }

    /** Taps a row: its clickable part if it has one, else the row. */
    static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // laid out; and a finger's next tap comes after the double-tap time, or the list takes it as a double tap
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getDoubleTapTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // findViewByPosition returns a view only after layout, which the idle above ensures.
        View child = list.getLayoutManager().findViewByPosition(position);
        View clickable = clickable(child);
        SignedIn.tap(clickable != null ? clickable : child);
    }

    /**
     * Depth-first search: the view itself is checked before its children, the first view with a
     * click listener wins, and null means none was found.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    RecyclerView openMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.remote_recycler_view);
        // "Office PC" appearing is taken as the sign that the server list has loaded.
        waitFor(() -> rows(list).toString().contains("Office PC"));
        return list;
    }

    /** Lets the refresh scheduler's 15 s foreground interval pass. */
    static void afterInterval() {
        // One second past the interval, so the scheduled refresh has fired before the caller goes
        // on.
        ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.SECONDS);
    }

    long serverListCalls() {
        // Counts every request to the "servers" path since the backend started, including the one
        // made while the main screen opened.
        return backend.requests().stream().filter(r -> r.get("path").getAsString().equals("servers")).count();
    }

    @Test
    public void mainOpensWithTabsAndListsTheComputersWithStatus() throws Exception {
        RecyclerView list = openMain();
        View root = main.get().getWindow().getDecorView();
        System.out.println("Screen " + Screens.png(root, "computer_list") + " shows: " + Screens.texts(root) + " rows " + rows(list));
        assertTrue(Screens.texts(main.get().findViewById(R.id.bottom_nav_view)).containsAll(List.of("Computers", "Recent", "Support")));
        // The default list is in name order. The offline Home Mac carries the _off variant of its
        // OS icon.
        assertEquals("[Bob's Laptop [ic_srs_win], Build Server [ic_srs_linux], Home Mac [ic_srs_mac_off], Office PC [ic_srs_win]]",
                rows(list).toString());
    }

    @Test
    public void lanDiscoveryFindsAComputerTheCloudReportsOffline() throws Exception {
        // the engine's LAN discovery finds the Home Mac (offline for the backend) on this machine
        System.setProperty("stubs.engine.lan", "3f6c2d4e-0003-4a7b-9c1d-000000000003@127.0.0.1:5938");
        RecyclerView list = openMain();
        waitFor(() -> rows(list).contains("Home Mac [ic_srs_mac]"));
        System.clearProperty("stubs.engine.lan");
    }

    @Test
    public void refreshAsksTheBackendAgainAndShowsTheChange() throws Exception {
        RecyclerView list = openMain();
        long calls = serverListCalls();
        // A rename through the app's own detail view model changes the backend's list.
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        // Renames by the computer's id through the same client the app uses, so the backend's
        // stored name changes.
        new DetailViewModel().renameComputer(app.getAppConfig().getClient(), "3f6c2d4e-0002-4a7b-9c1d-000000000002", "CI Server");
        // Waits until a request carrying the new name has reached the backend, so the refresh
        // below can return it.
        waitFor(() -> backend.requests().toString().contains("CI Server"));
        afterInterval();
        SignedIn.tap(main.get().findViewById(R.id.servers_refresh));
        afterInterval();
        waitFor(() -> rows(list).toString().contains("CI Server"));
        // pull to refresh and the refresh broadcast ask again too
        main.get().sendBroadcast(new Intent("COM_GALSARIO_REMOTE_REFRESH_SERVERLIST_BROADCAST"));
        afterInterval();
        // The button tap and the broadcast each add at least one servers request. For example,
        // with calls at 1 the wait needs 3 or more.
        waitFor(() -> serverListCalls() >= calls + 2);
    }

    @Test
    public void searchFiltersByTextAndShowsTheEmptySearchView() throws Exception {
        RecyclerView list = openMain();
        MenuItem search = shadowOf(main.get()).getOptionsMenu().findItem(R.id.menu_search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        // With submit false the query only filters. "build" leaves the single Build Server row, so
        // the match ignores case.
        searchView.setQuery("build", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Build Server [ic_srs_linux]]", rows(list).toString());
        searchView.setQuery("nothing-like-this", false);
        shadowOf(Looper.getMainLooper()).idle();
        // A query that matches nothing empties the adapter and shows the search empty view.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.search_empty_view).getVisibility());
    }

    /** The last popup opened by a tap on the given tool button. */
    View popup(int button) {
        SignedIn.tap(main.get().findViewById(button));
        // 100 ms lets the popup show before its content view is read.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the popup list's row whose texts hold the given text. */
    void tapOption(View popup, int listId, String text) {
        RecyclerView options = popup.findViewById(listId);
        List<String> rows = rows(options);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                tap(options, i);
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows);
    }

    /**
     * Destroys the current activity and builds a new one that reads the stored settings. It waits
     * for "Bob's Laptop" rather than "Office PC", because a collapsed Office group or other kept
     * options can hide the office computers, while that row stays visible in every restart test.
     */
    MainActivity restart() throws Exception {
        main.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.remote_recycler_view);
        waitFor(() -> rows(list).toString().contains("Bob's Laptop"));
        return main.get();
    }

    @Test
    public void viewOptionsChangeTheListAndAreKept() throws Exception {
        RecyclerView list = openMain();
        View options = popup(R.id.servers_display_pattern);
        tapOption(options, R.id.view_selector_recycler_view, "Group view");
        // After Group view, the device name option shows names such as OFFICE-PC inside the group
        // rows.
        tapOption(options, R.id.view_selector_recycler_view, "device name");
        list = main.get().findViewById(R.id.remote_recycler_view);
        String grouped = rows(list).toString();
        assertTrue(grouped, grouped.contains("Office") && grouped.contains("Home") && grouped.contains("OFFICE-PC"));
        // The offline option hides the offline Home Mac.
        tapOption(options, R.id.view_selector_recycler_view, "offline");
        assertTrue(!rows(list).toString().contains("Home Mac"));
        restart();
        assertEquals(rows(list).toString().replace("Home Mac", ""), rows(main.get().findViewById(R.id.remote_recycler_view)).toString());
    }

    /** Signs in again against a stand-in whose data has backend capabilities 14 and 16 and an admin notification for alice. */
    void signInWithCapabilities() throws Exception {
        backend.stop();
        NotificationHelper.clearCache(); // static, like the process it would start in; earlier tests' sign-ins filled it
        // Reads the default backend data relative to the working directory, edits it in memory,
        // writes it to a temp file and starts a new BackendStandIn on that file with the
        // certificate store.
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(
                new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/backend/backend-data.json")))).getAsJsonObject();
        data.getAsJsonObject("backend_info").addProperty("src_capability_hex", "a000");
        // The first account gets a notifications array with one admin entry, whose text the banner
        // test looks for.
        data.getAsJsonArray("accounts").get(0).getAsJsonObject().add("notifications", com.google.gson.JsonParser.parseString(
                "[{\"id\": 77, \"kind\": \"admin\", \"severity\": 1, \"until\": \"2099-01-01 00:00:00\","
                        + " \"text\": \"Servers restart on Friday\", \"link\": \"https://status.example/\"}]"));
        java.nio.file.Path file = java.nio.file.Files.createTempFile("backend-data", ".json");
        java.nio.file.Files.write(file, data.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        backend = new BackendStandIn(file, java.nio.file.Paths.get("target/backend/backend.p12"), "changeit".toCharArray()).start();
        signIn(backend);
    }

    @Test
    public void logonUserOptionAndCollapseExpandAll() throws Exception {
        signInWithCapabilities();
        openMain();
        View options = popup(R.id.servers_display_pattern);
        tapOption(options, R.id.view_selector_recycler_view, "signed-in user");
        RecyclerView list = main.get().findViewById(R.id.remote_recycler_view);
        // The signed-in user option appends the computer's logged-on user to its row text.
        assertTrue(rows(list).toString(), rows(list).contains("Office PC EXAMPLE\\alice [ic_srs_win]"));
        tapOption(options, R.id.view_selector_recycler_view, "Group view");
        list = main.get().findViewById(R.id.remote_recycler_view);
        tapOption(options, R.id.view_selector_recycler_view, "Collapse all");
        // Collapse all leaves only the group headers with their counts. 1 + 1 + 2 accounts for the
        // four computers.
        assertEquals("[Ungrouped (1), Home (1), Office (2)]", rows(list).toString());
        tapOption(options, R.id.view_selector_recycler_view, "Expand all");
        // 7 rows means 3 headers plus 4 computers, and the same count after restart shows the
        // expanded state is kept.
        assertEquals(7, rows(list).size());
        restart();
        assertEquals(7, rows(main.get().findViewById(R.id.remote_recycler_view)).size());
    }

    @Test
    public void adminNotificationBannerAndNeverRemind() throws Exception {
        signInWithCapabilities();
        openMain();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.smc_view).getVisibility());
        assertTrue(Screens.texts(main.get().findViewById(R.id.smc_view)).contains("Servers restart on Friday"));
        // Never remind hides the banner, and the restart shows that it stays hidden.
        SignedIn.tap(main.get().findViewById(R.id.smc_never_remind));
        assertEquals(View.GONE, main.get().findViewById(R.id.smc_view).getVisibility());
        restart();
        assertEquals(View.GONE, main.get().findViewById(R.id.smc_view).getVisibility());
    }

    @Test
    public void sortsByNameOsAndStatusBothWays() throws Exception {
        RecyclerView list = openMain();
        View sort = popup(R.id.servers_sort_by);
        SignedIn.tap(sort.findViewById(R.id.sortby_os));
        SignedIn.tap(sort.findViewById(R.id.submit_btn));
        // Ascending by OS puts the Windows computers first, then Linux, then Mac.
        assertEquals("[Bob's Laptop [ic_srs_win], Office PC [ic_srs_win], Build Server [ic_srs_linux], Home Mac [ic_srs_mac_off]]", rows(list).toString());
        SignedIn.tap(sort.findViewById(R.id.sortby_descending));
        SignedIn.tap(sort.findViewById(R.id.submit_btn));
        // Descending reverses the whole OS order.
        assertEquals("[Home Mac [ic_srs_mac_off], Build Server [ic_srs_linux], Office PC [ic_srs_win], Bob's Laptop [ic_srs_win]]", rows(list).toString());
        SignedIn.tap(sort.findViewById(R.id.sortby_name));
        SignedIn.tap(sort.findViewById(R.id.submit_btn));
        // The direction chosen earlier is kept. Sorting by name while descending gives the reverse
        // of the name order.
        assertEquals("[Office PC [ic_srs_win], Home Mac [ic_srs_mac_off], Build Server [ic_srs_linux], Bob's Laptop [ic_srs_win]]", rows(list).toString());
        SignedIn.tap(sort.findViewById(R.id.sortby_status));
        SignedIn.tap(sort.findViewById(R.id.sortby_ascending));
        SignedIn.tap(sort.findViewById(R.id.submit_btn));
        // Status ascending with both buttons tapped: the online computers come first and the
        // offline Home Mac comes last.
        assertEquals("[Bob's Laptop [ic_srs_win], Build Server [ic_srs_linux], Office PC [ic_srs_win], Home Mac [ic_srs_mac_off]]", rows(list).toString());
    }

    @Test
    public void groupAndScheduleFilter() throws Exception {
        RecyclerView list = openMain();
        View groups = popup(R.id.servers_group_selector);
        // Choosing the Home group filters the list to that group's single computer.
        tapOption(groups, R.id.recycler_view, "Home");
        assertEquals("[Home Mac [ic_srs_mac_off]]", rows(list).toString());
        // alice's business team has access_schedule: the schedule entry is offered
        assertEquals(View.VISIBLE, groups.findViewById(R.id.schedule_filter_layout).getVisibility());
        SignedIn.tap(groups.findViewById(R.id.schedule_filter_layout));
        shadowOf(Looper.getMainLooper()).idle();
        // alice has no schedules: the schedule view shows its empty view
        assertEquals(0, rows(main.get().findViewById(R.id.remote_recycler_view)).size());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.schedule_empty_view).getVisibility());
        assertEquals("[No computers are scheduled for you.]", Screens.texts(main.get().findViewById(R.id.schedule_empty_view)).toString());
    }

    @Test
    public void collapsingOneGroupIsKeptAcrossRestarts() throws Exception {
        openMain();
        tapOption(popup(R.id.servers_display_pattern), R.id.view_selector_recycler_view, "Group view");
        RecyclerView list = main.get().findViewById(R.id.remote_recycler_view);
        List<String> before = rows(list);
        // Picks the Office group header, which starts with "Office " but lacks "PC", rather than
        // the Office PC row, and taps it to collapse that group.
        tap(list, before.indexOf(before.stream().filter(r -> r.startsWith("Office ") && !r.contains("PC")).findFirst().get()));
        List<String> collapsed = rows(list);
        // Only the Office group is collapsed: its two computers are gone while the other groups
        // still show their rows.
        assertEquals("[Ungrouped (1), Bob's Laptop [ic_srs_win], Home (1), Home Mac [ic_srs_mac_off], Office (2)]", collapsed.toString());
        restart();
        assertEquals(collapsed, rows(main.get().findViewById(R.id.remote_recycler_view)));
    }
}
