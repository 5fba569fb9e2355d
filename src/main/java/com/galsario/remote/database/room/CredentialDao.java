package com.galsario.remote.database.room;

import androidx.lifecycle.LiveData;

/**
 * Reads and writes rows of t_server_credential, which are identified by userId and uuid together.
 */
public interface CredentialDao {

    void insertCredential(ServerInfo credential);

    // Removes the stored row matching the credential's userId and uuid.
    void deleteCredential(ServerInfo credential);

    void deleteCredentialsByUser(String userId);

    void deleteCredential(String userId, String uuid);

    /**
     * Emits null while no row matches, and emits again after writes to the table.
     */
    LiveData<ServerInfo> observeCredential(String userId, String uuid);
}
