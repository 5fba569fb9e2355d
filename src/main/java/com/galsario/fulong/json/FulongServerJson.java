/*
 * Models one remote host as exchanged in JSON, with nested holders for extra computer info,
 * hardware details, OS logon, on-premise address, RMM code and business-team data. Most getters
 * return fields as read, but some translate the value. Null boolean flags become false, a null
 * port becomes 0, the OS code becomes a Platform, and capability becomes a FlagSet. Setters let
 * callers build the same object for writing, and the extra-info and hardware setters return this
 * so calls can be chained. The top-level os and the extra-info os use different codes,
 * Platform.family and Platform.rank, so each must be paired with its own lookup.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;
import com.galsario.fulong.FlagSet;
import com.galsario.fulong.Platform;
import com.galsario.fulong.util.UrlUtils;

import java.util.List;

public class FulongServerJson {
    /**
     * Computer Level extra info
     */
    public static class FulongServerExtraInfoJson {

        /**
         * Hardware description. Every setter returns this, so a whole value can be built in one
         * chained expression.
         */
        public static class FulongServerHardwareInfoJson {

            private String manufacturer;
            private String brand;
            private String model;
            private String device ;
            private String product ;
            private String board ;
            private String hardware;
            /**
             * Boxed, so a missing res_w or res_h stays null rather than 0.
             */
            private Integer res_w;
            private Integer res_h;

            public String getManufacturer() {
                return manufacturer;
            }

            public FulongServerHardwareInfoJson setManufacturer(String manufacturer) {
                this.manufacturer = manufacturer;
                return this;
            }

            public String getBrand() {
                return brand;
            }

            public FulongServerHardwareInfoJson setBrand(String brand) {
                this.brand = brand;
                return this;
            }

            public String getModel() {
                return model;
            }

            public FulongServerHardwareInfoJson setModel(String model) {
                this.model = model;
                return this;
            }

            public String getDevice() {
                return device;
            }

            public FulongServerHardwareInfoJson setDevice(String device) {
                this.device = device;
                return this;
            }

            public String getProduct() {
                return product;
            }

            public FulongServerHardwareInfoJson setProduct(String product) {
                this.product = product;
                return this;
            }

            public String getBoard() {
                return board;
            }

            public FulongServerHardwareInfoJson setBoard(String board) {
                this.board = board;
                return this;
            }

            public String getHardware() {
                return hardware;
            }

            public FulongServerHardwareInfoJson setHardware(String hardware) {
                this.hardware = hardware;
                return this;
            }

            public Integer getResW() {
                return res_w;
            }

            public FulongServerHardwareInfoJson setResW(Integer res_w) {
                this.res_w = res_w;
                return this;
            }

            public Integer getResH() {
                return res_h;
            }

            public FulongServerHardwareInfoJson setResH(Integer res_h) {
                this.res_h = res_h;
                return this;
            }
        }

        private Integer force_auth;
        /**
         * Stored as Platform.rank, not family. The default keeps UNDEFINED when the object is
         * built through its no-arg constructor and the os key is absent.
         */
        private int os = Platform.UNDEFINED.rank;
        private Long capability;
        private List<String> domain;
        /**
         * Read from the hw_info key.
         */
        @SerializedName("hw_info")
        private FulongServerHardwareInfoJson hwInfo;

        public Integer getForceAuth() {
            return force_auth;
        }

        /**
         * Decodes the rank code with fromPlatformCode, which is the code that setOs writes.
         */
        public Platform getOs() {
            return Platform.fromPlatformCode(os);
        }

        public Long getCapability() {
            return capability;
        }

        public FulongServerExtraInfoJson setOs(Platform platform) {
            os = platform.rank;
            return this;
        }

        public FulongServerExtraInfoJson setForceAuth(Integer forceAuth) {
            force_auth = forceAuth;
            return this;
        }

        public FulongServerExtraInfoJson setCapability(Long capability) {
            this.capability = capability;
            return this;
        }

        public List<String> getDomain() {
            return domain;
        }

        public FulongServerExtraInfoJson setDomain(List<String> domain) {
            this.domain = domain;
            return this;
        }

        public FulongServerHardwareInfoJson getHwInfo() {
            return hwInfo;
        }

        public FulongServerExtraInfoJson setHwInfo(FulongServerHardwareInfoJson hwInfoJson) {
            this.hwInfo = hwInfoJson;
            return this;
        }
    }
    /**
     * Logon state of the OS user. FulongServerDetailJson reuses this type under two keys.
     */
    public static class FulongOSLogon{
        private String domain;
        private String user ;
        private Boolean logon_now ;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public Boolean getLogonNow() {
            return logon_now;
        }

        /**
         * Sets logon_now, the value that getLogonNow reads back.
         */
        public void setLogoNow(Boolean logon_now){
            this.logon_now = logon_now;
        }
    }


    /**
     * On Premise
     */
    public static class FulongServerPremise {
        private String host_addr ;
        private Integer host_port ;

        public String getHostAddr() {
            return host_addr;
        }

        public void setHostAddr(String hostAddr) {
            this.host_addr = hostAddr;
        }

        public Integer getHostPort() {
            return host_port;
        }

        public void setHostPort(Integer hostPort) {
            this.host_port = hostPort;
        }
    }

    /**
     * RMM node
     */
    public static class FulongServerRmmNode {
        private String rmm_code ;

        public String getRmmCode() {
            return rmm_code;
        }

        public void setRmmCode(String rmmCode) {
            this.rmm_code = rmmCode;
        }
    }

    /**
     * Business Node
     */
    public static class FulongServerBusinessNode {
        /**
         * Boxed, so isDeployed returns null rather than false when the key is missing.
         */
        private Boolean deployed;
        private String team_code;
        private String deployed_tag_id;
        /**
         * Read from the deployed_alert_profile_id key.
         */
        @SerializedName("deployed_alert_profile_id")
        private String deployAlertProfileId;
        private FulongPolicysJson.FulongPolicy policy;

        public Boolean isDeployed() {
            return deployed;
        }

        public void setDeployed(Boolean deployed) {
            this.deployed = deployed;
        }

        public String getTeamCode() {
            return team_code;
        }

        public void setTeamCode(String teamCode) {
            this.team_code = teamCode;
        }


        /**
         * Returns the deployed_tag_id value. Only the accessor names drop the Id suffix.
         */
        public String getDeployedTag() {
            return deployed_tag_id;
        }

        public void setDeployedTag(String deployedTag) {
            this.deployed_tag_id = deployedTag;
        }

        public String getDeployAlertProfileId() {
            return deployAlertProfileId;
        }

        public void setDeployAlertProfileId(String deployAlertProfileId) {
            this.deployAlertProfileId = deployAlertProfileId;
        }

        public FulongPolicysJson.FulongPolicy getPolicy() {
            return policy;
        }

        public void setPolicy(FulongPolicysJson.FulongPolicy policy) {
            this.policy = policy;
        }
    }

    private String name;
    /**
     * Legacy long form of capability. getCapability falls back to it only when UrlUtils.isEmpty
     * reports capabilityHex as empty.
     */
    @Deprecated
    private Long capability;
    @SerializedName("capability_hex")
    private String capabilityHex;
    @SerializedName("schedule_ids")
    private List<Integer> scheduleIds;

    public int getInfraGenStatus() {
        return infraGenStatus;
    }

    @SerializedName("public_key")
    private String publicKey;

    /**
     * A primitive int, so it reads as 0 rather than null when infra_gen_status is absent.
     */
    @SerializedName("infra_gen_status")
    private int infraGenStatus;

    public String getName() {
        return name;
    }

    public String getHostName() {
        return host_name;
    }

    public void setHostName(String hostName) {
        this.host_name = hostName;
    }

    public String getDevUUID() {
        return dev_uuid;
    }

    /**
     * A missing online value is reported as offline.
     */
    public boolean isOnline() {
        return online != null ? online.booleanValue() : false;
    }

    // The host's public ip address
    public String getPupIp() {
        return pub_ip;
    }

    // The host's public port
    public int getPubPort() {
        // A null port is returned as 0, so callers cannot tell a missing port from port 0.
        return port != null ? port.intValue() : 0;
    }

    // Agent version in the host
    public String getVersion() {
        return version;
    }

    public Platform getOs() {
        // The top-level os holds Platform.family and is decoded with fromLegacyCode. The
        // extra-info os uses rank and fromPlatformCode instead, so the two codes must not be
        // mixed.
        return Platform.fromLegacyCode(os);
    }

    /**
     * The value returned supports flags beyond 64 bits
     */
    public FlagSet getCapability() {
        // Uses the hex string unless UrlUtils.isEmpty reports it empty, and otherwise falls back
        // to the legacy long with null treated as 0. For example, with no hex string and
        // capability 5 this calls setFromLong(0, 5). With neither present it calls setFromLong(0,
        // 0).
        if (!UrlUtils.isEmpty((CharSequence) capabilityHex)) {
            return new FlagSet().setFromString(capabilityHex);
        } else {
            return new FlagSet().setFromLong(0, capability == null ? 0 : capability.longValue());
        }
    }

    // Uptime of the host
    private Long uptime;

    public Long getUptime() {
        return uptime;
    }

    // The local time of the host
    @SerializedName("local_time")
    private String localTime;

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public boolean isMeeting() {
        return meeting != null ? meeting.booleanValue() : false;
    }

    public String getSpid() {
        return spid;
    }

    public List<Integer> getTagIds() {
        return tag_ids;
    }

    public List<Integer> getScheduleIds(){
        return scheduleIds;
    }

    public Integer getTagId() {
        return tag_id;
    }

    /**
     * The field is os_logon_info, though the getter name leaves out Info.
     */
    public FulongOSLogon getOsLogon(){
        return os_logon_info;
    }
    public FulongServerExtraInfoJson getExtraInfo() {
        return extra_info;
    }

    public String getShareToken() {
        return share_token;
    }

    public boolean isMdsGateway() {
        return mds_gateway != null ? mds_gateway.booleanValue() : false;
    }

    public String getMdsClientName() {
        return mds_client_name;
    }

    public FulongRelayInfoJson.FulongRelayJson getRelayInterface() {
        return relay_interface;
    }

    public List<FulongNetworkInterfaceJson> getNetworkInterfaces() {
        return network_interfaces;
    }

    public void setInfraGenStatus(int infraGenStatus) {
        this.infraGenStatus = infraGenStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDevUuid(String uuid) {
        this.dev_uuid = uuid;
    }

    public void setUptime(Long uptime) {
        this.uptime = uptime;
    }

    public void setSubUuid(String uuid) {
        this.sub_uuid = uuid;
    }

    public String getSubUuid() {
        return sub_uuid;
    }

    /**
     * Writes family, the code that getOs decodes with fromLegacyCode.
     */
    public void setOs(Platform platform) {
        this.os = platform.family;
    }

    /**
     * Writes both forms so readers of either key see the same flags. getCapability reads the hex
     * string first.
     */
    public void setCapability(FlagSet flagSet) {
        this.capability = flagSet.toLong();
        this.capabilityHex = flagSet.toHexString();
    }

    public void setNetworkInterfaces(List<FulongNetworkInterfaceJson> list) {
        this.network_interfaces = list;
    }

    public Boolean getConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public Integer getAccessPermission() {
        return access_permission;
    }

    public void setAccessPermission(Integer accessPermission) {
        this.access_permission = accessPermission;
    }

    public void setExtraInfo(FulongServerExtraInfoJson extraInfo) {
        this.extra_info = extraInfo;
    }

    public void setBusinessTeam(FulongServerBusinessNode businessTeam) {
        this.business_team = businessTeam;
    }

    public FulongServerRmmNode getRmm() {
        return rmm;
    }

    public void setRmm(FulongServerRmmNode rmm) {
        this.rmm = rmm;
    }

    public FulongServerPremise getPremise() {
        return on_premise;
    }

    public void setPremise(FulongServerPremise premise) {
        this.on_premise = premise;
    }

    private String host_name;
    private String dev_uuid;
    private Boolean online;
    private String pub_ip;
    /**
     * Boxed port. getPubPort maps null to 0.
     */
    private Integer port;
    private String spid;
    private String version;
    /**
     * Default family code, kept when the os key is absent and the no-arg constructor runs.
     */
    private int os = Platform.UNDEFINED.family;
    private String sub_uuid;
    private String share_token;
    private Boolean meeting;
    private List<Integer> tag_ids;
    private Integer tag_id;
    private Boolean mds_gateway;
    private String mds_client_name;
    private List<FulongNetworkInterfaceJson> network_interfaces;
    private FulongRelayInfoJson.FulongRelayJson relay_interface;

    // this online host related info
    private FulongOSLogon  os_logon_info;
    private FulongServerExtraInfoJson extra_info;
    private Boolean connected;
    private Integer access_permission;
    private FulongServerBusinessNode business_team;
    private FulongServerRmmNode rmm;
    /**
     * Read from the on_premise key and accessed through getPremise and setPremise.
     */
    private FulongServerPremise on_premise;

}
