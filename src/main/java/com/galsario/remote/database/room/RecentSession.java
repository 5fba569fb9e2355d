/*
 * Mutable record tying a userId and a computer uuid to a resolution string. The constructor sets
 * all three fields.
 */
package com.galsario.remote.database.room;

/**
 * Row of t_server_resolution: the resolution chosen for one computer.
 */
public class RecentSession {

    public String userId;

    public String uuid;

    public String resolution;

    public RecentSession(String userId, String uuid, String resolution) {
        this.userId = userId;
        this.uuid = uuid;
        this.resolution = resolution;
    }
}
