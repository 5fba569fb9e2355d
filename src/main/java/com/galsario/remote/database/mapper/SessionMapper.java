/*
 * Converts ServerStatus objects to Account rows and Account rows back to ServerStatus, passing
 * four fields positionally to each constructor. Either direction returns null for null input.
 */
package com.galsario.remote.database.mapper;

import com.galsario.remote.database.ServerStatus;
import com.galsario.remote.database.room.Account;

public class SessionMapper {

    public Account toRoom(ServerStatus status) {
        if (status == null) {
            return null;
        }
        return new Account(status.account, status.uuid, status.statusCode, status.message);
    }

    public ServerStatus fromRoom(Account account) {
        if (account == null) {
            return null;
        }
        return new ServerStatus(account.userId, account.version, account.infraGen, account.fqdn);
    }
}
