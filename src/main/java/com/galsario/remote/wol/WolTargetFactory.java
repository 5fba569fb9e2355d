/*
 * Builds a direct wake-on-LAN target from a server's MAC-side ip, hardware address and port. It
 * rejects servers whose net device type is not 0, and the target's own constructor validates the
 * remaining fields.
 */
package com.galsario.remote.wol;

import com.galsario.remote.bean.ServerBean;

public class WolTargetFactory {
    public static WakeOnLanTarget createTarget(ServerBean server) {

        if (server==null) throw new IllegalArgumentException("Server should not be null");

        String ip = server.getMacIP();
        byte[] mac = server.getMacHWAddr();
        int port = server.getMacPort();

        if (server.getMacNetDevType() != 0) throw new IllegalArgumentException("Target network type should be NET_LAN");

        return new WakeOnLanTarget(ip, mac, port);
    }
}
