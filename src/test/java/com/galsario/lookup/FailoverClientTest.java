/*
 * Tests that a lookup falls through to the next server address. Two local HTTP servers are
 * started, the first answering 500 and the second a JSON result, and the test checks which server
 * answered, the parsed data and the requests each server received.
 */
package com.galsario.lookup;

import static org.junit.Assert.assertEquals;

import com.galsario.lookup.http.LookupParams;
import com.galsario.lookup.json.LookupJson;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FailoverClientTest {
    private final List<HttpServer> servers = new ArrayList<>();
    private final List<String> hits = new ArrayList<>();

    private String serve(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port. Each request is logged as port plus path and
        // query, so the test can see which server was hit and with what.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.add(server.getAddress().getPort() + " " + exchange.getRequestURI());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        // Every server started by serve is stopped after each test, with no delay.
        for (HttpServer server : servers) server.stop(0);
    }

    @Test
    public void aFailingAddressMovesTheLookupToTheNextOne() throws Exception {
        Lookup.getInstance().setAppInfo(new Lookup.AppInfo() {
            public String getAppId() { return "app"; }
            public String getAppSecret() { return "STE"; }
            public String getVersion() { return "1.2.3.4"; }
            // The value returned here is the one the test later expects as the dev_uuid query
            // parameter.
            public String getLanguage() { return "dev-uuid-1"; }
            public String getPlatform() { return "android"; }
            public String getChannel() { return "SRC"; }
        });
        String down = serve(500, "");
        String up = serve(200, "{\"result\":0,\"data\":{\"country_code\":\"TW\",\"recommended_region\":\"ap\"}}");
        LookupParams params = new LookupParams();
        params.purpose = "login";

        // The failing address comes first, so the client must try it and then move on to the
        // second.
        Result result = new LookupClient(params, Arrays.asList(down, up)).execute();

        // Index 1 is the second address. Two hits in total mean the failing server was tried once
        // and not retried.
        assertEquals(1, result.getServerIndex());
        assertEquals(1, result.getApiResult());
        assertEquals("ap", ((LookupJson) result.getResponse().getData()).getRecommendedRegion());
        assertEquals(2, hits.size());
        // The second hit must carry the lookup path and the dev_uuid parameter.
        assertEquals(true, hits.get(1).contains("/api/v1/lookup?") && hits.get(1).contains("dev_uuid=dev-uuid-1"));
    }
}
