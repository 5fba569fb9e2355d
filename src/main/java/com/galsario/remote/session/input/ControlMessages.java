/*
 * Holds the integer command codes for mouse-style control messages and maps each code back to its
 * constant's name as text. Codes 0x05 to 0x0F cover button, move and wheel events, while 0x8A and
 * 0x8B sit in a separate high range. AbstractInputSender sends WHEELMOVE and MOVEREL through
 * sendMotion.
 */
package com.galsario.remote.session.input;

public class ControlMessages {

    public static final int CONTROL_MSG_LBUTTONDOWN = 0x05;
    public static final int CONTROL_MSG_LBUTTONUP = 0x06;
    public static final int CONTROL_MSG_RBUTTONDBLCLK = 0x07;
    public static final int CONTROL_MSG_RBUTTONDOWN = 0x08;
    public static final int CONTROL_MSG_RBUTTONUP = 0x09;
    public static final int CONTROL_MSG_MOUSEMOVE = 0x0A;
    /**
     * Used by sendWheel, with both deltas packed into one int.
     */
    public static final int CONTROL_MSG_WHEELMOVE = 0x0B;
    public static final int CONTROL_MSG_LBUTTONCLK = 0x0C;
    public static final int CONTROL_MSG_RBUTTONCLK = 0x0D;
    public static final int CONTROL_MSG_MBUTTONDOWN = 0x0E;
    public static final int CONTROL_MSG_MBUTTONUP = 0x0F;


    /**
     * Used by sendMoveRelative, again with both values packed into one int.
     */
    public static final int CONTROL_MSG_MOVEREL = 0x8A;
    public static final int CONTROL_MSG_MOVERELEX = 0x8B;

    /**
     * Any code without a constant here returns "UNKNOWN", including the command numbers 1, 2, 64
     * and 66 that AbstractInputSender passes to sendRelativeMove.
     */
    public static String name(int what) {
        switch (what) {
            case CONTROL_MSG_LBUTTONDOWN:
                return "CONTROL_MSG_LBUTTONDOWN";
            case CONTROL_MSG_LBUTTONUP:
                return "CONTROL_MSG_LBUTTONUP";
            case CONTROL_MSG_RBUTTONDBLCLK:
                return "CONTROL_MSG_RBUTTONDBLCLK";
            case CONTROL_MSG_RBUTTONDOWN:
                return "CONTROL_MSG_RBUTTONDOWN";
            case CONTROL_MSG_RBUTTONUP:
                return "CONTROL_MSG_RBUTTONUP";
            case CONTROL_MSG_MOUSEMOVE:
                return "CONTROL_MSG_MOUSEMOVE";
            case CONTROL_MSG_WHEELMOVE:
                return "CONTROL_MSG_WHEELMOVE";
            case CONTROL_MSG_LBUTTONCLK:
                return "CONTROL_MSG_LBUTTONCLK";
            case CONTROL_MSG_RBUTTONCLK:
                return "CONTROL_MSG_RBUTTONCLK";
            case CONTROL_MSG_MBUTTONDOWN:
                return "CONTROL_MSG_MBUTTONDOWN";
            case CONTROL_MSG_MBUTTONUP:
                return "CONTROL_MSG_MBUTTONUP";
            case CONTROL_MSG_MOVEREL:
                return "CONTROL_MSG_MOVEREL";
            case CONTROL_MSG_MOVERELEX:
                return "CONTROL_MSG_MOVERELEX";
        }
        return "UNKNOWN";
    }
}
