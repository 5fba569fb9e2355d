/*
 * Collects the parts of an HTTP request through chained setters and turns them into a URL with a
 * query string plus a request body. toUrl joins the base URL and path parts, normalizes slashes
 * and appends the URL-encoded params map. getBodyBytes sends either the raw body or the encoded
 * form params. Both go through encodeParams with the same charset. Several getters return fields
 * with unrelated names, so the getter called decides which value a header receives.
 */
package com.galsario.fulong.http;

import com.galsario.fulong.json.FulongCustomHttpHeader;
import com.galsario.fulong.util.UrlUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

    private String baseUrl;
    private String pathSegment;
    private String resourceName;
    private String version;
    private String module;
    private String action;
    private String token;
    private String sessionId;
    private String nonce;
    private FulongCustomHttpHeader customHeader;

    private final Map<String, String> params = new HashMap<String, String>();
    private final Map<String, String> formParams = new HashMap<String, String>();

    private String body;


    /**
     * "UTF8" is a Java alias of UTF-8 and is used for both query and body encoding.
     */
    private String charset = "UTF8";

    /**
     * Always GET, whatever body or form params are set.
     */
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    /**
     * Returns the value given to setModule.
     */
    public String getUserAgent() {
        return module;
    }

    public HttpRequest setModule(String module) {
        this.module = module;
        return this;
    }

    public HttpRequest setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;

    }

    /**
     * Returns the value given to setVersion.
     */
    public String getAuthorization() {
        return version;
    }

    public HttpRequest setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getAcceptLanguage() {
        return action;
    }

    public HttpRequest setAction(String action) {
        this.action = action;
        return this;
    }


    public String getDevUuid() {
        return nonce;
    }

    public HttpRequest setNonce(String nonce) {
        this.nonce = nonce;
        return this;
    }

    public FulongCustomHttpHeader getCustomHeader() {
        return customHeader;
    }

    public HttpRequest setCustomHeader(FulongCustomHttpHeader customHeader) {
        this.customHeader = customHeader;
        return this;
    }

    public String getReferer() {
        return token;
    }

    public HttpRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public String getConnectionHeader() {
        return sessionId;
    }


    public HttpRequest setResourceName(String path) {
        this.resourceName = path;
        return this;
    }


    /**
     * No filtering happens here; entries with an empty name or a null value are dropped only when
     * encoded.
     */
    public HttpRequest addParam(String key, String value) {
        this.params.put(key, value);
        return this;
    }


    /**
     * Appends the path segment and the resource name to the base URL, each preceded by
     * File.separator and only when non-empty. UrlUtils.normalizeSlashes then runs on the joined
     * string, and the query is appended after that step. Returns null if the result is not a valid
     * URL; an encoding failure leaves the URL without a query.
     */
    public URL toUrl() {

        StringBuilder basePathBuilder = new StringBuilder(baseUrl);
        if (!UrlUtils.isEmpty(pathSegment)) {
            basePathBuilder.append(File.separator);
            basePathBuilder.append(pathSegment);
        }
        if (!UrlUtils.isEmpty(resourceName)) {
            basePathBuilder.append(File.separator);
            basePathBuilder.append(resourceName);
        }
        String normalBasePath = UrlUtils.normalizeSlashes(basePathBuilder.toString());
        StringBuilder urlPathBuilder = new StringBuilder(normalBasePath);

        String queryStr = null;
        try {
            queryStr = encodeParams(params, charset);
            // "?" is added only for a non-empty query, so a request with no params yields the bare
            // path.
            if (!UrlUtils.isEmpty(queryStr)) {
                urlPathBuilder.append("?");
                urlPathBuilder.append(queryStr);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        URL url = null;
        try {
            url = new URL(urlPathBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * Fixed, even when a raw body is set through setBody.
     */
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }


    public static enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
    }


    public HttpRequest setBody(String body) {
        this.body = body;
        return this;
    }

    /**
     * Empty keys are dropped here; a null value is kept but skipped later by encodeParams.
     */
    public HttpRequest addFormParam(String key, String value) {
        if (UrlUtils.isEmpty(key)) {
            return this;
        }
        this.formParams.put(key, value);
        return this;
    }


    public byte[] getBodyBytes() throws UnsupportedEncodingException {
        byte[] result;
        // A non-empty raw body takes precedence, and formParams are then ignored entirely.
        if (!UrlUtils.isEmpty(body)) {
            result = body.getBytes(charset);
        } else {
            result = encodeParams(formParams, charset).getBytes();
        }
        return result;
    }

    public String getQueryString() throws UnsupportedEncodingException {
        return encodeParams(this.params, charset);

    }

    /**
     * Joins name=value pairs with "&" and URL-encodes both in the given charset, so {q="a b"}
     * becomes q=a+b. Pairs with an empty name or a null value are left out, and the order follows
     * HashMap iteration, not insertion.
     */
    private String encodeParams(Map<String, String> params, String charset) throws UnsupportedEncodingException {
        StringBuilder buffer = new StringBuilder();
        for (String name : params.keySet()) {
            if (buffer.length() > 0) {
                buffer.append("&");
            }
            String pValue = params.get(name);

            if (UrlUtils.isEmpty(name) || pValue == null) {
                continue;
            }

            buffer.append(URLEncoder.encode(name, charset)).append("=")
                    .append(URLEncoder.encode(pValue, charset));
        }

        return buffer.toString();
    }

}
