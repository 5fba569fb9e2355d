/*
 * Immutable result that pairs an account and uuid with an integer status code and a message, all
 * fixed at construction.
 */
package com.galsario.remote.database;

public class ServerStatus {
    public final String account;
    public final String message;
    public final int statusCode;
    public final String uuid;

    public ServerStatus(String account, String uuid, int statusCode, String message) {
        this.account = account;
        this.uuid = uuid;
        this.statusCode = statusCode;
        this.message = message;
    }
}
