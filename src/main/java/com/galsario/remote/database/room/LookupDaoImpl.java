/*
 * Implements LookupDao over Room, storing Account objects in t_lookup rows matched by userId. The
 * constructor prepares the insert, delete, update and delete-all statements once. insertLookup and
 * deleteLookup each run inside their own transaction. getLookup runs a blocking query on the
 * calling thread and builds an Account from the first matching row. Null strings are bound as SQL
 * NULL, and infraGen is always bound as a number.
 */
package com.galsario.remote.database.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class LookupDaoImpl implements LookupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Account> __insertionAdapterOfAccount;

  private final EntityDeletionOrUpdateAdapter<Account> __deletionAdapterOfAccount;

  private final EntityDeletionOrUpdateAdapter<Account> __updateAdapterOfAccount;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUser;

  public LookupDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means that re-saving an Account whose key conflicts with a stored row
    // overwrites that row instead of failing.
    this.__insertionAdapterOfAccount = new EntityInsertionAdapter<Account>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `t_lookup` (`userId`,`version`,`infraGen`,`fqdn`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Account value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.version == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.version);
        }
        // infraGen is bound with bindLong and no null check, and getLookup reads it back with
        // getInt, so a stored 3 comes back as 3.
        stmt.bindLong(3, value.infraGen);
        if (value.fqdn == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fqdn);
        }
      }
    };
    // Deletes by userId alone; the other Account fields are not consulted.
    this.__deletionAdapterOfAccount = new EntityDeletionOrUpdateAdapter<Account>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `t_lookup` WHERE `userId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Account value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
      }
    };
    this.__updateAdapterOfAccount = new EntityDeletionOrUpdateAdapter<Account>(__db) {
      @Override
      public String createQuery() {
        // Positions 1 to 4 carry the new values and position 5 repeats userId from the same
        // object, so the row keeps its key; UPDATE OR ABORT rolls the statement back on a
        // constraint violation.
        return "UPDATE OR ABORT `t_lookup` SET `userId` = ?,`version` = ?,`infraGen` = ?,`fqdn` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Account value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.version == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.version);
        }
        stmt.bindLong(3, value.infraGen);
        if (value.fqdn == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fqdn);
        }
        if (value.userId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userId);
        }
      }
    };
    // Takes no arguments and clears t_lookup for every user.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_lookup";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_lookup WHERE userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertLookup(final Account lookup) {
    // Blocking write: it rejects calls made from inside a suspending Room transaction, then
    // commits only if insert returns without throwing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAccount.insert(lookup);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLookup(final String userId) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after endTransaction in the finally block, so
    // the cached statement is freed even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUser.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUser.release(_stmt);
    }
  }

  @Override
  public Account getLookup(final String userId) {
    final String _sql = "SELECT * FROM t_lookup WHERE userId = ? LIMIT 1";
    // Takes a pooled query object sized for one argument. Unlike the LiveData query in
    // observeCredential, it is used only once, so it is released in the finally block right after
    // the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The check comes after binding but before the query, which then runs synchronously on the
    // calling thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfInfraGen = CursorUtil.getColumnIndexOrThrow(_cursor, "infraGen");
      final int _cursorIndexOfFqdn = CursorUtil.getColumnIndexOrThrow(_cursor, "fqdn");
      final Account _result;
      // LIMIT 1 with moveToFirst reads at most one row; when nothing matches the method returns
      // null, so callers must check for it before using the Account.
      if(_cursor.moveToFirst()) {
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final int _tmpInfraGen;
        _tmpInfraGen = _cursor.getInt(_cursorIndexOfInfraGen);
        final String _tmpFqdn;
        _tmpFqdn = _cursor.getString(_cursorIndexOfFqdn);
        // All four columns go through the constructor, in the order userId, version, infraGen,
        // fqdn.
        _result = new Account(_tmpUserId,_tmpVersion,_tmpInfraGen,_tmpFqdn);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
