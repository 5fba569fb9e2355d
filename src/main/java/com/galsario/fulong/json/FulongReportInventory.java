/*
 * Gson model of an inventory report instruction: a date string, a rescan flag and an upload URL
 * read from upload_url.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

public class FulongReportInventory {

    private String date;
    /**
     * Primitive, so an absent rescan key reads as false.
     */
    private boolean rescan;

    @SerializedName(value = "upload_url")
    private String updloadUrl;

    public String getDate() {
        return date;
    }

    public boolean isRescan() {
        return rescan;
    }

    public String getUpdloadUrl() {
        return updloadUrl;
    }
}
