/*
 * Holds the command set a server sends to the device, deserialized by Gson. Fields named in
 * snake_case are matched by their Java names, and the others are mapped through SerializedName.
 * Every field is a wrapper type or an object, so absent keys stay null. The getters then either
 * pass that null on or turn it into a fixed default, depending on the field.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FulongCommandJson {

    /**
     * Boxed so that an absent key can be told from an explicit false. isUpdatePolicy turns that
     * absence into false.
     */
    private Boolean update_policy;

    @SerializedName("policy_interval")
    private Integer policyInterval;

    private Boolean force_logoff;
    private Boolean force_disconn;
    /**
     * Null when absent. getReboot turns that into -1, so callers should treat -1 as "no reboot
     * value sent".
     */
    private Integer reboot;
    @SerializedName("action_reboot")
    private FulongActionJson actionReboot;
    private List<FulongWakeupJson> wake_up;
    private Boolean api_tracking;
    /**
     * Kept as a number but exposed as text by get2SVMethod.
     */
    private Integer two_step_verification;
  
    /**
     * These three fields are returned as raw Booleans, so a caller sees null, not false, when the
     * server omits them.
     */
    private Boolean copy_paste;
    private Boolean remote_print;
    private Boolean file_transfer;
    private Boolean change_uuid;
    private Boolean auto_update;
    private Boolean device_auth;
    private Boolean upload_log;
    private Boolean rm_rmm;
    private Boolean terminal_session;
    private Boolean multi_monitor;
    @SerializedName("report_inventory_delay")
    private Integer inventoryDelay;

    @SerializedName("report_inventory")
    private List<FulongReportInventory> reportInventory;
    private Boolean gateway_relay;

    @SerializedName("action_apk")
    private FulongActionJson actionApk;

    @SerializedName("action_file_android")
    private FulongActionJson actionFile;

    /**
     * The key string must match the server's spelling exactly, or the field stays null.
     */
    @SerializedName("udpate_preference")
    private Integer updatePreference;

    @SerializedName("google_fcm")
    private Boolean googleFcm;

    @SerializedName("update_infra_gen")
    private Integer updateInfraGen;

    public boolean isForceLogOff() {
        return force_logoff != null ? force_logoff : false;
    }

    public boolean isUpdatePolicy() {
        return update_policy != null ? update_policy : false;
    }

    public boolean isForceDisconn() {
        return force_disconn != null ? force_disconn : false;
    }

    /**
     * For example, JSON with no "reboot" key returns -1, while "reboot": 0 returns 0.
     */
    public Integer getReboot() {
        return reboot != null ? reboot : -1;
    }

    public List<FulongWakeupJson> getWakeUp() {
        return wake_up;
    }

    public boolean isApiTracking() {
        return api_tracking != null ? api_tracking : false;
    }

    /**
     * Converts the number to text, so a value of 2 becomes "2". An absent key gives null, not an
     * empty string.
     */
    public String get2SVMethod() {
        return two_step_verification == null ? null : two_step_verification.toString();
    }

    /**
     * No default is applied here, unlike the flags around it, so the result can be null.
     */
    public Boolean isCopyPaste() {
        return copy_paste;
    }

    public Boolean isRemotePrint() {
        return remote_print;
    }

    public Boolean isFileTransfer() {
        return file_transfer;
    }

    /**
     * Although the return type is the wrapper Boolean, this getter never returns null, because an
     * absent key becomes false.
     */
    public Boolean isChangeUuid() {
        return change_uuid != null ? change_uuid : false;
    }

    public Boolean isAutoUpdate() {
        return auto_update != null ? auto_update : false;
    }

    public Boolean isDeviceAuth() {
        return device_auth != null ? device_auth : false;
    }

    public Boolean isUploadLog() {
        return upload_log != null ? upload_log : false;
    }

    public Boolean isRemoveRmm() {
        return rm_rmm != null ? rm_rmm : false;
    }

    public Boolean isTerminalSession() {
        return terminal_session != null ? terminal_session : false;
    }

    public Boolean isMultiMonitor() {
        return multi_monitor != null ? multi_monitor : false;
    }

    public Boolean isGatewayRelay() {
        return gateway_relay != null ? gateway_relay : false;
    }

    public List<FulongReportInventory> getReportInventory() {
        return reportInventory;
    }

    public FulongActionJson getActionReboot() {
        return actionReboot;
    }

    public FulongActionJson getActionApk() {
        return actionApk;
    }

    public FulongActionJson getActionFile() {
        return actionFile;
    }

    public Integer getUpdatePreference() {
        return updatePreference;
    }

    public Boolean getGoogleFcm() {
        return googleFcm;
    }

    public Integer getPolicyInterval() {
        return policyInterval;
    }

    public Integer getInventoryDelay() {
        return inventoryDelay;
    }

    public Integer getUpdateInfraGen() {
        return updateInfraGen;
    }

    /**
     * Prints the raw fields, including nulls, so it shows what was actually received rather than
     * the defaults the getters apply.
     */
    @Override
    public String toString() {
        return "FulongCommandJson{" +
                "update_policy=" + update_policy +
                ", policyInterval=" + policyInterval +
                ", force_logoff=" + force_logoff +
                ", force_disconn=" + force_disconn +
                ", reboot=" + reboot +
                ", actionReboot=" + actionReboot +
                ", wake_up=" + wake_up +
                ", api_tracking=" + api_tracking +
                ", two_step_verification=" + two_step_verification +
                ", copy_paste=" + copy_paste +
                ", remote_print=" + remote_print +
                ", file_transfer=" + file_transfer +
                ", change_uuid=" + change_uuid +
                ", auto_update=" + auto_update +
                ", device_auth=" + device_auth +
                ", upload_log=" + upload_log +
                ", rm_rmm=" + rm_rmm +
                ", terminal_session=" + terminal_session +
                ", multi_monitor=" + multi_monitor +
                ", inventoryDelay=" + inventoryDelay +
                ", reportInventory=" + reportInventory +
                ", gateway_relay=" + gateway_relay +
                ", actionApk=" + actionApk +
                ", actionFile=" + actionFile +
                ", updatePreference=" + updatePreference +
                ", googleFcm=" + googleFcm +
                ", updateInfraGen=" + updateInfraGen +
                '}';
    }
}
