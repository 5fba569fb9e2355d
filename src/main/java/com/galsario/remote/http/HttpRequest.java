/*
 * Describes one HTTP request, with its method, header values, query and form parameters or a raw
 * body, and turns it into the final URI and payload a client sends. toUri merges the base URI's
 * own query with the encoded query parameters and either replaces its path or extends it. getBody
 * yields the raw body when one is set, otherwise the encoded form parameters. Parameters are
 * form-encoded as ISO-8859-1.
 */
package com.galsario.remote.http;

import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpRequest {
    private static final Logger logger = LoggerFactory.getLogger("ST-Tracking");
    private URI uri;

    private String path;
    private String subPath;
    private String authorization;
    private String userAgent;
    private String acceptLanguage;
    private String referer;
    private String body;

    /**
     * Lists rather than maps, so duplicate keys are all sent, in insertion order.
     */
    private final List<AbstractMap.SimpleEntry<String, String>> queryParams = new ArrayList<>();
    private final List<AbstractMap.SimpleEntry<String, String>> formParams = new ArrayList<>();
    private HttpMethod method = HttpMethod.GET;

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod m) {
        this.method = m;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Clears path and subPath so the new URI's own path is used until one of them is set again.
     */
    public void setUri(URI uri) {
        this.uri = uri;
        path = null;
        subPath = null;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getAcceptLanguage() {
        return acceptLanguage;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setSubPath(String subPath) {
        this.subPath = subPath;
    }

    public URI toUri() {
        try {
            StringBuilder queryStr = new StringBuilder();
            // The base query is already encoded, so it is copied raw and placed before the added
            // parameters.
            if (!TextUtils.isEmpty(uri.getRawQuery())) {
                queryStr.append(uri.getRawQuery());
            }
            String queryString = encodeParams(queryParams);
            if (!TextUtils.isEmpty(queryString)) {
                if (queryStr.length() > 0) {
                    queryStr.append("&");
                }
                queryStr.append(queryString);
            }

            // A non-empty path replaces the URI's path entirely; otherwise subPath is appended,
            // e.g. "/api" with subPath "v2" gives "/api/v2".
            StringBuilder pathStr = new StringBuilder(uri.getRawPath());
            if (!TextUtils.isEmpty(path)) {
                pathStr = new StringBuilder();
                pathStr.append(File.separator);
                pathStr.append(quotePath(path));
            } else
            if (!TextUtils.isEmpty(subPath)) {
                pathStr.append(File.separator);
                pathStr.append(quotePath(subPath));
            }

            // Built from scheme, user info, host and port only, so its string is just the
            // authority prefix; the already-quoted path, query and fragment are appended as text
            // so they are not quoted twice.
            URI u = new URI(
                    uri.getScheme(),
                    uri.getUserInfo(),
                    uri.getHost(),
                    uri.getPort(),
                    null,
                    null,
                    null);
            // "?" is always added, so a request with no query ends in "?"; replacing "//"
            // collapses the doubled slash from a base path ending in "/", e.g. "/api/" plus "/v2"
            // gives "/api/v2".
            return new URI(u.toString()
                    + pathStr.toString().replace("//", "/")
                    + "?" + queryStr
                    + (uri.getRawFragment() == null ? "" : "#" + uri.getRawFragment()));
        } catch (URISyntaxException e) {
            // Both checked exceptions become AssertionError, so callers see no checked exception;
            // ISO-8859-1 is a charset every Java platform must support.
            throw new AssertionError(e);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Quotes characters that are not legal in a path, as the URI constructors do.
     */
    private static String quotePath(String s) throws URISyntaxException {
        // The fixed three-character prefix keeps the path absolute for the constructor, and
        // substring(3) cuts it off again, e.g. "a b" becomes "a%20b".
        return new URI(null, null, "/./" + s, null, null).getRawPath().substring(3);
    }

    /**
     * A non-empty raw body wins over form parameters; with neither, the result is a zero-length
     * array.
     */
    public byte[] getBody() throws UnsupportedEncodingException {
        if (!TextUtils.isEmpty(body)) {
            return body.getBytes("ISO-8859-1");
        }
        return encodeParams(formParams).getBytes("ISO-8859-1");
    }

    private String encodeParams(List<AbstractMap.SimpleEntry<String, String>> params) throws UnsupportedEncodingException {
        return encodeParams(params, "ISO-8859-1");
    }

    /**
     * URLEncoder uses form encoding, e.g. key "a b" with value "x&y" gives "a+b=x%26y"; an empty
     * list gives "".
     */
    private String encodeParams(List<AbstractMap.SimpleEntry<String, String>> params, String encoding) throws UnsupportedEncodingException {
        StringBuilder str = new StringBuilder();
        for (AbstractMap.SimpleEntry<String, String> p : params) {
            if (str.length() > 0) {
                str.append("&");
            }
            str.append(URLEncoder.encode(p.getKey(), encoding));
            str.append("=");
            str.append(URLEncoder.encode(p.getValue(), encoding));
        }

        return str.toString();
    }

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
