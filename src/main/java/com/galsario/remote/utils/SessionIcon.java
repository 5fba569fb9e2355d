/*
 * Picks the drawable resource for a session or computer entry from its online, active, awake and
 * sharing flags, its work type and its server platform. Builder collects these values one by one
 * or from a ServerBean and then copies them into a SessionIcon. getIcon returns a special icon in
 * mode 1 (sos, camera, file transfer). Otherwise it looks up iconTable, where getRowIndex turns
 * the flags into a state row and getColumnIndex turns the platform into a column.
 */
package com.galsario.remote.utils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.builder.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionIcon {
    private static final Logger log = LoggerFactory.getLogger("ST-Remote");

    public static class Builder {
        private final SessionIcon icon;

        public Builder() {
            this.icon = new SessionIcon();
        }

        public Builder setMode(int mode) {
            icon.mode = mode;
            return this;
        }

        public Builder setOnline(boolean online) {
            icon.online = online;
            return this;
        }

        public Builder setActive(boolean active) {
            icon.active = active;
            return this;
        }

        public Builder setAwake(boolean awake) {
            icon.awake = awake;
            return this;
        }

        public Builder setWakeable(boolean wakeable) {
            icon.wakeable = wakeable;
            return this;
        }

        public Builder setSos(boolean sos) {
            icon.sos = sos;
            return this;
        }

        public Builder setAnyMode(boolean any) {
            icon.anyMode = any;
            return this;
        }

        public Builder setOsType(int osType) {
            icon.osType = osType;
            return this;
        }

        public Builder setSessionType(Session.SESSION_TYPE type) {
            icon.sessionType = type;
            return this;
        }

        public Builder setPlatform(int platform){
            icon.platform = platform;
            return this;
        }

        /**
         * mode, wakeable and anyMode are not set here and stay 0/false unless the caller sets them
         * on the returned builder: the table is used, rows 3 and 4 are never chosen, and an
         * offline server maps to row 0.
         */
        public static Builder fromServer(ServerBean bean) {
            return new Builder()
                .setOnline(bean.isMacOnline())
                .setActive(bean.isSessionEnabled())
                .setAwake(bean.isShared())
                .setPlatform(bean.getMacServerType())
                .setOsType(bean.getMacWorkType())
                .setSessionType(bean.getSessionType())
                .setSos(bean.isRelayCategory());
        }

        public SessionIcon build() {
            // Copies every field into a fresh instance, so icons already returned do not change
            // when this builder is changed and built again.
            SessionIcon result = new SessionIcon();
            result.mode = icon.mode;
            result.online = icon.online;
            result.active = icon.active;
            result.awake = icon.awake;
            result.wakeable = icon.wakeable;
            result.sos = icon.sos;
            result.anyMode = icon.anyMode;
            result.osType = icon.osType;
            result.sessionType = icon.sessionType;
            result.platform = icon.platform;
            return result;
        }
    }

    /**
     * Rows are the states chosen by getRowIndex (0 offline, 1 wake, 2 remote, 3 any, 4 any in
     * session, 5 in session); columns are the platforms chosen by getColumnIndex, in the order
     * listed for the first row.
     */
    private static final int[][] iconTable = new int[][] {
        // Offline; columns: default, Windows, Mac, Android, Linux
        {
            R.drawable.ic_srs_default_off, R.drawable.ic_srs_win_off, R.drawable.ic_srs_mac_off, R.drawable.ic_srs_android_off, R.drawable.ic_srs_linux_off
        },

        // WAKE
        {
            R.drawable.ic_srs_default_wake, R.drawable.ic_srs_win_wake, R.drawable.ic_srs_mac_wake,R.drawable.ic_srs_android_wake, R.drawable.ic_srs_linux_wake
        },

        // Remote
        {
            R.drawable.ic_srs_default,R.drawable.ic_srs_win, R.drawable.ic_srs_mac,R.drawable.ic_srs_android, R.drawable.ic_srs_linux
        },

        // Remote(ANY)
        {
            R.drawable.ic_srs_default_any, R.drawable.ic_srs_win_any, R.drawable.ic_srs_mac_any, R.drawable.ic_srs_android_any,R.drawable.ic_srs_linux_any
        },

         // Remote(ANY) In-Session
        {
            R.drawable.ic_srs_default_any_session, R.drawable.ic_srs_win_any_session, R.drawable.ic_srs_mac_any_session, R.drawable.ic_srs_android_any_session, R.drawable.ic_srs_linux_any_session
        },

        // In-Session
        {
            R.drawable.ic_srs_default_session, R.drawable.ic_srs_win_session, R.drawable.ic_srs_mac_session, R.drawable.ic_srs_android_session, R.drawable.ic_srs_linux_session
        }
    };

    private boolean online;
    private boolean active;
    private boolean awake;
    private boolean wakeable;
    private boolean sos;
    private boolean anyMode;
    private int osType;
    private Session.SESSION_TYPE sessionType;
    private int platform;
    private int mode = 0;

    private SessionIcon() {
    }

    public int getIcon() {
        // Any mode other than 1 ignores sos and session type, e.g. online, active, osType 2,
        // anyMode and platform 5 give iconTable[4][1].
        if (mode != 1) {
            return iconTable[getRowIndex()][getColumnIndex()];
        } else if (sos){
            return R.drawable.ic_srs_sos;
        } else {
            if (Session.SESSION_TYPE.CAMERA == sessionType) {
                if (active) {
                    return R.drawable.ic_srs_camera_session;
                } else {
                    // An active camera entry shows the in-session icon whether or not it is
                    // online.
                    return online?R.drawable.ic_srs_camera:R.drawable.ic_srs_camera_off;
                }
            } else if (Session.SESSION_TYPE.FILE_TRANSFER == sessionType) {
                return active ? R.drawable.ic_recent_file_transfer_on : R.drawable.ic_recent_file_transfer_off;
            } else
                return iconTable[getRowIndex()][getColumnIndex()];
        }
    }

    private int getRowIndex() {
        int rowIndex = 0;
        if (online){
            switch (osType) {
                case 0:
                case 2:
                    // Only work types 0 and 2 can use the any rows, and only with anyMode set;
                    // otherwise they fall through to the default rows.
                    if (anyMode) {
                        rowIndex = active ? 4 : 3;
                        break;
                    }
                    // not in any mode: same as the remote rows
                default:
                    rowIndex = active ? 5 : 2;
                    break;
            }
        } else {
            // The wake row appears only for an offline entry that is wakeable and not awake, e.g.
            // awake=false, wakeable=true gives row 1; any other combination gives row 0.
            rowIndex = awake || !wakeable ? 0 : 1;
        }

        return rowIndex;
    }

    private int getColumnIndex() {
        int columnIndex = 0;
        // Platform codes map to columns 5→1, 3→2, 2→3 and 4→4; any other code, including 0 and 1,
        // uses the default column 0.
        switch (platform) {
            case 2:
                columnIndex = 3;
                break;

            case 3:
                columnIndex = 2;
                break;

            case 4:
                columnIndex = 4;
                break;

            case 5:
                columnIndex = 1;
                break;

            default:
                columnIndex = 0;
                break;
        }
        return columnIndex;
    }
}
