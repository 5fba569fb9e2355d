/*
 * Runs HTTP requests as Runnable tasks: the constructor installs a factory that wraps each
 * request, its id and its callback in a RequestTask, and doRequest passes that task to the
 * inherited execute. Each task opens an HttpURLConnection directly, through the system HTTP proxy,
 * or with default settings, then sets headers, timeouts and TLS settings and writes any PUT or
 * POST body. It then reads the status and builds an HttpResponse, while toResultCode maps failures
 * onto HttpResult values. The callback's return value decides whether the task sleeps and repeats
 * the whole request, and inherited switches control logging of URLs, bodies, headers and
 * responses.
 */
package com.galsario.fulong.http;

import com.galsario.fulong.OsManager;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.http.HttpRequest.HttpMethod;
import com.galsario.fulong.json.FulongCustomHttpHeader;
import com.galsario.fulong.ssl.BasicAuth;
import com.galsario.fulong.ssl.AllowAllHostnameVerifier;
import com.galsario.fulong.util.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClient extends HttpTask {
    private static final Logger log = LoggerFactory.getLogger("ST-Fulong");

    /**
     * Shared by every task and not thread-safe, so its one use in openConnection sits in a
     * synchronized block; the zone is set to GMT to match the literal GMT suffix in the pattern.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Installed on HTTPS connections only when isReuseConnection() is false; otherwise the
     * connection keeps its default verifier.
     */
    private HostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier();

    /**
     * doRequest reads this factory back through getTaskFactory, so replacing it with
     * setTaskFactory changes which Runnable each request runs.
     */
    public HttpClient() {
        setTaskFactory(new TaskFactory() {
            @Override
            public Runnable createTask(int requestId, HttpRequest httpRequest, Callback callback) {
                return new RequestTask(requestId, httpRequest, callback);
            }
        });
    }

    /**
     * Walks the whole cause chain from the outermost throwable inward, and every matching check
     * overwrites result, so the last match wins. Example: an SSLHandshakeException, which is an
     * IOException, wrapping a CertificateExpiredException first gives FAILED, then
     * SSL_HANDSHAKE_ERROR; its cause then gives CERT_UNTRUST and finally CERT_EXPIRED, which is
     * returned. A chain with no recognised type, such as a lone IllegalArgumentException, stays
     * UNKNOWN.
     */
    public HttpResult toResultCode(Throwable thr) {
        HttpResult result = HttpResult.HTTP_RESULT_UNKNOWN;
        Throwable current = thr;
        while (current != null) {
            // Any IOException starts as FAILED, then a proxy-authentication message turns it into
            // PROXY and a hostname-not-verified message into CERT_UNTRUST, before the subclass
            // tests below refine it further.
            if (current instanceof IOException) {
                result = HttpResult.HTTP_RESULT_FAILED;
                if ("Failed to authenticate with proxy".equalsIgnoreCase(current.getMessage())) {
                    result = HttpResult.HTTP_RESULT_PROXY;
                }

                String message = current.getMessage();
                if (!UrlUtils.isEmpty(message)) {
                    if (message.startsWith("Hostname") && message.endsWith("not verified")) {
                        result = HttpResult.HTTP_RESULT_CERT_UNTRUST;
                    }
                }

            }

            // All three are IOException subclasses, so they pass through FAILED first and end as
            // TIMEOUT; a failed host lookup is therefore reported like a timeout.
            if (current instanceof InterruptedIOException ||
                    current instanceof UnknownHostException ||
                    current instanceof SocketException) {
                result = HttpResult.HTTP_RESULT_TIMEOUT;
            }
            if (current instanceof CertificateException ||
                    current instanceof CertPathBuilderException ||
                    current instanceof CertPathValidatorException ||
                    current instanceof CertStoreException ||
                    current instanceof InvalidAlgorithmParameterException ||
                    current instanceof SSLPeerUnverifiedException) {
                result = HttpResult.HTTP_RESULT_CERT_UNTRUST;
            }
            // Placed after the generic certificate test so that these CertificateException
            // subclasses override CERT_UNTRUST.
            if (current instanceof CertificateNotYetValidException) {
                result = HttpResult.HTTP_RESULT_CERT_INVALID;
            }

            if (current instanceof CertificateExpiredException) {
                result = HttpResult.HTTP_RESULT_CERT_EXPIRED;
            }

            if (current instanceof SSLProtocolException) {
                result = HttpResult.HTTP_RESULT_SSL_PROTOCOL_ERROR;
            }

            if (current instanceof SSLHandshakeException) {
                result = HttpResult.HTTP_RESULT_SSL_HANDSHAKE_ERROR;
            }

            current = current.getCause();
        }
        return result;
    }


    /**
     * The fields are fixed at construction, so every retry sends the same request with the same id
     * to the same callback.
     */
    protected class RequestTask implements Runnable {
        private final int requestId;
        private final HttpRequest request;
        private final Callback callback;

        public RequestTask(int requestId, HttpRequest request, Callback callback) {
            this.requestId = requestId;
            this.request = request;
            this.callback = callback;
        }

        /**
         * Waits a fixed 5000 ms before the next attempt; an interrupt only ends the wait early and
         * is logged (catching it clears the thread's interrupt status), and the loop still repeats
         * if retry is true.
         */
        private void backoff(boolean retry) {
            if (retry) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    log.warn("sleep was interrupted");
                }
            }
        }

        @Override
        public void run() {
            // Starts false, so with no callback, or with a callback that returns false, the
            // request runs once.
            boolean retry = false;
            do {
                // A fresh builder for each attempt keeps the values of a failed attempt out of the
                // next one.
                HttpResponse.HttpResponseBuilder responseBuilder = HttpResponse.builder()
                        .setRequest(request);
                HttpResult result = HttpResult.HTTP_RESULT_UNKNOWN;
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    logApiCall(request);

                    conn = openConnection();
                    if (conn != null) {
                        // Read before getResponseCode, which sends the request and may follow
                        // redirects, so comparing it with the URL read afterwards reveals a move
                        // to another host.
                        URL currentUrl = conn.getURL();
                        int rsc = conn.getResponseCode();
                        // Any real HTTP status, including 4xx and 5xx, counts as SUCC here, with
                        // the status itself passed through setCode; -1, meaning no valid status
                        // line, leaves UNKNOWN.
                        if (rsc != -1) {
                            result = HttpResult.HTTP_RESULT_SUCC;
                        }
                        String message = conn.getResponseMessage();
                        // Only a 200 response gets its body stream attached. A 503 keeps its
                        // Retry-After header as an extra, and every other status leaves the
                        // content null.
                        switch (rsc) {
                            case HttpURLConnection.HTTP_OK:
                                is = conn.getInputStream();
                                break;

                            case HttpURLConnection.HTTP_UNAVAILABLE:
                                responseBuilder.putExtra("Retry-After", conn.getHeaderField("Retry-After"));
                                break;
                        }
                        // tell the callback when the request ended up on another host
                        URL url = conn.getURL();
                        if (callback != null) {
                            if (UrlUtils.isSamePathOtherHost(currentUrl, url)) {
                                callback.onHostChanged(url.getHost(), url.getPort());
                            }

                        }
                        responseBuilder
                                .setResult(result)
                                .setCode(rsc)
                                .setMessage(message)
                                .setContent(is);
                    }

                } catch (Throwable thr) {
                    // Any throwable from logging, opening, writing or reading lands here and still
                    // yields a response, carrying the mapped result and the exception message but
                    // no status code.
                    if (isFeatureAvailable()) {
                        log.error("Exception\n", thr);
                    }
                    HttpResult rsc = toResultCode(thr);
                    String message = thr.getMessage();


                    String httpProxyHost = System.getProperty("http.proxyHost");
                    String httpProxyPort = System.getProperty("http.proxyPort");
                    if (!UrlUtils.isEmpty(httpProxyHost)) {
                        // this is for system proxy settings
                        log.debug("system proxy property, host:{}, port:{}", httpProxyHost, httpProxyPort);
                    }

                    responseBuilder.setResult(rsc)
                            .setMessage(message);
                } finally {
                    // Runs whether or not an exception occurred, so the callback hears about every
                    // attempt, and its boolean return is the only retry signal.
                    HttpResponse response = responseBuilder.build();
                    logResponse(request, response);
                    try {
                        if (callback != null) {
                            retry = callback.onResponse(requestId, response);
                        }
                    } catch (Exception e) {
                        // An exception from the callback is logged and not rethrown, so cleanup
                        // and backoff still run.
                        log.error("Exception\n", e);
                    }
                }
                // clean up objects
                if (conn != null) {
                    // Each stream is closed in its own try, so one failure does not skip the rest;
                    // examples are getErrorStream returning null after a success, or
                    // getOutputStream refusing on a GET. This cleanup runs only after onResponse
                    // has returned.
                    try {
                        conn.getInputStream().close();
                    } catch (Exception e) {

                    }
                    try {
                        conn.getOutputStream().close();
                    } catch (Exception e) {

                    }
                    try {
                        conn.getErrorStream().close();
                    } catch (Exception e) {

                    }
                    conn.disconnect();
                }

                backoff(retry);
            } while (retry);
        }

        /**
         * Builds the request and, for PUT and POST, also sends the body; reading the response is
         * left to run().
         */
        public HttpURLConnection openConnection() throws IOException {
            HttpURLConnection conn = null;
            URL url = request.toUrl();

            HttpMethod method = request.getMethod();
            logRequestDetails(method, url, request);

            // With proxying on, only the http.proxyHost and http.proxyPort system properties are
            // used. A missing or non-numeric port stays -1, so no proxy is chosen.
            if (isProxyEnabled()) {
                log.trace("enable proxy");
                String httpProxyHost = null;
                int httpProxyPort = -1;
                String proxyHost = null;
                int proxyPort = -1;
                // Probe from system proxy settings
                try {
                    httpProxyHost = System.getProperty("http.proxyHost");
                    httpProxyPort = Integer.parseInt(System.getProperty("http.proxyPort"));
                } catch (Exception e) {
                    // ignore parse error to get default (-1)
                }
                if (!UrlUtils.isEmpty(httpProxyHost) && httpProxyPort != -1) {
                    proxyHost = httpProxyHost;
                    proxyPort = httpProxyPort;
                }
                if (!UrlUtils.isEmpty(proxyHost) && proxyPort != -1) {
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                    conn = (HttpURLConnection) url.openConnection(proxy);

                    PasswordAuthentication auth = getAuthentication();
                    if (auth != null &&
                            !UrlUtils.isEmpty(auth.getUserName()) &&
                            OsManager.getInstance().getOsInfo().getOsLevel() < 26) {
                        // For API level < 26
                        conn.setRequestProperty("Proxy-Authorization", BasicAuth.basicAuthHeader(auth.getUserName(),
                                String.valueOf(auth.getPassword())));
                    }
                }
            } else {
                log.trace("disable proxy");
                Proxy proxy = Proxy.NO_PROXY;
                conn = (HttpURLConnection) url.openConnection(proxy);
            }
            // Reached when proxying is on but no usable system proxy was found; this uses the
            // URL's default openConnection rather than NO_PROXY.
            if (conn == null) {
                conn = (HttpURLConnection) url.openConnection();
            }

            conn.setRequestMethod(method.toString());

            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("User-Agent", request.getUserAgent());
            conn.setRequestProperty("Accept-Language", request.getAcceptLanguage());
            synchronized (dateFormat) {
                conn.setRequestProperty("Date", dateFormat.format(new Date()));
            }

            if (request.getReferer() != null) {
                conn.setRequestProperty("Referer", request.getReferer());
            }
            if (!UrlUtils.isEmpty(request.getDevUuid())) {
                conn.setRequestProperty("X-SP-DevUUID", request.getDevUuid());
            }

            if (request.getConnectionHeader() != null) {
                conn.setRequestProperty("Connection", request.getConnectionHeader());
            }

            // Custom entries are applied before Authorization and Content-Type, and
            // setRequestProperty replaces an earlier value, so those two explicit values win over
            // custom entries of the same name.
            FulongCustomHttpHeader header = request.getCustomHeader();
            if (header != null && header.getKeyValueMap() != null) {
                for (Map.Entry<String, String> entry : header.getKeyValueMap().entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }

                conn.setRequestProperty("From", header.toSingleLineString());
            }

            if (request.getAuthorization() != null) {
                conn.setRequestProperty("Authorization", request.getAuthorization());
            }

            if (request.getContentType() != null) {
                conn.setRequestProperty("Content-Type", request.getContentType());
            }

            // Set here, before the body write below connects, so the connect timeout takes effect.
            conn.setConnectTimeout(getConnectTimeout());
            conn.setReadTimeout(getReadTimeout());
            // Must run before the body is written, because getRequestProperties throws
            // IllegalStateException once the connection is connected.
            logRequestHeaders(method, conn, request);

            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(getSslSocketFactory());
                if (!isReuseConnection()) {
                    ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
                }
            }

            // Fixed-length streaming needs the exact byte count up front; a 120-byte body sends
            // Content-Length 120 and is written without buffering. Any method other than the four
            // listed throws, and run() maps that exception to UNKNOWN.
            switch (method) {
                case PUT:
                case POST: {
                    byte[] body = request.getBodyBytes();
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream os = conn.getOutputStream();
                    os.write(body);
                    break;
                }

                case GET:
                case DELETE:
                    break;

                default:
                    throw new IllegalArgumentException("Invalid http method:" + method);
            }

            return conn;
        }
    }

    /**
     * Without a factory this only logs an error and the callback is never called.
     */
    @Override
    public void doRequest(int requestId, HttpRequest request, Callback callback) {
        TaskFactory factory = getTaskFactory();
        if (factory == null) {
            log.error("No task factory");
            return;
        }
        execute(factory.createTask(requestId, request, callback));
    }

    /**
     * URL and body logging have separate switches. POST and PUT bodies are decoded with the
     * platform default charset, GET and DELETE log the query string, and if building that text
     * fails the error is logged and whatever was built is still printed.
     */
    private void logRequestDetails(HttpMethod method, URL url, HttpRequest request) {
        String describe = describeRequest(method, request);
        if (isLogUrlEnabled()) {
            log.debug("request:{}@URL: {}", describe, url.toString());
        }
        if (isLogBodyEnabled()) {
            StringBuilder builder = new StringBuilder();
            try {
                if (method == HttpMethod.POST || method == HttpMethod.PUT) {
                    builder.append(new String(request.getBodyBytes()));
                }
                if (method == HttpMethod.GET || method == HttpMethod.DELETE) {
                    builder.append(request.getQueryString());
                }
            } catch (Exception e) {
                log.error("build request params error:{}", e.getMessage());
            }
            log.debug("request:{}@Body: <{}>", describe, builder.toString());
        }
    }

    private void logRequestHeaders(HttpMethod method, HttpURLConnection conn, HttpRequest request) {
        if (isLogHeadersEnabled()) {
            String describe = describeRequest(method, request);
            StringBuilder builder = new StringBuilder();
            Map<String, List<String>> headers = conn.getRequestProperties();
            for (String key : headers.keySet()) {
                // credentials are not written to the log
                String value = "Authorization".equalsIgnoreCase(key) || "Proxy-Authorization".equalsIgnoreCase(key)
                        ? "***" : conn.getRequestProperty(key);
                builder.append(key).append(":").append(value).append("\n");
            }
            log.debug("request:{}@Headers: <{}>", describe, builder.toString());
        }
    }

    /**
     * The hash code ties together the URL, body, header and response lines of one request; a POST
     * whose request hashes to 12345 is described as POST:12345, and an ApiRequest adds a colon and
     * its action name.
     */
    private String describeRequest(HttpMethod method, HttpRequest request) {
        String describe = method + ":" + request.hashCode();
        if (request instanceof ApiRequest) {
            describe += ":" + ((ApiRequest) request).getActionName();
        }
        return describe;
    }

    /**
     * Logged at info level once per attempt, before the connection is opened, and only for
     * ApiRequest instances.
     */
    private void logApiCall(HttpRequest request) {
        if (isLogApiEnabled()) {
            if (request instanceof ApiRequest) {
                log.info("API:{}({})@{}+", ((ApiRequest) request).getActionName(), ((ApiRequest) request).getRequestCode(), request.hashCode());
            }
        }
    }

    /**
     * Called from run()'s finally block for every attempt, including failed ones where no code or
     * content was set.
     */
    private void logResponse(HttpRequest request, HttpResponse response) {
        if (isLogResponseEnabled()) {
            String describe = describeRequest(request.getMethod(), request);
            int code = response.getCode();
            String msg = response.getMessage();
            String result = String.valueOf(response.getResult());
            String content = response.getContent();
            log.debug("request:{}@Response: <{}>", describe, "code:" + code + ", message:" + msg + ", result:" + result + ", content:" + content);
        }
    }

}
