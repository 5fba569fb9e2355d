/*
 * Gson model pairing a schedule entry list with a checksum string read from schedule_md5.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FulongPolicyScheduleJson {

    @SerializedName(value = "schedule_md5")
    private String md5;

    /**
     * Carries no annotation, so the JSON key is schedule; it stays null when absent.
     */
    private List<FulongScheduleJson> schedule;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public List<FulongScheduleJson> getSchedule() {
        return schedule;
    }

    public void setSchedule(List<FulongScheduleJson> schedule) {
        this.schedule = schedule;
    }
}
