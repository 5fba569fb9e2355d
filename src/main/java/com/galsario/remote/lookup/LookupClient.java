/*
 * Contract for the lookup transport: two request methods query an ordered server list and return a
 * LookupTaskResult, and two getters read an account's beans from a LookupPersist.
 */
package com.galsario.remote.lookup;

import com.galsario.lookup.http.LookupParams;
import com.galsario.lookup.http.RegionParams;

import java.util.List;

public interface LookupClient {

    /**
     * result holds the mapped task code; server and serverIndex name the list entry that answered.
     */
    class LookupTaskResult {
        int result;
        // server url
        String server;
        int serverIndex;
        Object data;
        LookupErrorInfo error;

        @Override
        public String toString() {
            return "Result{" +
                    "result=" + result +
                    ", serverIndex=" + serverIndex +
                    ", server='" + server + '\'' +
                    ", data=" + data +
                    ", error=" + error +
                    '}';
        }
    }

    LookupTaskResult requestLookup(LookupParams params, List<String> servers);


    LookupTaskResult requestFqdn(RegionParams params, List<String> servers);

    LookupBean getLookup(String email, LookupPersist persist);

    FqdnBean getFqdn(String email, LookupPersist persist);
}
