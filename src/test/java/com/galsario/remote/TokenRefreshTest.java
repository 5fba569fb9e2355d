/*
 * Signs in over plain http, makes the backend expire access tokens, then runs a ServersTask twice
 * on the session's FulongContext. The first run ends with the refusal code and sets off a token
 * refresh; the second goes through with the new token. run turns a task's callbacks into a
 * blocking call. The backend's request log confirms the order: refresh_token, then servers.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.ServersTask;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendStandIn;

/** Job 12: a request refused for an expired access token gets the token refreshed, then goes through. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendStandIn().start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Blocks until a callback reports last, returning that call's code; callbacks that are not
     * last are ignored, and no final one within 30 s fails the test.
     */
    private static int run(FulongTask task) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicInteger result = new AtomicInteger();
        task.start((t, code, last) -> {
            if (last) {
                result.set(code);
                done.countDown();
            }
        });
        assertTrue("task did not finish", done.await(30, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestGoesThrough() throws Exception {
        PortalActivity activity = PortalScreen.open();
        PortalScreen.signIn(activity, "alice@example.com", "Alice-pass-1", backend.httpBaseUrl());
        // Waiting for the started activity makes sure sign-in has finished before tokens are
        // expired.
        assertNotNull(PortalScreen.until(() -> shadowOf(activity).getNextStartedActivity()));

        backend.expireAccessTokens();
        RemoteApp app = (RemoteApp) activity.getApplication();
        FulongContext session = app.getAppConfig().getClient();
        // The header from before the refresh is kept so the wait below can tell when the refresh
        // has replaced it.
        String expired = session.getAuthManager().getHeader();
        // The computer list, as the list screen asks for it with the session's context.
        assertEquals("refused: token expired", 16,
                run(new ServersTask.Builder(session).setMode(ServersTask.Mode.SIMPLE).build()));
        // until gets null while the header is unchanged, so it keeps polling until a new header
        // appears.
        assertNotNull("no token refresh", PortalScreen.until(() ->
                expired.equals(session.getAuthManager().getHeader()) ? null : true));
        // The refresh must be the latest request at this point, with nothing else reaching the
        // backend after it.
        assertEquals("refresh_token", backend.requests().get(backend.requests().size() - 1).get("path").getAsString());
        // The client is read from the app config again, so this run uses whatever context the app
        // holds after the refresh.
        assertEquals(2, run(new ServersTask.Builder(app.getAppConfig().getClient()).setMode(ServersTask.Mode.SIMPLE).build()));
        List<JsonObject> requests = backend.requests();
        assertEquals("servers", requests.get(requests.size() - 1).get("path").getAsString());
    }
}
