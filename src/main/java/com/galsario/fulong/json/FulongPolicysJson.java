/*
 * Gson model of a device policy response: device id, read-only flag, system info, backend info and
 * a FulongPolicy of per-feature policy items and schedules. Fields without @SerializedName, such
 * as dev_uuid, sys_info and os_version, use their Java names as JSON keys, so renaming those
 * fields changes the wire format. Each FulongPolicyItemJson stores mode and setting as strings,
 * and the enum overload of setMode turns its argument into a numeric string. The custom header
 * field is kept untyped and wrapped anew on each read.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

public class FulongPolicysJson {

    /**
     * The field name doubles as the JSON key dev_uuid, while the accessors use the camel-case name
     * DevUuid.
     */
    private String dev_uuid;
    private Boolean readonly;
    private FulongPolicy policy;
    private FulongSysInfo sys_info;
    @SerializedName(value = "backend_info")
    private FulongBackendInfoJson backendInfo;


    public Boolean getReadonly() {
        return readonly;
    }

    public FulongPolicy getPolicy() {
        return policy;
    }

    public String getDevUuid() {
        return dev_uuid;
    }

    public void setDevUuid(String dev_uuid) {
        this.dev_uuid = dev_uuid;
    }

    public void setReadonly(Boolean readonly) {
        this.readonly = readonly;
    }

    public FulongBackendInfoJson getBackendInfo() {
        return backendInfo;
    }

    public void setBackendInfo(FulongBackendInfoJson backendInfo) {
        this.backendInfo = backendInfo;
    }

    public void setPolicy(FulongPolicy policy) {
        this.policy = policy;
    }

    public FulongSysInfo getSysInfo() {
        return sys_info;
    }

    public void setSysInfo(FulongSysInfo sys_info) {
        this.sys_info = sys_info;
    }

    /**
     * Operating system version and time zone, both kept as raw strings under os_version and
     * time_zone.
     */
    public static class FulongSysInfo {
        private String os_version;
        private String time_zone;

        public String getOsVersion() {
            return os_version;
        }

        public void setOsVersion(String os_version) {
            this.os_version = os_version;
        }

        public String getTimeZone() {
            return time_zone;
        }

        public void setTimeZone(String timezone) {
            this.time_zone = timezone;
        }
    }

    public static class FulongPolicyItemJson {

        public enum SHARING_SETTINGS {
            NOT_SHARED,
            SHARED_ENTIRE,
            SHARED_MEMBER,
            SHARED_ADMIN,
            SHARED_OWNER,
        }

        /**
         * Ordinal order defines the values written by setMode(POLICY_MODE): HIDDEN is 0, RO 1, RW
         * 2. Inserting or reordering constants changes what is sent.
         */
        public enum POLICY_MODE {
            HIDDEN, RO, RW
        }

        /**
         * Always stored as a string; both setMode overloads write here.
         */
        private String mode;

        private String setting;

        @SerializedName(value = "team_id")
        private String teamId;

        public void setSetting(String sharing_settings) {
            this.setting = sharing_settings;
        }

        /**
         * Writes the enum's ordinal as text, so RW becomes "2". Passing null throws
         * NullPointerException from mode.ordinal().
         */
        public void setMode(POLICY_MODE mode) {
            this.mode = String.valueOf(mode.ordinal());
        }

        /**
         * Stores the string unchanged, with no check that it is a valid ordinal.
         */
        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getSetting() {
            return setting;
        }

        public String getMode() {
            return mode;
        }

        public String getTeamId() {
            return teamId;
        }

        public void setTeamId(String team_id) {
            this.teamId = team_id;
        }

    }

    public static class FulongPolicy {

        private FulongPolicyItemJson dev_name;
        private FulongPolicyItemJson sharing;
        private FulongPolicyItemJson meeting;
        private FulongPolicyItemJson local_relay;
        private FulongPolicyItemJson inventory;

        public void setDevName(FulongPolicyItemJson dev_name) {
            this.dev_name = dev_name;
        }

        public void setSharing(FulongPolicyItemJson dev_name) {
            this.sharing = dev_name;
        }

        public void setMeeting(FulongPolicyItemJson dev_name) {
            this.meeting = dev_name;
        }

        public void setLocalRelay(FulongPolicyItemJson dev_name) {
            this.local_relay = dev_name;
        }

        public void setInventory(FulongPolicyItemJson dev_name) {
            this.inventory = dev_name;
        }

        public FulongPolicyItemJson getDevName() {
            return dev_name;
        }

        public FulongPolicyItemJson getSharing() {
            return sharing;
        }

        public FulongPolicyItemJson getLocalRelay() {
            return local_relay;
        }

        @SerializedName(value = "remote_session")
        private FulongPolicyItemJson remoteSession;

        public FulongPolicyItemJson getRemoteSession() {
            return remoteSession;
        }

        public void setRemoteSession(FulongPolicyItemJson remoteSession) {
            this.remoteSession = remoteSession;
        }

        @SerializedName(value = "file_session")
        private FulongPolicyItemJson fileSession;

        public FulongPolicyItemJson getFileSession() {
            return fileSession;
        }

        public void setFileSession(FulongPolicyItemJson fileSession) {
            this.fileSession = fileSession;
        }

        @SerializedName(value = "chat_session")
        private FulongPolicyItemJson chatSession;

        public FulongPolicyItemJson getChatSession() {
            return chatSession;
        }

        public void setChatSession(FulongPolicyItemJson chatSession) {
            this.chatSession = chatSession;
        }

        @SerializedName(value = "cmpt_session")
        private FulongPolicyItemJson cmptSession;

        public FulongPolicyItemJson getCmptSession() {
            return cmptSession;
        }

        public void setCmptSession(FulongPolicyItemJson cmptSession) {
            this.cmptSession = cmptSession;
        }

        @SerializedName(value = "diagnosis_session")
        private FulongPolicyItemJson diagnosisSession;

        public FulongPolicyItemJson getDiagnosisSession() {
            return diagnosisSession;
        }

        public void setDiagnosisSession(FulongPolicyItemJson diagnosisSession) {
            this.diagnosisSession = diagnosisSession;
        }



        public FulongPolicyItemJson getInventory() {
            return inventory;
        }

        /**
         * Declared as Object, so Gson accepts whatever JSON value arrives here, for example a
         * string, number or nested object, instead of failing on a type mismatch.
         */
        @SerializedName(value = "custom_http_header")
        private Object custom_http_header;

        /**
         * Builds a new FulongCustomHttpHeader from the value's toString text on every call and
         * returns null when the key was absent. The field itself is never replaced by this call.
         */
        public FulongCustomHttpHeader getCustomHttpHeader() {
            return null != custom_http_header ? new FulongCustomHttpHeader(custom_http_header.toString()) : null;
        }

        /**
         * Stores a String, so a later getCustomHttpHeader passes exactly this text to the wrapper.
         */
        public void setCustomHttpHeader(String customHttpHeader) {
            this.custom_http_header = customHttpHeader;
        }

        /**
         * The three schedule blocks share the FulongPolicyScheduleJson type, each with its own md5
         * and entry list.
         */
        @SerializedName(value = "scheduled_reboot")
        private FulongPolicyScheduleJson scheduledReboot;

        public FulongPolicyScheduleJson getScheduledReboot() {
            return scheduledReboot;
        }

        public void setScheduledReboot(FulongPolicyScheduleJson scheduledReboot) {
            this.scheduledReboot = scheduledReboot;
        }

        @SerializedName(value = "scheduled_apk")
        private FulongPolicyScheduleJson scheduledApk;

        public FulongPolicyScheduleJson getScheduledApk() {
            return scheduledApk;
        }

        public void setScheduledApk(FulongPolicyScheduleJson scheduledApk) {
            this.scheduledApk = scheduledApk;
        }

        @SerializedName(value = "scheduled_file_android")
        private FulongPolicyScheduleJson scheduleFile;

        public FulongPolicyScheduleJson getScheduleFile() {
            return scheduleFile;
        }

        public void setScheduleFile(FulongPolicyScheduleJson scheduleFile) {
            this.scheduleFile = scheduleFile;
        }

        @SerializedName(value = "google_fcm")
        private FulongPolicyItemJson googleFcm;

        public FulongPolicyItemJson getGoogleFcm() {
            return googleFcm;
        }

        public void setGoogleFcm(FulongPolicyItemJson googleFcm) {
            this.googleFcm = googleFcm;
        }

        @SerializedName(value = "customized_token_access")
        private FulongPolicyItemJson customizedTokenAccess;

        public FulongPolicyItemJson getCustomizedTokenAccess() {
            return customizedTokenAccess;
        }

        public void setCustomizedTokenAccess(FulongPolicyItemJson customizedTokenAccess) {
            this.customizedTokenAccess = customizedTokenAccess;
        }

    }


}
