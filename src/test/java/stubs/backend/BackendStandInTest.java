package stubs.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.OsManager;
import com.galsario.fulong.Platform;
import com.galsario.fulong.ProductTypes;
import com.galsario.fulong.crypto.CipherConfig;
import com.galsario.fulong.json.FulongServerJson;
import com.galsario.fulong.ssl.SslFactoryBuilder;
import com.galsario.fulong.task.DualStringTask;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.LoginTask2;
import com.galsario.fulong.task.ServersTask;
import com.galsario.remote.StringTable;

import java.net.URL;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The fulong request classes the sign-in and computer-list jobs use, run against the backend
 * stand-in: sign in, list computers, rename one, list again; a wrong password is refused.
 */
public class BackendStandInTest {
    private static final String EMAIL = "alice@example.com";

    private BackendStandIn backend;
    private FulongContext context;

    @Before
    public void setUp() throws Exception {
        backend = new BackendStandIn().start();
        OsManager.getInstance().setOsInfo(new OsManager.OsInfo() {
            public long getBuildId() { return System.currentTimeMillis(); }
            public int getOsLevel() { return 34; }
            public Platform getPlatform() { return Platform.ANDROID; }
            public String getOsName() { return "02:00:00:00:00:00"; }
            public String getOsVersion() { return "14"; }
            public String getClientVersion() { return "3.9.1.0"; }
        });
    }

    @After
    public void tearDown() {
        if (context != null) {
            context.getAuthManager().reset();
        }
        backend.stop();
    }

    private FulongContext contextFor(String password) throws Exception {
        // As RemoteApp does: a cipher entry of the app's table encrypts the password.
        CipherConfig cipher = new CipherConfig.CipherConfigParser().parse(StringTable.entries[0]);
        return new FulongContext.ContextBuilder()
                .setUuid("backend-test-device")
                .setDeviceName("Test phone")
                .setProductEdition(ProductTypes.ProductEdition.business)
                .setProductEndpoint(ProductTypes.ProductEndpoint.SRC)
                .setServerUrl(new URL(backend.baseUrl()))
                .setAuthManager(cipher)
                .setCredentials(EMAIL, password)
                .build();
    }

    private static <T extends FulongTask> T run(T task) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        task.start((t, result, last) -> {
            if (last) {
                done.countDown();
            }
        });
        assertTrue("task did not finish", done.await(30, TimeUnit.SECONDS));
        return task;
    }

    @Test
    public void signInListRenameAndRefuseWrongPassword() throws Exception {
        context = contextFor("Alice-pass-1");

        // Self-signed certificate: refused as untrusted (12) with the chain, which is then trusted
        // the way the app's trust-a-certificate flow does.
        LoginTask2 untrusted = run(new LoginTask2.Builder(context, false).build());
        assertEquals(12, untrusted.getTaskResult());
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("backend", untrusted.getServerCertificates()[0]);
        SslFactoryBuilder.setKeyStore(trusted);

        LoginTask2 login = run(new LoginTask2.Builder(context, false).build());
        assertEquals(2, login.getTaskResult());
        assertEquals("Alice Example", login.getVerifyJson().getUser().getName());
        assertNotNull(login.getFeatures());

        ServersTask list = run(new ServersTask.Builder(context).setMode(ServersTask.Mode.SIMPLE).build());
        FulongServerJson computer = list.getServers().getServers().get(1);
        assertEquals("Build Server", computer.getName());

        assertEquals(2, run(new DualStringTask(context, computer.getDevUUID(), "CI Box")).getTaskResult());

        ServersTask again = run(new ServersTask.Builder(context).setMode(ServersTask.Mode.SIMPLE).build());
        assertEquals("CI Box", again.getServers().getServers().get(1).getName());
        assertEquals("CI Box", backend.computers(EMAIL).get(1).get("name").getAsString());

        LoginTask2 refused = run(new LoginTask2.Builder(contextFor("not-the-password"), false).build());
        assertEquals(3, refused.getTaskResult());
        assertNull(refused.getVerifyJson());
    }
}
