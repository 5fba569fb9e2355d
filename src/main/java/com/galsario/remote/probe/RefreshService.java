/*
 * Runs one refresh from up to three sources chosen by the ProbeRequest: local discovery, a cloud
 * server-list task and probing of listed servers. Each run gets a ProbeContext holding the set of
 * sources still outstanding. Each source's finish or cancel listener removes its own type, and the
 * listener that empties the set reports the final success, error or cancel result. Servers stream
 * out through onServerDiscovered, onServerFound and onServersLoaded as they are found. start() and
 * cancel() are synchronized, and a start() during a run is either ignored or cancels the old run,
 * depending on the request comparison.
 */
package com.galsario.remote.probe;

import android.os.Handler;
import android.os.SystemClock;

import com.galsario.fulong.json.FulongScheduleServerJson;
import com.galsario.fulong.json.FulongServersJson;
import com.galsario.fulong.task.ApiResult;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.ServersTask;
import com.galsario.remote.Resource;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.TagPage;
import com.galsario.remote.command.CommandQueue;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.utils.ServerBeanConverter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single run of server refresh
 */
public class RefreshService implements ProbeStrategy {
    private final Logger                  logger         = LoggerFactory.getLogger("ST-Refresh");
    /**
     * compareRequests() decides whether a new request replaces the run in progress.
     */
    private final ProbeRequest.ProbeRequestComparator requestBuilder = new ProbeRequest.ProbeRequestComparator();

    final private String tag = "RefreshService";

    /**
     * Task handles of the current run, kept so cancel() can stop them.
     */
    private LocalDiscoveryTask          discoveryTask;
    private ServerProbeTask             probeTask;
    private FulongTask                  cloudTask;
    private ProbeRequest                request;
    private FeatureViewModel            wakeLock;
    /**
     * Context of the most recent run; start() and cancel() check its outstanding set to tell
     * whether a run is in progress.
     */
    private ProbeContext                status;

    /**
     * Per-run record: the start time that stamps each ProbeResult of the run, the set of sources
     * not yet finished, and the error left by a failed cloud fetch.
     */
    private static class ProbeContext {
        private final long       timestamp;
        /**
         * EnumSet of outstanding sources; the run is complete once it becomes empty.
         */
        private final Set<ProbeType> styles;
        /**
         * Zero means no error; a nonzero code makes the last discovery or probe listener to finish
         * report an error instead of success.
         */
        private       int        error        = 0;
        private       String     errorMessage = null;

        private ProbeContext(long timestamp) {
            this.timestamp = timestamp;
            this.styles = EnumSet.noneOf(ProbeType.class);
        }

        /**
         * Example: cacheEnabled false, broadcast true, server and session set, cloudOnly false and
         * two servers listed gives {CLOUD, PROBE}; with cloudOnly true it also holds CLOUD_PROBE,
         * which the cloud task's finish handler clears.
         */
        public static ProbeContext create(ProbeRequest request) {
            ProbeContext status = new ProbeContext(SystemClock.elapsedRealtime());
            if (request.cacheEnabled) {
                status.addStyle(ProbeType.DISCOVERY);
            }
            if (request.broadcast && request.server != null && request.session != null) {
                status.addStyle(ProbeType.CLOUD);
            }
            if (request.broadcast && request.server != null && request.cloudOnly && request.session != null) {
                status.addStyle(ProbeType.CLOUD_PROBE);
            }
            //IP list.
            if (request.servers != null && request.servers.size() > 0) {
                status.addStyle(ProbeType.PROBE);
            }
            return status;
        }

        private ProbeContext addStyle(ProbeType style) {
            styles.add(style);
            return this;
        }

        /**
         * Synchronized with hasStyles() on this context, so a removal and an emptiness check
         * coming from different listeners do not interleave inside the set.
         */
        public synchronized Set<ProbeType> removeStyle(ProbeType style) {
            styles.remove(style);
            return styles;
        }

        public boolean hasStyle(ProbeType style) {
            return styles.contains(style);
        }

        public synchronized boolean hasStyles() {
            return styles.size() > 0;
        }

        /**
         * A later call overwrites an earlier one; only the cloud failure path calls it.
         */
        public ProbeContext setError(int error, String errMsg) {
            this.error = error;
            this.errorMessage = errMsg;
            return this;
        }

        public boolean hasError() {
            return error != 0;
        }

        @Override
        public String toString() {
            return "ProbeContext{" +
                    "timestamp=" + timestamp +
                    ", styleSet=" + styles +
                    ", error=" + error +
                    '}';
        }
    }

