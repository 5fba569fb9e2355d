/*
 * Declares one operation that deletes every added server stored for a given user id.
 */
package com.galsario.remote.database.room;

public interface AddedServerDao {
    void deleteByUserId(String userId);
}
