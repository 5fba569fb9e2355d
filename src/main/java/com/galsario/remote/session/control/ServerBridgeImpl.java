/*
 * Forwards each session call to a ClientServiceProxy that is supplied through attachServiceBinder.
 * Until a proxy is attached, every method only logs a warning. In that state startSession returns
 * 0, getServerBean returns null and the other calls do nothing. Callers must therefore attach the
 * proxy before calling anything else.
 */
package com.galsario.remote.session.control;

import android.content.Context;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.SessionConfigurator;
import com.galsario.remote.session.builder.SessionBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerBridgeImpl implements ServerBridge {
    private final Logger LOG = LoggerFactory
            .getLogger("ST-Remote");
    /**
     * Null until attachServiceBinder runs. Every other method checks it before using it.
     */
    private ClientServiceProxy serviceBinder;

    @Override
    public long startSession(ServerBean bean, SessionConfig sessionConfig) {
        // 0 is the id returned when no proxy is attached, so callers should treat 0 as a failed
        // start rather than as a session.
        if (null == serviceBinder) {
            LOG.warn("Server haven't bind");
            return 0L;
        }
        return serviceBinder.startConnector(bean, sessionConfig);
    }

    @Override
    public void stopSession(long session) {
        if (serviceBinder != null)
            serviceBinder.resumeConnector(session);
        else
            LOG.warn("Server haven't bind");
    }

    @Override
    public void pauseSession(long session) {
        if (serviceBinder != null)
            serviceBinder.stopConnector(session);
        else
            LOG.warn("Server haven't bind");
    }

    @Override
    public void resumeSession(long session) {
        if (serviceBinder != null)
            serviceBinder.removeConnector(session);
        else
            LOG.warn("Server haven't bind");
    }

    @Override
    public ServerBean getServerBean(long session) {
        // Returns whatever server the proxy holds for this id. The null below means only that no
        // proxy is attached.
        if (serviceBinder != null)
            return serviceBinder.getConnectorServer(session);
        LOG.warn("Server haven't bind");
        return null;
    }

    @Override
    public void bindService(Context context) {
        // Despite the name, this binds nothing: it applies session options to the proxy that is
        // already attached. It uses the application context rather than the caller's context.
        if (serviceBinder != null)
            SessionConfigurator.applySessionOptions(context.getApplicationContext(), serviceBinder);
        else
            LOG.warn("Server haven't bind");
    }

    @Override
    public void addListener(SessionBuilder.SessionCallback callback) {
        if (serviceBinder != null)
            serviceBinder.registerBuilderListener(callback);
        else
            LOG.warn("Server haven't bind");
    }

    @Override
    public void removeListener(SessionBuilder.SessionCallback callback) {
        if (serviceBinder != null)
            serviceBinder.unregisterBuilderListener(callback);
        else
            LOG.warn("Server haven't bind");
    }

    @Override
    public void attachServiceBinder(ClientServiceProxy binder) {
        // There is no null check, so passing null puts every method back on the warning-only path.
        this.serviceBinder = binder;
    }
}
