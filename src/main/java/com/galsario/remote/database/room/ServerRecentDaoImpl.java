/*
 * Stores device session records in t_server_recent through Room and reads them back as LiveData
 * that refreshes when that table changes. Several DeviceRecord fields live in columns with other
 * names: kind goes to sessionType, description to name, type to devType, timeStamp to
 * startTimestamp, ipAddress to hostname, secret to resolution, state to port, name to shareToken
 * and rank to shareCategory. A single record is identified by the triple userId, uuid and
 * sessionType, which both single-record delete methods match on. Writes run synchronously in their
 * own transactions, while the two readers bind their arguments once into pooled queries that the
 * LiveData callables rerun on each refresh.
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ServerRecentDaoImpl implements DeviceRecordDao {
    /**
     * Every adapter, shared statement and tracked query in this class runs against this database.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter<DeviceRecord> insertAdapter;

    private final EntityDeletionOrUpdateAdapter<DeviceRecord> deleteAdapter;

    private final EntityDeletionOrUpdateAdapter<DeviceRecord> updateAdapter;

    public ServerRecentDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<DeviceRecord>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE lets insertRecord overwrite a conflicting stored row instead of
                // failing, so saving a session again updates it in place.
                return "INSERT OR REPLACE INTO `t_server_recent` (`userId`,`uuid`,`sessionType`,`name`,`devType`,`startTimestamp`,`hostname`,`resolution`,`port`,`shareToken`,`shareCategory`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DeviceRecord entity) {
                // Parameter indexes follow the column list of the INSERT text; string fields that
                // are null are bound with bindNull so bindString never receives null.
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.userId);
                }
                if (entity.uuid == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.uuid);
                }
                // kind fills the sessionType column; the numeric fields kind, type, timeStamp,
                // state and rank go through bindLong and so are never stored as NULL.
                statement.bindLong(3, entity.kind);
                if (entity.description == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.description);
                }
                statement.bindLong(5, entity.type);
                statement.bindLong(6, entity.timeStamp);
                if (entity.ipAddress == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.ipAddress);
                }
                if (entity.secret == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.secret);
                }
                statement.bindLong(9, entity.state);
                if (entity.name == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.name);
                }
                statement.bindLong(11, entity.rank);
            }
        };
        // Used by deleteRecord(DeviceRecord): only the entity's three key values are bound, so its
        // other fields have no effect on which row is removed.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<DeviceRecord>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `t_server_recent` WHERE `userId` = ? AND `uuid` = ? AND `sessionType` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DeviceRecord entity) {
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.userId);
                }
                if (entity.uuid == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.uuid);
                }
                // kind supplies the value for the sessionType condition.
                statement.bindLong(3, entity.kind);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DeviceRecord>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `t_server_recent` SET `userId` = ?,`uuid` = ?,`sessionType` = ?,`name` = ?,`devType` = ?,`startTimestamp` = ?,`hostname` = ?,`resolution` = ?,`port` = ?,`shareToken` = ?,`shareCategory` = ? WHERE `userId` = ? AND `uuid` = ? AND `sessionType` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DeviceRecord entity) {
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.userId);
                }
                if (entity.uuid == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.uuid);
                }
                statement.bindLong(3, entity.kind);
                if (entity.description == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.description);
                }
                statement.bindLong(5, entity.type);
                statement.bindLong(6, entity.timeStamp);
                if (entity.ipAddress == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.ipAddress);
                }
                if (entity.secret == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.secret);
                }
                statement.bindLong(9, entity.state);
                if (entity.name == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.name);
                }
                statement.bindLong(11, entity.rank);
                if (entity.userId == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.userId);
                }
                if (entity.uuid == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.uuid);
                }
                statement.bindLong(14, entity.kind);
            }
        };
        // Compiled once and shared by deleteRecordsByUser calls; the user id is bound per call.
        this.deleteByUserIdStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        final String _query = "DELETE FROM t_server_recent WHERE userId = ?";
                        return _query;
                    }
                };
        // Compiled once for deleteRecord(String, String, int), matching the same three columns as
        // deleteAdapter.
        this.deleteByKeyStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        final String _query = "DELETE FROM t_server_recent WHERE userId = ? AND uuid = ? AND sessionType = ?";
                        return _query;
                    }
                };
    }

    @Override
    public void insertRecord(DeviceRecord socketServerRecent) {
        // Room's guard against running this blocking write inside a suspending transaction on the
        // wrong thread.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertAdapter.insert(socketServerRecent);
            // Reached only if the insert did not throw; endTransaction then commits, otherwise it
            // rolls back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteRecord(DeviceRecord socketServerRecent) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle binds the entity into the prepared DELETE and runs it; a record whose key
            // matches no row deletes nothing and raises no error.
            deleteAdapter.handle(socketServerRecent);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteRecordsByUser(String userId) {
        database.assertNotSuspendingTransaction();
        // acquire lends out the shared compiled statement; release in the finally block returns it
        // for the next call.
        final SupportSQLiteStatement _stmt =
                deleteByUserIdStatement.acquire();
        // A null id binds NULL, and userId = NULL is never true in SQL, so this call then deletes
        // nothing.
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
            // Runs after the transaction ends, even when the delete threw.
            deleteByUserIdStatement.release(_stmt);
        }
    }

    /**
     * Removes the row for this key, the same match deleteRecord(DeviceRecord) makes, without
     * needing a DeviceRecord instance.
     */
    @Override
    public void deleteRecord(String userId, String uuid, int sessionType) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt =
                deleteByKeyStatement.acquire();
        if (userId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, userId);
        }
        if (uuid == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, uuid);
        }
        // sessionType is bound as a number and cannot be NULL; for example userId u1, uuid abc and
        // sessionType 2 delete only the row holding all three values.
        _stmt.bindLong(3, sessionType);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Runs after the transaction ends, whether or not the delete threw.
            deleteByKeyStatement.release(_stmt);
        }
    }


    /**
     * Returns at once; the lookup runs when the LiveData becomes active and again each time a
     * write invalidates t_server_recent.
     */
    @Override
    public LiveData<DeviceRecord> getRecord(final String userId, final String uuid,
                                      final int sessionType) {
        final String _sql =
                "SELECT * FROM t_server_recent WHERE userId = ? AND uuid = ? AND sessionType = ? LIMIT 1 ";
        // Arguments are bound here, once, because call() reruns this same pooled query on every
        // refresh.
        final RoomSQLiteQuery _statement =
                RoomSQLiteQuery.acquire(_sql, 3);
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
        _argIndex = 3;
        _statement.bindLong(_argIndex, sessionType);
        // The table array tells the invalidation tracker what to watch, so writes elsewhere cause
        // no requery; false runs each query outside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"t_server_recent"}, false,
                new Callable<DeviceRecord>() {
                    // The pooled query is released once the LiveData source is collected.
                    @Override
                    protected void finalize() {
                        _statement.release();
                    }

                    @Override
                    public DeviceRecord call() {
                        // Runs on Room's query executor rather than the caller's thread; the
                        // cursor is closed after each run while the bound query stays for the
                        // next.
                        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                        try {
                            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                            final int _cursorIndexOfSessionType =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "sessionType");
                            // Each index pairs a field with the column insertRecord wrote it to;
                            // changing one side without the other would read values back into the
                            // wrong fields.
                            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "devType");
                            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimestamp");
                            final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "hostname");
                            final int _cursorIndexOfSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
                            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
                            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "shareToken");
                            final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "shareCategory");
                            final DeviceRecord _result;
                            if (_cursor.moveToFirst()) {
                                final String _tmpUserId;
                                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                                final String _tmpUuid;
                                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                                final int _tmpSessionType;
                                _tmpSessionType = _cursor.getInt(_cursorIndexOfSessionType);
                                // Only the three key values go through the constructor; the rest
                                // are assigned afterwards.
                                _result = new DeviceRecord(_tmpUserId, _tmpUuid, _tmpSessionType);
                                _result.description = _cursor.getString(_cursorIndexOfDescription);
                                _result.type = _cursor.getInt(_cursorIndexOfType);
                                // startTimestamp is read with getLong, matching the bindLong used
                                // on write.
                                _result.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                                _result.ipAddress = _cursor.getString(_cursorIndexOfIpAddress);
                                _result.secret = _cursor.getString(_cursorIndexOfSecret);
                                _result.state = _cursor.getInt(_cursorIndexOfState);
                                _result.name = _cursor.getString(_cursorIndexOfName);
                                _result.rank = _cursor.getInt(_cursorIndexOfRank);
                            } else {
                                // An empty result makes this run produce null for the observers.
                                _result = null;
                            }
                            return _result;
                        } finally {
                            _cursor.close();
                        }
                    }
                });
    }

    @Override
    public LiveData<List<DeviceRecord>> getRecordsByUser(final String userId) {
        // DESC puts the newest start first: stored startTimestamp values 300, 100 and 200 come
        // back in the order 300, 200, 100.
        final String _sql =
                "SELECT * FROM t_server_recent WHERE userId = ? ORDER BY startTimestamp DESC";
        final RoomSQLiteQuery _statement =
                RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL, and userId = NULL matches nothing, so every refresh then yields an
        // empty list.
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        return database.getInvalidationTracker().createLiveData(new String[]{"t_server_recent"}, false,
                new Callable<List<DeviceRecord>>() {
                    // The pooled query is released once the LiveData source is collected.
                    @Override
                    protected void finalize() {
                        _statement.release();
                    }

                    @Override
                    public List<DeviceRecord> call() {
                        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                        try {
                            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                            final int _cursorIndexOfSessionType =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "sessionType");
                            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "devType");
                            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimestamp");
                            final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "hostname");
                            final int _cursorIndexOfSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
                            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
                            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "shareToken");
                            final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "shareCategory");
                            // Presized to the row count; an empty result gives an empty list, not
                            // null.
                            final List<DeviceRecord> _result =
                                    new ArrayList<DeviceRecord>(_cursor.getCount());
                            // The cursor starts before the first row, so moveToNext visits each
                            // row once in the ORDER BY order.
                            while (_cursor.moveToNext()) {
                                final DeviceRecord _item;
                                final String _tmpUserId;
                                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                                final String _tmpUuid;
                                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                                final int _tmpSessionType;
                                _tmpSessionType = _cursor.getInt(_cursorIndexOfSessionType);
                                _item = new DeviceRecord(_tmpUserId, _tmpUuid, _tmpSessionType);
                                _item.description = _cursor.getString(_cursorIndexOfDescription);
                                _item.type = _cursor.getInt(_cursorIndexOfType);
                                _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                                _item.ipAddress = _cursor.getString(_cursorIndexOfIpAddress);
                                _item.secret = _cursor.getString(_cursorIndexOfSecret);
                                _item.state = _cursor.getInt(_cursorIndexOfState);
                                _item.name = _cursor.getString(_cursorIndexOfName);
                                _item.rank = _cursor.getInt(_cursorIndexOfRank);
                                _result.add(_item);
                            }
                            return _result;
                        } finally {
                            // Closed on every run, including one where mapping throws.
                            _cursor.close();
                        }
                    }
                });
    }

    private final SharedSQLiteStatement deleteByUserIdStatement;

    /**
     * Shared DELETE by userId, uuid and sessionType, used by deleteRecord(String, String, int).
     */
    private final SharedSQLiteStatement deleteByKeyStatement;
}
