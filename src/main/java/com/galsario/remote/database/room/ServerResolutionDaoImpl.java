/*
 * Stores, deletes and observes the resolution saved for each user and server pair in
 * t_server_resolution, implementing RecentSessionDao over a Room database. insert writes a
 * RecentSession inside its own transaction and replaces a row it conflicts with. deleteByUserId
 * removes a user's rows using a cached shared statement. getByKey returns LiveData that requeries
 * the table after it changes and maps the row back into a RecentSession.
 */
package com.galsario.remote.database.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class ServerResolutionDaoImpl implements RecentSessionDao {
  /**
   * The database used by every write transaction and observable query in this class.
   */
  private final RoomDatabase database;

  /**
   * Used by insert. It binds userId, uuid and resolution into the three placeholders, in that
   * order.
   */
  private final EntityInsertionAdapter<RecentSession> __insertionAdapterOfRecentSession;

  private final EntityDeletionOrUpdateAdapter<RecentSession> __deletionAdapterOfRecentSession;

  private final EntityDeletionOrUpdateAdapter<RecentSession> __updateAdapterOfRecentSession;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * The cached compiled per-user delete, which deleteByUserId borrows and returns on each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  public ServerResolutionDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.__insertionAdapterOfRecentSession = new EntityInsertionAdapter<RecentSession>(__db) {
      @Override
      public String createQuery() {
        // On a uniqueness conflict, OR REPLACE removes the conflicting row and writes this one.
        // Saving again for a row that would violate a unique constraint therefore overwrites it
        // instead of throwing.
        return "INSERT OR REPLACE INTO `t_server_resolution` (`userId`,`uuid`,`resolution`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final RecentSession value) {
        // Null fields bind SQL NULL instead of failing, so a RecentSession with a null resolution
        // is stored with NULL in that column.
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
        if (value.resolution == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.resolution);
        }
      }
    };
    this.__deletionAdapterOfRecentSession = new EntityDeletionOrUpdateAdapter<RecentSession>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `t_server_resolution` WHERE `userId` = ? AND `uuid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final RecentSession value) {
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
    this.__updateAdapterOfRecentSession = new EntityDeletionOrUpdateAdapter<RecentSession>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `t_server_resolution` SET `userId` = ?,`uuid` = ?,`resolution` = ? WHERE `userId` = ? AND `uuid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final RecentSession value) {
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
        if (value.resolution == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.resolution);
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
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_server_resolution";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_server_resolution WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_server_resolution WHERE userId = ? AND uuid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final RecentSession columnResolution) {
    // Refuses to run inside a suspending transaction, because the insert blocks and opens its own
    // transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls back,
      // leaving the table as it was.
      __insertionAdapterOfRecentSession.insert(columnResolution);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByUserId(final String userId) {
    database.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction starts. It is released in
    // the finally block, so it is returned even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserId.acquire();
    if (userId == null) {
      _stmt.bindNull(1);
    } else {
      // A null userId binds SQL NULL, which no stored value equals, so nothing is deleted.
      _stmt.bindString(1, userId);
    }
    database.beginTransaction();
    try {
      // The number of rows removed is ignored, so an unknown user simply deletes none without any
      // signal.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      __preparedStmtOfDeleteByUserId.release(_stmt);
    }
  }

  @Override
  public LiveData<RecentSession> getByKey(final String userId, final String uuid) {
    // Between LIMIT 1 here and moveToFirst below, at most one row is read even if several rows
    // match.
    final String _sql = "SELECT * FROM t_server_resolution WHERE userId = ? AND uuid = ? LIMIT 1";
    // Taken from the shared query pool with two argument slots, then kept and reused for every
    // rerun of the LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    // Watches only t_server_resolution. A change to that table, from insert or from any delete
    // here, reruns call while the LiveData has active observers.
    return database.getInvalidationTracker().createLiveData(new String[]{"t_server_resolution"}, false, new Callable<RecentSession>() {
      @Override
      public RecentSession call() {
        // false skips copying the cursor into memory first, and no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
          final RecentSession _result;
          // A missing row gives null, so observers see null both before a resolution is saved and
          // after it is deleted.
          if(_cursor.moveToFirst()) {
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final String _tmpResolution;
            _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
            // Built through the three-argument constructor in the order userId, uuid, resolution,
            // the same order ServerDetails.toServerResolution uses.
            _result = new RecentSession(_tmpUserId,_tmpUuid,_tmpResolution);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // releases the query once the observable is collected
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
