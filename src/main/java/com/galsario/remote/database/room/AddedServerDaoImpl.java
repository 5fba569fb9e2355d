/*
 * Removes from t_added_server all rows whose userId equals a given value, using Room's shared
 * statements and a database transaction. The constructor prepares the statement holders against
 * the supplied database. deleteByUserId borrows the compiled per-user delete, binds the id, runs
 * it inside a transaction and then hands the statement back for reuse. The holders live in final
 * fields, so one instance serves every call made on its database.
 */
package com.galsario.remote.database.room;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class AddedServerDaoImpl implements AddedServerDao {
  /**
   * The database that every statement and transaction in this class runs against.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter<RoomColumn> __insertionAdapterOfRoomColumn;

  private final EntityDeletionOrUpdateAdapter<RoomColumn> __deletionAdapterOfRoomColumn;

  private final EntityDeletionOrUpdateAdapter<RoomColumn> __updateAdapterOfRoomColumn;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Holds the per-user delete. acquire hands out a cached compiled statement and release returns
   * it, so the SQL is compiled once and then reused across calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

  /**
   * Only builds the statement holders. Each query string is compiled when a statement is first
   * acquired, not here.
   */
  public AddedServerDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.__insertionAdapterOfRoomColumn = new EntityInsertionAdapter<RoomColumn>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `t_added_server` (`userId`,`host`,`port`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final RoomColumn value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.type);
        }
        stmt.bindLong(3, value.position);
      }
    };
    this.__deletionAdapterOfRoomColumn = new EntityDeletionOrUpdateAdapter<RoomColumn>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `t_added_server` WHERE `userId` = ? AND `host` = ? AND `port` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final RoomColumn value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.type);
        }
        stmt.bindLong(3, value.position);
      }
    };
    this.__updateAdapterOfRoomColumn = new EntityDeletionOrUpdateAdapter<RoomColumn>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `t_added_server` SET `userId` = ?,`host` = ?,`port` = ? WHERE `userId` = ? AND `host` = ? AND `port` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final RoomColumn value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.type);
        }
        stmt.bindLong(3, value.position);
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.type == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.type);
        }
        stmt.bindLong(6, value.position);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_added_server";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // deleteByUserId fills the single placeholder. A null id binds SQL NULL, and because NULL
        // = NULL is never true in SQLite, that case deletes nothing.
        final String _query = "DELETE FROM t_added_server WHERE userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteByUserId(final String userId) {
    // Refuses to run from inside a suspending transaction, since this method blocks and opens a
    // transaction of its own.
    database.assertNotSuspendingTransaction();
    // The id is bound before the transaction opens. The statement must reach release in the
    // finally block, or later calls compile fresh statements instead of reusing this one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserId.acquire();
    if (userId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, userId);
    }
    // If setTransactionSuccessful is never reached, endTransaction rolls the delete back, so an
    // exception from executeUpdateDelete leaves the table unchanged.
    database.beginTransaction();
    try {
      // The affected-row count is discarded, so deleting zero rows for an unknown id is not
      // reported.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Release comes after endTransaction so the statement is returned even when the delete or
      // the commit throws.
      __preparedStmtOfDeleteByUserId.release(_stmt);
    }
  }
}
