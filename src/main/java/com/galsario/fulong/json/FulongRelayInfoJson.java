/*
 * Gson model wrapping a relay_info object that describes one relay: category, host name, IP
 * address, port and four relay key strings. The JSON keys equal the snake_case field names.
 */
package com.galsario.fulong.json;

public class FulongRelayInfoJson {

    private FulongRelayJson relay_info;

    public FulongRelayJson getRelayInfo() {
        return relay_info;
    }

    public static class FulongRelayJson {
        private String category;
        private String fqdn;
        private String ip_addr;
        /**
         * Boxed, so a response without port leaves this null.
         */
        private Integer port;
        private String relay_key_src;
        private String relay_key_smx;
        private String relay_key_srs;
        private String relay_key_smc;

        public String getCategory() {
            return category;
        }

        /**
         * The only setter in this class; the other fields come only from deserialization.
         */
        public void setCategory(String category) {
            this.category = category;
        }


        public String getFqdn() {
            return fqdn;
        }

        public String getIpAddr() {
            return ip_addr;
        }

        /**
         * Unboxes with a fallback, so a response without port gives 0 instead of a
         * NullPointerException from unboxing.
         */
        public int getPort() {
            return null != port ? port : 0;
        }

        public String getRelayKeySrc() {
            return relay_key_src;
        }

        public String getRelayKeySmx() {
            return relay_key_smx;
        }

        public String getRelayKeySrs() {
            return relay_key_srs;
        }

        public String getRelayKeySmc() {
            return relay_key_smc;
        }
    }


}
