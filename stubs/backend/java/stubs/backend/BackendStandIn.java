/*
 * STAND-IN, not the product. The app's cloud backend (fulong API v3 under /api/fulong/v3/, the
 * service-status XML under /be-status/, the region lookup /api/v1/lookup and /api/v1/region) cannot
 * be reached from here and is not rebuilt. This is a plain stand-in that lets the app's code run: a
 * JDK HTTPS server (and a plain HTTP one) on free loopback ports, answering from the state in
 * stubs/backend/backend-data.json, which the requests read and change. The websocket gateway
 * stand-in (GatewayStandIn, TLS with the same key store) starts with it; policy answers name it.
 *
 * Settings (system properties, all optional):
 *   stubs.backend.data      the data file        (default stubs/backend/backend-data.json)
 *   stubs.backend.keystore  PKCS12 key store     (default target/backend/backend.p12, made by keytool at build time)
 *   stubs.backend.storepass its password         (default changeit)
 *   stubs.backend.hosts     host names the code names (e.g. be-status.example,*.api.vendor.example,*.api.example)
 *                           that are to be answered by this stand-in; see HostRedirect.
 */
package stubs.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendStandIn {
    private final BackendState state;
    private final Path keystore;
    private final char[] storepass;
    private HttpsServer https;
    private HttpServer http;
    private HostRedirect.Tunnel tunnel;
    private X509Certificate certificate;
    private GatewayStandIn gateway;

    /** Reads the settings above. */
    public BackendStandIn() throws IOException {
        this(Paths.get(System.getProperty("stubs.backend.data", "stubs/backend/backend-data.json")),
                Paths.get(System.getProperty("stubs.backend.keystore", "target/backend/backend.p12")),
                System.getProperty("stubs.backend.storepass", "changeit").toCharArray());
    }

    public BackendStandIn(Path dataFile, Path keystore, char[] storepass) throws IOException {
        this.state = new BackendState(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        this.keystore = keystore;
        this.storepass = storepass;
    }

    public synchronized BackendStandIn start() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            ks.load(in, storepass);
        }
        String alias = ks.aliases().nextElement();
        certificate = (X509Certificate) ks.getCertificate(alias);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storepass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        BackendState.ensureAesPkcs7();

        InetAddress loopback = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", this::handle);
            s.start();
        }
        state.selfAddress = "127.0.0.1:" + getPort();
        tunnel = HostRedirect.install(getPort(), getHttpPort());
        gateway = new GatewayStandIn(kmf).start();
        state.gatewayAddress = gateway.address();
        return this;
    }

    public synchronized void stop() {
        if (tunnel != null) {
            tunnel.close();
        }
        if (gateway != null) {
            gateway.stop();
        }
        if (https != null) {
            https.stop(0);
            http.stop(0);
        }
    }

    /** The HTTPS port; the app's gateway field takes "127.0.0.1:" + this port. */
    public int getPort() {
        return https.getAddress().getPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + getPort();
    }

    public String httpBaseUrl() {
        return "http://127.0.0.1:" + getHttpPort();
    }

    /** The self-signed server certificate, for runs that trust it the way the app's trust flow does. */
    public X509Certificate getCertificate() {
        return certificate;
    }

    /** The computers of an account as they stand now (copies). */
    public List<JsonObject> computers(String email) {
        return state.computers(email);
    }

    /** Every fulong call received so far: method, path and parameters. */
    public List<JsonObject> requests() {
        return state.requestLog();
    }

    /** Lets all access tokens run out; session calls are refused (41406) until refreshed. */
    public void expireAccessTokens() {
        state.expireAccessTokens();
    }

    /** The websocket gateway stand-in that the policy's websocket.api_gateway names. */
    public GatewayStandIn gateway() {
        return gateway;
    }

    /** Points the account's policy (websocket.api_gateway) at another address from now on. */
    public void setWebsocketGateway(String email, String address) {
        state.setWebsocketGateway(email, address);
    }

    /** While down, sign-in answers HTTP 500 and the service-status XML carries the notice. */
    public void setServiceDown(boolean down) {
        state.setServiceDown(down);
    }

    private void handle(HttpExchange ex) throws IOException {
        BackendState.Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean form = type == null || type.startsWith("application/x-www-form-urlencoded");
            if (path.startsWith("/api/fulong/v3/")) {
                reply = state.fulong(ex.getRequestMethod(), path.substring(15), query,
                        form ? parse(body) : new HashMap<>(), body, ex.getRequestHeaders().getFirst("Authorization"));
            } else if (path.startsWith("/api/v1/")) {
                reply = state.lookup(path, ex.getRequestMethod().equals("POST") ? parse(body) : query);
            } else if (path.startsWith("/be-status/")) {
                reply = state.serviceStatus();
            } else if (path.equals("/sso")) {
                reply = state.ssoPage(query);
            } else if (path.startsWith("/upload/")) {
                reply = new BackendState.Reply(200, "text/plain", "received " + body.length() + " bytes");
            } else {
                reply = new BackendState.Reply(404, "text/plain", "not found: " + path);
            }
        } catch (Exception e) {
            reply = new BackendState.Reply(500, "text/plain", String.valueOf(e));
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** The start command: runs the stand-in until the process ends. */
    public static void main(String[] args) throws Exception {
        BackendStandIn standIn = new BackendStandIn().start();
        System.out.println("backend stand-in: " + standIn.baseUrl() + " and " + standIn.httpBaseUrl());
        Thread.currentThread().join();
    }
}
