/*
 * Holds one team's feature flags and its SOS session count, filled by Gson from the snake_case
 * JSON keys named in the annotations or built by chaining the setters, each of which returns this.
 * When a key is absent, its flag stays false and the count stays 0. Team.hasFeature reads a flag
 * through isFeatureEnabled, which maps a numeric feature id onto a field with a switch.
 * SubscriptionRegistry passes ids 2, 4, 11, 18, 20 and 21 that way, while Team.hasSosSessions and
 * SubscriptionPolicy read getSosSessions directly.
 */
package com.galsario.remote.bean.subscription;

import com.google.gson.annotations.SerializedName;

public class FeatureSet {
    /**
     * example
     *
     * <pre>
     *             "multi_session": true,
     *             "file_transfer": true,
     *             "remote_print": false,
     *             "chat": false,
     *             "wake_on_lan": true,
     *             "remote_reboot": false,
     *             "audio": true,
     *             "terminal_session": false,
     *             "multi_monitor": true,
     *             "share_screen": true,
     *             "access_schedule": true
     * </pre>
     */
    @SerializedName("multi_session")
    private boolean multiSession;

    @SerializedName("file_transfer")
    private boolean fileTransfer;

    @SerializedName("remote_print")
    private boolean remotePrint;

    @SerializedName("chat")
    private boolean chat;

    @SerializedName("wake_on_lan")
    private boolean wakeOnLan;

    @SerializedName("remote_reboot")
    private boolean remoteReboot;

    @SerializedName("audio")
    private boolean audio;

    @SerializedName("terminal_session")
    private boolean terminalSession;

    @SerializedName("multi_monitor")
    private boolean multiMonitor;

    @SerializedName("share_screen")
    private boolean shareScreen;

    @SerializedName("access_schedule")
    private boolean accessSchedule;

    /**
     * example
     *
     * <pre>
     *             "sos_sessions": 2,
     *
     *             "sos_mutli_monitor": true,
     *             "sos_share_screen": true,
     *             "sos_mobile_device": false,
     *             "sos_multi_session": true,
     *             "sos_customization": false,
     *
     *             "sos_reboot": false
     * </pre>
     */
    @SerializedName("sos_sessions")
    private int sosSessions;

    /**
     * Gson binds this field by the annotation string alone, so that string must stay identical to
     * the key the server sends; renaming the Java field has no effect on parsing, but editing the
     * string would leave the flag false for every response.
     */
    @SerializedName("sos_mutli_monitor")
    private boolean sosMultiMonitor;

    @SerializedName("sos_share_screen")
    private boolean sosShareScreen;

    @SerializedName("sos_mobile_device")
    private boolean sosMobileDevice;

    @SerializedName("sos_multi_session")
    private boolean sosMultiSession;

    @SerializedName("sos_customization")
    private boolean sosCustomization;

    @SerializedName("sos_reboot")
    private boolean sosReboot;

    /**
     * This field and the two below are outside both javadoc examples; they are reachable only
     * through isFeatureEnabled, as ids 19, 20 and 21.
     */
    @SerializedName("customized_token_access")
    private boolean customizedTokenAccess;

    @SerializedName("viewonly")
    private boolean viewonly;

    @SerializedName("sos_viewonly")
    private boolean sosViewonly;

    /**
     * Every setter assigns one field and returns this, so a FeatureSet can be built in a single
     * chained expression, for example new FeatureSet().setChat(true).setSosSessions(2).
     */
    public FeatureSet setMultiSession(boolean multiSession) {
        this.multiSession = multiSession;
        return this;
    }

    public FeatureSet setFileTransfer(boolean fileTransfer) {
        this.fileTransfer = fileTransfer;
        return this;
    }

    public FeatureSet setRemotePrint(boolean remotePrint) {
        this.remotePrint = remotePrint;
        return this;
    }

    public FeatureSet setChat(boolean chat) {
        this.chat = chat;
        return this;
    }

    public FeatureSet setWakeOnLan(boolean wakeOnLan) {
        this.wakeOnLan = wakeOnLan;
        return this;
    }

    public FeatureSet setRemoteReboot(boolean remoteReboot) {
        this.remoteReboot = remoteReboot;
        return this;
    }

    public FeatureSet setAudio(boolean audio) {
        this.audio = audio;
        return this;
    }

    public FeatureSet setTerminalSession(boolean terminalSession) {
        this.terminalSession = terminalSession;
        return this;
    }

