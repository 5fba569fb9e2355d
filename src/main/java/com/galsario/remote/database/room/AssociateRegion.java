/*
 * Mutable record tying a region code and name to a userId. The constructor sets all three public
 * fields.
 */
package com.galsario.remote.database.room;

/**
 * Row of t_associate_region, keyed by userId and code.
 */
public class AssociateRegion {

    public String userId;

    public String code;

    public String name;

    public AssociateRegion(String userId, String code, String name) {
        this.userId = userId;
        this.code = code;
        this.name = name;
    }
}
