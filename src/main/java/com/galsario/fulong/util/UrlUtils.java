package com.galsario.fulong.util;

import com.galsario.fulong.Platform;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

    public static boolean isEmpty(CharSequence check) {
        return check == null || check.length() == 0;
    }

    public static URL parseUrl(String address) {
        if (isEmpty(address)) {
            throw new NullPointerException("address is empty");
        }
        Pattern urlSchemaPattern = Pattern.compile("[a-zA-z]+://");
        Matcher urlSchemaMather = urlSchemaPattern.matcher(address);
        String url;
        if (!urlSchemaMather.find()) {
            // append default schema if not specific
            url = "https://" + address;
        } else if (urlSchemaMather.groupCount() > 1) {
            throw new IllegalArgumentException("invalid address: " + address);
        } else {
            String schema = urlSchemaMather.group(0);
            if (!address.startsWith(schema)) {
                throw new IllegalArgumentException("invalid address: " + address);
            }
            if (!schema.equalsIgnoreCase("https://") && !schema.equalsIgnoreCase("http://")) {
                throw new IllegalArgumentException("unsupported schema: " + schema + " of " + address);
            }
            url = address;
        }

        try {
            URL result = new URL(url);
            if (result.getPort() != -1 && (result.getPort() > 0xffff || result.getPort() < 0)) {
                throw new IllegalArgumentException("invalid port:" + result.getPort() + "of " + result);
            }
            return result;
        } catch (MalformedURLException mux) {
            throw new IllegalArgumentException("unsupported url: " + address);
        }
    }

    public static int getPortOrDefault(URL address) {
        return address.getPort() == -1 ? address.getDefaultPort() : address.getPort();
    }

    public static String normalizeSlashes(String address) {
        Pattern urlSchemaPattern = Pattern.compile("[a-zA-z]+://");
        Matcher urlSchemaMather = urlSchemaPattern.matcher(address);
        if (urlSchemaMather.find()) {
            String schema = urlSchemaMather.group(0);
            return schema + address.substring(schema.length()).replaceAll("/+", "/");
        }
        return address;
    }

    public static boolean isHttpUrl(URL url) {
        return url.getProtocol().equalsIgnoreCase("http") || url.getProtocol().equalsIgnoreCase("https");
    }

    /**
     * Every letter in the version becomes '0', so "5.2b" becomes "5.20". The fields are joined by
     * single spaces and then trimmed, so an empty extraInfo leaves no trailing space.
     */
    public static String formatUserAgent(String appName, String version, String userSite, Platform platform,
            String extraInfo) {
        String patchedVersion = version.replaceAll("[a-zA-Z]", "0");
        return String.format("%s/%s %s %s %s", appName, patchedVersion, userSite, platform.label, extraInfo).trim();
    }

    public static boolean isSamePathOtherHost(URL from, URL to) {
        return to.getPath().equals(from.getPath()) && (!to.getHost().equals(from.getHost())
                || (to.getPort() != from.getPort()));
    }

    public static boolean isIpAddress(String address) {
        if (isEmpty(address)) {
            return false;
        }
        Pattern pattern = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.[0-9a-zA-Z]+");
        Matcher matcher = pattern.matcher(address);
        return matcher.matches();
    }

}
