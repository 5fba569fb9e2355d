/*
 * Declares access to device records keyed by userId, uuid and kind: LiveData reads for one record
 * or for a user's list, an insert, and three deletes.
 */
package com.galsario.remote.database.room;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface DeviceRecordDao {
    LiveData<List<DeviceRecord>> getRecordsByUser(String userId);

    LiveData<DeviceRecord> getRecord(String userId, String uuid, int kind);

    void deleteRecord(DeviceRecord deviceRecord);

    void insertRecord(DeviceRecord host);

    void deleteRecordsByUser(String userId);

    void deleteRecord(String userId, String uuid, int kind);

}
