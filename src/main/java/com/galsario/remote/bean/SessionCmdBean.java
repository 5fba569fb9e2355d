/*
 * Holds one session command: a plugin id, a message type, two parameters and a fixed 52-byte
 * payload. It has chainable setters and builds a hex header from the first three values.
 */
package com.galsario.remote.bean;

import com.galsario.remote.utils.ByteUtils;

import java.io.Serializable;
import java.util.Locale;

public class SessionCmdBean implements Serializable {

    private short pluginId;
    private short msgType;
    private int wparam;
    private int lparam;
    private byte[] res = null;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();

        StringBuffer receiveBuffer = new StringBuffer();
        receiveBuffer.append("0x");
        // A null res throws inside the loop and is caught, so the dump reads "0x00". Bytes {0x1A,
        // 0x02} give "0x1A02".
        try {
            for (int i = 0; i < res.length; i++) {
                receiveBuffer.append(String.format(Locale.US, "%02X", res[i]));
            }
        } catch (Exception e) {
            receiveBuffer.append("00");
        }

        sb.append(" pluginId:" + pluginId);
        sb.append(" msgType:" + msgType);
        sb.append(" wparam:" + wparam);
        sb.append(" lparam:" + lparam);
        sb.append(" res:" + receiveBuffer.toString());
        return sb.toString();
    }

    public SessionCmdBean setPluginId(short pluginId) {
        this.pluginId = pluginId;
        return this;
    }

    public SessionCmdBean setMsgType(short msgType) {
        this.msgType = msgType;
        return this;
    }

    public int getWparam() {
        return wparam;
    }

    public SessionCmdBean setWparam(int wparam) {
        this.wparam = wparam;
        return this;
    }

    public int getLparam() {
        return lparam;
    }

    public SessionCmdBean setLparam(int lparam) {
        this.lparam = lparam;
        return this;
    }

    public byte[] getRes() {
        return res;
    }

    // copies at most 52 bytes into a fixed 52-byte buffer
    public SessionCmdBean setRes(byte[] res) {
        // A fresh 52-byte array is allocated on every call, so shorter input is zero-padded; a
        // 10-byte array leaves bytes 10 to 51 zero. A null argument throws NullPointerException at
        // res.length.
        this.res = new byte[52];
        int len = res.length;
        if (len > 52) {
            len = 52;
        }
        for (int i = 0; i < len; i++) {
            this.res[i] = res[i];
        }
        return this;
    }

    public String getHeader() {
        return buildHeader(pluginId, msgType, wparam);
    }

    public static String buildHeader(short pluginId, short msgType, int wparam) {
        // Copies pluginId, msgType and wparam back to back, in that order, into an 8-byte array.
        // ByteUtils decides the size and byte order of each piece. Any unused tail stays zero, and
        // a combined length over 8 would throw ArrayIndexOutOfBoundsException.
        byte[] head = new byte[8];

        byte[] tmp1 = ByteUtils.shortToBytes(pluginId);
        int j = 0;

        for (int i = 0; i < tmp1.length; i++) {
            head[j++] = tmp1[i];
        }

        byte[] tmp2 = ByteUtils.shortToBytes(msgType);
        for (int i = 0; i < tmp2.length; i++) {
            head[j++] = tmp2[i];
        }

        byte[] tmp3 = ByteUtils.intToBytes(wparam);
        for (int i = 0; i < tmp3.length; i++) {
            head[j++] = tmp3[i];
        }

        return ByteUtils.bytesToHex(head);
    }
}
