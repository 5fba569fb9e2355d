/*
 * Persists Region2 rows in t_region through Room, binding userId, code, name, version and json as
 * string parameters. Writes use a prebuilt insertion adapter or a shared DELETE statement, both
 * created once in the constructor, and each runs inside its own transaction that commits only if
 * the statement succeeds. getByUserId reads synchronously on the calling thread: it binds the user
 * id into a pooled query, maps at most one row back into a Region2, and returns null when no row
 * matches. Once a cursor is open, it and the pooled query are released in a finally block, so a
 * mapping failure leaks neither.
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

public final class RegionDaoImpl implements RegionDao {
    /**
     * Every adapter, shared statement and query in this class runs against this one database.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter<Region2> insertAdapter;

    private final EntityDeletionOrUpdateAdapter<Region2> deleteAdapter;

    private final EntityDeletionOrUpdateAdapter<Region2> updateAdapter;

    public RegionDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<Region2>(database) {
            @Override
            public String createQuery() {
                // On a conflict with a stored row, OR REPLACE drops the old row and inserts this
                // one, so inserting twice for the same key leaves a single row with the second
                // call's values.
                return "INSERT OR REPLACE INTO `t_region` (`userId`,`code`,`name`,`version`,`json`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Region2 entity) {
                // Indexes 1 to 5 follow the column list of the INSERT text; nulls go through
                // bindNull so bindString never sees null.
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.userId);
                }
                if (entity.code == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.code);
                }
                if (entity.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.name);
                }
                if (entity.version == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.version);
                }
                if (entity.json == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.json);
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Region2>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `t_region` WHERE `userId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Region2 entity) {
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.userId);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Region2>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `t_region` SET `userId` = ?,`code` = ?,`name` = ?,`version` = ?,`json` = ? WHERE `userId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Region2 entity) {
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.userId);
                }
                if (entity.code == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.code);
                }
                if (entity.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.name);
                }
                if (entity.version == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.version);
                }
                if (entity.json == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.json);
                }
                if (entity.userId == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.userId);
                }
            }
        };
        this.deleteAllStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        final String _query = "DELETE FROM t_region";
                        return _query;
                    }
                };
        // Compiled once and shared across deleteByUserId calls; the user id is bound per call.
        this.deleteByUserIdStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        final String _query = "DELETE FROM t_region WHERE userId = ?";
                        return _query;
                    }
                };
    }

    @Override
    public void insert(Region2 record) {
        // Room's guard against running this blocking write inside a suspending transaction on the
        // wrong thread.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertAdapter.insert(record);
            // Only reached if the insert did not throw, so endTransaction commits; otherwise the
            // change is rolled back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteByUserId(String userId) {
        database.assertNotSuspendingTransaction();
        // acquire lends out the shared compiled statement; the matching release sits in the
        // finally block so the next call can reuse it.
        final SupportSQLiteStatement _stmt =
                deleteByUserIdStatement.acquire();
        // A null id binds NULL, and userId = NULL is never true in SQL, so no rows are deleted.
        if (userId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, userId);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Runs after the transaction ends, whether or not the delete threw.
            deleteByUserIdStatement.release(_stmt);
        }
    }

    private final SharedSQLiteStatement deleteAllStatement;

    private final SharedSQLiteStatement deleteByUserIdStatement;

    @Override
    public Region2 getByUserId(String userId) {
        // LIMIT 1 stops after the first matching row, so the method yields one Region2 or null.
        final String _sql = "SELECT * FROM t_region WHERE userId = ? LIMIT 1";
        // Takes a query object from Room's pool sized for one argument; it has to be released,
        // which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL, and userId = NULL matches nothing, so the method then returns
        // null.
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        // Room's guard against this blocking read running inside a suspending transaction on the
        // wrong thread.
        database.assertNotSuspendingTransaction();
        // Runs on the calling thread; false skips the optional cursor copy and null passes no
        // cancellation signal.
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Indexes are looked up by column name, so the mapping does not depend on the column
            // order SELECT * returns, and a missing column throws instead of filling the wrong
            // field.
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
            final Region2 _result;
            // moveToFirst is false on an empty result, which takes the null branch below.
            if (_cursor.moveToFirst()) {
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpCode;
                _tmpCode = _cursor.getString(_cursorIndexOfCode);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpVersion;
                _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                final String _tmpJson;
                _tmpJson = _cursor.getString(_cursorIndexOfJson);
                // Constructor arguments go in the order userId, code, name, version, json.
                _result = new Region2(_tmpUserId, _tmpCode, _tmpName, _tmpVersion, _tmpJson);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs whether mapping succeeded or threw, closing the cursor and returning the query
            // object to the pool.
            _cursor.close();
            _statement.release();
        }
    }
}
