/*
 * Turns a stored RoomConfig row into a MacAddressRecord by copying its user id, uuid and mac, and
 * a null row gives null.
 */
package com.galsario.remote.database.mapper;

import com.galsario.remote.database.MacAddressRecord;
import com.galsario.remote.database.room.RoomConfig;

public class ConfigMapper {
    public MacAddressRecord fromRoom(RoomConfig config) {
        if (config == null) {
            return null;
        }
        return new MacAddressRecord(config.userId, config.uuid, config.mac);
    }
}
