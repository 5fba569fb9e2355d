/*
 * Declares an observable lookup of one server's combined details for one user.
 */
package com.galsario.remote.database.room;

import androidx.lifecycle.LiveData;

public interface ServerDetailsDao {

    LiveData<ServerDetails> findServerDetails(final String userId, final String uuid);
}
