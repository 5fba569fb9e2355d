/*
 * Reports API call outcomes to a tracking endpoint through one shared instance. trackApiCall turns
 * a call's start time and status into an ApiTrace, joins it to the ClientInfo line as the token of
 * the shared HttpRequest, and hands that to a TrackingExecutor; the callback records the HTTP code
 * of each reply and passes it to the listener. Reports go out only after setEnabled(true) and
 * after getClientInfo has created the client info.
 */
package com.galsario.fulong.tracking;

import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Locale;

import com.galsario.fulong.http.HttpRequest;
import com.galsario.fulong.http.HttpTask;
import com.galsario.fulong.ssl.SslFactoryBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports the outcome of API calls to the tracking endpoint.
 */
public class ApiTracker {
    private static final Logger log = LoggerFactory.getLogger("ST-Fulong");
    private static ApiTracker instance = null;
    private ClientInfo clientInfo;
    private boolean enabled;
    private int resultCode;
    private Listener listener;

    public interface Listener {
        void onResultCode(int resultCode);
    }
    /**
     * Records the last HTTP status code and forwards it to the listener if one is set. Host
     * changes are ignored.
     */
    private HttpTask.Callback callback = new HttpTask.Callback() {
        @Override
        public void onHostChanged(String host, int port) {
        }
        @Override
        public boolean onResponse(int state, HttpTask.HttpResponse response) {
            // Each reply overwrites this, so it holds only the latest code.
            resultCode = response.getCode();
            if(listener!=null) {
                listener.onResultCode(resultCode);
            }
            return false;
        }
    };
    private HttpRequest requestConfig;
    private final HttpTask taskRunner;

    /**
     * setBaseUrl overwrites this and also pushes the new value into the request, whose copy was
     * set in the constructor.
     */
    private static String baseUrl = "https://tracking.example";


    public static synchronized ApiTracker getInstance() {
        if (null == instance) {
            instance = new ApiTracker();
        }
        return instance;
    }

    public void setBaseUrl(URL url) {
        baseUrl = url.toString();
        requestConfig.setBaseUrl(baseUrl);
    }

    private ApiTracker() {
        requestConfig = new HttpRequest();
        taskRunner = (new TrackingExecutor());
        // This flag belongs to the executor and is separate from the tracker's own enabled field;
        // setEnabled below changes only the latter.
        taskRunner.setEnabled(false);
        taskRunner.setSslSocketFactory(SslFactoryBuilder.create().getSocketFactory());
        requestConfig.setBaseUrl(baseUrl);
        requestConfig.setResourceName("api/fulong");
        // The action is the default locale's language code, such as "en", read once at
        // construction.
        requestConfig.setAction(Locale.getDefault().getLanguage());
    }

    public void setCredentials(boolean enabled, String key, String token) {
        if(taskRunner!=null) {
            // A null token becomes an empty password instead of raising an error.
            PasswordAuthentication pwAuthentication = new PasswordAuthentication(key, token!=null? token.toCharArray():new char[0]);
            taskRunner.setAuthentication(enabled, pwAuthentication);
        }
    }

    public void setAuthToken(String token) {
        requestConfig.setModule(token);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized ClientInfo getClientInfo() {
        if (null == clientInfo) {
            clientInfo = new ClientInfo();
        }
        return clientInfo;
    }

    public long currentTime() {
        return System.currentTimeMillis();
    }

    public synchronized void trackApiCall(final long apiStartTime, final int apiCode, final int statusCode, final Integer resultCode) {
        if(!isEnabled()) {
            return;
        }
        // clientInfo is created only by getClientInfo, so calls made before that return without
        // reporting.
        if(clientInfo==null) {
            return;
        }

        final long apiTime = System.currentTimeMillis()-apiStartTime;
        int apiResult = 0;
        // Maps the status to a result: 200 gives 1, 408 gives 2, 0 gives 3 and any other code
        // gives 0; a 500, for example, becomes result 0 with error "500".
        switch(statusCode) {
            case 200:
                apiResult =  1;
                break;
            case 408:
                apiResult = 2;
                break;
            case 0:
                apiResult = 3;
                break;
            default:
                apiResult = 0;
                break;
        }
        // calls without any status code are not reported
        if(3==apiResult) { return; }

        String apiError = (1== apiResult) ? "" : Integer.toString(statusCode);
        ApiTrace trace = new ApiTrace();
        trace.setApiCode(Integer.toString(apiCode));
        trace.setResult(Integer.toString(apiResult));
        trace.setTime(Long.toString(apiTime));
        trace.setError(apiError);
        if(resultCode!=null) {
            trace.setCode(String.valueOf(resultCode));
        }

        try {
            // Both toString calls throw AssertionError when required ids are missing; catching
            // Throwable turns that into a warning and skips the send.
            final String token = clientInfo.toString()+","+trace.toString();
            requestConfig.setToken(token);
            taskRunner.send(requestConfig, callback);
        } catch (Throwable t) {
            log.warn("Invalid argument", t);
        }
    }
}
