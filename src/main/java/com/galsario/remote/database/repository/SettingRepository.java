/*
 * Reads a recent-session row by account and uuid as LiveData, and queues saves on the shared
 * single-thread database executor.
 */
package com.galsario.remote.database.repository;

import androidx.lifecycle.LiveData;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.room.RecentSession;
import com.galsario.remote.database.room.RecentSessionDao;
import com.galsario.remote.database.room.ServerRoomDatabase;

public class SettingRepository {

    public final RecentSessionDao dao;

    public SettingRepository(final RecentSessionDao dao) {
        this.dao = dao;
    }

    /**
     * Returns null without a uuid, so callers must check before observing the result.
     */
    public LiveData<RecentSession> querySetting(BaseQuery settingQuery) {
        if (settingQuery.uuid == null) {
            return null;
        }
        return dao.getByKey(settingQuery.account, settingQuery.uuid);
    }

    public void saveSetting(RecentSession recent) {
        ServerRoomDatabase.executor.execute(() -> {
            removeSetting(recent);
        });
    }

    /**
     * Runs on the executor thread and inserts the session row through the DAO.
     */
    private void removeSetting(RecentSession recent) {
        dao.insert(recent);
    }
}
