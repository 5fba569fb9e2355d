package com.galsario.remote;

import androidx.appcompat.app.AppCompatActivity;

import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.control.ServerBridgeImpl;

/**
 * The main screen after sign-in (computer list, recent and SOS tabs). Placeholder host: its own
 * issue writes the screen; the sign-in code only starts it and looks for it in the task.
 * The members below are the ones its tab fragments call.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Reaches ClientService once the host attaches its binder; until then stops are only logged.
     */
    protected final ServerBridgeImpl serverBridge = new ServerBridgeImpl();

    /**
     * Connect options for a session of the given type; sos marks a support (shared) connection.
     */
    public SessionConfig buildServerInfo(Session.SESSION_TYPE sessionType, boolean sos) {
        return new SessionConfig.SessionConfigBuilder().setSessionType(sessionType).setSos(sos).build();
    }

    public void finishActivity() {
        finish();
    }

    public void onLoggedOut() {
        finish();
    }

    public void stopSession(Long sessionId) {
        serverBridge.stopSession(sessionId);
    }

    /**
     * tag names the computer of the session; the stop goes by id alone.
     */
    public void stopSessionWithTag(long sessionId, String tag) {
        stopSession(sessionId);
    }

    /**
     * Binds ClientService while shown and starts its server (engine, policy, cloud commands), which
     * then runs until sign-out stops it; the bridge reaches the service once bound.
     */
    private final com.galsario.remote.service.ClientServiceProxy serviceConnection =
            new com.galsario.remote.service.ClientServiceProxy() {
        @Override
        public void onBound(com.galsario.remote.service.ClientServiceInterface clientService) {
            serverBridge.attachServiceBinder(this);
        }

        @Override
        public void onUnbound(com.galsario.remote.service.ClientServiceInterface clientService) {
            serverBridge.attachServiceBinder(null);
        }

        @Override
        public void onUnbinding(com.galsario.remote.service.ClientServiceInterface clientService) {
            serverBridge.attachServiceBinder(null);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        serviceConnection.bindClientService(this);
        serviceConnection.startSessionManager();
    }

    @Override
    protected void onStop() {
        serviceConnection.unbindClientService(this);
        super.onStop();
    }
}
