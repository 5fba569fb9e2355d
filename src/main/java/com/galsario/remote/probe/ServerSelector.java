/*
 * Merges up to three candidate records for one server into a single ServerBean. The primary record
 * is the base, and the address fields come from the secondary record or, when that is null, from
 * the tertiary one. select() sets fields only on objects returned by clone(), never on the stored
 * candidates.
 */
package com.galsario.remote.probe;

import com.galsario.remote.bean.ServerBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerSelector {
    private final Logger     logger    = LoggerFactory.getLogger("ST-Refresh");

    private ServerBean primary;
    private ServerBean secondary;
    private ServerBean tertiary;

    public ServerSelector setFulongServer(ServerBean primary) {
        this.primary = primary;
        return this;
    }

    public ServerSelector setDiscoveredServer(ServerBean secondary) {
        this.secondary = secondary;
        return this;
    }

    public ServerSelector setProbedServer(ServerBean tertiary) {
        this.tertiary = tertiary;
        return this;
    }

    /**
     * Example: primary and tertiary set with secondary null gives primary's clone carrying
     * tertiary's work type, force-auth, port, address and IP, with macOnline true; with no
     * primary, the secondary or tertiary clone is returned without these changes; all three null
     * gives null.
     */
    public ServerBean select() {
        if (primary == null && secondary == null && tertiary == null) {
            return null;
        }

        ServerBean target = null;
        if (primary != null) {
            target = (ServerBean) primary.clone();
        }
        if (secondary != null) {
            if (target != null) {
                target.setMacWorkType(secondary.getMacWorkType());
                target.setMacForceAuth(secondary.getMacForceAuth());
                target.setMacPort(secondary.getMacPort());
                target.setMacAddr(secondary.getMacAddr());
                target.setMacIP(secondary.getMacIP());
                // Online is forced to true only when address fields are laid over a primary
                // record.
                target.setMacOnline(true);
            } else {
                target = (ServerBean) secondary.clone();
            }
        } else if (tertiary != null) {
            if (target != null) {
                target.setMacWorkType(tertiary.getMacWorkType());
                target.setMacForceAuth(tertiary.getMacForceAuth());
                target.setMacPort(tertiary.getMacPort());
                target.setMacAddr(tertiary.getMacAddr());
                target.setMacIP(tertiary.getMacIP());
                target.setMacOnline(true);
            } else {
                target = (ServerBean) tertiary.clone();
            }
        }
        return target;
    }
}
