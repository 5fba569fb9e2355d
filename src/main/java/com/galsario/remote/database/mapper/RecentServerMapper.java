/*
 * Moves recent-server data field by field between the ServerBuilder model and the DeviceRecord
 * room row. It also builds DeviceRecord rows straight from ServerBean objects. toRoom and fromRoom
 * pair the same fields in opposite directions. The static fromServerBean uses its own pairing from
 * bean getters and takes the row key from HashKeyUtils and the session type from the bean. The
 * shared logger reports beans that fail to convert.
 */
package com.galsario.remote.database.mapper;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.database.ServerBuilder;
import com.galsario.remote.database.room.DeviceRecord;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.utils.HashKeyUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps ServerBuilder to and from DeviceRecord. The field pairing in toRoom is the exact inverse of
 * the one in fromRoom, so a round trip restores every value.
 */
public class RecentServerMapper {
    /**
     * Static and tagged "ST-Main", so warnings from fromServerBean go to that log rather than to
     * the "ST-Database" tag the other mappers use.
     */
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Unlike fromRoom there is no null check here, so a null builder throws a NullPointerException
     * on the first field read.
     */
    public DeviceRecord toRoom(ServerBuilder builder) {
        DeviceRecord room = new DeviceRecord(builder.account, builder.uuid, builder.sessionType);
        room.setDescription(builder.getName());
        room.setType(builder.getPort());
        room.setTimeStamp(builder.getTimestamp());
        room.setIpAddress(builder.getOsAccount());
        room.setSecret(builder.getOsDomain());
        room.setName(builder.getMacAddress());
        room.setRank(builder.getMode());
        room.setState(builder.getResolution());

        return room;
    }

    public ServerBuilder fromRoom(DeviceRecord record) {
        if (record == null) {
            return null;
        }
        ServerBuilder builder = new ServerBuilder(record.userId, record.uuid, record.kind);
        builder.setName(record.description);
        builder.setPort(record.type);
        builder.setTimestamp(record.timeStamp);
        builder.setOsAccount(record.ipAddress);
        builder.setOsDomain(record.secret);
        builder.setMacAddress(record.name);
        builder.setMode(record.rank);
        builder.setResolution(record.state);

        return builder;
    }

    /**
     * Any exception is caught, logged with its stack trace and turned into a null return, so
     * callers must check the result for null. This includes the NullPointerException from a null
     * bean.
     */
    public static DeviceRecord fromServerBean(ServerBean bean) {
        try {
            // The key is built from the alias and the legacy name and becomes the row's user id.
            String keyHex = HashKeyUtils.buildHexKey(true, bean.getAlias(), bean.getLegacyName());

            // Servers without a session type are treated as desktop sessions
            Session.SESSION_TYPE type = (bean.getSessionType() == null) ? Session.SESSION_TYPE.DESKTOP : bean.getSessionType();
            // The session type is stored as its enum ordinal, its position in
            // Session.SESSION_TYPE, so reordering that enum changes what existing rows mean.
            DeviceRecord room = new DeviceRecord(keyHex, bean.getUuid(), type.ordinal());

            // Bean fields go into row columns by this mapping, not by name. The host name goes
            // into ipAddress, the resolution into secret, the mac port into state and the shared
            // token into name.
            room.setDescription(bean.getMacName());
            room.setType(bean.getMacServerType());
            room.setIpAddress(bean.getHostName());
            room.setTimeStamp(bean.getLastSeen());
            room.setSecret(bean.getResolution());
            room.setState(bean.getMacPort());
            room.setName(bean.getSharedToken());
            room.setRank(bean.getCategory());

            return room;

        } catch (Exception e) {
            logger.warn("migrate recent server exception:\n", e);
            return null;
        }
    }
}
