package com.galsario.remote.lookup;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Cached lookup server for an account. isValid treats it as current only for matching version and
 * infraGen.
 */
public class LookupServer implements Serializable {
    private String account;
    private String version;
    private int infraGen;
    private String server;

    private LookupServer() {
    }

    public String getAccount() {
        return account;
    }

    public String getVersion() {
        return version;
    }

    public int getInfraGen() {
        return infraGen;
    }

    public String getServer() {
        return server;
    }

    @Override
    public String toString() {
        return "LookupServer{" +
                "account='" + account + '\'' +
                ", version='" + version + '\'' +
                ", infraGen=" + infraGen +
                ", server='" + server + '\'' +
                '}';
    }

    /**
     * Create the [LookupServerBuilder] with configurations from current lookupServer.
     * Note: the builder edits the given instance in place, not a clone.
     * @param lookupServer the original instance of the [LookupServer]
     * @return Builder with current server
     */
    public static LookupServerBuilder edit(LookupServer lookupServer) {
        return new LookupServerBuilder(lookupServer);
    }

    /**
     * Check [LookupServer] is out-dated or not.
     * @param lookupServer the server to check
     * @param version the version for the server is expected to be
     * @param infraGen the infra generation for the server is expected to be
     * @return [true] the server is valid, otherwise invalid
     */
    public static boolean isValid(LookupServer lookupServer, String version, int infraGen) {
        // An empty or null expected version is always invalid, even if the stored one is also
        // empty.
        if (TextUtils.isEmpty(version) || lookupServer == null) {
            return false;
        }
        if (!version.equals(lookupServer.version)) {
            return false;
        }
        // Example: stored infraGen 2 against expected 3 is invalid. A server whose infraGen was
        // never set holds 0.
        return infraGen == lookupServer.infraGen;
    }

    public static class LookupServerBuilder {
        private LookupServer lookupServer;

        public LookupServerBuilder() {
            lookupServer = new LookupServer();
        }

        /**
         * Wraps the given instance without copying. A null argument makes the first setter throw
         * NullPointerException.
         */
        public LookupServerBuilder(LookupServer lookupServer) {
            this.lookupServer = lookupServer;
        }

        public LookupServerBuilder setAccount(String account) {
            lookupServer.account = account;
            return this;
        }

        public LookupServerBuilder setVersion(String version) {
            lookupServer.version = version;
            return this;
        }

        public LookupServerBuilder setInfraGen(int infraGen) {
            lookupServer.infraGen = infraGen;
            return this;
        }

        public LookupServerBuilder setServer(String server) {
            lookupServer.server = server;
            return this;
        }

        public LookupServer build() {
            return lookupServer;
        }
    }
}
