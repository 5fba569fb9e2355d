/*
 * Mutable record of a user's region: code, name, version and a raw json string. The constructor
 * sets all five public fields.
 */
package com.galsario.remote.database.room;

/**
 * Row of t_region, one per user.
 */
public class Region2 {

    public String userId;

    public String code;

    public String name;

    public String version;

    public String json;

    public Region2(String userId, String code, String name, String version, String json) {
        this.userId = userId;
        this.code = code;
        this.name = name;
        this.version = version;
        this.json = json;
    }
}
