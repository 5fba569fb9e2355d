/*
 * Declares writes for associate-region rows: single inserts and per-user bulk deletes.
 */
package com.galsario.remote.database.room;

public interface AssociateRegionDao {
    void insert(AssociateRegion record);

    void deleteByUserId(String userId);
}
