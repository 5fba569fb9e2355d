/*
 * Serves as the base for asynchronous HTTP transports. A subclass implements doRequest and can
 * pass its work to execute, which runs it on an executor shared by every instance and records the
 * Future so cancel can interrupt it. Per-instance settings (timeouts, connection reuse, SSL socket
 * factory, credentials, task factory) are only stored here for the subclass to read. Results reach
 * the caller through Callback as an HttpResponse, built with HttpResponseBuilder and tagged with
 * an HttpResult. A single static bit mask answers the logging and feature queries for all
 * instances.
 */
package com.galsario.fulong.http;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpTask {
    private static final Logger logger = LoggerFactory.getLogger("ST-Fulong");

    /**
     * Static, so every HttpTask shares one pool; setExecutor swaps it for all later execute calls,
     * while tasks already submitted keep running on the old one.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    // Bit flags queried by isLog*Enabled(), isCapability6() and isFeatureAvailable()
    private static int capabilityFlags = 1;

    private Future<?> task;
    private PasswordAuthentication authentication;
    private SSLSocketFactory sslSocketFactory;
    private TaskFactory taskFactory;
    private boolean authEnabled = false;
    private boolean reuseConnection = true;
    /**
     * Both timeouts default to 15000 and are only stored here; a subclass reads them through the
     * getters.
     */
    private int connectTimeout = 15000;

    private int readTimeout = 15000;

    private boolean enabled = true;

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReuseConnection(boolean reuseConnection) {
        this.reuseConnection = reuseConnection;
    }

    public void setAuthentication(boolean authEnabled, PasswordAuthentication authentication) {
        this.authEnabled = authEnabled;
        this.authentication = authentication;
    }

    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;

    }

    protected SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    /**
     * Returns the flag passed to setAuthentication, not a separate proxy setting.
     */
    protected final boolean isProxyEnabled() {
        return authEnabled;
    }

    protected final boolean isReuseConnection() {
        return reuseConnection;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Needs both the per-instance enabled flag and bit 0x0040; with capabilityFlags at its initial
     * value of 1 that bit is clear, so this returns false.
     */
    public boolean isFeatureAvailable() {
        return enabled && (capabilityFlags & 0x0040) != 0;
    }

    protected final PasswordAuthentication getAuthentication() {
        return authentication;
    }


    public abstract void doRequest(int reqId, HttpRequest param, Callback callback);

    public void setTaskFactory(TaskFactory taskFactory) {
        this.taskFactory = taskFactory;
    }

    public TaskFactory getTaskFactory() {
        return this.taskFactory;
    }


    /**
     * The wrapper logs any exception from the runnable instead of leaving it stored in the Future.
     * Only the latest submission is kept in task, so a second execute replaces the reference and
     * cancel can then reach only the newer one.
     */
    protected void execute(final Runnable runnable) {
        task = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    logger.error("Exception\n", e);
                }
            }
        });
    }


    /**
     * cancel(true) interrupts the running thread, and clearing the reference makes a repeated
     * cancel a no-op; cancelling a task that has already finished has no effect.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Always passes request id 0, so callbacks cannot tell send calls apart by id.
     */
    public void send(HttpRequest req, Callback callback) {
        int reqId = 0;
        doRequest(reqId, req, callback);
    }


    public interface Callback {
        boolean onResponse(int reqId, HttpResponse response);

        void onHostChanged(String host, int port);
    }


    public interface TaskFactory {
        Runnable createTask(int taskId, HttpRequest req, HttpTask.Callback cb);
    }

    public static void setExecutor(ExecutorService executor) {
        HttpTask.executor = executor;
    }


    /**
     * With capabilityFlags at its initial value of 1, only this check is true and the other bit
     * tests below return false.
     */
    public static boolean isLogApiEnabled() {
        return ((capabilityFlags & 0x0001) != 0);
    }

    public static boolean isLogUrlEnabled() {
        return ((capabilityFlags & 0x0002) != 0);
    }

    public static boolean isLogBodyEnabled() {
        return ((capabilityFlags & 0x0004) != 0);
    }

    public static boolean isLogHeadersEnabled() {
        return ((capabilityFlags & 0x0008) != 0);
    }

    public static boolean isLogResponseEnabled() {
        return ((capabilityFlags & 0x0010) != 0);
    }

    public static boolean isCapability6() {
        return ((capabilityFlags & 0x0020) != 0);
    }


    public static class HttpResponse {
        private String message;
        private int code;
        private Map<String, Object> extra;
        private String content;
        private HttpRequest request;
        private HttpResult result;

        /**
         * Private, so a response can only be created by HttpResponseBuilder.build.
         */
        private HttpResponse() { /* disable default constructor */ }

        public int getCode() {
            return code;
        }

        public String getContent() {
            return content;
        }

        public HttpResult getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            // extra is never null for a built response, because the builder always supplies a map.
            return new StringBuffer()
                    .append("<")
                    .append(Integer.toHexString(this.hashCode()))
                    .append(" code:").append(code)
                    .append(",")
                    .append(" message:").append(message)
                    .append(",")
                    .append(" content:").append(content)
                    .append(",")
                    .append(" result:").append(result)
                    .append(" extra:").append(extra.toString())
                    .append(">").toString();
        }


        public static HttpResponseBuilder builder() {
            return new HttpResponseBuilder();
        }

        /**
         * Copies every field except extra: the new builder starts with an empty map, so the
         * source's extras are dropped.
         */
        public static HttpResponseBuilder toBuilder(HttpResponse response) {
            HttpResponseBuilder builder = new HttpResponseBuilder();
            builder.result = response.result;
            builder.message = response.message;
            builder.content = response.content;
            builder.code = response.code;
            builder.request = response.request;
            return builder;
        }

        public static class HttpResponseBuilder {
            private HttpRequest request;
            private String content;
            private int code;
            private String message;
            private HttpResult result = HttpResult.HTTP_RESULT_UNKNOWN;
            private Map<String, Object> extra;

            /**
             * Until they are set, code stays -1 and result stays HTTP_RESULT_UNKNOWN.
             */
            public HttpResponseBuilder() {
                this.code = -1;
                this.extra = new HashMap<String, Object>();
            }

            /**
             * Reads the stream as UTF-8 line by line, and readLine drops line terminators, so
             * "a\nb" is stored as "ab". A null stream leaves content unchanged. A read error sets
             * result to HTTP_RESULT_FAILED and keeps the previous content; a later setResult call
             * would overwrite that failure.
             */
            public HttpResponseBuilder setContent(InputStream contentStream) {
                if (contentStream == null) {
                    return this;
                }
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(contentStream, "UTF-8"));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        builder.append(line);
                    }

                    this.content = builder.toString();
                    return this;

                } catch (Exception e) {
                    this.result = HttpResult.HTTP_RESULT_FAILED;
                    // Only the message is logged, not the stack trace.
                    logger.warn("Exception:\n {}", e.getMessage());
                }
                return this;
            }

            public HttpResponseBuilder setMessage(String message) {
                this.message = message;
                return this;
            }

            public HttpResponseBuilder setCode(int code) {
                this.code = code;
                return this;
            }

            public HttpResponseBuilder setRequest(HttpRequest request) {
                this.request = request;
                return this;
            }

            public HttpResponseBuilder setResult(HttpResult result) {
                this.result = result;
                return this;
            }

            public HttpResponseBuilder putExtra(String key, Object value) {
                extra.put(key, value);
                return this;
            }

            /**
             * The builder's extra map is handed over without copying, so calling putExtra on the
             * same builder after build also changes this response.
             */
            public HttpResponse build() {
                HttpResponse response = new HttpResponse();
                response.request = this.request;
                response.content = this.content;
                response.code = this.code;
                response.message = this.message;
                response.result = this.result;
                response.extra = this.extra;
                return response;
            }

        }
    }


    /**
     * HTTP_RESULT_UNKNOWN is the builder default and HTTP_RESULT_FAILED is what setContent sets on
     * a read error; every other value comes from callers through setResult.
     */
    public static enum HttpResult {
        HTTP_RESULT_UNKNOWN,
        HTTP_RESULT_SUCC,
        HTTP_RESULT_FAILED,
        HTTP_RESULT_TIMEOUT,
        HTTP_RESULT_CERT_UNTRUST,
        HTTP_RESULT_CERT_INVALID,
        HTTP_RESULT_CERT_EXPIRED,
        HTTP_RESULT_PROXY,
        HTTP_RESULT_SSL_PROTOCOL_ERROR,
        HTTP_RESULT_SSL_HANDSHAKE_ERROR
    }

}
