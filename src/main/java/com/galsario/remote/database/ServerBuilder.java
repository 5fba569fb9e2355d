/*
 * Carries a server's query fields and converts them to and from the ServerBean entity. toBean and
 * fromBean are the only link between the two forms, so a change to the field mapping has to be
 * made in both. The sessionType number depends on the declaration order of SESSION_TYPE in both
 * directions.
 */
package com.galsario.remote.database;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.session.builder.Session;

/**
 * Query form of a ServerBean. account, uuid and sessionType are fixed at construction, and the
 * other fields are set through chained setters.
 */
public class ServerBuilder {
    public final String account;
    /**
     * Fields without a setter call keep Java defaults (null, 0 or 0L), and toBean copies them
     * unchanged.
     */
    private String macAddress;
    private int mode;
    private String name;
    private String osAccount;
    private String osDomain;
    private int port;
    private int resolution;
    /**
     * Stored as the ordinal of Session.SESSION_TYPE, not the enum itself.
     */
    public final int sessionType;
    private long timestamp;
    public final String uuid;

    public ServerBuilder(String account, String uuid, int sessionType) {
        this.account = account;
        this.uuid = uuid;
        this.sessionType = sessionType;
    }

    /**
     * Each setter returns this, so calls can be chained as fromBean does.
     */
    public ServerBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ServerBuilder setPort(int port) {
        this.port = port;
        return this;
    }

    public ServerBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public ServerBuilder setOsAccount(String osAccount) {
        this.osAccount = osAccount;
        return this;
    }

    public ServerBuilder setResolution(int resolution) {
        this.resolution = resolution;
        return this;
    }

    public ServerBuilder setOsDomain(String osDomain) {
        this.osDomain = osDomain;
        return this;
    }

    public ServerBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public ServerBuilder setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public int getPort() {
        return this.port;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getOsAccount() {
        return this.osAccount;
    }

    public String getOsDomain() {
        return this.osDomain;
    }

    public int getResolution() {
        return this.resolution;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Several fields land in ServerBean properties with different names: osAccount goes to
     * hostName, macAddress to sharedToken, mode to category, resolution to macPort and port to
     * macServerType. fromBean reads the same pairs back.
     */
    public ServerBean toBean() {
        ServerBean serverBean = new ServerBean();
        // The account becomes the bean's alias, which ServerBeanDao stores in the NAME column.
        serverBean.setAlias(this.account);
        serverBean.setMacUid(this.uuid);
        // Indexes values() by the stored ordinal. A value outside the enum's range throws
        // ArrayIndexOutOfBoundsException. Reordering the SESSION_TYPE constants changes what
        // existing stored numbers mean.
        serverBean.setSessionType(Session.SESSION_TYPE.values()[this.sessionType]);
        serverBean.setMacName(this.name);
        // The timestamp becomes lastSeen, which the DAO stores in the NOT NULL SORT_KEY column.
        serverBean.setLastSeen(this.timestamp);
        serverBean.setHostName(this.osAccount);
        serverBean.setSharedToken(this.macAddress);
        serverBean.setCategory(this.mode);
        serverBean.setMacPort(this.resolution);
        // The string osDomain is stored in the bean's resolution, while the int resolution goes to
        // macPort.
        serverBean.setResolution(this.osDomain);
        serverBean.setMacServerType(this.port);
        return serverBean;
    }

    /**
     * getSessionType() must be non-null, because ordinal() is called on it directly.
     */
    public static ServerBuilder fromBean(ServerBean serverBean) {
        // Builds the whole builder in one chain, starting from the bean's alias, uuid and session
        // ordinal.
        return new ServerBuilder(serverBean.getAlias(), serverBean.getUuid(), serverBean.getSessionType().ordinal()).setName(serverBean.getMacName()).setPort(serverBean.getMacServerType()).setTimestamp(serverBean.getLastSeen()).setOsAccount(serverBean.getHostName()).setResolution(serverBean.getMacPort()).setMacAddress(serverBean.getSharedToken()).setMode(serverBean.getCategory());
    }
}
