/*
 * STAND-IN, not the product: the state and answers of the cloud backend stand-in (see BackendStandIn).
 * It holds the accounts and computers read from backend-data.json and answers the fulong API v3,
 * the service-status XML and the region lookup from that state; requests change it (rename, note,
 * delete, ...). Passwords and device headers are decrypted with the app's own cipher classes.
 */
package stubs.backend;

import com.galsario.fulong.crypto.AesEncryptor;
import com.galsario.fulong.crypto.CipherConfig;
import com.galsario.remote.StringTable;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

final class BackendState {
    /** One answer: HTTP status, content type, body. */
    static final class Reply {
        final int status;
        final String type;
        final String body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Token {
        final String email;
        final long expiresAt;

        Token(String email, long expiresAt) {
            this.email = email;
            this.expiresAt = expiresAt;
        }
    }

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, Token> authTokens = new HashMap<>();
    private final Map<String, String> xauthSessions = new HashMap<>(); // session id -> email
    private final Map<String, String> xauthTokens = new HashMap<>();   // session id -> token, once signed in
    private final List<JsonObject> log = new ArrayList<>();
    String selfAddress = "127.0.0.1";
    String gatewayAddress = "127.0.0.1";

    BackendState(String json) {
        data = JsonParser.parseString(json).getAsJsonObject();
    }

    // ---- read-back for tests and runs ----

