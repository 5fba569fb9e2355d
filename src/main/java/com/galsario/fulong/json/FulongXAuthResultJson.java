/*
 * Pairs an xauth session id with the token returned for it; both JSON keys are mapped onto shorter
 * field names.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

public class FulongXAuthResultJson {
    @SerializedName("xauth_session_id")
    private String xSessionId;
    @SerializedName("xauth_token")
    private String xToken;

    public String getxSessionId() {
        return xSessionId;
    }

    public String getxToken() {
        return xToken;
    }
}
