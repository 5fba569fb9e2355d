/*
 * Builds the ordered list of lookup server URLs from a ServerAddressConfig and packs the infra
 * generation that LookupManager saves for a reached server. A generation is one int holding four
 * bytes (high, low, force, current), read through InfraGen. getAddresses walks generations from
 * the maximum index down to the minimum, so list position i stands for generation max minus i;
 * computeInfraGen uses that relation to turn the answering server's index back into a current
 * generation. mergeInfraGen compares a stored value with a fresh one.
 */
package com.galsario.remote.lookup;

import android.util.Pair;

import com.galsario.remote.utils.EmptyChecks;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerAddressFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-ServerAddressFactory");
    private final ServerAddressConfig config;

    /**
     * construct GLAddressFactory
     *
     * @param config - Config object
     */
    public ServerAddressFactory(final ServerAddressConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("config is null");
        }
        this.config = config;
    }


    /**
     * @return addresses
     */
    public List<String> getAddresses() {
        LOGGER.info("GLAddressFactory config:{}", config);

        // Returns the configured list object itself, skipping generation logic; the config
        // constructor ensures it is non-empty.
        if (config.specialMode) {
            logAddresses(config.specialList);
            return config.specialList;
        }

        // The two prefixes differ only by a trailing generation marker; both join product line,
        // endpoint, platform and version with hyphens.
        String lookupServerSep = "https://svc-lookup-v1-" + config.productLine + "-" + config.endpoint + "-" + config.platform + "-" + config.version + "-g";
        String lookupServer = "https://svc-lookup-v1-" + config.productLine + "-" + config.endpoint + "-" + config.platform + "-" + config.version;
        String tail = ".api.example";

        List<String> servers = new ArrayList<>();

        // infraGen must be set outside special mode. Example: high 4, low 1, force 0 give max 4
        // and min 1, so i runs 4 to 1; positions 0 and 1 get marked hosts for 4 and 3, positions 2
        // and 3 both get the unmarked host. If min exceeds max the list is empty.
        int min = config.infraGen.getMinIndex();
        int max = config.infraGen.getMaxIndex();
        for (int i = max; i >= min; i--) {
            // gens above 2 get a "-g<gen>" suffix
            servers.add(i > 2 ? lookupServerSep + i + tail : lookupServer + tail);
        }
        logAddresses(servers);
        return servers;
    }

    private void logAddresses(List<String> servers) {
        StringBuilder serverList = new StringBuilder();
        serverList.append("[\n");
        for (String url : servers) {
            serverList.append(url).append("\n");
        }
        serverList.append("]");
        LOGGER.debug("lookup servers:{}", serverList.toString());
    }


    /**
     * Update the infra_gen by lookup index
     *
     * @return 1. contains the "h" and "l" param.
     * 2. last param is the current number of g
     */
    static public int computeInfraGen(int serverIndex, int newInfraGen) {
        // Only high, low and force are kept from the input; the current byte is replaced by the
        // answering server's generation.
        InfraGen infra = new InfraGen(newInfraGen);

        int high = infra.getHigh();
        int low = infra.getLow();
        int force = infra.getForce();
        int current = infra.getCurrent();

        // gen = max index - server index
        int serverCount = infra.getMaxIndex() - serverIndex;

        // Example: high 4, low 1, force 0 and index 1 give 4 minus 1 = 3, not below the minimum 1,
        // so the result is 0x04010003; index 4 would give 0 and throws.
        if (serverCount < infra.getMinIndex()) {
            LOGGER.error("When high:{} and force:{}, index:{} is invalid.", high, force, serverIndex);
            throw new IllegalArgumentException("Bad index.");
        }

        current = serverCount;
        newInfraGen = 0;
        newInfraGen |= (high << 24);
        newInfraGen |= (low << 16);
        newInfraGen |= (force << 8);
        newInfraGen |= current;

        LOGGER.info("high:{}, low:{}, force:{}, current:{}, newInfraGen:{}", high, low, force, current, newInfraGen);

        return newInfraGen;
    }

    /**
     * Merge the low & force param
     */
    static public Pair<Boolean, Integer> mergeInfraGen(int oldInfraGen, int newInfraGen) {

        // Equal inputs return false with the old value unchanged.
        Boolean updated = false;

        if (oldInfraGen == newInfraGen) return new Pair<>(updated, oldInfraGen);

        InfraGen oldInfra = new InfraGen(oldInfraGen);
        InfraGen newInfra = new InfraGen(newInfraGen);

        // A changed high byte, or an old current byte differing from the old high byte, returns
        // the new value whole with true; otherwise the new value keeps the old current byte and
        // the flag stays false.
        if (oldInfra.getHigh() != newInfra.getHigh() || oldInfra.getCurrent() != oldInfra.getHigh()) {
            updated = true;
        } else {
            // Example: old 0x04010004 and new 0x04020002 share high 4 and old current equals 4, so
            // the result is 0x04020004 with false.
            newInfraGen &= ~0xFF;
            newInfraGen |= oldInfra.getCurrent();
        }

        return new Pair<>(updated, newInfraGen);
    }

    static public class InfraGen {
        //gen format
        // 1 byte |1 byte|1 byte| 1 byte
        //  high   low   force   current
        public final int value;

        public InfraGen(int value) {
            this.value = value;
        }

        public int getHigh() {
            return value >> 24;
        }

        public int getLow() {
            return (value & 0xFF0000) >> 16;
        }

        public int getForce() {
            return (value & 0xFF00) >> 8;
        }

        public int getCurrent() {
            return value & 0xFF;
        }

        // Math.max(high, force);
        public int getMaxIndex() {
            // Force is a floor for both bounds: high 4, low 1 and force 5 give max and min of 5, a
            // single generation.
            return Math.max(getHigh(), getForce());
        }

        // Math.max(low, force);
        public int getMinIndex() {
            return Math.max(getLow(), getForce());
        }
    }

    /**
     * Config for constructing server url list
     */
    static public class ServerAddressConfig {
        /**
         * product line
         */
        public final String productLine;

        /**
         * endpoint
         */
        public final String endpoint;

        /**
         * platform, ex: 'android'
         */
        public final String platform;

        /**
         * version string
         */
        public final String version;

        /**
         * infra gen value
         */
        public InfraGen infraGen;

        /**
         * override address list
         */
        public final boolean specialMode;
        public final List<String> specialList;

        private ServerAddressConfig(ServerAddressConfigBuilder builder) {
            this.productLine = builder.productLine;
            this.endpoint = builder.endpoint;
            this.platform = builder.platform;
            this.version = builder.version;
            this.infraGen = builder.infraGen;
            this.specialMode = builder.specialMode;
            this.specialList = builder.specialList;

            // Only the special list is checked here; the text fields are checked in the builder's
            // build.
            if (this.specialMode && (this.specialList == null || specialList.isEmpty())) {
                throw new IllegalArgumentException("Config is special mode, but special-mode list is empty!");
            }
        }

        @Override
        public String toString() {
            return "Config{" +
                    "productLine='" + productLine + '\'' +
                    ", endpoint='" + endpoint + '\'' +
                    ", platform='" + platform + '\'' +
                    ", version='" + version + '\'' +
                    ", infraGen=" + (infraGen != null ? infraGen.value + "(0x" + Integer.toHexString(infraGen.value) + ")" : "") +
                    ", isSpecialMode=" + specialMode +
                    '}';
        }

        /**
         * Replaces the generation in place; zero and negative values are rejected.
         */
        public void setInfraGen(int infra_gen) {
            if (infra_gen <= 0) {
                throw new IllegalArgumentException("infra_gen is bad value: " + infra_gen);
            }
            this.infraGen = new InfraGen(infra_gen);
        }

        public ServerAddressConfigBuilder toBuilder() {
            // The stored version is already stripped, so passing it back through setVersion and
            // build leaves it unchanged.
            return new ServerAddressConfigBuilder()
                    .setProductLine(this.productLine)
                    .setEndpoint(this.endpoint)
                    .setPlatform(this.platform)
                    .setInfraGen(this.infraGen)
                    .setVersion(this.version)
                    .setSpecialMode(this.specialMode)
                    .setSpecialList(this.specialList);
        }

        static public class ServerAddressConfigBuilder {
            private String productLine;
            private String endpoint;
            private String platform;
            private String version;
            private InfraGen infraGen;

            private boolean specialMode;
            private List<String> specialList;

            public ServerAddressConfigBuilder() {
                this.platform = "android";
            }

            public ServerAddressConfigBuilder setProductLine(final String productLine) {
                this.productLine = productLine;
                return this;
            }

            public ServerAddressConfigBuilder setEndpoint(final String endpoint) {
                this.endpoint = endpoint;
                return this;
            }

            public ServerAddressConfigBuilder setPlatform(final String platform) {
                this.platform = platform;
                return this;
            }

            public ServerAddressConfigBuilder setVersion(String version) {
                // Each letter becomes 0, so "1.2b" becomes "1.20" and build then drops the dots to
                // give "120"; a null version throws NullPointerException here.
                this.version = version.replaceAll("[a-zA-Z]", "0");
                return this;
            }

            public ServerAddressConfigBuilder setInfraGen(final int infraGen) {
                this.infraGen = new InfraGen(infraGen);
                return this;
            }

            public ServerAddressConfigBuilder setInfraGen(final InfraGen infraGen) {
                this.infraGen = infraGen;
                return this;
            }

            public ServerAddressConfigBuilder setSpecialMode(boolean specialMode) {
                this.specialMode = specialMode;
                return this;
            }

            public ServerAddressConfigBuilder setSpecialList(List<String> specialList) {
                this.specialList = specialList;
                return this;
            }

            public ServerAddressConfig build() {
                if (EmptyChecks.isNullOrEmpty(productLine)) throw new IllegalArgumentException("productLine is empty!");
                if (EmptyChecks.isNullOrEmpty(endpoint)) throw new IllegalArgumentException("endpoint is empty!");
                if (EmptyChecks.isNullOrEmpty(platform)) throw new IllegalArgumentException("platform is empty!");
                if (EmptyChecks.isNullOrEmpty(version)) throw new IllegalArgumentException("version is empty!");
                // Changes the builder's own field, so a second build sees the already stripped
                // value.
                version = version.replace(".", "");
                return new ServerAddressConfig(this);
            }
        }
    }

}
