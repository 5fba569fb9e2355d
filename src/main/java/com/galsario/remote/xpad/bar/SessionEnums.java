/*
 * Groups the enums whose ordinals are sent as command codes; ProfileFiles uses ordinals from all
 * three enums to build a profile delete request.
 */
package com.galsario.remote.xpad.bar;

public class SessionEnums {

    public SessionEnums() {
    }

    /**
     * A constant's position is its wire value: CMD_DESKTOP_TYPE_CLIENT_REQUEST is 23, so inserting
     * or reordering constants changes what goes over the command channel.
     */
    public static enum DesktopCommandType {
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
        CMD_DESKTOP_TYPE_VIRTUAL_KEYBOARD_V2
    }

    public static enum ClientRequestType {
        CLIENT_REQ_TYPE_PROFILE,
        CLIENT_REQ_TYPE_AUTO_POP_KB
    }

    /**
     * In a delete request, CLIENT_REQ_PROFILE_DELETE is sent as 2 and CLIENT_REQ_TYPE_PROFILE as
     * 0.
     */
    public static enum ProfileRequestType {
        CLIENT_REQ_PROFILE_LIST,
        CLIENT_REQ_PROFILE_FILE,
        CLIENT_REQ_PROFILE_DELETE
    }

}
