/*
 * Mutable record holding a user's version string, infraGen number and fqdn. The constructor sets
 * all four public fields, which callers may change later.
 */
package com.galsario.remote.database.room;

/**
 * Row of t_lookup, one per user.
 */
public class Account {

    public String userId;

    public String version;

    public int infraGen;

    public String fqdn;

    public Account(String userId, String version, int infraGen, String fqdn) {
        this.userId = userId;
        this.version = version;
        this.infraGen = infraGen;
        this.fqdn = fqdn;
    }
}
