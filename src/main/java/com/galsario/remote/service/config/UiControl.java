/*
 * Gson-mapped UI policy section holding an OS-logon flag from show_os_logon, a nested BubbleConfig
 * from conn_bubble and a plain string from my_calendar. Each field is null when its key is missing
 * from the JSON.
 */
package com.galsario.remote.service.config;

import com.google.gson.annotations.SerializedName;

public class UiControl {

    @SerializedName("show_os_logon")
    private Boolean showOsLogon;

    @SerializedName("conn_bubble")
    private BubbleConfig connBubble;

    @SerializedName("my_calendar")
    private String myCalendar;

    public Boolean getShowOsLogon() {
        return showOsLogon;
    }

    public void setShowOsLogon(Boolean showOsLogon) {
        this.showOsLogon = showOsLogon;
    }

    public BubbleConfig getConnBubble() {
        return connBubble;
    }

    public void setConnBubble(BubbleConfig connBubble) {
        this.connBubble = connBubble;
    }

    public String getMyCalendar() {
        return myCalendar;
    }

    public void setMyCalendar(String myCalendar) {
        this.myCalendar = myCalendar;
    }
}
