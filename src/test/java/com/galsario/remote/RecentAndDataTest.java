package com.galsario.remote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.UserAccount;
import com.galsario.remote.bean.dao.CustomOpenHelper;
import com.galsario.remote.bean.dao.DaoMaster;
import com.galsario.remote.bean.dao.DaoSession;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.Sessions;
import com.galsario.remote.session.builder.Session;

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

/**
 * The Recent tab and the local data.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentAndDataTest {
    private BackendStandIn backend;
    /**
     * Set only by tests that build or take over a MainActivity and null otherwise, so stop skips
     * it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStandIn().start();
    }

    @After
    public void stop() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        backend.stop();
    }

    /** Rows of t_server_recent, read straight from the app's Room database. */
    static int recentRows() {
        // COUNT(*) always yields exactly one row, so moveToFirst succeeds and getInt(0) is 0 on an
        // empty table.
        try (android.database.Cursor c = ServerRoomDatabase.getDatabase(RuntimeEnvironment.getApplication())
                .getOpenHelper().getReadableDatabase().query("SELECT COUNT(*) FROM t_server_recent")) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void connectIsRecordedListedAndClearedInEditMode() throws Exception {
        Sessions.engineLog();
        System.setProperty("stubs.engine.lan", "office-pc@203.0.113.10:5938");
        // the Room singleton outlives each test's application: start with no recent records
        ServerRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase()
                .execSQL("DELETE FROM t_server_recent");
        Sessions.signIn(backend);
        // Sessions.signIn leaves its activity controller in Sessions.main, and keeping it here
        // lets stop destroy it.
        main = Sessions.main;
        Sessions.connect("Office PC");
        Sessions.endSessions();
        // The count is polled until it is exactly one. A second record for the same connection
        // would keep it at two and make the wait fail.
        ComputerListTest.waitFor(() -> recentRows() == 1);

        SignedIn.tap(main.get().findViewById(R.id.tab_recent));
        RecyclerView list = main.get().findViewById(R.id.live_recycler_view);
        ComputerListTest.waitFor(() -> ComputerListTest.rows(list).toString().contains("Office PC"));

        SignedIn.tapMenuItem(main.get(), R.id.menu_edit);
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring at 600 px wide, up to 2000 px high, and laying out forces the list to create
        // its row views, so getChildAt(0) has a row to tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, list.getMeasuredHeight());
        SignedIn.tap(list.getChildAt(0).findViewById(R.id.item_select_checkbox));
        SignedIn.tap(main.get().getWindow().getDecorView().findViewById(R.id.menu_clear));
        // Clearing must empty both the Room table and the adapter, and both are polled together.
        ComputerListTest.waitFor(() -> recentRows() == 0 && list.getAdapter().getItemCount() == 0);
    }

    /**
     * Collects column 0 of every result row as a string, in cursor order. The list is empty when
     * nothing matches.
     */
    static List<String> roomRows(String sql) {
        List<String> rows = new java.util.ArrayList<>();
        try (android.database.Cursor c = ServerRoomDatabase.getDatabase(RuntimeEnvironment.getApplication())
                .getOpenHelper().getReadableDatabase().query(sql)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

    @Test
    public void legacyUserDbIsMigratedIntoRoomOnStart() throws Exception {
        ComputerListTest.signIn(backend);
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        // Creates the legacy user_db through its DAO helper and inserts one account and one
        // server, the data the migration must carry into Room.
        DaoSession legacy = new DaoMaster(CustomOpenHelper.getInstance(app, "user_db", null).getWritableDatabase()).newSession();
        legacy.getUserAccountItemDao().insert(new UserAccount.UserAccountBuilder().setEmail("old@example.com")
                .setName("Old Account").setRegion("us").setMode(0).build());
        legacy.getServerBeanDao().insert(new ServerBean(null, "Old Account", "us", 1700000000000L, Session.SESSION_TYPE.DESKTOP,
                "Old Desktop", "old-desktop", null, 5938, null, null, 0, "9b9b9b9b-0001-4a7b-9c1d-000000000099", 0));
        // the app migrates on start (RemoteApp.initDatabases, run before any test method): run it again now the legacy db exists
        java.lang.reflect.Method initDatabases = RemoteApp.class.getDeclaredMethod("initDatabases");
        // initDatabases is private, so reflection with setAccessible is needed to call it again.
        initDatabases.setAccessible(true);
        initDatabases.invoke(app);
        // The wait ends only once the legacy file is gone, and only then are the Room tables
        // checked for the migrated rows.
        ComputerListTest.waitFor(() -> !app.getDatabasePath("user_db").exists());
        assertTrue(roomRows("SELECT name FROM t_user").contains("Old Account"));
        assertTrue(roomRows("SELECT name FROM t_server_recent").contains("Old Desktop"));
    }

    @Test
    public void recentTabOpensWithItsMenu() throws Exception {
        ComputerListTest.signIn(backend);
        // Builds MainActivity directly after sign-in and keeps the controller so stop can destroy
        // it.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        SignedIn.tap(main.get().findViewById(R.id.tab_recent));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().findViewById(R.id.live_recycler_view) != null);
        assertTrue(Screens.texts(main.get().getWindow().getDecorView()).contains("Edit"));
    }
}
