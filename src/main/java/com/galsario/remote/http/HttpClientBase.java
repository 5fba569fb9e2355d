/*
 * Base for asynchronous HTTP clients: a subclass implements execute and passes its work to submit,
 * which runs it on an executor shared by every instance, and it reports back through
 * ResultCallback with a ResultCode, a message and a Response. The proxy switch and credentials are
 * stored per instance for subclasses to read, and resultOf turns an exception chain into a
 * ResultCode. Two static flags control tracing; with traceBody set, each Response buffers and logs
 * its whole body while it is built.
 */
package com.galsario.remote.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.PasswordAuthentication;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpClientBase {
    private static final Logger logger = LoggerFactory.getLogger("ST-Tracking");
    /**
     * Shared by all clients and replaceable through setExecutor; a replacement affects only tasks
     * submitted after the call.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Static, so one setting applies to every client and every Response at once.
     */
    protected static boolean traceEnabled;
    protected static boolean traceBody;

    private boolean proxyEnabled = false;
    private PasswordAuthentication credentials;
    /**
     * Holds only the most recent task, since each submit overwrites it.
     */
    private Future<?> future;

    public void setProxy(boolean enabled, PasswordAuthentication credentials) {
        this.proxyEnabled = enabled;
        this.credentials = credentials;
    }

    public static void setExecutor(ExecutorService service) {
        executor = service;
    }

    protected final boolean getProxyEnabled() {
        return proxyEnabled;
    }

    protected final PasswordAuthentication getCredentials() {
        return credentials;
    }

    public static enum ResultCode {
        RESULT_UNKNOWN, RESULT_SUCC, RESULT_FAILED, RESULT_TIMEOUT
    }

    public static class Response {
        private InputStream stream;
        private int statusCode;

        public Response(int statusCode, InputStream stream) {
            this.statusCode = statusCode;
            this.stream = stream;

            // readBody drains the original stream, so the caller gets an in-memory copy; if
            // reading fails, the stream kept is the original one, possibly already partly read.
            if (traceBody && this.stream != null) {
                try {
                    this.stream = readBody(this.stream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public int getStatusCode() {
            return statusCode;
        }

        @Override
        public String toString() {
            return new StringBuffer().append("<")
                    .append(Integer.toHexString(hashCode()))
                    .append(" mStatusCode:" + statusCode)
                    .append(" mStream:" + stream)
                    .append(">")
                    .toString();
        }

        /**
         * Reads line by line, trims each line and ends it with a newline, so the copy can differ
         * from the raw bytes in whitespace and line endings, e.g. "  a\r\nb" becomes "a\nb\n".
         */
        private InputStream readBody(InputStream is) throws IOException {
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line.trim() + "\n");
            }

            logger.trace(sb.toString());
            return new ByteArrayInputStream(sb.toString().getBytes());
        }
    }

    public static interface ResultCallback {
        boolean onResult(ResultCode code, String message, Response response);
    }

    /**
     * Exceptions are printed inside the wrapper because executor.submit would otherwise keep them
     * in the Future, where nothing reads them.
     */
    protected void submit(Runnable runnable) {
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public abstract void execute(HttpRequest request, ResultCallback callback);

    /**
     * Walks the whole cause chain, and a later match overrides an earlier one, so the deepest
     * matching cause decides; InterruptedIOException is itself an IOException, so the second test
     * overrides the first, e.g. a RuntimeException caused by a SocketTimeoutException gives
     * UNKNOWN, then TIMEOUT.
     */
    protected ResultCode resultOf(Throwable e) {
        ResultCode code = ResultCode.RESULT_UNKNOWN;
        Throwable td = e;

        while(td != null) {
            if(td instanceof IOException) {
                code = ResultCode.RESULT_FAILED;
            }
            if(td instanceof InterruptedIOException) {
                code = ResultCode.RESULT_TIMEOUT;
            }
            td = td.getCause();
        }
        return code;
    }
}
