/*
 * Collects profile fields through chained setters and converts them into a UserAccount bean with
 * toBean; name is set once in the constructor and stays publicly writable.
 */
package com.galsario.remote.database;

import com.galsario.remote.bean.UserAccount;

public class ProfileBuilder {
    private String account;
    private String address;
    private String domain;
    public String name;
    /**
     * Defaults to false, so toBean gives mode 0 unless setSecure(true) was called.
     */
    private boolean secure;
    /**
     * Stays 0 until setTimestamp is called, and is readable only through getTimestamp.
     */
    private long timestamp;
    private String uuid;

    public ProfileBuilder(String name) {
        this.name = name;
    }

    public ProfileBuilder setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public ProfileBuilder setAccount(String account) {
        this.account = account;
        return this;
    }

    public ProfileBuilder setSecure(boolean secure) {
        this.secure = secure;
        return this;
    }

    public ProfileBuilder setAddress(String address) {
        this.address = address;
        return this;
    }

    public ProfileBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public ProfileBuilder setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getAccount() {
        return this.account;
    }

    public boolean isSecure() {
        return this.secure;
    }

    public String getAddress() {
        return this.address;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getDomain() {
        return this.domain;
    }

    /**
     * Fields are renamed on the way: uuid becomes name, address becomes region, account becomes
     * code, domain becomes email, and secure becomes mode 1 or 0; name and timestamp are not
     * carried over.
     */
    public UserAccount toBean() {
        return new UserAccount.UserAccountBuilder().setName(this.uuid).setRegion(this.address).setCode(this.account).setEmail(this.domain).setMode(this.secure ? 1 : 0).build();
    }
}
