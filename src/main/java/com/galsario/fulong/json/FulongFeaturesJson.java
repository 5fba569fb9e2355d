/*
 * Holds a parsed features payload as plain data: a list of feature entries plus four team records
 * (business, classroom, support and rmm), each team carrying its own flag set. Gson fills the
 * fields by reflection, so a field without @SerializedName is matched to the JSON key spelled
 * exactly like the field. Renaming such a field silently drops its value. Callers read everything
 * through getters, and nothing here validates, defaults or combines values except isPurchasable.
 * The three nested types are inner (non-static) classes, so building one with new outside Gson
 * needs an enclosing FulongFeaturesJson instance.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FulongFeaturesJson
{
    /**
     * Null when the key is absent; getFeatures hands back this same list, not a copy, so a
     * caller's changes show up here too.
     */
    private List<FulongFeatureJson> features;
    private FulongTeamJson business_team;
    private FulongTeamJson classroom_team;
    private FulongTeamJson support_team;
    /**
     * Only this team is renamed by annotation; the other three team fields keep snake_case names
     * that double as their JSON keys.
     */
    @SerializedName("rmm_team")
    private FulongTeamJson rmmTeam;


    public List<FulongFeatureJson> getFeatures()
    {
        return features;
    }

    public FulongTeamJson getBusinessTeam()
    {
        return business_team;
    }

    public FulongTeamJson getClassroomTeam()
    {
        return classroom_team;
    }

    public FulongTeamJson getSupportTeam()
    {
        return support_team;
    }

    public FulongTeamJson getRmmTeam() {
        return rmmTeam;
    }

    /**
     * One feature entry; every field is a wrapper type, so a key missing from the JSON leaves null
     * rather than 0 or false.
     */
    public class FulongFeatureJson
    {
        private String kind;
        private String code;
        private Integer capacity;
        private Long time_left;
        /**
         * Kept as the raw string sent; no date parsing happens here, so any format check falls to
         * the caller of getRenewedAt.
         */
        private String renew_at;
        private Boolean purchasable;

        public Integer getCapacity()
        {
            return capacity;
        }

        public String getCode()
        {
            return code;
        }

        public String getKind()
        {
            return kind;
        }

        public Long getTimeLeft()
        {
            return time_left;
        }

        public String getRenewedAt()
        {
            return renew_at;
        }

        /**
         * Unlike the other getters, maps a missing or null purchasable to false, so the primitive
         * return never throws on unboxing: an absent key gives false, and true gives true.
         */
        public boolean isPurchasable()
        {
            return purchasable == null ? false : purchasable;
        }

    }

    /**
     * A team record whose getters return wrappers as stored, so unboxing getSeats or isEnabledSeat
     * into a primitive throws NullPointerException when that key was absent.
     */
    public class FulongTeamJson
    {
        /**
         * The JSON key team_id lands in a camelCase field; the other team fields use their
         * snake_case names as keys.
         */
        @SerializedName("team_id")
        private Integer teamId;
        private Integer team_type;
        private String team_name;
        private String owner_email;
        private Integer seats;
        private Integer capacity;
        private String role;
        private Boolean enabled_seat;
        private Long time_left;
        private Boolean non_commercial;
        /**
         * Null when the team JSON has no feature_set object, so a chain like
         * getFeatureSet().isEnableChat() needs a null check first.
         */
        private FulongFeatureSetJson feature_set;

        public Integer getTeamId()
        {
            return teamId;
        }

        public Integer getTeamType()
        {
            return team_type;
        }

        public String getTeamName()
        {
            return team_name;
        }

        public String getOwnerEmail()
        {
            return owner_email;
        }

        public Integer getSeats()
        {
            return seats;
        }

        public Integer getCapacity()
        {
            return capacity;
        }

        public String getRole()
        {
            return role;
        }

        public Boolean isEnabledSeat()
        {
            return enabled_seat;
        }

        public Long getTimeLeft()
        {
            return time_left;
        }

        public Boolean isNonCommercial ()
        {
            return non_commercial;
        }

        public FulongFeatureSetJson getFeatureSet()
        {
            return feature_set;
        }
    }

    /**
     * Per-team switches, all Boolean except the Integer sos_sessions; each getter returns the
     * stored wrapper unchanged, so every flag has three states: true, false, or null for an absent
     * key.
     */
    public class FulongFeatureSetJson
    {
        private Boolean file_transfer;
        private Boolean remote_print;
        private Boolean chat;
        private Boolean wake_on_lan;
        private Boolean remote_reboot;
        private Boolean audio;
        private Boolean terminal_session;
        private Boolean multi_monitor;
        private Boolean true_multi_monitor;
        private Boolean share_screen;
        private Boolean multi_session;
        private Boolean off_session_chat;
        private Boolean off_session_file;

        public Boolean isEnableFileTransfer()
        {
            return file_transfer;
        }

        public Boolean isEnableRemotePrint()
        {
            return remote_print;
        }

        public Boolean isEnableChat()
        {
            return chat;
        }

        public Boolean isEnableWakeOnLan()
        {
            return wake_on_lan;
        }

        public Boolean isEnableRemoteReboot()
        {
            return remote_reboot;
        }

        public Boolean isEnableAudio()
        {
            return audio;
        }

        public Boolean isEnableTerminalSession()
        {
            return terminal_session;
        }

        public Boolean isEnableMultiMonitor()
        {
            return multi_monitor;
        }

        public Boolean isEnableShareScreen() { return share_screen;}

        public Boolean isEnableMultiSession() { return multi_session; }

        public Boolean isEnableTrueMultiMonitor() { return true_multi_monitor;}

        public Boolean isEnableOffSessionFile()
        {
            return off_session_file;
        }

        public Boolean isEnableOffSessionChat()
        {
            return off_session_chat;
        }

        /**
         * Fields here are declared between getters; Gson matches keys by name, so their position
         * in the class does not matter.
         */
        private Boolean access_schedule;

        public Boolean getAccessSchedule() {
            return access_schedule;
        }

        /**
         * The only numeric value in the set; null when absent, so unboxing it needs a check.
         */
        private Integer sos_sessions;

        public Integer getSosSessions()
        {
            return sos_sessions;
        }

        private Boolean viewonly;

        public Boolean getViewOnly()
        {
            return viewonly;
        }

        /**
         * The key sos_viewonly is mapped to a camelCase field, separate from the viewonly key that
         * getViewOnly reads.
         */
        @SerializedName("sos_viewonly")
        private Boolean sosViewOnly;

        public Boolean getSosViewOnly()
        {
            return sosViewOnly;
        }

        private Boolean annotation;
        private Boolean session_note;
        private Boolean sos_annotation;
        private Boolean sos_share_screen;
        private Boolean sos_mutli_monitor;
        private Boolean sos_mobile_device;
        private Boolean sos_multi_session;
        private Boolean sos_true_multi_monitor;
        private Boolean sos_customization;

        private Boolean sos_reboot;

        public Boolean isEnableSosMutliMonitor()
        {
            return sos_mutli_monitor;
        }

        public Boolean isEnableSosShareScreen() { return sos_share_screen;}

        public Boolean isEnableSosMobileDevice() { return sos_mobile_device;}

        public Boolean  isEnableSosMultiSession() { return sos_multi_session;}

        public Boolean isEnableSosCustomization()
        {
            return sos_customization;
        }

        public Boolean isSosReboot() { return sos_reboot; }

        /**
         * Maps customized_token_access to a camelCase field read through isCustomizedTokenAccess.
         */
        @SerializedName(value = "customized_token_access")
        private Boolean customizedTokenAccess;

        public Boolean isCustomizedTokenAccess ()
        {
            return customizedTokenAccess;
        }

        private Boolean command_prompt;
        public Boolean isEnableCommandPrompt()
        {
            return command_prompt;
        }

        /**
         * Each of these stays null when its key is missing; the performance_ flags are read by the
         * isEnablePerformance getters further down.
         */
        private Boolean session_recording;
        private Boolean sos_session_recording;
        private Boolean remote_mic;
        private Boolean device_redirect;
        private Boolean performance_indicator;
        private Boolean performance_arch;
        private Boolean performance_profile;
        private Boolean performance_h265;
        private Boolean performance_relay;
        private Boolean performance_fps;

        private Boolean isEnableSessionRecording() { return session_recording; }
        private Boolean isEnableSosTrueMultiMonitor() {return sos_true_multi_monitor;}
        private Boolean isEnableSosSessionRecording() { return sos_session_recording; }
        private Boolean isEnableRemoteMic() { return remote_mic; }
        private Boolean isEnableDeviceRedirect() { return device_redirect; }


        public Boolean isEnableSessionNote()
        {
            return session_note;
        }

        public Boolean isEnableSosSessionNote()
        {
            return sos_session_note;
        }

        /**
         * Declared after the getter that reads it, which Java allows inside methods; Gson still
         * fills it from the sos_session_note key.
         */
        private Boolean sos_session_note;

        public Boolean isEnableAnnotation() { return annotation;}

        public Boolean isEnableSosAnnotation() { return sos_annotation;}

        public Boolean isEnablePerformanceArch() { return performance_arch;}

        public Boolean isEnablePerformanceProfile() { return performance_profile;}

        public Boolean isEnablePerformanceH265() { return performance_h265;}

        public Boolean isEnablePerformanceRelay() { return performance_relay;}

        public Boolean isEnablePerformanceFps() { return performance_fps;}

        public Boolean isEnablePerformanceIndicator() { return performance_indicator;}

    }


}
