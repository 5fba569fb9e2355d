/*
 * Keeps a bearer access token and a refresh token alive by renewing each shortly before it
 * expires. All timer and state work runs on one single-thread scheduled executor. The TokenTask2
 * callbacks and the StateNotifier network callback only queue work onto it, and each scheduled run
 * builds a TokenTask2 for step 0 (access) or step 1 (refresh). Replies with a new access token
 * rearm the access timer, replies with both tokens rearm both timers, and failures retry after a
 * TTL-based delay or wait for the network. The constructor calls resume, which creates the
 * executor that every callback needs; pause shuts the executor down until the next resume.
 */
package com.galsario.fulong.auth;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.OsManager;
import com.galsario.fulong.ProductTypes;
import com.galsario.fulong.StateNotifier;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.TokenTask2;
import com.galsario.fulong.util.UrlUtils;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class T2AuthProvider extends AuthProvider implements TokenTask2.Listener, Observer {
    private final Object lock = new Object();

    /**
     * Expiry times are the getBuildId() reading plus TTL × 1000, and every delay below is measured
     * on that same reading.
     */
    public static class TokenState extends TokenHolder {
        private String refreshToken;
        private long refreshExpiresAt;
        private long refreshTtl;

        private String accessToken;
        private long accessExpiresAt;
        private long accessTtl;

        TokenState(String refreshToken, long refreshTokenTTL, String accessToken, long accessTokenTTL) {
            this.refreshToken = refreshToken;
            this.refreshTtl = refreshTokenTTL;

            this.accessToken = accessToken;
            this.accessTtl = accessTokenTTL;

            recalculate();
        }

        /**
         * Used for replies that carry an access token only, so refreshToken stays the one the next
         * task sends.
         */
        void updateAccess(String accessToken, long ttl) {
            this.accessToken = accessToken;
            this.accessTtl = ttl;
            accessExpiresAt = OsManager.getInstance().getOsInfo().getBuildId() + (ttl * 1000);
        }

        void updateTokens(FulongVerifyJson.AuthToken jwt) {
            this.refreshToken = jwt.getRefreshToken();
            this.refreshTtl = jwt.getRefreshTokenTTL();

            this.accessToken = jwt.getAccessToken();
            this.accessTtl = jwt.getAccessTokenTTL();
            recalculate();
        }

        /**
         * Both expiry times are rebased on now. updateAccess rebases only accessExpiresAt and
         * leaves refreshExpiresAt as it was.
         */
        void recalculate() {
            long now = OsManager.getInstance().getOsInfo().getBuildId();
            accessExpiresAt = now + (this.accessTtl * 1000);
            refreshExpiresAt = now + (this.refreshTtl * 1000);
        }

        /**
         * Gives the wait before the access renewal should fire, keeping a margin of 10% of the TTL
         * before expiry (10000 when that is zero or less). Example: a TTL of 3600 right after
         * recalculate gives a margin of 360000 and a delay of 3600000 − 360000 = 3240000. Returns
         * 0 once inside the margin and −1 once past expiry.
         */
        long accessTokenDelay() {
            long mod = (long) ((double)(this.accessTtl * 1000) * 0.1);
            if (mod <= 0) {
                mod = 10000;
            }
            long now = OsManager.getInstance().getOsInfo().getBuildId();
            if (now > accessExpiresAt) {
                return -1;
            }
            if (now + mod >= accessExpiresAt) {
                return 0;
            }
            return accessExpiresAt - mod - now;
        }

        /**
         * Uses the same margin rule with refreshTtl and refreshExpiresAt, except that the −1
         * result is decided by comparing against accessExpiresAt.
         */
        long refreshTokenDelay() {
            long mod = (long) ((double)(this.refreshTtl * 1000) * 0.1);
            if (mod <= 0) {
                mod = 10000;
            }
            long now = OsManager.getInstance().getOsInfo().getBuildId();
            if (now > accessExpiresAt) {
                return -1;
            }
            if (now + mod >= refreshExpiresAt) {
                return 0;
            }
            return refreshExpiresAt - mod - now;
        }
    }


    /**
     * Set in the constructor when the context's product endpoint text matches SRS; it only raises
     * the minimum retry delay.
     */
    private boolean srsProduct = false;
    private FulongContext context;
    /**
     * Holds the last state reported by StateNotifier; failures that arrive while it is false set a
     * pending flag instead of retrying.
     */
    private boolean networkAvailable;
    private boolean started = false;
    private TokenState tokens;

    private ScheduledExecutorService executor;

    private ScheduledFuture accessTokenFuture;
    private boolean accessInProgress = false;

    private ScheduledFuture refreshTokenFuture;
    private boolean refreshInProgress = false;

    /**
     * Set when a failure arrives without network; handlePendingRefresh consumes them once the
     * network returns.
     */
    private boolean pendingAccess = false;
    private boolean pendingRefresh = false;


    // Retry delay: 5% of the TTL, at least 6 minutes for SRS and 1 minute otherwise
    private long computeDelay(long delay) {
        // Example: a TTL of 3600 gives 180000, which is kept for other products, while SRS raises
        // it to 360000.
        long max = (long) ((double) (delay * 1000) * 0.05);
        if (srsProduct) {
            if (max <= 6 * 60 * 1000)
                return 6 * 60 * 1000;
        } else if (max <= 60 * 1000) {
            return 60 * 1000;
        }
        return max;
    }

    /**
     * Cancels any pending access timer without interrupting one already running, so at most one
     * access renewal is queued. A delay of 0 or less runs as soon as the executor is free.
     */
    private void scheduleAccessRefresh(long delayMs) {
        if (accessTokenFuture != null) {
            accessTokenFuture.cancel(false);
        }
        final T2AuthProvider me = this;
        accessTokenFuture = executor.schedule(() -> {
            me.refreshAccessToken();
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Marks step 0 busy before the task starts; every callback clears the flag for its step first.
     */
    private void refreshAccessToken() {
        LOG.trace("start refresh ac-token");
        setInProgress(true, 0);
        buildTask(0).execute();
    }

    private void scheduleRefreshToken(long delayMs) {
        if (refreshTokenFuture != null) {
            refreshTokenFuture.cancel(false);
        }
        final T2AuthProvider me = this;
        refreshTokenFuture = executor.schedule(() -> {
            me.refreshRefreshToken();
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private void refreshRefreshToken() {
        LOG.trace("start refresh rs-token");
        setInProgress(true, 1);
        buildTask(1).execute();
    }

    /**
     * Both steps send the current refresh token; the step number set here comes back in each
     * callback.
     */
    private FulongTask buildTask(int step) {
        return new TokenTask2.Builder(context, tokens.refreshToken)
                .setStep(step)
                .setListener(this)
                .build();
    }

    /**
     * Calls resume(), which creates the executor and the initial timers, so a new provider begins
     * refreshing at once.
     */
    public T2AuthProvider(FulongContext context, String accessToken, long accessTokenTTL, String refreshToken, long refreshTokenTTL) {
        LOG.trace("");
        this.context = context;
        if (context.getProductEndpointText().equals(ProductTypes.ProductEndpoint.SRS.toString())) {
            srsProduct = true;
        }
        tokens = new TokenState(refreshToken, refreshTokenTTL, accessToken, accessTokenTTL);
        resume();
    }

    @Override
    public String getHeader() {
        if (!UrlUtils.isEmpty(tokens.accessToken)) {
            return "Bearer " + tokens.accessToken;
        }
        return null;
    }

    /**
     * Like the other TokenTask2 callbacks below, this only queues the real work onto the executor,
     * keeping token and timer changes on its one thread.
     */
    @Override
    public void onRefreshed(int step, FulongVerifyJson.AuthToken response) {
        LOG.trace("");
        final T2AuthProvider me = this;
        executor.execute(() -> {
            me.applyRefreshed(step, response);
        });
    }

    /**
     * With a new access token alone, the access timer is rearmed from the fresh TTL and the
     * refresh timer is left as it is.
     */
    private void applyRefreshed(int step, FulongVerifyJson.AuthToken response) {
        setInProgress(false, step);

        tokens.updateAccess(response.getAccessToken(), response.getAccessTokenTTL());
        scheduleAccessRefresh(tokens.accessTokenDelay());
    }

    @Override
    public void onDone(int step) {
        LOG.trace("");
        final T2AuthProvider me = this;
        executor.execute(() -> {
            me.handleAccessDone(step);
        });
    }

    /**
     * The tokens stay unchanged: the access renewal is retried after computeDelay(accessTtl), or
     * waits for the network when it is down.
     */
    private void handleAccessDone(int step) {
        setInProgress(false, step);
        if (!networkAvailable) {
            pendingAccess = true;
            LOG.warn("no network");
            return;
        }
        scheduleAccessRefresh(computeDelay(tokens.accessTtl));
    }

    @Override
    public void onVerified(int step, FulongVerifyJson response) {
        LOG.trace("");
        final T2AuthProvider me = this;
        executor.execute(() -> {
            me.applyVerified(step, response);
        });
    }

    /**
     * A reply with both tokens rearms both timers from the new TTLs. If reading the reply throws,
     * the exception is logged and no timer is rearmed here.
     */
    private void applyVerified(int step, FulongVerifyJson response) {
        setInProgress(false, step);
        try {
            tokens.updateTokens(response.getUser().getJWTTokens());
            scheduleAccessRefresh(tokens.accessTokenDelay());
            scheduleRefreshToken(tokens.refreshTokenDelay());
        } catch (Exception e) {
            LOG.error("data error:{}", e.getMessage());
        }
    }

    @Override
    public void onFailed(int step) {
        LOG.trace("");
        final T2AuthProvider me = this;
        executor.execute(() -> {
            me.handleRefreshFailed(step);
        });
    }

    /**
     * A refresh renewal failure is retried after computeDelay(refreshTtl), or sets pendingRefresh
     * while offline.
     */
    private void handleRefreshFailed(int step) {
        setInProgress(false, step);
        if (!networkAvailable) {
            LOG.warn("no network");
            pendingRefresh = true;
            return;
        }
        scheduleRefreshToken(computeDelay(tokens.refreshTtl));
    }

    @Override
    public void onError(int step, String errorMessage, int errorCode) {
        LOG.trace("");
        final T2AuthProvider me  = this;
        executor.execute(() -> {
            me.handleError(step, errorMessage, errorCode);
        });
    }

    /**
     * Errors stop renewal: the executor and the observer are dropped, and the listener gets
     * onTokenUpdate with the message and the code in its two parameters.
     */
    private void handleError(int step, String errorMessage, int errorCode) {
        setInProgress(false, step);
        release();
        synchronized (lock) {
            listener.onTokenUpdate(errorMessage, errorCode);
        }
    }

    @Override
    public void release() {
        try {
            executor.shutdownNow();
        } catch (Exception e) {
            LOG.warn("T2 provider release error:{}", e.getMessage());
        }
        StateNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void start() {
        final T2AuthProvider me = this;
        executor.execute(() -> {
            me.refreshIfAllowed();
        });
    }

    /**
     * Starts an immediate access renewal only while started and while no renewal of either kind is
     * running.
     */
    private void refreshIfAllowed() {
        if (canRefreshAccess()) {
            scheduleAccessRefresh(0);
        }
    }

    @Override
    public synchronized void resume() {
        // Prevents a second executor and a second observer registration while already running.
        if (started) {
            return;
        }
        started = true;

        executor = Executors.newSingleThreadScheduledExecutor();
        // The network state is read before registering, so notifications after this point
        // overwrite it.
        networkAvailable = StateNotifier.getInstance().isEnabled();
        StateNotifier.getInstance().addObserver(this);

        final T2AuthProvider me = this;
        executor.execute(() -> {
            me.scheduleInitial();
        });
    }

    /**
     * If the refresh token still has time, both timers are armed, and an already expired access
     * token is renewed at once. Otherwise only the refresh renewal runs now, and the access timer
     * is left to a later reply.
     */
    private void scheduleInitial() {
        long delayRefresh = tokens.refreshTokenDelay();
        if (delayRefresh > 0) {
            scheduleRefreshToken(delayRefresh);
            long delayAccess = tokens.accessTokenDelay();
            scheduleAccessRefresh(delayAccess >= 0 ? delayAccess : 0);
        } else {
            scheduleRefreshToken(0);
        }
    }

    /**
     * shutdownNow drops queued timers. Both in-progress flags are cleared so a later resume()
     * starts clean.
     */
    @Override
    public synchronized void pause() {
        if (!started)
            return;
        started = false;

        try {
            executor.shutdownNow();
        } catch (Exception e) {
            LOG.warn("T2 provider stop error:{}", e.getMessage());
        }

        setInProgress(false, 0);
        setInProgress(false, 1);
        StateNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // arg is cast to boolean, so the notifier has to pass a Boolean; a false value only
        // records the state.
        networkAvailable = (boolean)arg;
        if (!networkAvailable)
            return;

        final T2AuthProvider me = this;
        executor.execute(() -> {
            me.handlePendingRefresh();
        });
    }

    /**
     * A pending refresh takes priority and clears the pending access too. Each renewal is
     * rescheduled at once only if its check passes.
     */
    private void handlePendingRefresh() {
        if (pendingRefresh) {
            pendingRefresh = false;
            pendingAccess = false;

            if (canRefreshRefresh()) {
                scheduleRefreshToken(0);
            }
        } else if (pendingAccess) {
            pendingAccess = false;
            if (canRefreshAccess()) {
                scheduleAccessRefresh(0);
            }
        }
    }

    /**
     * Synchronized because these flags are written both from the executor and from pause() on the
     * caller's thread.
     */
    private synchronized boolean canRefreshAccess() {
        return started && !refreshInProgress && !accessInProgress;
    }

    /**
     * Access renewal also waits for a running refresh renewal, whose verify reply replaces both
     * tokens; refresh renewal waits only for itself.
     */
    private synchronized boolean canRefreshRefresh() {
        return started && !refreshInProgress;
    }

    // Step 0 is the access-token refresh, step 1 the refresh-token refresh
    private synchronized void setInProgress(boolean flag, int step) {
        // Other step values are ignored.
        switch (step) {
        case 0:
            accessInProgress = flag;
            break;
        case 1:
            refreshInProgress = flag;
            break;
        default:
            break;
        }
    }

}
