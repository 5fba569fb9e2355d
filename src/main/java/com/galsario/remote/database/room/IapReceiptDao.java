/*
 * Declares a single operation: deleting receipts by user id.
 */
package com.galsario.remote.database.room;

public interface IapReceiptDao {
    void deleteReceiptsByUser(String userId);
}
