/*
 * Plain Gson data holder for one server-issued action: target credentials, log upload settings,
 * the command to fetch and check, and a list of files with retry and time limits. Fields whose
 * JSON keys are snake_case are mapped through SerializedName, and the rest use the field name as
 * the key. Every accessor only reads or writes its field, so any parsing or checking of these
 * values happens in the callers.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FulongActionJson {

    private String domain;
    private String user;
    private String password;
    /**
     * The JSON key differs from the field name, so renaming the field is safe but changing the
     * annotation value changes the wire format.
     */
    @SerializedName("log_source")
    private String logSource;
    @SerializedName("upload_log")
    private String uploadLog;
    @SerializedName("max_log_size")
    private long maxLogSize;

    @SerializedName("action_id")
    private String actionId;
    @SerializedName("action_log_id")
    private String actionLogId;
    @SerializedName("action_name")
    private String actionName;
    @SerializedName("schedule_name")
    private String scheduleName;
    @SerializedName("command_url")
    private String commandUrl;
    private String checksum;
    private String parameters;
    @SerializedName("reboot_warn")
    private int rebootWarn;

    /**
     * Null when the key is absent; an empty JSON array gives an empty list instead.
     */
    private List<FulongFileInfo> files;
    @SerializedName("download_retry")
    private int downloadRetry;
    @SerializedName("time_limit")
    private long timeLimit;

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public int getRebootWarn() {
        return rebootWarn;
    }

    public void setRebootWarn(int rebootWarn) {
        this.rebootWarn = rebootWarn;
    }

    public String getActionLogId() {
        return actionLogId;
    }

    public void setActionLogId(String actionLogId) {
        this.actionLogId = actionLogId;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public String getCommandUrl() {
        return commandUrl;
    }

    public void setCommandUrl(String commandUrl) {
        this.commandUrl = commandUrl;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLogSource() {
        return logSource;
    }

    public void setLogSource(String logSource) {
        this.logSource = logSource;
    }

    public String getUploadLog() {
        return uploadLog;
    }

    public void setUploadLog(String uploadLog) {
        this.uploadLog = uploadLog;
    }

    public long getMaxLogSize() {
        return maxLogSize;
    }

    public void setMaxLogSize(long maxLogSize) {
        this.maxLogSize = maxLogSize;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are visible through this
     * object.
     */
    public List<FulongFileInfo> getFiles() {
        return files;
    }

    public void setFiles(List<FulongFileInfo> files) {
        this.files = files;
    }

    public int getDownloadRetry() {
        return downloadRetry;
    }

    public void setDownloadRetry(int downloadRetry) {
        this.downloadRetry = downloadRetry;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

}
