/*
 * Models one server's detail reply as plain data holders filled from JSON. The info block carries
 * identity, status and session history, and the action block lists each action the server offers.
 * A field's JSON key is its own name unless @SerializedName gives another, so snake_case fields
 * map straight to snake_case keys. The nested types only expose getters, so every value comes from
 * deserialization. The only logic is ActionRebootModeEnum.parse, which turns a numeric mode into a
 * constant and logs through the shared static logger when no constant matches.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FulongServerDetailJson {
    /**
     * Static so the nested enum's static parse method can log through it.
     */
    private static final Logger mLogger = LoggerFactory.getLogger("ST-Fulong");

    /**
     * Identity and status of the server. Boxed types stay null when their key is missing from the
     * JSON, so check for null before unboxing.
     */
    public class FulongServerInfo {
        private String name;
        /**
         * The JSON key is host_name, while the Java field is camelCase, so the mapping needs the
         * annotation.
         */
        @SerializedName("host_name")
        private String hostName;
        private String spid;
        private Boolean online;
        private Boolean shared;
        private String connected_by;
        private String connected_at;
        private String version;
        private String os;
        private String os_version;
        private Long idle_time;
        private String ip_addr;
        private String last_activity_at;
        /**
         * Lists of sessions grouped by kind. By contrast, last_sessions holds only one session per
         * kind.
         */
        private Sessions sessions;
        private String last_session_at;
        private String online_since;
        /**
         * os_logon_info and os_logon are read from separate keys of the same shape. Each has its
         * own getter, and neither falls back to the other.
         */
        private FulongServerJson.FulongOSLogon os_logon_info;
        private FulongServerJson.FulongOSLogon os_logon;
        private String admin_note;
        private FulongServerSessions last_sessions;

        public String getName() {
            return name;
        }

        public String getHostName() {
            return hostName;
        }

        public String getSpid() {
            return spid;
        }

        /**
         * Returns the boxed value, so the result is null when the key was absent. Unboxing it
         * straight into a boolean would then throw NullPointerException.
         */
        public Boolean isOnline() {
            return online;
        }

        public Boolean isShared() {
            return shared;
        }

        public String getConnectedBy() {
            return connected_by;
        }

        public String getConnectedAt() {
            return connected_at;
        }

        public String getVersion() {
            return version;
        }

        public String getOs() {
            return os;
        }

        public String getOsVersion() {
            return os_version;
        }

        public Long getIdleTime() {
            return idle_time;
        }

        public String getIpAddr() {
            return ip_addr;
        }

        public String getLastActivityAt() {
            return last_activity_at;
        }


        public Sessions getSessions() {
            return sessions;
        }

        public String getLastSessionAt() {
            return last_session_at;
        }

        public String getOnlineSince() {
            return online_since;
        }

        public String getAdminNote() {
            return admin_note;
        }
        public FulongServerJson.FulongOSLogon getOsLogon() {
            return os_logon;
        }
        public FulongServerJson.FulongOSLogon getOsLogonInfo() {
            return os_logon_info;
        }
        public FulongServerSessions getLastSessions(){
            return last_sessions;
        }
    }
    /**
     * Per-kind session lists. A kind whose key is missing yields null, not an empty list.
     */
    public class Sessions {
        private List<FulongServerSession> remote;
        private List<FulongServerSession> file;
        private List<FulongServerSession> chat;
        private List<FulongServerSession> cmpt;
        private List<FulongServerSession> diagnosis;

        public List<FulongServerSession> getRemote() {
            return remote;
        }

        public List<FulongServerSession> getFile() {
            return file;
        }

        public List<FulongServerSession> getChat() {
            return chat;
        }

        public List<FulongServerSession> getCmpt() {
            return cmpt;
        }

        public List<FulongServerSession> getDiagnosis() {
            return diagnosis;
        }
    }
    /**
     * Holds at most one session per kind, unlike Sessions, and has no diagnosis entry.
     */
    public class FulongServerSessions {
        private FulongServerSession remote;
        private FulongServerSession file;
        private FulongServerSession chat;
        private FulongServerSession cmpt;

        public FulongServerSession getRemote() {
            return remote;
        }

        public FulongServerSession getFile() {
            return file;
        }

        public FulongServerSession getChat() {
            return chat;
        }

        public FulongServerSession getCmpt() {
            return cmpt;
        }
    }

    /**
     * Static nested, so it can be created without an enclosing FulongServerDetailJson instance,
     * unlike the inner classes around it.
     */
    public static class FulongServerSession {
        private String connected_by;
        private String connected_at;
        private Long duration;

        public String getConnectedBy() {
            return connected_by;
        }

        public String getConnectedAt() {
            return connected_at;
        }

        public Long getDuration() {
            return duration;
        }
    }
    /**
     * Each field is one action the reply may offer. An action whose key is absent stays null.
     */
    public class FulongServerActions {
        private FulongServerAction rename;
        private FulongServerAction note;
        private FulongServerAction disconnect;
        private FulongServerAction wakeup;
        private FulongServerAction reboot;
        private FulongServerAction delete;

        public FulongServerAction getRename() {
            return rename;
        }

        public FulongServerAction getNote() {
            return note;
        }

        public FulongServerAction getDisconnect() {
            return disconnect;
        }

        public FulongServerAction getWakeup() {
            return wakeup;
        }

        public FulongServerAction getReboot() {
            return reboot;
        }

        public FulongServerAction getDelete() {
            return delete;
        }
    }
    /**
     * One action's name, read-only flag and selectable options.
     */
    public static class FulongServerAction {
        private String name;
        private List<ActionOptions> options;
        private Boolean readonly;
        public String getName() {
            return name;
        }

        /**
         * Boxed, so null must be handled separately from false.
         */
        public Boolean isReadOnly() {
            return readonly;
        }

        public List<ActionOptions> getOptions() {
            return options;
        }

        public class ActionOptions {
            /**
             * A numeric mode between 1 and 5 can be turned into a constant with
             * ActionRebootModeEnum.parse.
             */
            private Integer mode;
            private String name;

            public String getName() {
                return name;
            }

            public Integer getMode() {
                return mode;
            }
        }

        /**
         * Each constant carries a fixed code from 1 to 5 in mode, so the codes do not depend on
         * declaration order.
         */
        public enum ActionRebootModeEnum {
            REMOTE_RESTART(1),
            REMOTE_REBOOT(2),
            REMOTE_RESTART_SAFE(3),
            REMOTE_SHUTDOWN(4),
            REMOTE_OS_LOGOFF(5);
            public final int mode;

            ActionRebootModeEnum(int mode) {
                this.mode = mode;
            }

            /**
             * Maps a code with an explicit switch, for example parse(3) gives REMOTE_RESTART_SAFE.
             * Any other code, such as 0 or 6, logs an error, breaks out and returns null, so
             * callers must handle null.
             */
            public static ActionRebootModeEnum parse(int mode) {
                switch (mode) {
                    case 1:
                        return REMOTE_RESTART;
                    case 2:
                        return REMOTE_REBOOT;
                    case 3:
                        return REMOTE_RESTART_SAFE;
                    case 4:
                        return REMOTE_SHUTDOWN;
                    case 5:
                        return REMOTE_OS_LOGOFF;
                    default:
                        mLogger.error("the mode is not support, mode:{}", mode);
                        break;
                }
                return null;
            }
        }
    }
    private FulongServerInfo info;
    /**
     * The JSON key is action, while the getter is named getActions.
     */
    private FulongServerActions action;

    public FulongServerInfo getInfo() {
        return info;
    }

    public FulongServerActions getActions() {
        return action;
    }
}
