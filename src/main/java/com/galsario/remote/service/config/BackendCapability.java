/*
 * Gson-mapped holder for the backend's src and srs capability values, each carried both as a
 * number and as a hex string. It has no accessors.
 */
package com.galsario.remote.service.config;

import com.google.gson.annotations.SerializedName;

public class BackendCapability {

    @SerializedName("src_capability")
    private long srcCapability;

    @SerializedName("src_capability_hex")
    private String srcCapabilityHex;

    @SerializedName("srs_capability")
    private long srsCapability;

    @SerializedName("srs_capability_hex")
    private String srsCapabilityHex;
}
