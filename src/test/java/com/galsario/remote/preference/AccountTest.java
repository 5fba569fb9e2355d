package com.galsario.remote.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.AccountItem;
import com.galsario.remote.PortalActivity;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.SignedIn;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.ServerViewModel;
import com.galsario.remote.database.viewmodel.ServerViewModelFactory;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.HashKeyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendStandIn;

/** Account and account-info pages of the signed-in settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Started fresh for each test and stopped in tearDown.
     */
    private BackendStandIn backend;
    /**
     * The application as setUp signed it in; its login data manager holds the account record that
     * the tests read.
     */
    private RemoteApp app;
    /**
     * The settings activity, left on the account page by setUp; both tests look up their views on
     * it.
     */
    private PreferenceViewActivity settings;

    @Before
    public void setUp() throws Exception {
        backend = new BackendStandIn().start();
        app = SignedIn.signIn(backend, "alice@example.com", "Alice-pass-1");
        settings = Robolectric.buildActivity(PreferenceViewActivity.class).setup().get();
        // Idling runs the work queued on the main looper, so the preference fragment exists before
        // it is looked up.
        SignedIn.idle();
        PreferenceFragmentCompat main = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.preference_content);
        // Taps the preference whose key is the account key, which opens the account page; the next
        // idle lets that page come in.
        SignedIn.tap(main, app.getString(R.string.pref_key_account));
        SignedIn.idle();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void accountClearsComputerCredentialsAndSignsOut() {
        // The account page text must include the signed-in user's display name.
        assertTrue(SignedIn.texts(settings.findViewById(R.id.preference_content)).toString().contains("Alice Example"));
        AccountItem account = app.getLoginDataManager().getRecord();
        // The credential's userId is the hex key built from the record's remember, account and
        // email values; count filters both tables by this same key.
        String key = HashKeyUtils.buildHexKey(account.remember, account.account, account.email);
        ServerViewModel credentials = new ServerViewModelFactory(app).create(ServerViewModel.class);
        credentials.saveServer(new Credential(key, "5a1b2c3d-0001").setOsAcct("admin").setOsPwd("secret"));
        // Polled rather than read once, since the row may not be there as soon as saveServer
        // returns.
        assertTrue(SignedIn.waitFor(() -> count("t_server_credential", key) == 1));
        // The profile row for the same key already exists after sign-in, so its later removal
        // shows that sign-out deleted it.
        assertEquals(1, count("t_user", key));

        SignedIn.tap(settings.findViewById(R.id.clearall_osc_link));
        SignedIn.idle();
        // The confirm dialog is found by its fragment tag; its positive button does the clearing.
        DialogFragment confirm = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("ClearCredentialsDialogTag");
        SignedIn.tap(((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Only the credential row goes at this step; the profile row stays until sign-out.
        assertTrue("credentials kept", SignedIn.waitFor(() -> count("t_server_credential", key) == 0));

        SignedIn.tap(settings.findViewById(R.id.sign_out_btn));
        assertTrue("profile kept", SignedIn.waitFor(() -> count("t_user", key) == 0));
        // Sign-out leaves no account record, and PortalActivity is the next activity started.
        assertNull(app.getLoginDataManager().getRecord());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(PortalActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void accountInfoShowsTheTeamsFromTheBackend() {
        SignedIn.tap(settings.findViewById(R.id.accountifo_link));
        SignedIn.idle();
        ListView teams = settings.findViewById(R.id.list_view);
        // The adapter fills later, so its count is polled until it reaches three rows.
        assertTrue("no teams", SignedIn.waitFor(() -> teams.getAdapter().getCount() == 3));
        String shown = SignedIn.texts(teams).toString();
        assertTrue(shown, shown.contains("Example Ltd") && shown.contains("Example Support"));
        assertTrue(backend.requests().stream().anyMatch(r -> r.get("path").getAsString().startsWith("team")));
    }

    /**
     * Counts the rows of table whose userId matches, using the open helper's readable database.
     * COUNT(*) always yields one row, so moving to the first row and reading column 0 gives the
     * count, which is 0 when nothing matches. The try block closes the cursor. Only userId is
     * bound; the table name is joined into the SQL text.
     */
    private int count(String table, String userId) {
        try (Cursor c = ServerRoomDatabase.getDatabase(app).getOpenHelper().getReadableDatabase()
                .query("SELECT COUNT(*) FROM " + table + " WHERE userId = ?", new Object[]{userId})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
