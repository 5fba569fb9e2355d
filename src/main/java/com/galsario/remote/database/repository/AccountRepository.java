/*
 * Wraps an account lookup DAO. Reads run synchronously on the caller's thread. Saves are handed to
 * the shared single-thread database executor.
 */
package com.galsario.remote.database.repository;

import com.galsario.remote.database.room.Account;
import com.galsario.remote.database.room.LookupDao;
import com.galsario.remote.database.room.ServerRoomDatabase;

public class AccountRepository {

    private final LookupDao dao;

    public AccountRepository(final LookupDao dao) {
        this.dao = dao;
    }

    /**
     * Runs the query on the calling thread and blocks until the DAO returns the row.
     */
    public Account findAccount(String userId) {
        return dao.getLookup(userId);
    }

    public void saveAccount(Account account) {
        ServerRoomDatabase.executor.execute(() -> {
            removeAccount(account);
        });
    }

    /**
     * Runs on the executor thread and inserts the account through the DAO.
     */
    private void removeAccount(Account account) {
        dao.insertLookup(account);
    }
}
