/*
 * Describes one probe run as a mutable request built through chained setters. Its package-private
 * fields are read directly by other classes in this package. Two factories build requests whose
 * probe data is the digest of a SPID-type ProbeKey for the given spid. forSpid aims at the given
 * server with the session mode for id 2 and a full run. forSpidLocal has no server and no session
 * and is list-only. The comparator orders requests by the list-only flag alone.
 */
package com.galsario.remote.probe;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.task.ServersTask;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.utils.ProductUtils;
import com.galsario.remote.utils.SessionAuth;

import java.util.Comparator;
import java.util.List;

public class ProbeRequest {

    /**
     * Unset fields keep Java defaults: false for flags and null for the server, session, servers
     * and probe data.
     */
    boolean cacheEnabled;
    FulongContext server;
    boolean broadcast;
    boolean cloudOnly;
    ServersTask.Mode session;
    List<ServerBean> servers;
    byte[] probeData;
    boolean listOnly;
    boolean verbose;

    public static ProbeRequest forSpid(FulongContext server, String spid) {
        // The probe data is the computed digest, not the raw spid.
        byte[] spidProbeData = new SessionAuth.ProbeKey.ProbeKeyBuilder().withType(SessionAuth.ProbeKey.ProbeType.PROBE_TYPE_SPID).withSpid(spid).build().computeDigest();

        return new ProbeRequest()
                .setCloudOnly(false)
                .setServer(server)
                .setSession(ProductUtils.findModeById(2))
                .setCacheEnabled(false)
                .setProbeData(spidProbeData)
                .setListOnly(false);
    }

    /**
     * Leaves the session null and sets list-only, so isBackground() is true for these requests.
     */
    public static ProbeRequest forSpidLocal(FulongContext server, String spid) {
        byte[] spidProbeData = new SessionAuth.ProbeKey.ProbeKeyBuilder().withType(SessionAuth.ProbeKey.ProbeType.PROBE_TYPE_SPID).withSpid(spid).build().computeDigest();

        return new ProbeRequest()
                .setCloudOnly(false)
                .setServer(null)
                .setCacheEnabled(false)
                .setProbeData(spidProbeData)
                .setListOnly(true);
    }


    public ProbeRequest setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        return this;
    }

    public ProbeRequest setServer(FulongContext server) {
        this.server = server;
        return this;
    }

    public ProbeRequest setBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
        return this;
    }

    public ProbeRequest setCloudOnly(boolean cloudOnly) {
        this.cloudOnly = cloudOnly;
        return this;
    }

    public ProbeRequest setSession(ServersTask.Mode session) {
        this.session = session;
        return this;
    }

    public ProbeRequest setServers(List<ServerBean> servers) {
        this.servers = servers;
        return this;
    }

    public ProbeRequest setProbeData(byte[] probeData) {
        this.probeData = probeData;
        return this;
    }

    public ProbeRequest setListOnly(boolean listOnly) {
        this.listOnly = listOnly;
        return this;
    }

    public ProbeRequest setVerbose(boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    public boolean getBroadcast() {
        return broadcast;
    }

    /**
     * Background simply means list-only; the two names read the same flag.
     */
    public boolean isBackground() {
        return listOnly;
    }

    /**
     * Reads the same broadcast flag as getBroadcast(); neither factory sets it, so both give
     * false.
     */
    public boolean isFulongOnly() {
        return broadcast;
    }


    /**
     * In an ascending sort, list-only requests come first; all other pairs tie, so a stable sort
     * such as Collections.sort keeps their relative order.
     */
    public static class ProbeRequestComparator implements Comparator {

        @Override
        @SuppressWarnings("unchecked")
        public int compare(Object o1, Object o2) {
            return compareRequests((ProbeRequest) o1, (ProbeRequest) o2);
        }

        public int compareRequests(ProbeRequest r1, ProbeRequest r2) {
            // Returns 1 when r1 is not list-only and r2 is list-only, and -1 for the reverse.
            // Every other pair compares as 0.
            if (!r1.listOnly && r2.listOnly) {
                return 1;
            } else if (r1.listOnly && !r2.listOnly) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