    public FeatureSet setMultiMonitor(boolean multiMonitor) {
        this.multiMonitor = multiMonitor;
        return this;
    }

    public FeatureSet setShareScreen(boolean shareScreen) {
        this.shareScreen = shareScreen;
        return this;
    }

    public FeatureSet setAccessSchedule(boolean accessSchedule) {
        this.accessSchedule = accessSchedule;
        return this;
    }

    /**
     * The only non-boolean field; no setter id covers it, and callers compare it with > 0, so a
     * negative count behaves exactly like 0.
     */
    public FeatureSet setSosSessions(int sosSessions) {
        this.sosSessions = sosSessions;
        return this;
    }

    public FeatureSet setSosMultiMonitor(boolean sosMultiMonitor) {
        this.sosMultiMonitor = sosMultiMonitor;
        return this;
    }

    public FeatureSet setSosShareScreen(boolean sosShareScreen) {
        this.sosShareScreen = sosShareScreen;
        return this;
    }

    public FeatureSet setSosMobileDevice(boolean sosMobileDevice) {
        this.sosMobileDevice = sosMobileDevice;
        return this;
    }

    public FeatureSet setSosMultiSession(boolean sosMultiSession) {
        this.sosMultiSession = sosMultiSession;
        return this;
    }

    public FeatureSet setSosCustomization(boolean sosCustomization) {
        this.sosCustomization = sosCustomization;
        return this;
    }

    public FeatureSet setSosReboot(boolean sosReboot) {
        this.sosReboot = sosReboot;
        return this;
    }

    public FeatureSet setCustomizedTokenAccess(boolean customizedTokenAccess) {
        this.customizedTokenAccess = customizedTokenAccess;
        return this;
    }

    public FeatureSet setViewonly(boolean viewonly) {
        this.viewonly = viewonly;
        return this;
    }

    public FeatureSet setSosViewonly(boolean sosViewonly) {
        this.sosViewonly = sosViewonly;
        return this;
    }

    // feature ids: 1..11 business features, 13..21 sos and extra features (12 is not a flag)
    public boolean isFeatureEnabled(int featureId) {
        // Starting from false means any id the switch does not list yields false rather than an
        // error.
        boolean enabled = false;
        switch (featureId) {
            // Ids 1 to 11 follow the order of the first javadoc block, from multi_session to
            // access_schedule.
            case 1:
                enabled = multiSession;
                break;

            case 2:
                enabled = fileTransfer;
                break;

            case 3:
                enabled = remotePrint;
                break;

            case 4:
                enabled = chat;
                break;

            case 5:
                enabled = wakeOnLan;
                break;

            case 6:
                enabled = remoteReboot;
                break;

            case 7:
                enabled = audio;
                break;

            case 8:
                enabled = terminalSession;
                break;

            case 9:
                enabled = multiMonitor;
                break;

            case 10:
                enabled = shareScreen;
                break;

            case 11:
                enabled = accessSchedule;
                break;

            // Ids jump from 11 to 13 because the SOS block begins with a count that has no id; 13
            // to 18 follow the remaining SOS keys in declaration order, and 19 to 21 cover the
            // last three fields.
            case 13:
                enabled = sosMultiMonitor;
                break;

            case 14:
                enabled = sosShareScreen;
                break;

            case 15:
                enabled = sosMobileDevice;
                break;

            case 16:
                enabled = sosMultiSession;
                break;

            case 17:
                enabled = sosCustomization;
                break;

            case 18:
                enabled = sosReboot;
                break;

            case 19:
                enabled = customizedTokenAccess;
                break;

            case 20:
                enabled = viewonly;
                break;

            case 21:
                enabled = sosViewonly;
                break;

            // Reached for 12, 0, negatives and anything above 21, leaving enabled false.
            default:
                break;
        }
        return enabled;
    }

    /**
     * Only five flags have direct getters; every other flag must be read through isFeatureEnabled
     * with its id.
     */
    public boolean isMultiSession() {
        return multiSession;
    }

    public boolean isFileTransfer() {
        return fileTransfer;
    }

    public boolean isChat() {
        return chat;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isSosMultiSession() {
        return sosMultiSession;
    }

    /**
     * Returned without a range check; Team.hasSosSessions and
     * SubscriptionPolicy.resolveBusinessTier both treat it as present only when above zero.
     */
    public int getSosSessions() {
        return sosSessions;
    }
}
