/*
 * Holds one session data message: a plugin id, a message type, a hotspot point, a size and raw
 * bytes. It builds a hex header from the plugin id and message type.
 */
package com.galsario.remote.bean;

import com.galsario.remote.utils.ByteUtils;

import java.io.Serializable;
import java.util.Locale;

public class SessionDataBean implements Serializable {

    private int pluginId;
    private int msgType;

    private int hotspotx;
    private int hotspoty;
    private int datasize;


    private byte[] data;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        StringBuffer receiveBuffer = new StringBuffer();
        receiveBuffer.append("0x");
        // A null data array throws inside the loop and is caught, so the dump shows "0x00".
        try {
            for (int i = 0; i < data.length; i++) {
                receiveBuffer.append(String.format(Locale.US,"%02X",data[i]));
            }
        } catch (Exception e) {
            receiveBuffer.append("00");
        }
        sb.append(" pluginId:" + pluginId);
        sb.append(" msgType:" + msgType);
        sb.append(" hotspotx:" + hotspotx);
        sb.append(" hotspoty:" + hotspoty);
        sb.append(" datasize:" + datasize);
        sb.append(" data:" + receiveBuffer.toString());
        return sb.toString();
    }

    public static String buildHeader(int pluginId, int msgType) {
        // Writes pluginId and then msgType into an 8-byte array with ByteUtils.intToBytes and
        // hex-encodes the result. ByteUtils decides the sizes and byte order.
        byte[] head = new byte[8];

        byte[] tmp1 = ByteUtils.intToBytes(pluginId);
        int j = 0;

        for (int i = 0; i < tmp1.length; i++) {
            head[j++] = tmp1[i];
        }

        byte[] tmp2 = ByteUtils.intToBytes(msgType);
        for (int i = 0; i < tmp2.length; i++) {
            head[j++] = tmp2[i];
        }

        return ByteUtils.bytesToHex(head);
    }
}