    synchronized List<JsonObject> computers(String email) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : account(email).getAsJsonArray("computers")) {
            out.add(e.getAsJsonObject().deepCopy());
        }
        return out;
    }

    synchronized JsonObject account(String email) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    synchronized List<JsonObject> requestLog() {
        return new ArrayList<>(log);
    }

    synchronized void expireAccessTokens() {
        for (Map.Entry<String, Token> e : accessTokens.entrySet()) {
            e.setValue(new Token(e.getValue().email, 0));
        }
    }

    synchronized void setWebsocketGateway(String email, String address) {
        JsonObject policy = account(email).getAsJsonObject("policy").getAsJsonObject("policy");
        JsonObject ws = policy.has("websocket") ? policy.getAsJsonObject("websocket") : new JsonObject();
        ws.addProperty("api_gateway", address);
        policy.add("websocket", ws);
    }

    synchronized void setServiceDown(boolean down) {
        data.getAsJsonObject("service_status").addProperty("down", down);
    }

    // ---- fulong API v3 ----

    synchronized Reply fulong(String method, String path, Map<String, String> q, Map<String, String> form,
                              String body, String authorization) {
        JsonObject entry = new JsonObject();
        entry.addProperty("method", method);
        entry.addProperty("path", path);
        entry.add("params", gson.toJsonTree(q.isEmpty() ? form : q));
        log.add(entry);

        if (path.equals("user/verify") && method.equals("PUT")) {
            return verify(form);
        }
        if (path.equals("refresh_token") && method.equals("POST")) {
            return refresh(form);
        }
        if (path.equals("user/xauth")) {
            return method.equals("POST") ? xauthStart(form) : xauthResult(q);
        }
        if (path.startsWith("user/resetpw/")) {
            String email = new String(Base64.getDecoder().decode(path.substring(13)), StandardCharsets.UTF_8);
            JsonObject acct = account(email);
            if (acct == null) {
                return answer(40404, null, null, "No account for this email");
            }
            acct.addProperty("reset_requested", true);
            return answer(20200, null, null);
        }

        // everything else needs a session
        String email = sessionEmail(authorization);
        if (email == null) {
            return answer(41401, null, null, "Sign in again");
        }
        if (email.startsWith("!")) {
            return answer(41406, null, null, "Token expired");
        }
        JsonObject acct = account(email);

        if (path.equals("client") && method.equals("POST")) {
            JsonObject dev = new JsonObject();
            form.forEach(dev::addProperty);
            devices(acct).add(form.get("dev_uuid"), dev);
            return answer(20200, null, null);
        }
        if (path.equals("features")) {
            return answer(20200, acct.get("features"), null);
        }
        if (path.equals("policy_src") && method.equals("PUT")) {
            JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
            acct.add("reported_policy", sent);
            JsonObject policy = JsonParser.parseString(acct.getAsJsonObject("policy").toString()
                    .replace("{gateway}", gatewayAddress)).getAsJsonObject();
            if (sent.has("dev_uuid")) {
                policy.add("dev_uuid", sent.get("dev_uuid"));
            }
            return answer(20200, policy, null);
        }
        if (path.equals("servers")) {
            return answer(20200, serverList(acct, q), null);
        }
        if (path.startsWith("servers/")) {
            JsonObject c = computer(acct, path.substring(8));
            return c == null ? answer(40404, null, null, "No such computer") : answer(20200, detail(c), null);
        }
        if (path.equals("src_action") && method.equals("PUT")) {
            return action(acct, form);
        }
        if (path.equals("team") || path.startsWith("team/")) {
            return answer(20200, teams(acct, path.length() > 5 ? path.substring(5) : null), null);
        }
        if (path.startsWith("service/")) {
            return serviceToken(acct, path.substring(8), q);
        }
        if (path.equals("upload_log")) {
            if (method.equals("POST")) {
                String code = UUID.randomUUID().toString();
                JsonObject up = new JsonObject();
                up.addProperty("upload_url", "https://" + selfAddress + "/upload/" + code);
                up.addProperty("session_code", code);
                uploads(acct).add(code, new JsonObject());
                return answer(20200, up, null);
            }
            JsonObject up = uploads(acct).getAsJsonObject(form.get("session_code"));
            if (up == null) {
                return answer(40404, null, null, "No such upload");
            }
            up.addProperty("result", form.get("result"));
            return answer(20200, null, null);
        }
        return new Reply(404, "text/plain", "no such fulong resource: " + method + " " + path);
    }

    private Reply verify(Map<String, String> form) {
        JsonObject acct = account(String.valueOf(form.get("email")));
        if (data.getAsJsonObject("service_status").get("down").getAsBoolean()) {
            return new Reply(500, "text/plain", "service unavailable");
        }
        if (acct == null) {
            return answer(41401, null, null, "Incorrect email or password");
        }
        String email = acct.get("email").getAsString();
        Token refresh = refreshTokens.get(form.get("refresh_token"));
        boolean refreshOk = refresh != null && refresh.email.equals(email) && refresh.expiresAt > now();
        boolean sso = acct.has("sso") && acct.get("sso").getAsBoolean();

        if (!refreshOk) {
            if (sso) {
                if (!"sso".equals(form.get("auth_m")) || !xauthTokens.containsValue(form.get("password"))) {
                    JsonObject xauth = new JsonObject();
                    xauth.addProperty("auth_type", "sso");
                    xauth.addProperty("auth_session", "");
                    JsonObject d = new JsonObject();
                    d.add("xauth", xauth);
                    return answer(31301, d, null, "Sign in with single sign-on");
                }
                xauthTokens.values().remove(form.get("password"));
            } else if (!acct.get("password").getAsString().equals(password(form))) {
                return answer(41401, null, null, "Incorrect email or password");
            }
            JsonObject twoStep = acct.getAsJsonObject("two_step");
            if (twoStep != null && !trusted(acct).contains(gson.toJsonTree(form.get("dev_uuid")))) {
                if (form.get("security_code") == null) {
                    JsonObject commands = new JsonObject();
                    commands.add("two_step_verification", twoStep.get("method"));
                    return answer(41405, null, commands, twoStep.get("hint").getAsString());
                }
                if (!twoStep.get("code").getAsString().equals(form.get("security_code"))) {
                    return answer(41403, null, null, "Incorrect security code");
                }
                if ("1".equals(form.get("security_trust"))) {
                    trusted(acct).add(form.get("dev_uuid"));
                }
            }
        }

        JsonObject user = acct.getAsJsonObject("user").deepCopy();
        String t1 = UUID.randomUUID().toString();
        authTokens.put(t1, new Token(email, Long.MAX_VALUE));
        user.addProperty("auth_token", t1);
        user.add("auth_tokens", issueTokens(acct));
        JsonObject d = new JsonObject();
        d.add("user", user);
        d.add("notifications", acct.has("notifications") ? acct.get("notifications") : new JsonArray());
        d.add("backend_info", data.get("backend_info"));
        return answer(20200, d, null);
    }

    private Reply refresh(Map<String, String> form) {
        Token t = refreshTokens.get(form.get("refresh_token"));
        if (t == null || t.expiresAt <= now() || !t.email.equalsIgnoreCase(String.valueOf(form.get("email")))) {
            return answer(41406, null, null, "Refresh token expired");
        }
        JsonObject acct = account(t.email);
        String access = UUID.randomUUID().toString();
        long ttl = acct.get("access_token_ttl").getAsLong();
        accessTokens.put(access, new Token(t.email, now() + ttl * 1000));
        JsonObject d = new JsonObject();
        d.addProperty("access_token", access);
        d.addProperty("access_token_ttl", ttl);
        return answer(20200, d, null);
    }

    private JsonObject issueTokens(JsonObject acct) {
        String email = acct.get("email").getAsString();
        long accessTtl = acct.get("access_token_ttl").getAsLong();
        long refreshTtl = acct.get("refresh_token_ttl").getAsLong();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new Token(email, now() + accessTtl * 1000));
        refreshTokens.put(refresh, new Token(email, now() + refreshTtl * 1000));
        JsonObject t = new JsonObject();
        t.addProperty("access_token", access);
        t.addProperty("access_token_ttl", accessTtl);
        t.addProperty("refresh_token", refresh);
        t.addProperty("refresh_token_ttl", refreshTtl);
        return t;
    }

    private Reply xauthStart(Map<String, String> form) {
        JsonObject acct = account(String.valueOf(form.get("email")));
        if (acct == null || !acct.has("sso") || !acct.get("sso").getAsBoolean()) {
            return answer(40404, null, null, "No single sign-on for this account");
        }
        String session = UUID.randomUUID().toString();
        xauthSessions.put(session, acct.get("email").getAsString());
        JsonObject d = new JsonObject();
        d.addProperty("xauth_session_id", session);
        d.addProperty("polling_interval", 3);
        d.addProperty("xauth_protocol", "saml");
        d.addProperty("xauth_url", "https://" + selfAddress + "/sso?session=" + session);
        return answer(20200, d, null);
    }

    /** The identity provider's page: signs the session in and carries the meta tags SsoFragment reads. */
    synchronized Reply ssoPage(Map<String, String> q) {
        String session = q.get("session");
        String email = xauthSessions.get(session);
        if (email != null) {
            xauthTokens.put(session, UUID.randomUUID().toString());
        }
        return new Reply(200, "text/html; charset=utf-8", "<html><head>"
                + "<meta name=\"xauth-email\" content=\"" + (email == null ? "" : email) + "\">"
                + "<meta name=\"xauth-result\" content=\"" + (email == null ? "0" : "1") + "\">"
                + "</head><body>" + (email == null ? "Unknown session" : "Signed in as " + email) + "</body></html>");
    }

    private Reply xauthResult(Map<String, String> q) {
        String session = q.get("xauth_session_id");
        String token = xauthTokens.get(session);
        if (token == null) {
            return answer(40404, null, null, "Not signed in yet");
        }
        JsonObject d = new JsonObject();
        d.addProperty("xauth_session_id", session);
        d.addProperty("xauth_token", token);
        return answer(20200, d, null);
    }

    private JsonObject serverList(JsonObject acct, Map<String, String> q) {
        String group = q.get("group");
        JsonArray servers = new JsonArray();
        JsonArray shared = new JsonArray();
        for (JsonElement e : acct.getAsJsonArray("computers")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (group != null && !inGroup(acct, c, group)) {
                continue;
            }
            c.remove("note");
            c.remove("detail");
            boolean isShared = c.has("shared") && c.get("shared").getAsBoolean();
            if (!isShared) {
                servers.add(c);
            } else if ("1".equals(q.get("share_mode"))) {
                shared.add(c);
            }
        }
        JsonObject d = new JsonObject();
        d.add("servers", servers);
        d.add("shared_servers", shared);
        d.add("tags", acct.get("tags"));
        d.add("schedules", acct.get("schedules"));
        return d;
    }

    private boolean inGroup(JsonObject acct, JsonObject c, String group) {
        if (!c.has("tag_ids")) {
            return false;
        }
        for (JsonElement t : acct.getAsJsonArray("tags")) {
            JsonObject tag = t.getAsJsonObject();
            if ((tag.get("tag_name").getAsString().equals(group) || tag.get("tag_id").getAsString().equals(group))
                    && c.getAsJsonArray("tag_ids").contains(tag.get("tag_id"))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject detail(JsonObject c) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"name", "host_name", "spid", "online", "version", "os_logon_info"}) {
            if (c.has(key)) {
                info.add(key, c.get(key));
            }
        }
        JsonObject d = c.has("detail") ? c.getAsJsonObject("detail").deepCopy() : new JsonObject();
        if (d.has("info")) {
            d.getAsJsonObject("info").entrySet().forEach(e -> info.add(e.getKey(), e.getValue()));
        }
        info.add("admin_note", c.get("note"));
        d.add("info", info);
        return d;
    }

    private Reply action(JsonObject acct, Map<String, String> form) {
        String code = String.valueOf(form.get("action_code"));
        JsonObject c = computer(acct, form.get("dev_uuid"));
        if (c == null) {
            return answer(40404, null, null, "No such computer");
        }
        switch (code) {
            case "rename_srs":
                c.addProperty("name", form.get("name"));
                break;
            case "note_srs":
                c.addProperty("note", form.get("note"));
                break;
            case "delete_srs":
                acct.getAsJsonArray("computers").remove(c);
                break;
            case "disconn_srs":
                c.addProperty("connected", false);
                break;
            case "wakeup_srs":
                c.addProperty("online", true);
                break;
            case "reboot_srs":
                c.addProperty("online", false);
                c.addProperty("connected", false);
                break;
            default:
                return answer(40400, null, null, "Unknown action " + code);
        }
        return answer(20200, null, null);
    }

    private JsonObject teams(JsonObject acct, String id) {
        JsonObject all = acct.getAsJsonObject("teams");
        if (id == null) {
            return all;
        }
        JsonObject d = new JsonObject();
        all.entrySet().stream()
                .filter(e -> e.getValue().isJsonObject() && e.getValue().getAsJsonObject().has("id")
                        && e.getValue().getAsJsonObject().get("id").getAsString().equals(id))
                .forEach(e -> d.add(e.getKey(), e.getValue()));
        return d;
    }

    private Reply serviceToken(JsonObject acct, String target, Map<String, String> q) {
        JsonObject c = computer(acct, target);
        for (JsonElement e : acct.getAsJsonArray("computers")) {
            if (c == null && e.getAsJsonObject().has("share_token")
                    && e.getAsJsonObject().get("share_token").getAsString().equals(target)) {
                c = e.getAsJsonObject();
            }
        }
        if (c == null) {
            return answer(40404, null, null, "No such computer");
        }
        JsonObject info = new JsonObject();
        info.add("name", c.get("name"));
        info.add("host_name", c.get("host_name"));
        JsonObject t = new JsonObject();
        t.addProperty("status", c.has("online") && c.get("online").getAsBoolean());
        t.addProperty("token", UUID.randomUUID().toString());
        t.addProperty("category", q.containsKey("category") ? Integer.valueOf(q.get("category")) : 0);
        t.add("info", info);
        t.add("server", c);
        if (c.has("session_control")) {
            t.add("session_control", c.get("session_control"));
        }
        JsonObject d = new JsonObject();
        d.add("service_token", t);
        return answer(20200, d, null);
    }

    // ---- service status and region lookup ----

    synchronized Reply serviceStatus() {
        JsonObject s = data.getAsJsonObject("service_status");
        if (!s.get("down").getAsBoolean()) {
            return new Reply(404, "text/plain", "no notice");
        }
        JsonObject i = s.getAsJsonObject("info");
        String xml = "<systemcrisis><info kind=\"" + xml(i, "kind") + "\" no=\"" + xml(i, "no") + "\" severity=\""
                + xml(i, "severity") + "\" until=\"" + xml(i, "until") + "\"><text>" + xml(i, "text") + "</text>"
                + "<link>" + xml(i, "link") + "</link></info></systemcrisis>";
        return new Reply(200, "application/xml; charset=utf-8", xml);
    }

    synchronized Reply lookup(String path, Map<String, String> q) {
        JsonObject regions = data.getAsJsonObject("regions");
        if (path.equals("/api/v1/lookup")) {
            JsonObject acct = q.get("email") == null ? null : account(q.get("email"));
            String home = acct != null && acct.has("region") ? acct.get("region").getAsString()
                    : regions.get("recommended_region").getAsString();
            JsonArray fqdns = new JsonArray();
            for (JsonElement r : regions.getAsJsonArray("list")) {
                if (r.getAsJsonObject().get("region_code").getAsString().equals(home)) {
                    fqdns.add(self(r.getAsJsonObject()));
                }
            }
            JsonObject d = new JsonObject();
            d.add("region_fqdns", fqdns);
            d.add("associated_regions", new JsonArray());
            d.addProperty("recommended_region", home);
            d.addProperty("public_ip", "127.0.0.1");
            d.add("country_code", regions.get("country_code"));
            d.add("continent_code", regions.get("continent_code"));
            d.addProperty("service_source", "lookup");
            return answer(20200, d, null);
        }
        for (JsonElement r : regions.getAsJsonArray("list")) {
            JsonObject region = r.getAsJsonObject();
            if (region.get("region_code").getAsString().equals(q.get("region_code"))) {
                JsonObject d = new JsonObject();
                d.addProperty("service_source", "lookup");
                d.add("fqdn", self(region));
                d.add("region_code", region.get("region_code"));
                d.add("region_name", region.get("region_name"));
                return answer(20200, d, null);
            }
        }
        return answer(40404, null, null, "Unknown region");
    }

    /** Region entries name the stand-in as "{self}"; it is replaced by this server's host:port. */
    private JsonObject self(JsonObject region) {
        return JsonParser.parseString(region.toString().replace("{self}", selfAddress)).getAsJsonObject();
    }

    // ---- helpers ----

    /** The e-mail of a valid session header; "!" + e-mail when the access token has expired; else null. */
    private String sessionEmail(String authorization) {
        if (authorization == null || authorization.indexOf(' ') < 0) {
            return null;
        }
        String scheme = authorization.substring(0, authorization.indexOf(' '));
        String value = authorization.substring(authorization.indexOf(' ') + 1);
        if (scheme.equals("Bearer")) {
            Token t = accessTokens.get(value);
            return t == null ? null : t.expiresAt > now() ? t.email : "!" + t.email;
        }
        String plain = scheme.equals("T1") || scheme.equals("Basic") ? decode(value)
                : scheme.contains(":") ? decode(decrypt(scheme.split(":")[0], scheme.split(":")[1], value)) : null;
        if (plain == null || plain.indexOf(':') < 0) {
            return null;
        }
        String email = plain.substring(0, plain.indexOf(':'));
        String secret = plain.substring(plain.indexOf(':') + 1);
        JsonObject acct = account(email);
        if (acct == null) {
            return null;
        }
        Token t = authTokens.get(secret);
        boolean ok = scheme.equals("T1") ? t != null && t.email.equals(acct.get("email").getAsString())
                : acct.get("password").getAsString().equals(secret);
        return ok ? acct.get("email").getAsString() : null;
    }

    private String password(Map<String, String> form) {
        String m = form.get("auth_m");
        return m == null || m.isEmpty() ? form.get("password") : decrypt(m, form.get("auth_i"), form.get("password"));
    }

    /** Decrypts with the app's cipher entry named by method and index, through the app's own classes. */
    static String decrypt(String method, String index, String base64) {
        if (base64 == null) {
            return null;
        }
        ensureAesPkcs7();
        for (String entry : StringTable.entries) {
            CipherConfig config = new CipherConfig.CipherConfigParser().parse(entry);
            if (config != null && config.isValid() && config.getMethod().equals(method)
                    && String.valueOf(config.getIndex()).equals(index)) {
                try {
                    Cipher cipher = new AesEncryptor.CipherFactory(config.getKey(), 256).createDecryptCipher();
                    return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * The app's cipher names AES/ECB/PKCS7Padding, which Android's providers offer; on a plain JVM
     * the Bouncy Castle provider on the class path is added so that both sides can run it.
     */
    static void ensureAesPkcs7() {
        try {
            Cipher.getInstance("AES/ECB/PKCS7Padding");
        } catch (Exception missing) {
            try {
                Security.addProvider((java.security.Provider) Class
                        .forName("org.bouncycastle.jce.provider.BouncyCastleProvider")
                        .getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                throw new IllegalStateException("no provider for AES/ECB/PKCS7Padding", e);
            }
        }
    }

    private static String decode(String base64) {
        try {
            return base64 == null ? null : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private JsonObject computer(JsonObject acct, String devUuid) {
        for (JsonElement e : acct.getAsJsonArray("computers")) {
            if (e.getAsJsonObject().get("dev_uuid").getAsString().equals(devUuid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject devices(JsonObject acct) {
        if (!acct.has("devices")) {
            acct.add("devices", new JsonObject());
        }
        return acct.getAsJsonObject("devices");
    }

    private JsonObject uploads(JsonObject acct) {
        if (!acct.has("uploads")) {
            acct.add("uploads", new JsonObject());
        }
        return acct.getAsJsonObject("uploads");
    }

    private JsonArray trusted(JsonObject acct) {
        if (!acct.has("trusted_devices")) {
            acct.add("trusted_devices", new JsonArray());
        }
        return acct.getAsJsonArray("trusted_devices");
    }

    private static String xml(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") : "";
    }

    private Reply answer(int result, JsonElement data, JsonObject commands, String... messages) {
        JsonObject root = new JsonObject();
        root.addProperty("result", result);
        root.add("messages", gson.toJsonTree(messages));
        root.add("commands", commands);
        root.add("data", data);
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(root));
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
