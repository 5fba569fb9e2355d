/*
 * Gson-mapped pair of Boolean flags read from save_credential and save_security_code. Being boxed,
 * each stays null when its key is absent, which is distinct from an explicit false.
 */
package com.galsario.remote.service.config;

import com.google.gson.annotations.SerializedName;

public class SecurityControl {

    @SerializedName("save_credential")
    private Boolean saveCredential;

    @SerializedName("save_security_code")
    private Boolean saveSecurityCode;

    public Boolean getSaveCredential() {
        return saveCredential;
    }

    public void setSaveCredential(Boolean saveCredential) {
        this.saveCredential = saveCredential;
    }

    public Boolean getSaveSecurityCode() {
        return saveSecurityCode;
    }

    public void setSaveSecurityCode(Boolean saveSecurityCode) {
        this.saveSecurityCode = saveSecurityCode;
    }
}
