/*
 * Wraps a single event code object read from JSON. The inner class exposes its code, numeric event
 * id, creator, upgrade flag and URL, and device UUID. Every field is boxed or a String, so each
 * getter returns null when the server leaves that key out.
 */
package com.galsario.fulong.json;

public class FulongEventJson {

    private FulongEventCodeJson event_code;

    public FulongEventCodeJson getEventCode() {
        return event_code;
    }

    public class FulongEventCodeJson {

        private String code;
        private Integer event_id;
        private String created_by;
        /**
         * A Boolean rather than boolean, so getUpgradeable can return null; callers must check
         * before unboxing.
         */
        private Boolean upgradeable;
        private String upgrade_url;
        private String dev_uuid;

        public String getCode() {
            return code;
        }

        public Integer getEventId() {
            return event_id;
        }

        public String getCreatedBy() {
            return created_by;
        }

        public Boolean getUpgradeable() {
            return upgradeable;
        }

        public String getUpgradeUrl() {
            return upgrade_url;
        }

        public String getDevUuid() {
            return dev_uuid;
        }
    }
}
