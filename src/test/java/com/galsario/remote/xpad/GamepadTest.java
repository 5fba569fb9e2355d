package com.galsario.remote.xpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsario.remote.bean.ServerBean;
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
        Sessions.signIn(backend);
        Sessions.service();
        // the session toolbar offers the gamepad on tablets, for Windows-type computers
        RuntimeEnvironment.setQualifiers("+large");
        ServerBean office = new ServerBean().setMacUid("3f6c2d4e-0001-4a7b-9c1d-000000000001")
                .setHostName("OFFICE-PC").setMacName("Office PC").setMacOnline(true).setMacServerType(4);
        activity = Sessions.connect(office, Sessions.desktop().build());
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
        clickGamepadItem();
        Sessions.waitFor("gamepad intro", () -> fragment("XpadHelpDialogFragment") != null);
        ((androidx.fragment.app.DialogFragment) fragment("XpadHelpDialogFragment")).dismiss();
        clickGamepadItem();

        ViewGroup widgets = activity.findViewById(R.id.gamepad_widget_container);
        Sessions.waitFor("default profile", () -> widgets.isShown() && widgets.getChildCount() == 1 + 6);
        View browse = activity.findViewById(R.id.xpad_toolbar_browseprofiles);
        assertTrue(browse.isShown());
        browse.performClick();
        ViewGroup list = activity.findViewById(R.id.profile_list_view);
        Sessions.waitFor("profile bar", list::isShown);
        List<String> titles = texts(list, new java.util.ArrayList<>());
        assertTrue(titles.toString(), titles.contains("Office (Win)") && titles.contains("Game (Win)"));
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        row.getChildAt(titles.indexOf("Game (Win)")).performClick();
        Sessions.waitFor("game profile", () -> widgets.getChildCount() == 1 + 3);
        assertEquals("Game (Win)", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
    }

    private void clickGamepadItem() throws Exception {
        activity.findViewById(R.id.toolbar_function).performClick();
        Sessions.waitFor("function popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = popup.getContentView().findViewById(R.id.tob_shop_xpad);
        assertNotNull(item);
        item.performClick();
        Sessions.waitFor("popup closed", () -> !popup.isShowing());
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private androidx.fragment.app.Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private List<String> recorded(String what) {
        try {
            return Sessions.recorded(engine, what);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
