/*
 * Persists User accounts in t_user and exposes them as LiveData that refreshes after changes.
 * insert and delete each run one adapter statement inside their own blocking transaction. Each of
 * the five finders binds its arguments once into a pooled query, then hands it to the invalidation
 * tracker with a callable that maps cursor rows into User objects. The tracker reruns that
 * callable whenever t_user changes. The sso flag is stored as 1 or 0 and read back as true for any
 * nonzero value.
 */
package com.galsario.remote.database.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class UserDaoImpl implements UserDao {
  /**
   * Shared by every method for transactions, for queries, and for the invalidation tracker that
   * drives the LiveData results.
   */
  private final RoomDatabase database;

  /**
   * Writes all seven User columns in one statement. Bound positions follow the column list in its
   * query.
   */
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  /**
   * Deletes by userId alone, so the other fields of the passed User do not affect which row is
   * removed.
   */
  private final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;

  public UserDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // On a uniqueness conflict, the stored row is removed and this one is written in full.
        // Re-inserting therefore replaces all seven columns instead of merging them.
        return "INSERT OR REPLACE INTO `t_user` (`userId`,`name`,`pwd`,`sso`,`gateway`,`lastLogin`,`alias`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final User value) {
        // Each nullable string binds SQL NULL when absent. A User with only its userId set is
        // stored with null name, pwd, gateway and alias.
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.pwd == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.pwd);
        }
        final int _tmp;
        // Booleans go in as integers: true binds 1 and false binds 0, matching the sso = ? filters
        // in findBySso and findBySsoWithPassword.
        _tmp = value.sso ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.gateway == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.gateway);
        }
        // lastLogin is a primitive long, so an unset value is stored as 0, never NULL.
        stmt.bindLong(6, value.lastLogin);
        if (value.alias == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.alias);
        }
      }
    };
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // A null userId binds NULL, which equals nothing in SQLite, so delete then removes no row.
        return "DELETE FROM `t_user` WHERE `userId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final User value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
      }
    };
  }

  @Override
  public void insert(final User user) {
    // Refuses to run inside a suspending transaction, because this method blocks and opens its
    // own.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // A failure here skips setTransactionSuccessful, so endTransaction rolls back and no partial
      // write remains.
      __insertionAdapterOfUser.insert(user);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(final User user) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle runs the delete for this one entity inside the open transaction. A row that is not
      // found is not treated as an error.
      __deletionAdapterOfUser.handle(user);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<List<User>> findAll() {
    // There is no WHERE clause, so every stored user is returned, in whatever order SQLite yields
    // because there is no ORDER BY.
    final String _sql = "SELECT * FROM t_user";
    // A pooled query with zero arguments, held by the callable below and reused on each rerun.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means a rerun is not wrapped in a transaction. t_user is the only table watched, so
    // changes to other tables never refresh this list.
    return database.getInvalidationTracker().createLiveData(new String[]{"t_user"}, false, new Callable<List<User>>() {
      @Override
      public List<User> call() {
        // Each run executes the query afresh against the current table contents. false skips
        // copying the cursor into memory first.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, so the mapping does not depend on
          // the column order that SELECT * returns.
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "pwd");
          final int _cursorIndexOfSso = CursorUtil.getColumnIndexOrThrow(_cursor, "sso");
          final int _cursorIndexOfGateway = CursorUtil.getColumnIndexOrThrow(_cursor, "gateway");
          final int _cursorIndexOfLastLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLogin");
          final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
          // Capacity is set to the row count. An empty table yields an empty list, never null.
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final User _item;
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            // userId goes through the constructor, and the other six columns are assigned to
            // public fields after it.
            _item = new User(_tmpUserId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.pwd = _cursor.getString(_cursorIndexOfPwd);
            final int _tmpSso;
            _tmpSso = _cursor.getInt(_cursorIndexOfSso);
            // Any nonzero stored value reads as true, so the 1 that insert writes for sso == true
            // comes back as true.
            _item.sso = _tmpSso != 0;
            _item.gateway = _cursor.getString(_cursorIndexOfGateway);
            _item.lastLogin = _cursor.getLong(_cursorIndexOfLastLogin);
            _item.alias = _cursor.getString(_cursorIndexOfAlias);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is freed even if mapping a row throws. The pooled
          // query itself stays bound for the next run.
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

  @Override
  public LiveData<List<User>> findBySso(final boolean sso) {
    // Matches only rows whose sso equals the bound 1 or 0.
    final String _sql = "SELECT * FROM t_user WHERE sso = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    // Uses the same encoding as insert: findBySso(true) binds 1 and finds the rows saved with sso
    // == true.
    _tmp = sso ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // The argument is bound once here and every rerun of call reuses that binding, so the filter
    // value stays fixed for the life of the LiveData.
    return database.getInvalidationTracker().createLiveData(new String[]{"t_user"}, false, new Callable<List<User>>() {
      @Override
      public List<User> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "pwd");
          final int _cursorIndexOfSso = CursorUtil.getColumnIndexOrThrow(_cursor, "sso");
          final int _cursorIndexOfGateway = CursorUtil.getColumnIndexOrThrow(_cursor, "gateway");
          final int _cursorIndexOfLastLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLogin");
          final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final User _item;
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item = new User(_tmpUserId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.pwd = _cursor.getString(_cursorIndexOfPwd);
            final int _tmpSso;
            _tmpSso = _cursor.getInt(_cursorIndexOfSso);
            _item.sso = _tmpSso != 0;
            _item.gateway = _cursor.getString(_cursorIndexOfGateway);
            _item.lastLogin = _cursor.getLong(_cursorIndexOfLastLogin);
            _item.alias = _cursor.getString(_cursorIndexOfAlias);
            _result.add(_item);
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

  @Override
  public LiveData<List<User>> findBySsoWithPassword(final boolean sso) {
    // Adds pwd IS NOT NULL to the sso filter, so users stored with a null pwd are left out even
    // when their sso matches.
    final String _sql = "SELECT * FROM t_user WHERE sso = ? AND pwd IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = sso ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return database.getInvalidationTracker().createLiveData(new String[]{"t_user"}, false, new Callable<List<User>>() {
      @Override
      public List<User> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "pwd");
          final int _cursorIndexOfSso = CursorUtil.getColumnIndexOrThrow(_cursor, "sso");
          final int _cursorIndexOfGateway = CursorUtil.getColumnIndexOrThrow(_cursor, "gateway");
          final int _cursorIndexOfLastLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLogin");
          final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
          // An empty result gives an empty list, which observers receive as an ordinary value.
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final User _item;
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item = new User(_tmpUserId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.pwd = _cursor.getString(_cursorIndexOfPwd);
            final int _tmpSso;
            _tmpSso = _cursor.getInt(_cursorIndexOfSso);
            _item.sso = _tmpSso != 0;
            _item.gateway = _cursor.getString(_cursorIndexOfGateway);
            _item.lastLogin = _cursor.getLong(_cursorIndexOfLastLogin);
            _item.alias = _cursor.getString(_cursorIndexOfAlias);
            _result.add(_item);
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

  @Override
  public LiveData<List<User>> findWithPassword() {
    // Returns users with either sso value that have a stored pwd. Rows with a NULL pwd are
    // skipped.
    final String _sql = "SELECT * FROM t_user WHERE pwd IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return database.getInvalidationTracker().createLiveData(new String[]{"t_user"}, false, new Callable<List<User>>() {
      @Override
      public List<User> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "pwd");
          final int _cursorIndexOfSso = CursorUtil.getColumnIndexOrThrow(_cursor, "sso");
          final int _cursorIndexOfGateway = CursorUtil.getColumnIndexOrThrow(_cursor, "gateway");
          final int _cursorIndexOfLastLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLogin");
          final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final User _item;
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item = new User(_tmpUserId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.pwd = _cursor.getString(_cursorIndexOfPwd);
            final int _tmpSso;
            _tmpSso = _cursor.getInt(_cursorIndexOfSso);
            _item.sso = _tmpSso != 0;
            _item.gateway = _cursor.getString(_cursorIndexOfGateway);
            _item.lastLogin = _cursor.getLong(_cursorIndexOfLastLogin);
            _item.alias = _cursor.getString(_cursorIndexOfAlias);
            _result.add(_item);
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

  @Override
  public LiveData<User> findByUserId(final String userId) {
    // Without LIMIT the query may return several rows, but only the first one is mapped below.
    final String _sql = "SELECT * FROM t_user WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Reruns whenever t_user changes, so deleting this user later pushes null to observers.
    return database.getInvalidationTracker().createLiveData(new String[]{"t_user"}, false, new Callable<User>() {
      @Override
      public User call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "pwd");
          final int _cursorIndexOfSso = CursorUtil.getColumnIndexOrThrow(_cursor, "sso");
          final int _cursorIndexOfGateway = CursorUtil.getColumnIndexOrThrow(_cursor, "gateway");
          final int _cursorIndexOfLastLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLogin");
          final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
          final User _result;
          // moveToFirst picks a single row. An unmatched userId, including null, produces null
          // instead of a User.
          if(_cursor.moveToFirst()) {
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _result = new User(_tmpUserId);
            _result.name = _cursor.getString(_cursorIndexOfName);
            _result.pwd = _cursor.getString(_cursorIndexOfPwd);
            final int _tmpSso;
            _tmpSso = _cursor.getInt(_cursorIndexOfSso);
            _result.sso = _tmpSso != 0;
            _result.gateway = _cursor.getString(_cursorIndexOfGateway);
            _result.lastLogin = _cursor.getLong(_cursorIndexOfLastLogin);
            _result.alias = _cursor.getString(_cursorIndexOfAlias);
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
