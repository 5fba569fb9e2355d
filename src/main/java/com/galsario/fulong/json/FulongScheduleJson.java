/*
 * Gson model of one schedule entry: an action id, a setting and a notification, all kept as raw
 * strings.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

public class FulongScheduleJson {

    /**
     * Kept as a String here, while FulongScheduleResultParamJson holds action_id as an int, so
     * moving a value between them requires parsing.
     */
    @SerializedName(value = "action_id")
    private String actionId;
    private String setting;
    private String notification;

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }
}
