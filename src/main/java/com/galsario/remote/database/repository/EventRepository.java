/*
 * Stores region associations by handing each insert to the shared single-thread database executor.
 * No read path is offered here.
 */
package com.galsario.remote.database.repository;

import com.galsario.remote.database.room.AssociateRegion;
import com.galsario.remote.database.room.AssociateRegionDao;
import com.galsario.remote.database.room.ServerRoomDatabase;

public class EventRepository {

    private final AssociateRegionDao dao;

    public EventRepository(final AssociateRegionDao dao) {
        this.dao = dao;
    }

    public void saveEvent(final AssociateRegion event) {
        ServerRoomDatabase.executor.execute(() -> {
            removeEvent(event);
        });
    }

    /**
     * Runs on the executor thread and inserts the event through the DAO.
     */
    private void removeEvent(final AssociateRegion event) {
        dao.insert(event);
    }
}
