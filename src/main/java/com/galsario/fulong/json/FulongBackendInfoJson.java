/*
 * Reads backend type, version and two capability sets from JSON. Each capability can arrive as a
 * hex string or as a number, and the getters prefer the hex form, building a fresh FlagSet on
 * every call.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;
import com.galsario.fulong.FlagSet;
import com.galsario.fulong.util.UrlUtils;

public class FulongBackendInfoJson {

    private String type;
    private String version;
    @SerializedName("src_capability")
    private long srcCapability;
    @SerializedName("src_capability_hex")
    private String srcCapabilityHex;
    @SerializedName("srs_capability")
    private long srsCapability;
    @SerializedName("srs_capability_hex")
    private String srsCapabilityHex;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The hex string wins whenever it is non-empty. A null or empty string falls back to the
     * numeric field, so with src_capability 5 and src_capability_hex "" the long 5 is used.
     */
    public FlagSet getSrcCapability() {
        if (!UrlUtils.isEmpty(srcCapabilityHex)) {
            return new FlagSet().setFromString(srcCapabilityHex);
        } else {
            return new FlagSet().setFromLong(0, srcCapability);
        }
    }

    /**
     * Same rule as getSrcCapability. Callers get a new FlagSet each time, so changing it does not
     * affect this object.
     */
    public FlagSet getSrsCapability() {
        if (!UrlUtils.isEmpty(srsCapabilityHex)) {
            return new FlagSet().setFromString(srsCapabilityHex);
        } else {
            return new FlagSet().setFromLong(0, srsCapability);
        }
    }
}
