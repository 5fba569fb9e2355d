/*
 * Gson-mapped relay endpoint description, with RelayInfo wrapping it under a relay_info JSON key.
 * toString hides relay_key_src, printing xxx when it is non-empty and an empty string when it is
 * null or empty.
 */
package com.galsario.remote.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class RelayInfoBean {

    @SerializedName("fqdn")
    public String fqdn;
    @SerializedName("ip_addr")
    public String ip_addr;
    @SerializedName("type")
    public String type;
    @SerializedName("relay_key_src")
    public String relay_key_src;
    /**
     * Boxed Integer, so a missing port key leaves null rather than 0.
     */
    @SerializedName("port")
    public Integer port;

    @Override
    public String toString() {
        // Mask holds only the marker, never the key itself.
        String mask = "";
        if (!TextUtils.isEmpty(relay_key_src))
            mask = "xxx";

        return "RelayInfoBean{" +
                "fqdn='" + fqdn + '\'' +
                ", ip_addr='" + ip_addr + '\'' +
                ", type='" + type + '\'' +
                ", relay_key_src='" + mask + '\'' +
                ", port=" + port +
                '}';
    }

    public static class RelayInfo {
        @SerializedName("relay_info")
        public RelayInfoBean relay_info;

        @Override
        public String toString() {
            return "RelayInfo{" +
                    "relay_info=" + relay_info +
                    '}';
        }
    }

}
