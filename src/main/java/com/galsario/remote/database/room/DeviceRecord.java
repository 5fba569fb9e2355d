/*
 * Mutable holder for one device entry, identified by userId, uuid and kind, with its state, name,
 * rank, network and secret details kept in public fields. Each setter returns the same instance,
 * so calls can be chained after the constructor.
 */
package com.galsario.remote.database.room;

public class DeviceRecord {

    public String userId;

    public String uuid;

    public int kind;

    public int state;

    public String name;

    public int rank;

    public String description;

    public int type;

    public String ipAddress;

    public long timeStamp;

    public String secret;

    /**
     * Only the three identity values are required; the int and long fields start at 0 and the
     * other strings at null until they are set.
     */
    public DeviceRecord(String userId, String uuid, int kind) {
        this.userId = userId;
        this.uuid = uuid;
        this.kind = kind;
    }

    public DeviceRecord setDescription(String description) {
        this.description = description;
        return this;
    }

    public DeviceRecord setType(int type) {
        this.type = type;
        return this;
    }

    public DeviceRecord setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    public DeviceRecord setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
        return this;
    }

    public DeviceRecord setSecret(String secret) {
        this.secret = secret;
        return this;
    }

    public DeviceRecord setState(int state) {
        this.state = state;
        return this;
    }

    public DeviceRecord setName(String name) {
        this.name = name;
        return this;
    }

    public DeviceRecord setRank(int rank) {
        this.rank = rank;
        return this;
    }
}
