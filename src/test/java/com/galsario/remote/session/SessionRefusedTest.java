package com.galsario.remote.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.viewmodel.ServerViewModel;
import com.galsario.remote.database.viewmodel.ServerViewModelFactory;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.SignedIn;
import com.galsario.remote.enterprise.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStandIn;

/** Job 5: a refused connect brings up the credentials prompt with its error; what is typed is stored and the connect goes on with it.
 * An engine error on connect shows the app's error dialog; closing it ends the connect and the screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionRefusedTest {
    /**
     * The computer uuid that credentials() queries the credential table with.
     */
    private static final String UUID = "3f6c2d4e-0001-4a7b-9c1d-000000000001";
    private BackendStandIn backend;
    private File engine;

    @Before
    public void setUp() throws Exception {
        engine = Sessions.engineLog();
        System.setProperty("stubs.engine.lan", "office-pc@203.0.113.10:5938");
        System.setProperty("stubs.engine.os.password", "Office-pass-1");
        backend = new BackendStandIn().start();
        // the Room singleton outlives each test's application: start with no stored credentials
        ServerRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase()
                .execSQL("DELETE FROM t_server_credential");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("stubs.engine.os.password");
        System.clearProperty("stubs.engine.refuse");
        backend.stop();
    }

    @Test
    public void refusedConnectAsksForTheOsCredentialsAndStoresWhatIsTyped() throws Exception {
        Sessions.signIn(backend);
        SessionSingleActivity activity = Sessions.open("Office PC", new ArrayList<>());
        Sessions.waitFor("credentials prompt", () -> activity.getSupportFragmentManager().findFragmentByTag("InputOscDialog") != null);
        View prompt = activity.getSupportFragmentManager().findFragmentByTag("InputOscDialog").requireView();
        // The warning text shows that the prompt carries the refusal's error message.
        assertEquals(activity.getString(R.string.input_osc_error), ((TextView) prompt.findViewById(R.id.warning_msg)).getText().toString());
        ((EditText) prompt.findViewById(R.id.user_text)).setText("alice");
        ((EditText) prompt.findViewById(R.id.password_text)).setText("Office-pass-1");
        // The switch is tapped only when it is off, since a tap toggles it; storing the typed
        // values is what the test checks next.
        if (!((Checkable) prompt.findViewById(R.id.save_switch)).isChecked()) SignedIn.tap(prompt.findViewById(R.id.save_switch));
        SignedIn.tap(prompt.findViewById(R.id.login));

        // Storing happens asynchronously, so it is polled; credentials() returns an empty string
        // until both the row and its value through the view model can be read.
        Sessions.waitFor("credentials stored", () -> credentials().equals("alice/Office-pass-1"));
        assertTrue(recorded("callback.sendMessage").toString(), recorded("callback.sendMessage").get(3).contains("state=4 error=11"));
        // the builder goes on with what was typed: the engine checks it on the open session, the session screen shows
        Sessions.waitFor("session screen", () -> Sessions.shown(activity) instanceof SessionFragment);
        // Exactly one auth call shows that the typed credentials were sent once on the open
        // session.
        assertEquals(1, recorded("nativeConnectorAuth").size());
    }

    @Test
    public void engineErrorOnConnectShowsTheErrorDialogAndClosingItClosesTheScreen() throws Exception {
        System.setProperty("stubs.engine.refuse", "2"); // the engine answers: the computer is in use
        Sessions.signIn(backend);
        SessionSingleActivity activity = Sessions.open("Office PC", new ArrayList<>());
        Sessions.waitFor("error dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("DIALOG_FAILED_TAG") != null);
        // The failure dialog is an AlertDialog hosted by a DialogFragment, so requireDialog gives
        // access to its message and buttons.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG_FAILED_TAG")).requireDialog();
        assertEquals(activity.getString(R.string.prompt_streamer_occupied_content), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // In this flow it is the negative button that ends the connect.
        SignedIn.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        // closing it ends the connect: the engine drops the open connection and the screen closes
        Sessions.waitFor("screen closed", activity::isFinishing);
        // One disconnect call shows that the open connection was dropped exactly once when the
        // dialog closed.
        assertEquals(1, recorded("nativeDisconnectFromServer").size());
    }

    /** The stored OS credentials of the computer, read as the app reads them (the password is kept encrypted). */
    private static String credentials() {
        String user;
        // Reads the user id straight from the table first, because the view model query needs both
        // the user and the uuid; with no row the result is an empty string.
        try (android.database.Cursor c = ServerRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper()
                .getReadableDatabase().query("SELECT userId FROM t_server_credential WHERE uuid = ?", new Object[] {UUID})) {
            if (!c.moveToFirst()) return "";
            user = c.getString(0);
        }
        // The credential comes through the app's own view model, so the password is read the way
        // the app reads it; the LiveData is filled asynchronously.
        LiveData<Credential> stored = new ServerViewModelFactory(RuntimeEnvironment.getApplication()).create(ServerViewModel.class)
                .observeServer(new BaseQuery(user, UUID));
        // Idles the main looper in 20 ms steps, at most 100 times (2 s of fake time), until the
        // LiveData holds a value.
        for (int i = 0; i < 100 && stored.getValue() == null; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Gives account and password joined by a slash, as the stored-credentials check expects,
        // or an empty string if nothing arrived.
        return stored.getValue() == null ? "" : stored.getValue().getOsAcct() + "/" + stored.getValue().getOsPwd();
    }

    private List<String> recorded(String what) {
        try {
            return Sessions.recorded(engine, what);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
