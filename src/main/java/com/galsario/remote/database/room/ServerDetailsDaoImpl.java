/*
 * Looks up the combined mac, resolution and credential details of one server for one user, as
 * LiveData. findServerDetails binds the user id and uuid into a three-branch union query. The
 * database's invalidation tracker reruns that query whenever any of the three tables changes while
 * the LiveData is observed. Each run maps the first row into a ServerDetails, or yields null when
 * no row comes back.
 */
package com.galsario.remote.database.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class ServerDetailsDaoImpl implements ServerDetailsDao {
  /**
   * Supplies both the invalidation tracker and the connection that each query run uses.
   */
  private final RoomDatabase database;

  public ServerDetailsDaoImpl(final RoomDatabase __db) {
    this.database = __db;
  }

  @Override
  public LiveData<ServerDetails> findServerDetails(final String userId, final String uuid) {
    // There are three UNION ALL branches, each anchored on one table and left-joined to the other
    // two on userId plus uuid, so details are found even when only some tables hold a row. With
    // all three rows present, only the first branch returns a row: the second is cut by m.userId
    // IS NULL and the third by r.userId IS NULL. With only a credential row, just the third branch
    // returns it, with mac and resolution null.
    final String _sql = "SELECT m.userId, m.uuid, m.mac, r.resolution, c.osAcct, c.osDomain, c.osPwd, c.securityCode FROM t_server_mac as m  LEFT JOIN t_server_resolution as r USING(userId, uuid)  LEFT JOIN t_server_credential as c USING(userId, uuid) WHERE ((m.userId=? AND m.uuid=?))  UNION ALL  SELECT r.userId, r.uuid, m.mac, r.resolution, c.osAcct, c.osDomain, c.osPwd, c.securityCode FROM t_server_resolution as r  LEFT JOIN t_server_mac as m USING(userId, uuid)  LEFT JOIN t_server_credential as c USING(userId, uuid) WHERE ((r.userId=? AND r.uuid=?) AND m.userId IS NULL)  UNION ALL  SELECT c.userId, c.uuid, m.mac, r.resolution, c.osAcct, c.osDomain, c.osPwd, c.securityCode FROM t_server_credential as c  LEFT JOIN t_server_mac as m USING(userId, uuid)  LEFT JOIN t_server_resolution as r USING(userId, uuid) WHERE ((c.userId=? AND c.uuid=?) AND r.userId IS NULL)  ";
    // Six arguments are needed because each branch repeats the userId and uuid placeholders. The
    // pooled query object is reused on every rerun of the LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    // Indexes 1, 3 and 5 take userId and indexes 2, 4 and 6 take uuid, in branch order. A null
    // value binds SQL NULL and therefore matches no row.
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
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 4;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    _argIndex = 5;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 6;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    // The callable reruns whenever any of these three tables changes while the LiveData has active
    // observers. false means each run is not wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"t_server_mac","t_server_resolution","t_server_credential"}, false, new Callable<ServerDetails>() {
      @Override
      public ServerDetails call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
          final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
          final int _cursorIndexOfOsAcct = CursorUtil.getColumnIndexOrThrow(_cursor, "osAcct");
          final int _cursorIndexOfOsDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "osDomain");
          final int _cursorIndexOfOsPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "osPwd");
          final int _cursorIndexOfSecurityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "securityCode");
          final ServerDetails _result;
          // Only the first row is read. When there is no row, the result is null rather than an
          // empty object.
          if(_cursor.moveToFirst()) {
            _result = new ServerDetails();
            _result.userId = _cursor.getString(_cursorIndexOfUserId);
            _result.uuid = _cursor.getString(_cursorIndexOfUuid);
            _result.mac = _cursor.getString(_cursorIndexOfMac);
            _result.resolution = _cursor.getString(_cursorIndexOfResolution);
            _result.osAcct = _cursor.getString(_cursorIndexOfOsAcct);
            _result.osDomain = _cursor.getString(_cursorIndexOfOsDomain);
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

      // releases the query once the observable is collected
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
