/*
 * Gson-mapped set of three connection bubble switches, read from show_remote_bubble,
 * show_file_bubble and show_cmpt_bubble, with plain getters and setters.
 */
package com.galsario.remote.service.config;

import com.google.gson.annotations.SerializedName;

public class BubbleConfig {

    /**
     * Boxed Boolean rather than boolean, so a key absent from the JSON stays null and can be told
     * apart from an explicit false.
     */
    @SerializedName("show_remote_bubble")
    private Boolean remoteBubble;

    @SerializedName("show_file_bubble")
    private Boolean fileBubble;

    @SerializedName("show_cmpt_bubble")
    private Boolean cmptBubble;

    public Boolean getRemoteBubble() {
        return remoteBubble;
    }

    public void setRemoteBubble(Boolean remoteBubble) {
        this.remoteBubble = remoteBubble;
    }

    public Boolean getFileBubble() {
        return fileBubble;
    }

    public void setFileBubble(Boolean fileBubble) {
        this.fileBubble = fileBubble;
    }

    public Boolean getCmptBubble() {
        return cmptBubble;
    }

    public void setCmptBubble(Boolean cmptBubble) {
        this.cmptBubble = cmptBubble;
    }
}
