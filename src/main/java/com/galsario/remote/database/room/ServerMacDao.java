/*
 * Declares one operation: deleting the stored mac rows for a user.
 */
package com.galsario.remote.database.room;

public interface ServerMacDao {
    void deleteMacsByUser(String userId);
}
