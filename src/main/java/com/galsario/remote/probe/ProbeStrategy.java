/*
 * Defines how a probe strategy is driven and how it reports back. A caller invokes start with a
 * ProbeRequest, a callback and a Handler, and stops a run with cancel. Servers, loaded lists,
 * group updates and a final Resource-wrapped ProbeResult arrive through ProbeCallback. ProbeResult
 * ties a run id to its request and an int type. toProbeType turns an incoming int code into such a
 * type.
 */
package com.galsario.remote.probe;

import android.os.Handler;

import com.galsario.fulong.json.FulongScheduleServerJson;
import com.galsario.remote.Resource;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.TagPage;

import java.util.List;

public interface ProbeStrategy {

    enum ProbeType { DISCOVERY, CLOUD, CLOUD_PROBE, PROBE }

    class ProbeResult {
        public final long id;
        public final ProbeRequest request;
        public final int type;

        private ProbeResult(long id, ProbeRequest request, int type) {
            this.id = id;
            this.request = request;
            this.type = type;
        }

        public static ProbeResult create(long id, ProbeRequest request) {
            // create and createEmpty build identical results with type 0; only createTyped sets
            // another type.
            return new ProbeResult(id, request, 0);
        }

        public static ProbeResult createEmpty(long id, ProbeRequest request) {
            return new ProbeResult(id, request, 0);
        }

        public static ProbeResult createTyped(long id, ProbeRequest request, int type) {
            return new ProbeResult(id, request, type);
        }
    }

    interface ProbeCallback {

        void onServerFound(ServerBean server);

        void onServerDiscovered(ServerBean server);

        void onServersLoaded(List<ServerBean> servers, List<FulongScheduleServerJson> scheduleList, TagPage tp);

        void onGroups(ProbeType type);

        void onResult(Resource<ProbeResult> result);
    }

    /**
     * Maps 3 to 2, 15 to 6, 6 to 3, 7 to 1, and 11, 12 or 13 to 7; any other value, for example 0,
     * gives 4.
     */
    static int toProbeType(int scanningOrSource) {
        switch (scanningOrSource) {
            case 3:
                return 2;

            case 15:
                return 6;

            case 6:
                return 3;

            case 7:
                return 1;

            case 11:
            case 12:
            case 13:
                return 7;

            default:
                return 4;
        }
    }

    void cancel();

    void start(ProbeRequest request, ProbeCallback callback, Handler handler);

}
