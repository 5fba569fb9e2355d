package com.galsario.remote.session.builder;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerBeanFilter;
import com.galsario.remote.discovery.ProbeErrors;
import com.galsario.remote.discovery.ProbeHelperJni;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Support Handshake with Strategies in order to probe the available {@link ServerBean}
 */
public class HandshakeHelper implements ServerSearcher {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Handshake");

    // Decides which probe results are kept
    private final Strategy strategy;

    private final ProbeHelperJni mProbeHelper;

    // Probe error from the latest probe
    private ProbeErrors.ProbeError lastProbeError;

    /**
     * @param strategy the strategy type passed to {@link StrategyFactory#create(int)}
     */
    public HandshakeHelper(int strategy) {
        // Only types 0 to 4 yield a strategy; every probe() and cancel() call goes through it.
        this.strategy = StrategyFactory.create(strategy);
        mProbeHelper = new ProbeHelperJni();
    }

    /**
     * Probe by the ServerBean input to validate which one could start a session in 1st priority.
     *
     * @param serverBeans beans that want to handshake for validate
     * @param timeoutSec  the time out value to handshake
     * @param probeMode   the probe mode passed to the native probe
     * @return null when the thread is interrupted or the probe could not start, otherwise the strategy's results.
     *
     * @see ProbeHelperJni
     */
    public List<ServerBean> probe(ServerBean[] serverBeans, int timeoutSec, int probeMode) throws
            InterruptedException {

        LOG.trace("+");

        List<ServerBean> ret = null;
        boolean started;
        // Reset, timeout and start share the lock so cancel() cannot run between them. await()
        // runs outside the lock so cancel() can still get in and release the waiter.
        synchronized (this) {

            Thread currentThread = Thread.currentThread();
            // An already interrupted caller gets null before the strategy is reset or the native
            // probe is started.
            if (currentThread.isInterrupted()) {
                LOG.warn("[HandshakeHelper] --> currentThread isInterrupted, skip");
                return null;
            }

            // Drops the previous probe's results. A shared results list returned by that earlier
            // call is emptied too; a collect-all list is not.
            strategy.reset();
            // Seconds to ms, e.g. 10 s becomes 10000 ms. The multiply is in int, so values above
            // 2147483 s overflow before widening to long.
            strategy.setTimeout(timeoutSec * 1000);
            // getDiscoverer() then reports only errors from this probe.
            lastProbeError = null;

            // Results, errors and state changes arrive through mProbeListener and feed the
            // strategy while await() blocks below.
            started = mProbeHelper.startProbe(serverBeans, timeoutSec, probeMode, mProbeListener, null);
        }

        if (started) {
            // Returns once the strategy is finished, woken by an accepted offer, or the thread is
            // interrupted.
            ret = strategy.await();
        } else {
            LOG.warn("startHandshakeAsync failed");
        }
        // Runs whether or not the probe started. It stops the native probe and marks the strategy
        // finished, so offers arriving later are refused.
        cancel();
        LOG.trace("-");
        return ret;
    }

    @Override
    public List<ServerBean> searchServers(List<ServerBean> beans, int timeoutSec, int probeMode) throws InterruptedException {
        // Invalid hosts are dropped before the duplicate checks run.
        final ServerBeanFilter.Filter[] filters = new ServerBeanFilter.Filter[]{
                new ServerBeanFilter.ValidHostFilter(),
                new ServerBeanFilter.DuplicateBeanFilter(),
                new ServerBeanFilter.DuplicateIpPortFilter()
        };
        ServerBeanFilter.ChainFilter chainFilter = new ServerBeanFilter.ChainFilter(filters);
        List<ServerBean> filtered = chainFilter.filter(beans);

        // Only a null list ends here. An empty list still goes on to probe().
        if (filtered == null) {
            LOG.warn("[HandshakeHelper] --> empty filtered list");
            return null;
        } else {
            ServerBean[] serverBeans = filtered.toArray(new ServerBean[filtered.size()]);
            return probe(serverBeans, timeoutSec, probeMode);
        }
    }

    /**
     * Asynchrony stop of current handshaking and returns immediately
     */
    @Override
    synchronized public void cancel() {
        LOG.trace("+");
        // The native probe is stopped first, then the waiter is released through finish().
        mProbeHelper.stopProbe();
        strategy.finish();
        LOG.trace("-");
    }

    @Override
    public ProbeErrors.ProbeError getDiscoverer() {
        // Holds the last error seen for a work type 2 bean during the latest probe. It is null if
        // there was none.
        return lastProbeError;
    }

