/*
 * Exposes device records per account as LiveData and queues each write on the shared single-thread
 * database executor. A record is addressed by account, uuid and type. The key-based path falls
 * back to the whole account when no uuid is given.
 */
package com.galsario.remote.database.repository;

import androidx.lifecycle.LiveData;

import com.galsario.remote.database.TypedQuery;
import com.galsario.remote.database.room.DeviceRecord;
import com.galsario.remote.database.room.DeviceRecordDao;
import com.galsario.remote.database.room.ServerRoomDatabase;

import java.util.List;

public class ItemRepository {

    private final DeviceRecordDao dao;

    public ItemRepository(final DeviceRecordDao dao) {
        this.dao = dao;
    }

    /**
     * Lists every record of the account. The query's uuid and type are not used here.
     */
    public LiveData<List<DeviceRecord>> queryItems(TypedQuery query) {
        return dao.getRecordsByUser(query.account);
    }

    /**
     * Returns null when there is no uuid, so callers must check before observing.
     */
    public LiveData<DeviceRecord> queryItem(TypedQuery query) {
        if (query.uuid == null) {
            return null;
        }

        return dao.getRecord(query.account, query.uuid, query.type);
    }

    public void saveItem(DeviceRecord record) {
        ServerRoomDatabase.executor.execute(() -> {
            insertItem(record);
        });
    }

    private void insertItem(DeviceRecord record) {
        dao.insertRecord(record);
    }

    public void deleteItem(DeviceRecord record) {
        ServerRoomDatabase.executor.execute(() -> {
            removeItem(record);
        });
    }

    private void removeItem(DeviceRecord record) {
        dao.deleteRecord(record);
    }

    /**
     * Queues the key-based deletion carried out in insertItemByKey.
     */
    public void saveItemByKey(TypedQuery query) {
        ServerRoomDatabase.executor.execute(() -> {
            insertItemByKey(query);
        });
    }

    private void insertItemByKey(TypedQuery query) {
        // Without a uuid, every record of the account is removed
        if (query.uuid != null) {
            // Type is part of the key, so a record with the same uuid but a different type is
            // kept.
            dao.deleteRecord(query.account, query.uuid, query.type);
        } else {
            dao.deleteRecordsByUser(query.account);
        }
    }
}
