/*
 * A BaseQuery that also carries a fixed integer type.
 */
package com.galsario.remote.database;

public class TypedQuery extends BaseQuery {
    public final int type;

    public TypedQuery(String account, String uuid, int type) {
        super(account, uuid);
        this.type = type;
    }
}
