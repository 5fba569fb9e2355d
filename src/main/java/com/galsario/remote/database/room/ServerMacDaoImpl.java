/*
 * Implements ServerMacDao over Room, mapping RoomConfig objects to rows of t_server_mac with
 * userId, uuid and mac columns. The constructor prepares entity adapters and three shared delete
 * statements against the given database. deleteMacsByUser acquires its shared statement, binds the
 * user id, deletes inside a transaction and then releases the statement.
 */
package com.galsario.remote.database.room;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ServerMacDaoImpl implements ServerMacDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RoomConfig> __insertionAdapterOfRoomConfig;

  private final EntityDeletionOrUpdateAdapter<RoomConfig> __deletionAdapterOfRoomConfig;

  private final EntityDeletionOrUpdateAdapter<RoomConfig> __updateAdapterOfRoomConfig;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMacsByUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMacByUuid;

  public ServerMacDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE overwrites a conflicting row; the three fields bind to positions 1 to 3 in
    // column order, with nulls written as SQL NULL.
    this.__insertionAdapterOfRoomConfig = new EntityInsertionAdapter<RoomConfig>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `t_server_mac` (`userId`,`uuid`,`mac`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final RoomConfig value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.uuid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uuid);
        }
        if (value.mac == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mac);
        }
      }
    };
    // Only userId and uuid of the passed RoomConfig are bound, so its mac value has no effect on
    // which row is deleted.
    this.__deletionAdapterOfRoomConfig = new EntityDeletionOrUpdateAdapter<RoomConfig>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `t_server_mac` WHERE `userId` = ? AND `uuid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final RoomConfig value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.uuid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uuid);
        }
      }
    };
    this.__updateAdapterOfRoomConfig = new EntityDeletionOrUpdateAdapter<RoomConfig>(__db) {
      @Override
      public String createQuery() {
        // Positions 4 and 5 repeat userId and uuid from the same object, so the row is found by
        // its current key and only mac can actually change; UPDATE OR ABORT undoes the statement
        // on a constraint error.
        return "UPDATE OR ABORT `t_server_mac` SET `userId` = ?,`uuid` = ?,`mac` = ? WHERE `userId` = ? AND `uuid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final RoomConfig value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.uuid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uuid);
        }
        if (value.mac == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mac);
        }
        if (value.userId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userId);
        }
        if (value.uuid == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.uuid);
        }
      }
    };
    // Takes no arguments and clears the table for every user.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_server_mac";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMacsByUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_server_mac WHERE userId = ?";
        return _query;
      }
    };
    // Targets one uuid of one user; userId binds first and uuid second.
    this.__preparedStmtOfDeleteMacByUuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_server_mac WHERE userId = ? AND uuid = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteMacsByUser(final String userId) {
    __db.assertNotSuspendingTransaction();
    // Taking the shared statement marks it in use, and a concurrent caller gets a freshly compiled
    // copy until this one is released in the finally block.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMacsByUser.acquire();
    int _argIndex = 1;
    // A null userId binds SQL NULL, which equals nothing, so the delete then removes no rows.
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      // The number of deleted rows is discarded, so deleting for a user who has no rows is not an
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMacsByUser.release(_stmt);
    }
  }
}