    private final ProbeHelperJni.ProbeListener mProbeListener = new ProbeHelperJni.ProbeListener() {
        @Override
        public void onResult(ServerBean result) {
            // Null results are dropped so no strategy has to handle them.
            if (result == null) {
                return;
            }
            strategy.offer(result);
        }

        @Override
        public void onError(ServerBean serverBean, ProbeErrors.ProbeError error) {
            LOG.warn("<[{}][{}]:{}> probe failed --> error:{}", serverBean.getMacAddr(), serverBean.getMacIP(), serverBean.getMacPort(), error);
            // Only work type 2 failures are recorded, and a later one replaces an earlier one.
            if (2 == serverBean.getMacWorkType()) {
                lastProbeError = error;
            }
        }

        @Override
        public void onStateChanged(ProbeHelperJni.ProbeState state) {
            LOG.trace("state:{}", state);
            // Finish and cancel both release await(). Other states are only logged.
            switch (state) {
                case PROBE_FINISH:
                    strategy.finish();
                    break;

                case PROBE_CANCEL:
                    strategy.finish();
                    break;
            }
        }
    };

    /**
     * Strategy interface used to define various handshake logic
     */
    public interface Strategy {
        void reset();

        boolean offer(ServerBean bean);

        void setTimeout(long timeoutMs);

        void finish();

        List<ServerBean> await() throws InterruptedException;
    }

    /**
     * Strategy Creator
     */
    public static class StrategyFactory {
        /**
         * 0: local first with a 4000 ms cap, 1: local first without a cap,
         * 2: best, 3: first any, 4: collect all
         * @param strategyType the strategy type
         * @return the strategy, null for an unknown type
         */
        public static Strategy create(int strategyType) {
            Strategy result = null;
            switch (strategyType) {
                case 0:
                    // Local first, with the relay wait capped at 4000 ms.
                    result = new LocalFirstStrategy(4000);
                    break;
                case 1:
                    // A negative tolerance turns off the cap, so the wait can use the whole
                    // remaining timeout.
                    result = new LocalFirstStrategy(-1);
                    break;
                case 2:
                    result = new BestStrategy();
                    break;
                case 3:
                    result = new FirstAnyStrategy();
                    break;
                case 4:
                    result = new CollectAllStrategy();
                    break;
                default:
                    LOG.warn("Unknown strategy:{}", strategyType);
                    break;
            }
            return result;
        }
    }

    /**
     * Base of the handshake strategies
     */
    public static abstract class HandshakeStrategy implements Strategy {
        /**
         * The probe results, cleared on each {@link #reset()} call
         */
        protected List<ServerBean> results = new ArrayList<>();

        /**
         * The time out value to {@link #await()}
         */
        protected long timeout;

        /**
         * Best server bean that reported by {@link #offer(ServerBean)} , hold after each {@link #reset()} called
         */
        protected ServerBean best;

        /**
         * Indicate whether this strategy is finished.
         */
        protected boolean finished = false;

        @Override
        public void setTimeout(long ms) {
            timeout = ms;
        }

        // Notify concrete subclass that strategy was reset
        protected abstract void onReset();

        // Notify concrete subclass that strategy was set to finished
        protected abstract void onFinish();

        @Override
        final public synchronized void reset() {
            LOG.trace("+");
            finished = false;
            best = null;
            results.clear();
            onReset();
            LOG.trace("-");
        }

        @Override
        final public synchronized void finish() {
            LOG.trace("+");
            finished = true;
            // Wakes every thread blocked in await().
            notifyAll();
            onFinish();
            LOG.trace("-");
        }

        @Override
        public synchronized List<ServerBean> await() throws InterruptedException {
            LOG.trace("+");
            // Waits once, not in a loop, so the first notify ends the wait even if finished is
            // still false. An interrupt during the wait throws InterruptedException.
            if (!finished && !Thread.currentThread().isInterrupted()) {
                wait();
            }
            // The shared results list is returned, not a copy, so the next reset() clears it for
            // the caller.
            if (best != null) {
                results.add(best);
            }

            LOG.trace("-, ServerBean:{}", best);
            return results;
        }
    }

    /**
     * Wait Local as long as possible
     */
    private static class LocalFirstStrategy extends HandshakeStrategy {
        private long startTime;
        private final int tolerance; // Non-negative caps the wait for a local result

