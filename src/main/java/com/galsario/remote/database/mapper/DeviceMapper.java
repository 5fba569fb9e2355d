/*
 * Converts between DeviceRecord and RecentSession in both directions by copying the same three
 * fields: user id, uuid and resolution. Either method returns null for null input, so a round trip
 * keeps all three values.
 */
package com.galsario.remote.database.mapper;

import com.galsario.remote.database.DeviceRecord;
import com.galsario.remote.database.room.RecentSession;

public class DeviceMapper {

    public RecentSession toRoom(DeviceRecord record) {
        if (record == null) {
            return null;
        }
        return new RecentSession(record.userId, record.uuid, record.resolution);
    }

    public DeviceRecord fromRoom(RecentSession record) {
        if (record == null) {
            return null;
        }
        return new DeviceRecord(record.userId, record.uuid, record.resolution);
    }
}
