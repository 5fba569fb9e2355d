package com.galsario.remote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsario.remote.enterprise.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendStandIn;

/**
 * The Recent tab and the local data (jobs 9-11 of issue 5).
 */
@RunWith(RobolectricTestRunner.class)
public class RecentAndDataTest {
    private BackendStandIn backend;
    private ActivityController<MainActivity> main;

    @Before
    public void signIn() throws Exception {
        backend = new BackendStandIn().start();
        ComputerListTest.signIn(backend);
    }

    @After
    public void stop() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        backend.stop();
    }

    @Test
    public void recentTabOpensWithItsMenu() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_recent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().findViewById(R.id.live_recycler_view) != null);
        assertTrue(Screens.texts(main.get().getWindow().getDecorView()).contains("Edit"));
    }
}
