/*
 * Connection-attempt tracking entry with structure version "1", serialized after the client header
 * as key=value pairs. Callers fill it through chained setters, some of which take enums and store
 * their string codes. reset lets one instance be reused for another attempt. toString requires the
 * result type to be set; every other field is printed as it stands, so unset ones appear as empty
 * text.
 */
package com.galsario.remote.tracking;

import android.text.TextUtils;

/**
 * Each field is text, so numeric values such as delays and times are kept as strings and printed
 * unchanged.
 */
public class ConnectRecord implements TrackingEntry {
    private final String version = "1";
    private String type;
    private String region;
    private String loadPath;
    private String srsType;
    private String serverVersion;
    private String sessionId;
    private String sessionPort;
    private String serverOs;
    private String connectionType;
    private String result;
    private String serverIp;

    private String delay1;
    private String delay2;
    private String delay3;

    private String startTime;
    private String endTime;
    private String endTime1;
    private String endTime2;
    private String endTime3;

    private String endpoint;
    private String rtc;


    private String errorCode;


    /**
     * Values stored by setType(ResultCode) and printed under key "s". RESULT_UNKNOWN is "0", which
     * is non-empty and so passes the check in toString.
     */
    public enum ResultCode {
        RESULT_UNKNOWN("0"),
        RESULT_SUCSSESS("200"),
        RESULT_ERROR_API_W_RESCODE("300"),
        RESULT_ERROR_API_WO_RESCODE("301"),
        RESULT_ERROR_PROBE_ONLINE("302"),
        RESULT_ERROR_PROBE_OFFLINE("303"),
        RESULT_ERROR_SOCKET_SSL("400"),
        RESULT_ERROR_STREAMER_BUSY("401"),
        RESULT_ERROR_STREAMER_FEAT_NOT_SUPPORT("402"),
        RESULT_ERROR_STREAMER_REJECT("500"),

        ;

        private final String value;

        ResultCode(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

    }

    /**
     * Phase codes stored by setErrorCode and printed under key "ep".
     */
    public enum PhaseType {
        PHASE_API("0"),
        PHASE_HANDSHAKE("1"),
        PHASE_CMDRELAY("2"),
        PHASE_REMOTE("3");

        private final String value;

        private PhaseType(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

    }

    public ConnectRecord() {
        // Starting from reset gives a new record the same defaults a reused one gets.
        this.reset();
    }

    /**
     * Sets every listed field back to empty text, with rtc as "0". errorCode is outside this list,
     * so it keeps whatever setErrorCode last stored, and on a record where it was never set it
     * prints as "null".
     */
    public void reset() {
        this.type = "";
        this.region = "";
        this.loadPath = "";
        this.srsType = "";
        this.serverVersion = "";
        this.sessionId = "";
        this.sessionPort = "";
        this.serverOs = "";
        this.connectionType = "";
        this.result = "";
        this.serverIp = "";

        this.delay1 = "";
        this.startTime = "";
        this.endTime1 = "";
        this.delay2 = "";
        this.endTime = "";
        this.endTime2 = "";
        this.delay3 = "";
        this.endpoint = "";
        this.endTime3 = "";
        this.rtc = "0";
    }

    /**
     * The String overload stores any text as given, including codes outside ResultCode.
     */
    public ConnectRecord setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * A null result code stores null, which toString then rejects just as it rejects an empty
     * type.
     */
    public ConnectRecord setType(ResultCode resultCode) {
        this.type = resultCode != null ? resultCode.getValue() : null;
        return this;
    }

    public ConnectRecord setRegion(String region) {
        this.region = region;
        return this;
    }

    /**
     * Stores a PhaseType code in errorCode, for example "1" for PHASE_HANDSHAKE. A null phase
     * stores null.
     */
    public ConnectRecord setErrorCode(PhaseType phaseType) {
        this.errorCode = phaseType != null ? phaseType.getValue() : null;
        return this;
    }

    public ConnectRecord setSrsType(String srsType) {
        this.srsType = srsType;
        return this;
    }

    /**
     * The enum overloads here and in setConnectionType store the enum's code, so SRS_TYPE_CSRS
     * gives "102". A null enum stores null, which prints as "null".
     */
    public ConnectRecord setSrsType(TrackingContext.SrsType srsType) {

        this.srsType = srsType != null ? srsType.getCode() : null;

        return this;
    }

    public String getSrsType() {
        return this.srsType;
    }

