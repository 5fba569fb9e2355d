/*
 * Account record for one user, keyed by a userId fixed at construction. The with-methods set the
 * other fields and return the same instance for chaining. pwd has no with-method, so UserDaoImpl
 * assigns it directly.
 */
package com.galsario.remote.database.room;

public class User {

    public String userId;

    public String name;

    public String pwd;

    public boolean sso;

    public String gateway;

    public long lastLogin;

    public String alias;

    public User(String userId) {
        this.userId = userId;
    }

    public User withName(String name) {
        this.name = name;
        return this;
    }

    public User withSso(boolean sso) {
        this.sso = sso;
        return this;
    }

    public User withGateway(String gateway) {
        this.gateway = gateway;
        return this;
    }

    public User withLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
        return this;
    }

    public User withAlias(String alias) {
        this.alias = alias;
        return this;
    }
}