        /**
         * @param tolerance negative to wait for a local result until the timeout
         */
        public LocalFirstStrategy(int tolerance) {
            this.tolerance = tolerance;
            LOG.info("[HANDSHAKE] StrategyLocalFirst, tolerance:{} ms", tolerance);
        }

        @Override
        protected void onReset() {
            LOG.trace("");
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onFinish() {

        }

        @Override
        public synchronized boolean offer(ServerBean bean) {
            // Re-offering the current best is refused. A lower work type replaces the best, so
            // type 1 is preferred over type 2.
            boolean ret = !finished && best != bean;
            if (ret) {
                if (best == null || bean.getMacWorkType() < best.getMacWorkType()) {
                    best = bean;
                    ret = true;
                } else {
                    ret = false;
                }
                if (ret) {
                    notify();
                }
            }
            return ret;
        }

        @Override
        public synchronized List<ServerBean> await() throws InterruptedException {
            LOG.trace("+");
            // A type 0 or 1 best returns at once. A type 2 best gets one bounded wait for a better
            // offer, then returns.
            while (!finished && !Thread.currentThread().isInterrupted()) {
                if (best == null) {
                    wait();
                } else if (2 > best.getMacWorkType()) {
                    break;
                } else if (2 == best.getMacWorkType()) {
                    long elapsed = System.currentTimeMillis() - startTime;
                    // With timeout 10000 and 3000 ms elapsed, timeLeft is 7000. When tolerance is
                    // non-negative this is capped to 4000; the cap is a fixed 4000, and tolerance
                    // only switches it on.
                    long timeLeft = timeout > elapsed ? timeout - elapsed : 0;
                    long timeOut = tolerance >= 0 ? Math.min(timeLeft, 4000) : timeLeft;
                    LOG.info("[HANDSHAKE] Relay wait Local --> timeleft:{}, timeout:{}", timeLeft, timeOut);
                    // An offer with a lower work type calls notify and ends this wait early.
                    wait(timeOut);
                    break;
                }
            }
            if (best != null) {
                results.add(best);
            }

            LOG.trace("-, time consuming:{}ms", System.currentTimeMillis() - startTime);
            return results;
        }
    }

    /**
     * Wait any scan results when any received
     */
    private static class FirstAnyStrategy extends HandshakeStrategy {

        @Override
        protected void onReset() {
        }

        @Override
        protected void onFinish() {

        }

        @Override
        public synchronized boolean offer(ServerBean bean) {
            // Only the first result after reset() is kept, and it wakes the waiter.
            boolean ret = !finished;
            if (ret) {
                if (best == null) {
                    best = bean;
                    ret = true;
                } else {
                    ret = false;
                }
                if (ret) {
                    notify();
                }
            }
            return ret;
        }
    }

    /**
     * Keep the ServerBean with the highest work type, waking the waiter on work type 2.
     */
    private static class BestStrategy extends HandshakeStrategy {

        @Override
        protected void onReset() {
        }

        @Override
        protected void onFinish() {

        }

        @Override
        public synchronized boolean offer(ServerBean bean) {
            // A higher work type replaces the best. Only a type 2 best wakes the waiter; otherwise
            // await() lasts until finish().
            boolean ret = !finished && best != bean;
            if (ret) {
                if (best == null || bean.getMacWorkType() > best.getMacWorkType()) {
                    ret = true;
                } else {
                    ret = false;
                }
                if (ret) {
                    best = bean;
                    // Finish on a work type 2 item
                    if (2 == bean.getMacWorkType()) {
                        notify();
                    }
                }
            }
            return ret;
        }
    }

    /**
     * Collect all scan results
     */
    private static class CollectAllStrategy extends HandshakeStrategy {
        /**
         * Kept apart from results; reset() replaces it, so a list returned earlier stays as it was.
         */
        private List<ServerBean> collected = new ArrayList<>();

        @Override
        protected void onReset() {
            collected = new ArrayList<>();
        }

        @Override
        protected void onFinish() {

        }

        @Override
        public synchronized boolean offer(ServerBean bean) {
            if (finished) {
                return false;
            }
            collected.add(bean);
            return true;
        }

        @Override
        public synchronized List<ServerBean> await() throws InterruptedException {
            LOG.trace("+");
            // offer() never notifies here, so only finish() or an interrupt ends this wait.
            if (!finished && !Thread.currentThread().isInterrupted()) {
                wait();
            }
            LOG.trace("-", collected);
            return collected;
        }
    }
}
