/*
 * Declares reading, storing and deleting an Account by its userId.
 */
package com.galsario.remote.database.room;

public interface LookupDao {
    Account getLookup(String userId);

    void insertLookup(Account lookup);

    void deleteLookup(String userId);
}
