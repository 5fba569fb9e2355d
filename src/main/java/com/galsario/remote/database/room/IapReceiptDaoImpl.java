/*
 * Implements IapReceiptDao over Room for rows of t_iap_receipt. The constructor prepares an insert
 * adapter and two shared delete statements against the given database. deleteReceiptsByUser
 * acquires its shared statement, binds the user id, runs the delete in a transaction and then
 * releases the statement.
 */
package com.galsario.remote.database.room;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class IapReceiptDaoImpl implements IapReceiptDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<IapReceipt> __insertionAdapterOfIapReceipt;

  private final SharedSQLiteStatement __preparedStmtOfDeleteReceiptsByUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteReceipt;

  public IapReceiptDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE overwrites a conflicting row. All eight columns, including timeStamp and
    // price, are bound as strings in the order of the column list, and null fields are written as
    // SQL NULL.
    this.__insertionAdapterOfIapReceipt = new EntityInsertionAdapter<IapReceipt>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `t_iap_receipt` (`userId`,`storeUserId`,`sku`,`transaction`,`purchaseToken`,`timeStamp`,`price`,`currency`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final IapReceipt value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.storeUserId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.storeUserId);
        }
        if (value.sku == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.sku);
        }
        if (value.transaction == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.transaction);
        }
        if (value.purchaseToken == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.purchaseToken);
        }
        if (value.timeStamp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.timeStamp);
        }
        if (value.price == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.price);
        }
        if (value.currency == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.currency);
        }
      }
    };
    this.__preparedStmtOfDeleteReceiptsByUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_iap_receipt WHERE userId = ?";
        return _query;
      }
    };
    // Narrows the delete to one sku of one user; the arguments bind by position, userId first.
    this.__preparedStmtOfDeleteReceipt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_iap_receipt WHERE userId = ? AND sku = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteReceiptsByUser(final String userId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement must be released in the finally block; otherwise it stays marked in use
    // and every later call compiles a new one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteReceiptsByUser.acquire();
    int _argIndex = 1;
    // A null userId binds SQL NULL, and because userId = NULL is never true, the delete then
    // removes nothing.
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      // The deleted row count is ignored, so a user with no receipts completes normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteReceiptsByUser.release(_stmt);
    }
  }
}
