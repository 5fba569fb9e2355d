/*
 * Sends tracking events over HTTP. Each track call checks the context, joins the client header and
 * the entry text with a comma, and issues a GET to the context's URI and sub-path with that text
 * in the Referer header. The shared client reports back through resultCallback, which stores the
 * HTTP status in resultCode and passes it to the listener. track is synchronized, so proxy setup
 * and request dispatch for one call don't interleave with another call's.
 */
package com.galsario.remote.tracking;

import java.net.PasswordAuthentication;
import java.util.Locale;

import com.galsario.remote.http.HttpClientBase;
import com.galsario.remote.http.HttpRequest;
import com.galsario.remote.http.TrackingHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Tracker {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Tracking");

    public interface ResultListener {
        void onResult(int resultCode);
    }

    private ResultListener listener;
    private int resultCode;

    private final HttpClientBase httpClient;
    private HttpClientBase.ResultCallback resultCallback = new HttpClientBase.ResultCallback() {
        @Override
        public boolean onResult(HttpClientBase.ResultCode resultCode,
                                String message,
                                HttpClientBase.Response response) {

            LOG.trace("Result:{}, message:<{}>, response:{}", resultCode, message, response);
            try {
                // If reading the status throws, for example on a null response, the stack trace is
                // printed and resultCode keeps its previous value, which the listener still
                // receives.
                Tracker.this.resultCode = response.getStatusCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(listener != null) {
                listener.onResult(Tracker.this.resultCode);
            }
            return false;
        }
    };

    public Tracker()
    {
        httpClient = new TrackingHttpClient();
    }

    private void setProxy(boolean secure, PasswordAuthentication credentials) {
        if (httpClient != null) {
            httpClient.setProxy(secure, credentials);
        }
    }

    public synchronized void track(final TrackingContext context, final TrackingEntry entry) {
        LOG.trace("");

        if (context == null) {
            LOG.error("TrackingContext Null Pointer exception");
            return;
        }

        // A missing entry is only logged; the event is still sent with the client header alone.
        if (entry == null) {
            LOG.error("IllegalArgument, No content entry");
        }

        if (!context.isEnabled()) {
            LOG.trace("Disabled");
            return;
        }

        if (context.getListener() == null) {
            LOG.error("IllegalArgument, No header");
            return;
        }

        // Catches Throwable, so an AssertionError from an incomplete ClientInfo or record, or a
        // failing client call, is logged instead of reaching the caller.
        try {

            String refer = context.getListener().toString();
            if (entry != null) {
                refer += "," + entry.toString();
            }

            HttpRequest request = new HttpRequest();
            request.setUri(context.getApiUri());
            request.setSubPath(context.getSource());
            request.setUserAgent(context.getBuild());
            request.setMethod(HttpRequest.HttpMethod.GET);
            request.setAcceptLanguage(Locale.getDefault().getLanguage());
            request.setReferer(refer);

            setProxy(context.isSecure(), context.getCredentials());

            LOG.trace("Refer:{}", refer);
            httpClient.execute(request, resultCallback);
        } catch (Throwable error) {
            LOG.warn("Invalid argument:\n", error);
        }
    }

}
