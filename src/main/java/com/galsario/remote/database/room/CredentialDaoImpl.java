/*
 * Implements CredentialDao over Room by mapping ServerInfo objects to rows of t_server_credential,
 * which are matched by userId and uuid. The constructor builds each statement object once against
 * the shared RoomDatabase. Each public method binds its arguments, runs the statement inside a
 * transaction and hands shared statements back. observeCredential instead returns LiveData that
 * re-runs its query whenever the table changes. Null arguments are bound as SQL NULL, and because
 * NULL never equals anything, a null key in a delete or in the query matches no rows.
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

public final class CredentialDaoImpl implements CredentialDao {
  /**
   * Every adapter and shared statement below is tied to this database, which also supplies the
   * transactions and the invalidation tracker used by observeCredential.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ServerInfo> __insertionAdapterOfServerInfo;

  private final EntityDeletionOrUpdateAdapter<ServerInfo> __deletionAdapterOfServerInfo;

  private final EntityDeletionOrUpdateAdapter<ServerInfo> __updateAdapterOfServerInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCredentialsByUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCredential;

  public CredentialDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means that saving a credential whose key conflicts with a stored row
    // overwrites that row instead of failing.
    this.__insertionAdapterOfServerInfo = new EntityInsertionAdapter<ServerInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `t_server_credential` (`userId`,`uuid`,`osDomain`,`osAcct`,`osPwd`,`securityCode`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final ServerInfo value) {
        // Positions 1 to 6 follow the column order of the INSERT list; a null field is written
        // with bindNull because bindString does not accept null.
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
        if (value.osDomain == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.osDomain);
        }
        if (value.osAcct == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.osAcct);
        }
        if (value.osPwd == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.osPwd);
        }
        if (value.securityCode == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.securityCode);
        }
      }
    };
    // Deletes by the key pair only and ignores the other fields of the passed ServerInfo, so an
    // object that carries just userId and uuid is enough.
    this.__deletionAdapterOfServerInfo = new EntityDeletionOrUpdateAdapter<ServerInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `t_server_credential` WHERE `userId` = ? AND `uuid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final ServerInfo value) {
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
    this.__updateAdapterOfServerInfo = new EntityDeletionOrUpdateAdapter<ServerInfo>(__db) {
      @Override
      public String createQuery() {
        // Positions 1 to 6 carry the new values and 7 to 8 the key; UPDATE OR ABORT rolls the
        // statement back and raises an error if it would break a constraint.
        return "UPDATE OR ABORT `t_server_credential` SET `userId` = ?,`uuid` = ?,`osDomain` = ?,`osAcct` = ?,`osPwd` = ?,`securityCode` = ? WHERE `userId` = ? AND `uuid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final ServerInfo value) {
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
        if (value.osDomain == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.osDomain);
        }
        if (value.osAcct == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.osAcct);
        }
        if (value.osPwd == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.osPwd);
        }
        if (value.securityCode == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.securityCode);
        }
        // The WHERE key is bound from the same fields as positions 1 and 2, so this statement
        // finds a row by its current userId and uuid and cannot move it to a new key.
        if (value.userId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.userId);
        }
        if (value.uuid == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.uuid);
        }
      }
    };
    // Takes no arguments and clears the table for every user.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_server_credential";
        return _query;
      }
    };
    // Shared statements are compiled on first acquire and then reused; arguments are bound on each
    // call by the method that acquires them.
    this.__preparedStmtOfDeleteCredentialsByUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_server_credential WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCredential = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_server_credential WHERE userId = ? AND uuid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertCredential(final ServerInfo credential) {
    // Rejects the call up front when it is made from inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
    // back.
    try {
      __insertionAdapterOfServerInfo.insert(credential);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCredential(final ServerInfo credential) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is dropped here, so matching zero rows is
      // not an error.
      __deletionAdapterOfServerInfo.handle(credential);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCredentialsByUser(final String userId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the cached compiled statement, or a freshly compiled one if another caller
    // is holding it; it must be released in the finally block below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCredentialsByUser.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    // Binding happens before the transaction starts; only the execution runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release follows endTransaction in the finally block, so the statement is returned even
      // when the delete throws. Without it the cached statement stays marked in use and every
      // later call compiles a new one.
      __preparedStmtOfDeleteCredentialsByUser.release(_stmt);
    }
  }

  @Override
  public void deleteCredential(final String userId, final String uuid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCredential.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    // The index moves to 2 for uuid, so deleteCredential("u1", "d9") runs WHERE userId = 'u1' AND
    // uuid = 'd9'.
    _argIndex = 2;
    if (uuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uuid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCredential.release(_stmt);
    }
  }

  @Override
  public LiveData<ServerInfo> observeCredential(final String userId, final String uuid) {
    // LIMIT 1 together with moveToFirst means at most one matching row is ever read.
    final String _sql = "SELECT * FROM t_server_credential WHERE userId = ? AND uuid = ? LIMIT 1";
    // Takes a pooled query object sized for two arguments; it is not released when this method
    // returns because the LiveData keeps running queries with it.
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
    // The tracker re-runs the Callable on a background executor each time t_server_credential is
    // invalidated while the LiveData is active; false means the query is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"t_server_credential"}, false, new Callable<ServerInfo>() {
      @Override
      public ServerInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfOsDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "osDomain");
          final int _cursorIndexOfOsAcct = CursorUtil.getColumnIndexOrThrow(_cursor, "osAcct");
          final int _cursorIndexOfOsPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "osPwd");
          final int _cursorIndexOfSecurityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "securityCode");
          final ServerInfo _result;
          // When no row matches, the result is null and the LiveData emits that null, so observers
          // must handle a missing credential.
          if(_cursor.moveToFirst()) {
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            // Only the two key columns go through the constructor; the other four columns are
            // assigned to public fields afterwards.
            _result = new ServerInfo(_tmpUserId,_tmpUuid);
            _result.osDomain = _cursor.getString(_cursorIndexOfOsDomain);
            _result.osAcct = _cursor.getString(_cursorIndexOfOsAcct);
            _result.osPwd = _cursor.getString(_cursorIndexOfOsPwd);
            _result.securityCode = _cursor.getString(_cursorIndexOfSecurityCode);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query stays in use for every refresh of the LiveData, so it is only released on collection.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
