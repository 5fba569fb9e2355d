/*
 * Statistics tracking entry with structure version "4", holding overlay, UI, video-quality and
 * result-code text that is printed after the client header.
 */
package com.galsario.remote.tracking;

public class StatsRecord implements TrackingEntry {
    private final String version = "4";
    private String overlay;
    private String uiInfo;
    private String videoQuality;
    private String resultCode;


    public StatsRecord() {
        this.overlay = "";
        this.uiInfo = "";
        this.videoQuality = "";
        this.resultCode = "";
    }

    public StatsRecord setOverlay(String overlay) {
        this.overlay = overlay;
        return this;
    }

    public StatsRecord setUiInfo(String uiInfo) {
        this.uiInfo = uiInfo;
        return this;
    }

    public StatsRecord setVideoQuality(String vq) {
        this.videoQuality = vq;
        return this;
    }

    public StatsRecord setResultCode(String resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    @Override
    public String toString() {
        // No field is required here, so unlike the other records this toString has no check.
        // Fields default to empty text, and a null one prints as "null".
        return String.format("t=%s,ol=%s,ui=%s,vq=%s,rc=%s", version, overlay, uiInfo, videoQuality, resultCode);
    }
}
