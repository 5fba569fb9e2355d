/*
 * Wraps a policy command's backend_info object as a FulongBackendInfoJson, with a getter and
 * setter; it is null when the key is absent.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

public class FulongPolicyCmdJson {
    @SerializedName("backend_info")
    private FulongBackendInfoJson backendInfo;

    public FulongBackendInfoJson getBackendInfo() {
        return backendInfo;
    }

    public void setBackendInfo(FulongBackendInfoJson backendInfo) {
        this.backendInfo = backendInfo;
    }
}
