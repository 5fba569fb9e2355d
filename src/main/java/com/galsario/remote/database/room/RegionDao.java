/*
 * Declares per-user read, insert and delete operations for Region2 rows.
 */
package com.galsario.remote.database.room;

public interface RegionDao {
    public Region2 getByUserId(String userId);

    public void insert(Region2 record);

    void deleteByUserId(String userId);
}
