/*
 * Immutable pair of an account and a uuid, with a toString that prints both values in quotes.
 */
package com.galsario.remote.database;

public class BaseQuery {
    public final String account;
    public final String uuid;

    public BaseQuery(String account, String uuid) {
        this.account = account;
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "BaseQuery{account='" + this.account + "', uuid='" + this.uuid + "'}";
    }
}
