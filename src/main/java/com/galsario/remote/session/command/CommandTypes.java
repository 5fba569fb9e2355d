package com.galsario.remote.session.command;

/**
 * Holds enums whose ordinals are the numeric codes written into commands; AbstractCommandChannel
 * uses DesktopCommandType ordinals as message types and ClientRequestType and ClientRequestState
 * ordinals as wparam and lparam. Adding, removing or reordering constants shifts these codes.
 */
public class CommandTypes {
    /**
     * command define
     *
     */
    public enum DesktopCommandType {
        /**
         * Ordinals count from 0: SET_FPS is 2, CURSOR_BLENDING 3, SEND_ICON_START 13,
         * SEND_ICON_STOP 14 and CLIENT_REQUEST 23.
         */
        CMD_DESKTOP_TYPE_RTT,
        CMD_DESKTOP_TYPE_PING,
        CMD_DESKTOP_TYPE_SET_FPS,
        CMD_DESKTOP_TYPE_CURSOR_BLENDING,
        CMD_DESKTOP_TYPE_GET_CURSOR_BLENDING_CAP,
        CMD_DESKTOP_TYPE_CUST_FORCE_CAPBLT,
        CMD_DESKTOP_TYPE_CLIENT_INFO,
        CMD_DESKTOP_TYPE_CLIENT_DISCONNECT,
        CMD_DESKTOP_TYPE_REQ_EXIT,
        CMD_DESKTOP_TYPE_CLIPBOARD,
        CMD_DESKTOP_TYPE_POINTER_CHANGE_CURSOR,
        /**
         * setBlankScreen does not use this type; it sends CLIENT_REQUEST with the BLANK_SCREEN
         * request type.
         */
        CMD_DESKTOP_TYPE_BLANK_SCREEN,
        CMD_DESKTOP_TYPE_ABW_SEND_BANDWIDTH,
        CMD_DESKTOP_TYPE_SEND_ICON_START,
        CMD_DESKTOP_TYPE_SEND_ICON_STOP,
        CMD_DESKTOP_TYPE_GET_NUM_OF_MONITOR,
        CMD_DESKTOP_TYPE_VIRTUAL_KEYBOARD,
        CMD_DESKTOP_TYPE_STREAMER_REQUEST,
        CMD_DESKTOP_TYPE_MORE_CLIENT_CONNECT,
        CMD_DESKTOP_TYPE_VIDEO_IDRFRAME_SEND,
        CMD_DESKTOP_TYPE_VIDEO_IDRFRAME_SEND_ACK,
        CMD_DESKTOP_TYPE_PLUGIN_HOTSWAP,
        CMD_DESKTOP_TYPE_PLUGIN_FEATURESET,
        CMD_DESKTOP_TYPE_CLIENT_REQUEST,
        CMD_DESKTOP_TYPE_VIRTUAL_KEYBOARD_V2,
        CMD_DESKTOP_TYPE_UAC_STATUS,
    }

    public enum PluginHotswapType {
        PLUGIN_HOTSWAP_CHECK_AUTH,
        PLUGIN_HOTSWAP_DO_RUN,
        PLUGIN_HOTSWAP_DO_STOP,
    }

    public enum StreamerRequestType {
        STREAMER_REQ_TYPE_USER_SESSION_SWITCH,
        STREAMER_REQ_TYPE_MULTITOUCH,
        STREAMER_REQ_TYPE_REMOTE_SESSION,
        STREAMER_REQ_TYPE_XBOX360C,
        STREAMER_REQ_TYPE_NO_CONTROL,
        STREAMER_REQ_TYPE_REBOOT,
        STREAMER_REQ_TYPE_CLIENT_COUNT,
        STREAMER_REQ_TYPE_ENABLE_AUTOLOGIN_DLG,
    }

    /**
     * client request, used by CMD_DESKTOP_TYPE_CLIENT_REQUEST type
     */
    public enum ClientRequestState {
        /**
         * Sent as lparam: DISABLE is 0 and ENABLE is 1.
         */
        CLIENT_REQ_DISABLE,
        CLIENT_REQ_ENABLE
    }

    public enum ClientRequestType {
        /**
         * Sent as wparam: SESSION is 4, DISPLAY 5, BLANK_SCREEN 6, LOCK_INPUT 7 and DO_AUTOLOGIN
         * 8.
         */
        CLIENT_REQ_TYPE_PROFILE,
        CLIENT_REQ_TYPE_AUTO_POP_KB,
        CLIENT_REQ_TYPE_POP_KB,
        CLIENT_REQ_TYPE_MOUSE_ACC,
        CLIENT_REQ_TYPE_SESSION,
        CLIENT_REQ_TYPE_DISPLAY,
        CLIENT_REQ_TYPE_BLANK_SCREEN,
        CLIENT_REQ_TYPE_LOCK_INPUT,
        CLIENT_REQ_TYPE_DO_AUTOLOGIN,
        CLIENT_REQ_TYPE_SHOW_SOLID_COLOR_BACKGROUND,
        CLIENT_REQ_TYPE_SYNC_KEYBOARD_LOCK,
    }

    public enum SessionFeatureToggle {
        UAC_STATUS_ON,
        UAC_STATUS_OFF,
        TERMINAL_DISCONNECT_ON,
        TERMINAL_DISCONNECT_OFF,
        AIRPLAY_OFF,
        AIRPLAY_ON,
        DROID_SCREEN_CAPTURE_OFF,
        DROID_SCREEN_CAPTURE_ON
    }


}
