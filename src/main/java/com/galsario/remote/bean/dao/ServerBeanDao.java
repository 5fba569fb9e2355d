/*
 * Maps ServerBean entities to rows of the SERVER_BEAN table for greenDAO. createTable and
 * dropTable manage the schema, bindValues writes an entity's fourteen column values into a
 * statement, and readEntity rebuilds an entity from a cursor row. Three places share one column
 * order and must agree: the Properties ordinals, the CREATE TABLE column list, and the values()
 * array together with readEntity's offsets. After an insert, updateKeyAfterInsert puts the new row
 * id on the entity, so getKey and hasKey see it from then on.
 */
package com.galsario.remote.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.session.builder.Session;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SERVER_BEAN": the recent servers of the legacy database. Name holds the account
 * alias, SortKey the last-seen time and Type the session type name.
 */
public class ServerBeanDao extends AbstractDao<ServerBean, Long> {

    /**
     * createTable and dropTable repeat this name as a quoted literal instead of using the
     * constant, so a rename has to change all three.
     */
    public static final String TABLENAME = "SERVER_BEAN";

    /**
     * Ordinals are the column positions, and the cursor offsets in readEntity.
     */
    public static class Properties {
        /**
         * The only property whose primary-key flag (fourth argument) is true, mapped to the _id
         * column. Its boxed Long type lets an entity have no key until it is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "serverId", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property LegacyName = new Property(2, String.class, "legacyName", false, "LEGACY_NAME");
        /**
         * Declared with primitive long to match the NOT NULL column, so readEntity reads it
         * without an isNull check, as it does for the other primitive properties.
         */
        public final static Property SortKey = new Property(3, long.class, "sortKey", false, "SORT_KEY");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property MacName = new Property(5, String.class, "macName", false, "MAC_NAME");
        public final static Property HostName = new Property(6, String.class, "hostName", false, "HOST_NAME");
        public final static Property MacHWAddr = new Property(7, byte[].class, "macHWAddr", false, "MAC_HWADDR");
        public final static Property MacPort = new Property(8, int.class, "macPort", false, "MAC_PORT");
        public final static Property Resolution = new Property(9, String.class, "resolution", false, "RESOLUTION");
        public final static Property SharedToken = new Property(10, String.class, "sharedToken", false, "SHARED_TOKEN");
        public final static Property Category = new Property(11, int.class, "category", false, "CATEGORY");
        public final static Property MacUid = new Property(12, String.class, "macUid", false, "MAC_UID");
        public final static Property ServerType = new Property(13, int.class, "serverType", false, "SERVER_TYPE");
    }

    public ServerBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing. Only the four
        // primitive-typed properties get NOT NULL columns.
        db.execSQL("CREATE TABLE " + constraint + "\"SERVER_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: serverId
                "\"NAME\" TEXT," + // 1: name
                "\"LEGACY_NAME\" TEXT," + // 2: legacyName
                "\"SORT_KEY\" INTEGER NOT NULL ," + // 3: sortKey
                "\"TYPE\" TEXT," + // 4: type
                "\"MAC_NAME\" TEXT," + // 5: macName
                "\"HOST_NAME\" TEXT," + // 6: hostName
                "\"MAC_HWADDR\" BLOB," + // 7: macHWAddr
                "\"MAC_PORT\" INTEGER NOT NULL ," + // 8: macPort
                "\"RESOLUTION\" TEXT," + // 9: resolution
                "\"SHARED_TOKEN\" TEXT," + // 10: sharedToken
                "\"CATEGORY\" INTEGER NOT NULL ," + // 11: category
                "\"MAC_UID\" TEXT," + // 12: macUid
                "\"SERVER_TYPE\" INTEGER NOT NULL );"); // 13: serverType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is not an error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SERVER_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ServerBean entity) {
        // Clears any bindings left on the statement from an earlier use before every column is
        // bound again.
        stmt.clearBindings();
        Object[] values = values(entity);
        // SQLite parameter indexes start at 1, hence i + 1. The serverId at values[0] binds to
        // parameter 1, the _id column.
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            // A null binds SQL NULL. For a new entity with no serverId, SQLite then assigns the
            // INTEGER PRIMARY KEY itself.
            if (v == null) {
                stmt.bindNull(i + 1);
            } else if (v instanceof String) {
                stmt.bindString(i + 1, (String) v);
            } else if (v instanceof byte[]) {
                stmt.bindBlob(i + 1, (byte[]) v);
            } else {
                // Every remaining value is treated as a Number and bound as a long. This covers
                // lastSeen, macPort, category and macServerType. A value of any other type throws
                // ClassCastException here.
                stmt.bindLong(i + 1, ((Number) v).longValue());
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ServerBean entity) {
        // Wraps the platform statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /** Column values of an entity, in column order. */
    private static Object[] values(ServerBean entity) {
        // The array order must match the column order. Index 4 stores the session type by its enum
        // name, which readEntity turns back with valueOf. Renaming a SESSION_TYPE constant
        // therefore makes existing rows fail to load with IllegalArgumentException.
        return new Object[]{entity.getServerId(), entity.getAlias(), entity.getLegacyName(), entity.getLastSeen(),
                entity.getSessionType() == null ? null : entity.getSessionType().name(), entity.getMacName(),
                entity.getHostName(), entity.getMacHWAddr(), entity.getMacPort(), entity.getResolution(),
                entity.getSharedToken(), entity.getCategory(), entity.getUuid(), entity.getMacServerType()};
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity, at the offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ServerBean readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its Properties ordinal, so the entity's columns may
        // start partway through a wider row. Nullable columns are checked with isNull first, while
        // the NOT NULL columns are read directly.
        return new ServerBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // serverId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // legacyName
                cursor.getLong(offset + 3), // sortKey
                cursor.isNull(offset + 4) ? null : Session.SESSION_TYPE.valueOf(cursor.getString(offset + 4)), // type
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // macName
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // hostName
                cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7), // macHWAddr
                cursor.getInt(offset + 8), // macPort
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // resolution
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // sharedToken
                cursor.getInt(offset + 11), // category
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // macUid
                cursor.getInt(offset + 13)); // serverType
    }

    @Override
    public void readEntity(Cursor cursor, ServerBean entity, int offset) {
        // Refreshes only the key on an entity that already exists; its other fields keep their
        // current values.
        entity.setServerId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(ServerBean entity, long rowId) {
        // rowId is the id SQLite assigned. For an INTEGER PRIMARY KEY column it equals the stored
        // _id.
        entity.setServerId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ServerBean entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.getServerId() : null;
    }

    @Override
    public boolean hasKey(ServerBean entity) {
        // Unlike getKey, a null entity throws NullPointerException here.
        return entity.getServerId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on existing ServerBean rows.
        return true;
    }
}
