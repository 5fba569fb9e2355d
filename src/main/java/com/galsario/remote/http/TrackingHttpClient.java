/*
 * Sends HttpRequests with HttpURLConnection on the shared executor, one RequestRunnable per
 * execute call. The runnable opens and configures a connection, reads the status and body, reports
 * the outcome to the callback, then frees the connection and stream, and repeats the whole
 * exchange while the callback asks for it. openConnection builds the URL from the request, picks
 * an HTTP proxy from system properties when proxying is on, sets headers and timeouts, and writes
 * the body for POST and PUT.
 */
package com.galsario.remote.http;

import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;

import com.galsario.remote.tracking.BasicAuth;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingHttpClient extends HttpClientBase {
    private static final Logger logger2 = LoggerFactory.getLogger("ST-Tracking");

    @Override
    public void execute(HttpRequest request, ResultCallback callback) {
        submit(new RequestRunnable(request, callback));
    }

    /**
     * An inner class, so it can read the enclosing client's proxy switch and credentials.
     */
    class RequestRunnable implements Runnable {
        private final HttpRequest request;
        private final ResultCallback callback;

        public RequestRunnable(HttpRequest request, ResultCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The callback returns true to have the request repeated after a delay
            boolean retry;
            do {
                // Each pass resets all state, so a repeat opens a fresh connection and builds a
                // new Response.
                retry = false;

                HttpURLConnection connection = null;
                InputStream is = null;
                String message = null;
                Response response = null;
                ResultCode resultCode = ResultCode.RESULT_UNKNOWN;

                try {
                    connection = openConnection();

                    if (connection != null) {
                        // Sends the request if it has not gone yet and reads the status line;
                        // network failures throw IOException and are handled in the catch below.
                        int statusCode = connection.getResponseCode();

                        // HttpURLConnection throws here for error statuses; ignoring that leaves
                        // the stream null while the Response still carries the status code.
                        try {
                            is = connection.getInputStream();
                        } catch (IOException e) {
                        }

                        // SUCC only means an HTTP response arrived, whatever its status, so
                        // callbacks must check getStatusCode for codes such as 404.
                        resultCode = ResultCode.RESULT_SUCC;
                        message = connection.getResponseMessage();
                        response = new Response(statusCode, is);
                    }
                } catch (Throwable e) {
                    // The code comes from the cause chain and the message is the exception text;
                    // the response stays null.
                    resultCode = resultOf(e);
                    message = e.toString();
                } finally {
                    // Runs in finally so the callback hears about every attempt, successful or
                    // not, and its return value decides whether to repeat.
                    logger2.debug("HttpRequest:{} - {} ({})", request, response != null ? response.getStatusCode() : null, resultCode);
                    if (callback != null) {
                        retry = callback.onResult(resultCode, message, response);
                    }
                }

                // Cleanup happens after the callback returns, so the callback must read the
                // response stream inside onResult.
                if (connection != null) {
                    connection.disconnect();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (retry) {
                    try {
                        // Waits five seconds before the next attempt; an interrupt ends the
                        // runnable with no further attempt.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }

            } while (retry);
        }

        private HttpURLConnection openConnection() throws IOException {

            URL url = null;
            try {
                url = request.toUri().toURL();
            } catch (MalformedURLException e) {
                // toUri produced this URI, so a malformed URL is treated as an invariant failure
                // rather than a request error.
                throw new AssertionError(e);
            }

            HttpURLConnection urlConnection = null;
            HttpRequest.HttpMethod method = request.getMethod();

            if (getProxyEnabled()) {
                // Host and port come from JVM system properties; setProxy only switches their use
                // on and supplies credentials.
                String httpProxyHost = System.getProperty("http.proxyHost");
                String httpProxyPort = System.getProperty("http.proxyPort");
                // Stays -1 when the host is empty or the port does not parse, and then the check
                // below fails and the direct connection is used, e.g. host set with port "abc" is
                // logged and ignored.
                int port = -1;
                if (!TextUtils.isEmpty(httpProxyHost)) {
                    try {
                        port = Integer.parseInt(httpProxyPort);
                    } catch (NumberFormatException e) {
                        logger2.error("Parser system http.proxyPort:\n", e);
                    }
                }

                if (!TextUtils.isEmpty(httpProxyHost) && port > 0) {
                    PasswordAuthentication authentication = getCredentials();

                    if (authentication != null && !TextUtils.isEmpty(authentication.getUserName())) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpProxyHost, port));
                            urlConnection = (HttpURLConnection) url.openConnection(proxy);
                            // A user name is present, so a Basic credential is sent by hand in the
                            // Proxy-Authorization header.
                            String proxyAuth = BasicAuth.basicAuthHeader(authentication.getUserName(), String.valueOf(authentication.getPassword()));
                            urlConnection.setRequestProperty("Proxy-Authorization", proxyAuth);
                        }
                    } else {
                        // Without credentials the proxy is used with no authorization header.
                        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpProxyHost, port));
                        urlConnection = (HttpURLConnection) url.openConnection(proxy);
                    }
                }
            }

            // Fallback when no proxy connection was opened above.
            if (urlConnection == null) {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            urlConnection.setRequestMethod(method.toString());

            // Headers must be set before getOutputStream or getResponseCode connects, because
            // after that setRequestProperty throws IllegalStateException.
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("User-Agent", request.getUserAgent());
            urlConnection.setRequestProperty("Accept-Language", request.getAcceptLanguage());
            if (request.getReferer() != null) {
                urlConnection.setRequestProperty("Referer", request.getReferer());
            }
            if (request.getAuthorization() != null) {
                urlConnection.setRequestProperty("Authorization", "Basic " + request.getAuthorization());
            }
            // Fifteen seconds each; a timeout surfaces as SocketTimeoutException, an
            // InterruptedIOException, which resultOf maps to RESULT_TIMEOUT.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);

            switch (method) {
                case GET:
                case DELETE:
                    // do nothing
                    break;

                case POST:
                case PUT:
                    byte[] payload = request.getBody();
                    urlConnection.setDoOutput(true);
                    // Fixed-length mode sends Content-Length equal to the payload size and streams
                    // without buffering, so exactly payload.length bytes must be written.
                    urlConnection.setFixedLengthStreamingMode(payload.length);
                    urlConnection.getOutputStream().write(payload);
                    break;

                default:
                    // Reached only if HttpMethod gains a constant that is not handled above.
                    throw new IllegalArgumentException("Invalid http method:" + method);
            }

            if (traceEnabled) {
                // Logs the connection class, its identity hash, method, URL and Referer, so
                // separate requests can be told apart in the trace.
                logger2.trace("{}@{}:{} {}, Referer:{}",
                        urlConnection.getClass().getSimpleName(),
                        Integer.toHexString(urlConnection.hashCode()),
                        urlConnection.getRequestMethod(),
                        urlConnection.getURL().toString(),
                        urlConnection.getRequestProperty("Referer")
                );
            }

            return urlConnection;
        }
    }
}