    public ConnectRecord setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
        return this;
    }

    public String getServerVersion() {
        return this.serverVersion;
    }

    public ConnectRecord setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public ConnectRecord setSessionPort(String sessionPort) {
        this.sessionPort = sessionPort;
        return this;
    }

    public String getSessionPort() {
        return this.sessionPort;
    }

    public String getServerOs() {
        return this.serverOs;
    }

    public ConnectRecord setServerOs(String serverOs) {
        this.serverOs = serverOs;
        return this;
    }

    public ConnectRecord setConnectionType(String connectionType) {
        this.connectionType = connectionType;
        return this;
    }

    public ConnectRecord setConnectionType(TrackingContext.ConnectionType connectionType) {

        this.connectionType = connectionType != null ? connectionType.getCode() : null;

        return this;
    }

    public String getConnectionType() {
        return this.connectionType;
    }

    public ConnectRecord setResult(String result) {
        this.result = result;
        return this;
    }

    public String getResult() {
        return this.result;
    }

    public ConnectRecord setServerIp(String serverIp) {
        this.serverIp = serverIp;
        return this;
    }

    public String getServerIp() {
        return this.serverIp;
    }

    public ConnectRecord setDelay1(String delay1) {
        this.delay1 = delay1;
        return this;
    }

    public long getDelay1() {
        // A null or empty delay reads as 0. Otherwise the text must be a plain decimal long, so
        // "150" gives 150; anything else makes Long.parseLong throw NumberFormatException.
        return TextUtils.isEmpty(delay1) ? 0 : Long.parseLong(delay1);
    }

    public ConnectRecord setDelay2(String delay2) {
        this.delay2 = delay2;
        return this;
    }

    public long getDelay2() {
        return TextUtils.isEmpty(delay2) ? 0 : Long.parseLong(delay2);
    }

    public ConnectRecord setDelay3(String delay3) {
        this.delay3 = delay3;
        return this;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public ConnectRecord setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public ConnectRecord setEndTime1(String endTime1) {
        this.endTime1 = endTime1;
        return this;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public ConnectRecord setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

    public ConnectRecord setEndTime2(String endTime2) {
        this.endTime2 = endTime2;
        return this;
    }

    public String getEndpoint() {
        return this.endpoint;
    }

    public ConnectRecord setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public ConnectRecord setEndTime3(String endTime3) {
        this.endTime3 = endTime3;
        return this;
    }


    /**
     * rtc defaults to "0" rather than empty text, so it is never blank unless it is set otherwise.
     */
    public ConnectRecord setRtc(String rtc) {
        this.rtc = rtc;
        return this;
    }

    public ConnectRecord setLoadPath(String loadPath) {
        this.loadPath = loadPath;
        return this;
    }
    public String getLoadPath() {
        return this.loadPath;
    }


    /*
       sip = server ip address
       so = server os
       sv = server version
       sid = session id
       r = result
       ts1 = timestamp 1
       te1 = timestamp 1 end
       ts2 = timestamp 2
       te2 = timestamp 2 end
       te3 = timestamp 3 end
       d1 = delta 1
       d2 = delta 2
       d3 = delta 3
       sp = session port
    */

    @Override
    public String toString() {
        // type is the one required field. A null or empty type throws AssertionError, which
        // Tracker catches, so the event is not sent.
        if (TextUtils.isEmpty(this.type)) {
            throw new AssertionError("Connection result should not be null");
        }

        // Keys follow the format order, not the field names. t is the structure version, s is type
        // and ep is errorCode. The three timing groups d, ts and te take
        // delay1/startTime/endTime1, delay2/endTime/endTime2 and delay3/endpoint/endTime3.
        return String.format("t=%s,s=%s,lp=%s,sr=%s,ep=%s,st=%s,sv=%s,sid=%s,sp=%s,so=%s,ct=%s,r=%s,sip=%s,"
                        + "d1=%s,ts1=%s,te1=%s,"
                        + "d2=%s,ts2=%s,te2=%s,"
                        + "d3=%s,ts3=%s,te3=%s,"
                        + "rtc=%s",
                version, type, loadPath, region, errorCode, srsType, serverVersion, sessionId, sessionPort,
                serverOs, connectionType, result, serverIp,
                delay1, startTime, endTime1,
                delay2, endTime, endTime2,
                delay3, endpoint, endTime3,
                rtc
        );
    }
}
