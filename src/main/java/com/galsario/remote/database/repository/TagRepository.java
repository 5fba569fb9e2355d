/*
 * Reads a region row by user id synchronously, and queues inserts on the shared single-thread
 * database executor.
 */
package com.galsario.remote.database.repository;

import com.galsario.remote.database.room.Region2;
import com.galsario.remote.database.room.RegionDao;
import com.galsario.remote.database.room.ServerRoomDatabase;

public class TagRepository {

    private final RegionDao dao;

    public TagRepository(final RegionDao dao) {
        this.dao = dao;
    }

    /**
     * Runs the query on the calling thread and blocks until the DAO returns.
     */
    public Region2 findTag(String userId) {
        return dao.getByUserId(userId);
    }

    public void saveTag(Region2 tag) {
        ServerRoomDatabase.executor.execute(() -> {
            removeTag(tag);
        });
    }

    private void removeTag(Region2 tag) {
        dao.insert(tag);
    }
}
