package com.galsario.remote.database.mapper;

import com.galsario.remote.database.Config;
import com.galsario.remote.database.room.RoomConfig;

/**
 * Read-only mapping from the RoomConfig row; a null row gives null.
 */
public class ConfigMapper {
    public Config fromRoom(RoomConfig config) {
        if (config == null) {
            return null;
        }
        return new Config(config.userId, config.uuid, config.value);
    }
}
