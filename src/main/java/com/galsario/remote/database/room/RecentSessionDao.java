/*
 * Declares a live lookup by user and session id, inserts and per-user deletes.
 */
package com.galsario.remote.database.room;

import androidx.lifecycle.LiveData;

public interface RecentSessionDao {
    LiveData<RecentSession> getByKey(String userId, String sessionUuid);

    void insert(RecentSession record);

    void deleteByUserId(String userId);
}
