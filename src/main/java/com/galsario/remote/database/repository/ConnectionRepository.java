/*
 * Reads and writes stored server credentials, keyed by account and uuid, through a credential DAO.
 * Observation returns the DAO's LiveData directly. Every insert and delete is queued on the shared
 * single-thread database executor, so writes run off the caller's thread in the order they were
 * submitted.
 */
package com.galsario.remote.database.repository;

import androidx.lifecycle.LiveData;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.room.CredentialDao;
import com.galsario.remote.database.room.ServerInfo;
import com.galsario.remote.database.room.ServerRoomDatabase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionRepository {

    private final CredentialDao dao;

    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    public ConnectionRepository(final CredentialDao dao) {
        this.dao = dao;
    }

    /**
     * Returns null rather than a LiveData when the query has no uuid, so callers must check before
     * observing.
     */
    public LiveData<ServerInfo> queryConnection(final BaseQuery query) {
        if (query.uuid == null) {
            return null;
        }

        return dao.observeCredential(query.account, query.uuid);
    }

    public void saveConnection(ServerInfo item) {
        ServerRoomDatabase.executor.execute(() -> {
            insertConnection(item);
        });
    }

    private void insertConnection(ServerInfo item) {
        dao.insertCredential(item);
    }

    public void deleteConnection(ServerInfo item) {
        ServerRoomDatabase.executor.execute(() -> {
            updateConnection(item);
        });
    }

    /**
     * Runs on the executor thread and deletes the given credential entity through the DAO.
     */
    private void updateConnection(ServerInfo item) {
        dao.deleteCredential(item);
    }

    public void deleteConnectionByKey(final BaseQuery query) {
        ServerRoomDatabase.executor.execute(() -> {
            removeConnectionByKey(query);
        });
    }

    /**
     * Runs on the executor thread. Account and uuid together select a single credential to delete.
     */
    private void removeConnectionByKey(BaseQuery query) {
        // Without a uuid, every credential of the account is removed
        if (query.uuid != null) {
            dao.deleteCredential(query.account, query.uuid);
        } else {
            dao.deleteCredentialsByUser(query.account);
        }
    }
}
