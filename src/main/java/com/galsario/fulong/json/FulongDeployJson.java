/*
 * Deployment configuration for a team, read from JSON with Gson: a team code, a block of
 * deployment settings and a block of branding customizations. Both blocks are made of
 * FulongDeploySettingNode values, each holding a setting string and a mode string plus optional
 * color and prefix. The mode string is turned on demand into a number and then into a SETTING_MODE
 * by its ordinal position, and both steps log and return null when that fails.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FulongDeployJson {

    private String team_code;
    private FulongDeploySettingsJson deployment_settings;
    private FulongDeployCustomizationJson customization;

    public String getTeamCode() {
        return team_code;
    }
    public FulongDeploySettingsJson getDeploymentSettings() {
        return deployment_settings;
    }

    public FulongDeployCustomizationJson getCustomization() {
        return customization;
    }

    /**
     * Static, so Gson can build it with its no-argument constructor, which also runs the logger
     * initializer.
     */
    public static class FulongDeploySettingNode {

        private String setting;
        private String mode;
        private String color;
        private String prefix;

        /**
         * Marked transient, so Gson neither reads nor writes it.
         */
        private final transient Logger mLogger = LoggerFactory.getLogger("ST-Fulong");

        public String getSetting() {
            return setting;
        }

        public String getMode() {
            return mode;
        }

        /**
         * Parses the mode text as a decimal integer. For example, "2" gives 2, while "rw" is
         * logged and gives null. A null mode returns null without logging.
         */
        public Integer getModeValue() {
            if (mode != null) {
                try {
                    return Integer.valueOf(mode);
                } catch (NumberFormatException ne) {
                    mLogger.error("Exception\n", ne);
                }
            }
            return null;
        }

        /**
         * Uses the parsed number as an index into SETTING_MODE.values(): 0 is HIDDEN, 1 is RO, 2
         * is RW. An out-of-range value such as 3 or -1 throws inside the try, is logged, and gives
         * null.
         */
        public SETTING_MODE getModeEnum() {
            Integer mode = getModeValue();
            if (mode != null) {
                try {
                    return SETTING_MODE.values()[mode];
                } catch (Exception ne) {
                    mLogger.error("Exception\n", ne);
                }
            }
            return null;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getColor() {
            return color;
        }

        /**
         * The constants are looked up by position, so reordering or inserting them changes how
         * stored mode numbers are read.
         */
        public enum SETTING_MODE {
            HIDDEN,
            RO,
            RW
        }

        public enum SETTING_ENUM {
            DISABLED,
            ENABLED
        }

        public enum REQUIRE_PERMISSION_SETTING_ENUM {
            OFF,
            REJECT,
            ALLOW
        }

        public enum DEV_NAME_PREFIX_ENUM {
            SETTING_NAME_AS_CSRS_NAME,
            SETTING_NAME_AND_DEV_NAME
        }

        public enum AUDIO_SETTING_ENUM {
            BOTH,
            REMOTE,
            LOCAL
        }
    }

    public class FulongDeploySettingsJson {
        private FulongDeploySettingNode dev_name;
        private FulongDeploySettingNode sharing;
        private FulongDeploySettingNode ssu_check;
        private FulongDeploySettingNode auto_launch;
        private FulongDeploySettingNode idle_session_timeout;
        private FulongDeploySettingNode audio;
        private FulongDeploySettingNode osc_auth;
        private FulongDeploySettingNode os_auth;
        private FulongDeploySettingNode conn_perm;
        private FulongDeploySettingNode lock_screen;
        private FulongDeploySettingNode lock_km;
        private FulongDeploySettingNode hide_tray_icon;
        @SerializedName("direct_connection")
        private FulongDeploySettingNode directConnection;
        @SerializedName("hw_screen_capture")
        private FulongDeploySettingNode hwScreenCapture;
        @SerializedName("sw_gen_uuid")
        private FulongDeploySettingNode swGenUuid;

        /**
         * A plain string, unlike the neighbouring fields, which are setting nodes.
         */
        @SerializedName("infra_gen_status")
        private String infraGenStatus;
        private FulongDeploySettingNode admin_only;
        private FulongDeploySettingNode tag_id;
        @SerializedName("alert_profile_id")
        private FulongDeploySettingNode alertProfileId;

        /**
         * Declared as Object, so Gson fills it with whatever shape the JSON value has, such as a
         * map, list, string or number.
         */
        @SerializedName("custom_http_header")
        private Object custom_http_header;

        public FulongDeploySettingNode getDevName() {
            return dev_name;
        }

        public FulongDeploySettingNode getSharing() {
            return sharing;
        }

        public FulongDeploySettingNode getSsuCheck() {
            return ssu_check;
        }

        public FulongDeploySettingNode getAutoLaunch() {
            return auto_launch;
        }

        public FulongDeploySettingNode getIdleSessionTimeout() {
            return idle_session_timeout;
        }

        public FulongDeploySettingNode getAudio() {
            return audio;
        }

        public FulongDeploySettingNode getOscAuth() {
            return osc_auth;
        }

        public FulongDeploySettingNode getOsAuth() {
            return os_auth;
        }

        public FulongDeploySettingNode getConnPerm() {
            return conn_perm;
        }

        public FulongDeploySettingNode getLockScreen() {
            return lock_screen;
        }

        public FulongDeploySettingNode getLockKm() {
            return lock_km;
        }

        public FulongDeploySettingNode getHideTrayIcon() {
            return hide_tray_icon;
        }

        public FulongDeploySettingNode getDirectConnection() {
            return directConnection;
        }

        public FulongDeploySettingNode getHwScreenCapture() {
            return hwScreenCapture;
        }

        public FulongDeploySettingNode getSwGenUuid() {
            return swGenUuid;
        }

        public FulongDeploySettingNode getAdminOnly() {
            return admin_only;
        }

        public FulongDeploySettingNode getTagId() {
            return tag_id;
        }

        public FulongDeploySettingNode getAlertProfileId() {
            return alertProfileId;
        }

        /**
         * Passes the toString() text of the parsed value to the header constructor and builds a
         * new header on each call. It returns null when the key was absent.
         */
        public FulongCustomHttpHeader getCustomHttpHeader() {
            return (custom_http_header != null) ? new FulongCustomHttpHeader(custom_http_header.toString()) : null;
        }

        public String getInfraGenStatus() {
            return infraGenStatus;
        }

    }

    public class FulongDeployCustomizationJson {
        private FulongDeploySettingNode asrs_caption;
        private FulongDeploySettingNode asrs_banner;
        private FulongDeploySettingNode asrs_bgcolor;
        private FulongDeploySettingNode asrs_info;
        private FulongDeploySettingNode asrs_support_link;

        public FulongDeploySettingNode getAsrsCaption() {
            return asrs_caption;
        }

        public FulongDeploySettingNode getAsrsBanner() {
            return asrs_banner;
        }

        public FulongDeploySettingNode getAsrsBgcolor() {
            return asrs_bgcolor;
        }

        public FulongDeploySettingNode getAsrsInfo() {
            return asrs_info;
        }

        public FulongDeploySettingNode getAsrsSupportLink() {
            return asrs_support_link;
        }
    }
}
