/*
 * Wraps the native client's connect, authenticate and disconnect calls and turns its asynchronous
 * builder-state callbacks into one blocking result. Before calling the native layer, connect and
 * authenticate each clear any pending result. Later, onStateChanged records a ConnectResult and
 * wakes waitResult, which blocks on resultLock until a result is posted. A caller must therefore
 * start connect or authenticate before waiting, because clearing after the callback has arrived
 * would discard its result. The native calls are serialized on the instance monitor, while the
 * result hand-off uses its own lock.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConnectOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectorAuthHelper {
    private static final Logger LOG = LoggerFactory.getLogger("ST-ConnectorAuthHelper");
    private final JNILib2 jniClient;
    private SessionBuilder.SessionBuilderState state;
    /**
     * A zero-length array used only as the monitor for result and resultReady. It is separate from
     * the instance monitor held by the synchronized native calls, so setResult and waitResult
     * never queue behind them.
     */
    private final byte[] resultLock = new byte[0];
    /**
     * Set together with result under resultLock; the wait loop tests this flag rather than result.
     */
    private boolean resultReady = false;
    private ConnectResult result;

    public ConnectorAuthHelper(JNILib2 jniClient) {
        this.jniClient = jniClient;
    }

    /**
     * Returns 0 without touching the native layer when the calling thread is already interrupted.
     * Otherwise it returns whatever session id the native connect produced.
     */
    public synchronized long connect(ServerBean serverBean, SessionConnectOption connectOption, long timeoutInSeconds, ClientInfoBean clientInfoBean) {
        LOG.trace("+");
        if (Thread.currentThread().isInterrupted()) {
            LOG.warn("[ConnectorAuth] --> currentThread isInterrupted, skip");
            return 0;
        }
        // Resets before the native call so a later waitResult cannot return a result left over
        // from an earlier attempt.
        clearResult();
        long sessionId = jniClient.connectToServer(serverBean, connectOption, timeoutInSeconds, clientInfoBean);
        LOG.trace("-, sessionId:{}", sessionId);
        return sessionId;
    }

    public synchronized boolean authenticate(Long sessionId, ServerBean serverBean, SessionConnectOption connectOption) {
        LOG.trace("+");
        if (sessionId == null) {
            LOG.warn("Invalid sessionId");
            LOG.trace("-");
            return false;
        }
        // isInterrupted leaves the flag set, so a following waitResult sees it too.
        if (Thread.currentThread().isInterrupted()) {
            LOG.warn("[ConnectorAuth] --> currentThread isInterrupted, skip");
            return false;
        }
        // Cleared here as well, so only callbacks from this authentication attempt can satisfy the
        // next wait.
        clearResult();
        boolean asyncWait = jniClient.connectorAuth(sessionId, serverBean, connectOption);
        LOG.trace("-");
        return asyncWait;
    }

    public synchronized void disconnect(Long sessionId) {
        LOG.trace("+");
        if (sessionId == null) {
            LOG.warn("Invalid sessionId");
            LOG.trace("-");
            return;
        }
        jniClient.disconnectFromServer(sessionId);
        LOG.trace("-");
    }

    /**
     * Maps each callback to an outcome. AUTH_ACK with a null or NONE error posts nothing, so a
     * waiter keeps waiting. Any other AUTH_ACK error posts a failure carrying errToken and its
     * socket and SSL codes. READY posts success with errToken as the server info, and DEAD posts a
     * failure without server info. Any other state only updates the recorded state. errToken is
     * dereferenced in both failure branches, so it must be non-null there.
     */
    public void onStateChanged(SessionBuilder.SessionBuilderState state, SessionBuilder.BuilderError error, ServerInfoBean errToken) {
        setState(state);
        SessionBuilder.NativeErrorSet errorSet;
        switch (state) {
            case SESSION_BUILDER_AUTH_ACK:
                if (error == null) return;
                switch (error) {
                    case BUILDER_ERROR_NONE:
                        break;
                    default:
                        errorSet = new SessionBuilder.NativeErrorSet(error, errToken.socketErr(), errToken.sslErr());
                        setResult(false, errToken, errorSet);
                        break;
                }
                break;
            case SESSION_BUILDER_READY:
                setResult(true, errToken, null);
                break;
            case SESSION_BUILDER_DEAD:
                errorSet = new SessionBuilder.NativeErrorSet(error, errToken.socketErr(), errToken.sslErr());
                setResult(false, null, errorSet);
                break;
        }
    }

    private void setState(SessionBuilder.SessionBuilderState state) {
        if (this.state != state) {
            LOG.trace("state:{}", state);
            this.state = state;
        }
    }

    private void setResult(boolean success, ServerInfoBean errToken, SessionBuilder.NativeErrorSet error) {
        LOG.trace("+");
        synchronized (resultLock) {
            result = new ConnectResult();
            result.success = success;
            result.serverInfo = errToken;
            result.error = error;
            resultReady = true;
            // Wakes one thread blocked in waitResult.
            resultLock.notify();
        }
        LOG.trace("-");
    }

    /**
     * The loop also guards against spurious wakeups. If the thread was already interrupted on
     * entry it returns at once, and the result may be null. An interrupt during wait instead
     * throws InterruptedException.
     */
    public ConnectResult waitResult() throws InterruptedException {
        LOG.trace("+");
        synchronized (resultLock) {
            while (!resultReady && !Thread.currentThread().isInterrupted()) {
                resultLock.wait();
            }
        }
        LOG.trace("-");
        return result;
    }

    private void clearResult() {
        LOG.trace("+");
        synchronized (resultLock) {
            result = null;
            resultReady = false;
        }
        LOG.trace("-");
    }

    /**
     * Inner class filled by setResult; its fields are plain public fields.
     */
    public class ConnectResult {
        public boolean success;
        public SessionBuilder.NativeErrorSet error;
        public ServerInfoBean serverInfo;
    }
}
