/*
 * Reads app-link settings from the query string of an android Uri, parsing each parameter on
 * demand when its getter is called. A getter returns null or a default when the Uri or the
 * parameter is missing or cannot be parsed. AppLinkUriBuilder either takes a ready Uri or
 * assembles one from its fields. Equality and hashing use the Uri, the target schemes and the
 * target host.
 */
package com.galsario.remote.applink;

import android.net.Uri;
import android.text.TextUtils;

import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLinkUri extends DefaultAppLink {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * May be null when the builder failed to assemble a Uri; every getter checks for that.
     */
    protected final Uri uri;
    private final List<String> targetSchemes = new ArrayList<>();
    private final String       targetHost;

    /**
     * Construct a new <code>AppLinkUri</code> object
     *
     * @param uri           Source URI used as AppLink
     * @param schemes   Scheme which could be handled by current application
     * @param targetHost    Host which could handle this URI
     */
    private AppLinkUri(Uri                 uri,
                       List<String> schemes,
                       String       targetHost) {
        // Only the builder calls this private constructor. A null host throws, while a null Uri is
        // accepted.
        this.uri = uri;
        if (schemes == null) {
            throw new IllegalArgumentException("Target Scheme haven't initialized");
        }
        if (targetHost == null) {
            throw new IllegalArgumentException("Target Host haven't initialized");
        }

        // The schemes are copied into this object's own list, so later changes to the caller's
        // list do not affect it.
        this.targetSchemes.addAll(schemes);
        this.targetHost         = targetHost;
    }

    private String getQueryParameter(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        return this.uri != null ? this.uri.getQueryParameter(key) : null;
    }

    @Override
    public String getUri() {
        return this.uri != null ? this.uri.toString() : null;
    }

    public String getScheme() {
        return this.uri != null ? this.uri.getScheme() : null;
    }

    @Override
    public boolean isSchemeTargeted() {
        // True when the Uri's scheme equals any target scheme. With the builder's default, that
        // means a Uri whose scheme is st-business.
        String activeScheme = getScheme();
        for (String s : this.targetSchemes) {
            if (ObjectUtils.equalsCompat(s, activeScheme)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getAccount() {
        final String account = getQueryParameter("account");
        // Every space becomes '+', so a decoded value of "a b@x" is returned as "a+b@x". This
        // restores plus signs that query decoding can turn into spaces.
        return account != null ? account.replace(" ", "+") : null;
    }

    @Override
    public String getPassword() {
        return getQueryParameter("password");
    }

    @Override
    public Boolean isAutoLogin() {
        final String autologin = getQueryParameter("autologin");
        // A link with no autologin parameter signs in automatically. The value "1" also gives
        // true, and any other value, such as "0", gives false.
        if (TextUtils.isEmpty(autologin)) {
            return true;
        }

        return "1".equals(autologin);
    }

    @Override
    public String getUuid() {
        return getQueryParameter("uuid");
    }

    @Override
    public byte[] getMac() {
        final String raw = getQueryParameter("mac");
        // Returns null when the parameter is missing. A value the hex conversion cannot handle
        // also yields null, because any exception is swallowed.
        if (TextUtils.isEmpty(raw)) {
            return null;
        }

        byte[] ret = null;
        try {
            ret = ByteUtils.hexToBytes(raw);
        } catch (Exception ignored) {
        }
        return ret;
    }

    @Override
    public String getResolution() {
        return uri != null ? uri.getQueryParameter("resolution") : null;
    }

    @Override
    public String getSos() {
        return getQueryParameter("sos");
    }

    @Override
    public Boolean isSosAdmin() {
        final String raw = getQueryParameter("sos_admin");
        // Has three states: missing or empty gives null, "1" gives true, and anything else gives
        // false.
        if (TextUtils.isEmpty(raw)) {
            return null;
        }

        return "1".equals(raw);
    }

    @Override
    public Integer getSosCategory() {
        final String raw = getQueryParameter("sos_category");
        // A missing parameter also makes Integer.valueOf throw, so missing, empty or non-numeric
        // values such as "abc" all yield null, while "3" yields 3.
        try {
            return Integer.valueOf(raw);
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public Integer getInitRetry() {
        final String raw = getQueryParameter("init_retry");
        try {
            return Integer.valueOf(raw);
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public boolean hasSos() {
        return !TextUtils.isEmpty(getSos());
    }
    @Override
    public String getGateway() {
        return getQueryParameter("gateway");
    }

    @Override
    public boolean isIgnoreCert() {
        final String raw = getQueryParameter("ignorecert");
        // Only "1" gives true; a missing or empty value, "0" and "true" all give false.
        if (TextUtils.isEmpty(raw)) {
            return false;
        }

        return "1".equals(raw);
    }

    @Override
    public String toString() {
        return "AppLinkUriImpl{" +
                "uri=" + uri +
                ", targetSchemes=" + targetSchemes +
                ", targetHost='" + targetHost + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AppLinkUri that = (AppLinkUri) obj;
        return ObjectUtils.equalsCompat((Object) this.uri, (Object) that.uri) &&
                ObjectUtils.equalsCompat((Object) this.targetSchemes, (Object) that.targetSchemes) &&
                ObjectUtils.equalsCompat((Object) this.targetHost, (Object) that.targetHost);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping the two consistent.
        return ObjectUtils.deepHashCode(uri, targetSchemes, targetHost);
    }

    @Override
    public boolean isValid() {
        // Always true here, unlike DefaultAppLink, so callers can tell a parsed link from the
        // empty default.
        return true;
    }

    public static class AppLinkUriBuilder extends AbstractAppLinkBuilder {

        private String gateway;
        private Boolean ignoreCert;
        private Boolean sosAdmin;
        private Integer sosCategory;
        private Integer initRetry;

        /**
         * Sets a default target scheme and handling host, which the setters can replace before
         * build.
         */
        public AppLinkUriBuilder() {
            setTargetScheme("st-business");
            setHost("com.galsario.business");
        }

        @Override
        public AppLinkInfo build() {
            Uri __uri = null;
            try {
                // A Uri given through setUri wins; otherwise one is assembled from the fields. If
                // assembly throws UnsupportedOperationException, the error is logged and the link
                // is built with a null Uri, whose getters then return null.
                __uri = this.uri == null ? this.buildUri() : this.uri;
            } catch (UnsupportedOperationException e) {
                logger.error("buildUri exception:\n", e);
            }
            List<String> schemes = new ArrayList<>();

            schemes.add(targetScheme);
            // A null host here makes the constructor throw IllegalArgumentException.
            return new AppLinkUri(__uri, schemes, this.host);
        }

        /**
         * Appends only non-empty strings and non-null values, in a fixed order. Booleans are
         * written as "1" or "0" to match the parsers, so an ignoreCert of true reads back as true
         * through isIgnoreCert.
         */
        private Uri buildUri() {
            Uri.Builder uriBuilder;
            uriBuilder = new Uri.Builder();
            uriBuilder.scheme(scheme);
            uriBuilder.authority(authority);
            if (!TextUtils.isEmpty(path)) {
                uriBuilder.appendPath(path);
            }
            if (!TextUtils.isEmpty(account)) {
                uriBuilder.appendQueryParameter("account", account);
            }
            if (!TextUtils.isEmpty(password)) {
                uriBuilder.appendQueryParameter("password", password);
            }
            if (!TextUtils.isEmpty(mac)) {
                uriBuilder.appendQueryParameter("mac", mac);
            }
            if (!TextUtils.isEmpty(uuid)) {
                uriBuilder.appendQueryParameter("uuid", uuid);
            }
            if (!TextUtils.isEmpty(sos)) {
                uriBuilder.appendQueryParameter("sos", sos);
            }
            if (!TextUtils.isEmpty(resolution)) {
                uriBuilder.appendQueryParameter("resolution", resolution);
            }
            if (!TextUtils.isEmpty(gateway)) {
                uriBuilder.appendQueryParameter("gateway", gateway);
            }
            if (ignoreCert != null) {
                uriBuilder.appendQueryParameter("ignorecert", this.ignoreCert ? "1" : "0");
            }
            if (sosAdmin != null) {
                uriBuilder.appendQueryParameter("sos_admin", this.sosAdmin ? "1": "0");
            }
            if (sosCategory != null) {
                uriBuilder.appendQueryParameter("sos_category", sosCategory.toString());
            }
            if (initRetry != null) {
                uriBuilder.appendQueryParameter("init_retry", initRetry.toString());
            }

            return uriBuilder.build();
        }
    }
}