    @Override
    public synchronized void start(ProbeRequest request, /*nullable*/ final ProbeCallback callback, Handler handler) {
        logger.trace("");
        // A run counts as in progress while its context still has outstanding sources.
        if (status != null && status.hasStyles()) {
            logger.trace("{} doRefresh already in progress", tag);
            // Only a comparison result of 1 cancels the running run and starts the new request;
            // any other value drops the new request without any callback.
            if (requestBuilder.compareRequests(request, this.request) != 1) {
                return;
            }
            // The old tasks' cancel listeners update the old context, so they cannot touch the
            // context created below.
            cancel();
        }

        this.request = request;
        this.status = ProbeContext.create(request);
        // The listeners below update this run's context, never that of a later run.
        final ProbeContext status = this.status;

        // Every run that gets past the check above reports LOADING first, stamped with this run's
        // timestamp.
        if (callback != null)
            callback.onResult(Resource.loading(ProbeResult.create(status.timestamp, request)));

        // With no source selected, the run ends at once with an empty success.
        if (!status.hasStyles()) {
            if (callback != null)
                callback.onResult(Resource.success(ProbeResult.createEmpty(status.timestamp, request)));
            return;
        }

        logger.trace("status:{}", status);


        if (status.hasStyle(ProbeType.DISCOVERY)) {
            // onGroups() announces each source before its task starts.
            if (callback != null)
                callback.onGroups(ProbeType.DISCOVERY);

            discoveryTask = new LocalDiscoveryTask()
                    .setProbeData(request.probeData)
                    .setHandler(handler)
                    .setListener(new LocalDiscoveryTask.LocalDiscoveryListener() {
                        @Override
                        public void onDiscoveryStart() {
                        }

                        @Override
                        public void onDiscoveryFinish() {
                            // Removing the type before the emptiness check lets the last source to
                            // finish, whichever it is, send the final result.
                            status.removeStyle(ProbeType.DISCOVERY);
                            logger.trace("status:{}", status);
                            if (!status.hasStyles() && callback != null) {
                                // An error recorded by the cloud task is reported here when
                                // discovery happens to finish last.
                                if (status.hasError()) {
                                    callback.onResult(Resource.error(status.errorMessage, ProbeResult.createTyped(status.timestamp, request, status.error)));
                                } else {
                                    callback.onResult(Resource.success(ProbeResult.createEmpty(status.timestamp, request)));
                                }
                            }
                        }

                        @Override
                        public void onDiscoveryCancel() {
                            // A cancelled discovery ends the run with CANCEL only when no other
                            // source is still outstanding.
                            status.removeStyle(ProbeType.DISCOVERY);
                            logger.trace("status:{}", status);
                            if (!status.hasStyles()) {
                                if (callback != null)
                                    callback.onResult(Resource.cancel(ProbeResult.createEmpty(status.timestamp, request)));
                            }
                        }

                        @Override
                        public void onServerFound(ServerBean serverBean) {
                            // Local hits go out as onServerDiscovered while probed hits use
                            // onServerFound, so the two sources stay distinguishable.
                            if (callback != null)
                                callback.onServerDiscovered(serverBean);
                        }
                    });
            discoveryTask.run();
        }

        // For verbose requests the FeatureViewModel singleton fetches the features from the
        // request's server. cancel() later calls cancel on it.
        if (request.verbose) {
            wakeLock = FeatureViewModel.getInstance();
            wakeLock.fetchFeatures(request.server);
        }

        if (status.hasStyle(ProbeType.CLOUD)) {
            if (callback != null)
                callback.onGroups(ProbeType.CLOUD);

            cloudTask = new ServersTask.Builder(request.server)
                    .setFlags(3)
                    .setVerbose(true)
                    .setMode(request.session)
                    .build();
            // Connect and read timeouts are each 30 * 1000 = 30000 ms.
            cloudTask.setConnectTimeout(30 * 1000);
            cloudTask.setReadTimeout(30 * 1000);
            cloudTask.setListener((task, resultCode, isFinished) -> {
                logger.trace("fulong:srs_list, isFinished:{}. resultCode:{}", isFinished, resultCode);

                // Calls with isFinished false are ignored; only the finished call updates the run.
                if (isFinished) {
                    // CLOUD_PROBE is cleared on every finish, whatever the result code.
                    status.removeStyle(ProbeType.CLOUD_PROBE);
                    // Result code 2 takes the success path: owned and shared servers are
                    // converted, merged and delivered before the run's result.
                    if (2 == resultCode) {
                        ServersTask t = (ServersTask) task;
                        FulongServersJson json = t.getServers();
                        List<ServerBean> servers = ServerBeanConverter.convertToServerBeans(json.getServers(), 4);
                        List<ServerBean> sharedServerBeans = ServerBeanConverter.convertToServerBeans(json.getSharedServers(), 3);
                        TagPage tagPage = ServerBeanConverter.buildServerSummary(json.getServers(), json.getSharedServers(), json.getTags());
                        List<FulongScheduleServerJson> schedules = json.getSchedules();

                        // Owned servers come first, then shared ones; a null list from either
                        // conversion is skipped.
                        List<ServerBean> all = new ArrayList<>();
                        if (servers != null) {
                            all.addAll(servers);
                        }
                        if (sharedServerBeans != null) {
                            all.addAll(sharedServerBeans);
                        }

                        // macOnline is copied from each server's serverStatus.
                        for (ServerBean server : all) {
                            server.setMacOnline(server.isServerStatus());
                        }

                        // onServersLoaded is sent before CLOUD is removed, so the list arrives
                        // ahead of any final result.
                        if (callback != null)
                            callback.onServersLoaded(all, schedules, tagPage);

                        status.removeStyle(ProbeType.CLOUD);
                        logger.trace("fulong:srs_list, status:{}", status);

                        if (!status.hasStyles() && callback != null)
                            callback.onResult(Resource.success(ProbeResult.createEmpty(status.timestamp, request)));
                    } else if (1 == resultCode) {
                        status.removeStyle(ProbeType.CLOUD);
                        logger.trace("fulong:srs_list, status:{}", status);
                        if (!status.hasStyles() && callback != null)
                            callback.onResult(Resource.cancel(ProbeResult.createEmpty(status.timestamp, request)));
                    } else {
                        // Any other code is a failure: the record's message, or an empty string
                        // when there is no record, and the task result are stored in the
                        // CommandQueue singleton.
                        ApiResult record = task.getTaskRecord();
                        CommandQueue queue = CommandQueue.getInstance();
                        queue.setError(record == null ? "" : record.getMessage());
                        queue.setState(task.getTaskResult());

                        // The error code comes from ProbeStrategy.toProbeType and stays in the
                        // context, so whichever source finishes last reports it.
                        status.setError(ProbeStrategy.toProbeType(resultCode), record != null ? record.getMessage() : "");

                        // An empty server list with null schedules and tag page is still delivered
                        // on failure.
                        if (callback != null)
                            callback.onServersLoaded(new ArrayList<>(), null, null);

                        status.removeStyle(ProbeType.CLOUD);
                        logger.trace("fulong:srs_list, status:{}", status);
                        if (!status.hasStyles() && callback != null)
                            callback.onResult(Resource.error(status.errorMessage, ProbeResult.createTyped(status.timestamp, request, status.error)));
                    }
                }
            });
            cloudTask.execute();
        }
        if (status.hasStyle(ProbeType.PROBE)) {
            if (callback != null)
                callback.onGroups(ProbeType.PROBE);

            probeTask = new ServerProbeTask()
                    .setProbeData(request.probeData)
                    .setServers(request.servers)
                    .setHandler(handler)
                    .setListener(new ServerProbeTask.ServerProbeListener() {
                        @Override
                        public void onProbeStart() {
                        }

                        @Override
                        public void onProbeFinish() {
                            status.removeStyle(ProbeType.PROBE);
                            logger.trace("status:{}", status);
                            if (!status.hasStyles() && callback != null) {
                                // Same rule as discovery: a recorded cloud error takes precedence
                                // over success when probing finishes last.
                                if (status.hasError()) {
                                    callback.onResult(Resource.error(status.errorMessage, ProbeResult.createTyped(status.timestamp, request, status.error)));
                                } else {
                                    callback.onResult(Resource.success(ProbeResult.createEmpty(status.timestamp, request)));
                                }
                            }
                        }

                        @Override
                        public void onProbeCancel() {
                            status.removeStyle(ProbeType.PROBE);
                            logger.trace("status:{}", status);
                            // A cancelled probe ends the run with CANCEL only when it was the last
                            // outstanding source.
                            if (!status.hasStyles()) {
                                if (callback != null)
                                    callback.onResult(Resource.cancel(ProbeResult.createEmpty(status.timestamp, request)));
                            }
                        }

                        @Override
                        public void onServerFound(ServerBean serverBean) {
                            if (callback != null)
                                callback.onServerFound(serverBean);
                        }

                    });

            probeTask.run();
        }
    }

    @Override
    public synchronized void cancel() {
        logger.trace("");

        // Acts only while the current run has outstanding sources; the tasks' own cancel listeners
        // remove their types, so the context is not cleared here.
        if (status != null && status.hasStyles()) {
            if (discoveryTask != null) {
                // Each handle is nulled after it is stopped, so a repeated cancel() does not stop
                // the same task again.
                discoveryTask.stop();
                discoveryTask = null;
            }
            if (probeTask != null) {
                probeTask.stop();
                probeTask = null;
            }
            if (cloudTask != null) {
                cloudTask.cancel();
                cloudTask = null;
            }
            if (wakeLock != null) {
                wakeLock.cancel();
                wakeLock = null;
            }
        } else {
            logger.trace("{} doCancel, skip due to already in idle", tag);
        }
    }
}
