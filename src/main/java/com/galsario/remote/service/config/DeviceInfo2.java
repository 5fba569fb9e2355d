/*
 * Gson-mapped device record joining a device uuid, a read-only flag, the backend capability values
 * and a PolicyConfig tree. The tree nests UI, security and websocket settings.
 */
package com.galsario.remote.service.config;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo2 {

    @SerializedName("dev_uuid")
    private String devUuid;

    @SerializedName("readonly")
    private Boolean readonly;

    /**
     * Nested objects stay null when their key is absent from the JSON, so readers must check each
     * level.
     */
    @SerializedName("backend_info")
    private BackendCapability backendInfo;

    @SerializedName("policy")
    private PolicyConfig policy;

    public String getDevUuid() {
        return devUuid;
    }

    public void setDevUuid(String devUuid) {
        this.devUuid = devUuid;
    }

    public void setReadonly(Boolean readonly) {
        this.readonly = readonly;
    }

    public BackendCapability getBackendInfo() {
        return backendInfo;
    }

    public void setBackendInfo(BackendCapability backendInfo) {
        this.backendInfo = backendInfo;
    }

    public PolicyConfig getPolicy() {
        return policy;
    }

    public void setPolicy(PolicyConfig policy) {
        this.policy = policy;
    }
}
