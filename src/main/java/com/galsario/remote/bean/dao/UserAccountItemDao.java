/*
 * Maps UserAccount entities to rows of the USER_ACCOUNT_ITEM table. createTable and dropTable
 * manage the table, readKey and readEntity turn cursor rows into keys and entities, and bindValues
 * fills insert and update statements. Four things share one column order: the Properties ordinals,
 * the CREATE TABLE column list, the cursor offsets and the statement parameter numbers (ordinal
 * plus one). Changing one of them means changing all four. LOOKUP_JSON text becomes an object
 * through a LookupJsonParser when read.
 */
package com.galsario.remote.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galsario.remote.bean.UserAccount;
import com.galsario.remote.utils.LookupJsonParser;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "USER_ACCOUNT_ITEM".
*/
public class UserAccountItemDao extends AbstractDao<UserAccount, Long> {

    public static final String TABLENAME = "USER_ACCOUNT_ITEM";

    /**
     * Properties of entity UserAccountItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * */
    public static class Properties {
        public final static Property userName = new Property(0, String.class, "userName", false, "USER_NAME");
        public final static Property userAccount = new Property(1, String.class, "userAccount", false, "USER_ACCOUNT");
        public final static Property address = new Property(2, String.class, "address", false, "ADDRESS");
        public final static Property userPassword = new Property(3, String.class, "userPassword", false, "USER_PASSWORD");
        /**
         * The only key column; with AUTOINCREMENT, SQLite never reuses the id of a deleted row.
         */
        public final static Property id = new Property(4, Long.class, "id", true, "_id");
        public final static Property lookupJson = new Property(5, String.class, "lookupJson", false, "LOOKUP_JSON");
        public final static Property clientVersion = new Property(6, String.class, "clientVersion", false, "CLIENT_VERSION");
        public final static Property updateTime = new Property(7, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property loginMode = new Property(8, int.class, "loginMode", false, "LOGIN_MODE");
    }

    /**
     * One parser per DAO instance, used only when reading LOOKUP_JSON in readEntity.
     */
    private final LookupJsonParser lookupConverter = new LookupJsonParser();;

    public UserAccountItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS
        // "USER_ACCOUNT_ITEM" and does nothing on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_ACCOUNT_ITEM\" (" +
                "\"USER_NAME\" TEXT," + // 0: userName
                "\"USER_ACCOUNT\" TEXT," + // 1: userAccount
                "\"ADDRESS\" TEXT," + // 2: address
                "\"USER_PASSWORD\" TEXT," + // 3: userPassword
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 4: id
                "\"LOOKUP_JSON\" TEXT," + // 5: lookupJson
                "\"CLIENT_VERSION\" TEXT," + // 6: clientVersion
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 7: updateTime
                "\"LOGIN_MODE\" INTEGER NOT NULL );"); // 8: loginMode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_ACCOUNT_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    public Long readKey(Cursor c, int offset) {
        // Ordinal 4 is the _id column, so a row read at offset 0 takes its key from cursor column
        // 4.
        return c.isNull(offset + 4) ? null : c.getLong(offset + 4);
    }

    @Override
    public UserAccount readEntity(Cursor c, int offset) {
        // The offset is the cursor column where this table's columns begin; with offset 2,
        // userName comes from column 2 and _id from column 6. Nullable columns give null rather
        // than a default. UPDATE_TIME and LOGIN_MODE are NOT NULL, so they are read without a
        // check.
        UserAccount entity = new UserAccount(
            c.isNull(offset + 0) ? null : c.getString(offset + 0), // userName
            c.isNull(offset + 1) ? null : c.getString(offset + 1), // userAccount
            c.isNull(offset + 2) ? null : c.getString(offset + 2), // address
            c.isNull(offset + 3) ? null : c.getString(offset + 3), // userPassword
            c.isNull(offset + 4) ? null : c.getLong(offset + 4), // id
            c.isNull(offset + 5) ? null : lookupConverter.parse(c.getString(offset + 5)), // lookupJson
            c.isNull(offset + 6) ? null : c.getString(offset + 6), // clientVersion
            c.getLong(offset + 7), // updateTime
            c.getInt(offset + 8) // loginMode
        );
        return entity;
    }

    /**
     * Binds the columns the entity carries; the id, lookup and client version columns are left
     * NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserAccount entity) {
        // A statement can be reused, so earlier bindings are cleared first; any parameter not
        // bound below then stays NULL.
        stmt.clearBindings();
        // Array position i goes to parameter i+1: email to 1 (USER_NAME), name to 2
        // (USER_ACCOUNT), region to 3 (ADDRESS), code to 4 (USER_PASSWORD). A null value is
        // skipped, leaving that column NULL.
        String[] texts = {entity.getEmail(), entity.getName(), entity.getRegion(), entity.getCode()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 1, texts[i]);
            }
        }
        // Parameters 8 and 9 are UPDATE_TIME and LOGIN_MODE (ordinals 7 and 8), both NOT NULL, so
        // they are bound on every call.
        stmt.bindLong(8, entity.getLastSyncTime());
        stmt.bindLong(9, entity.getMode());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserAccount entity) {
        // Wraps the platform statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public void readEntity(Cursor c, UserAccount entity, int offset) {
        // Refreshes only the code field, from USER_PASSWORD at ordinal 3; the entity's other
        // fields keep their current values.
        entity.setCode(c.isNull(offset + 3) ? null : c.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserAccount entity, long rowId) {
        // Returns the SQLite row id as the key without writing it into the entity.
        return rowId;
    }

    @Override
    public Long getKey(UserAccount entity) {
        // Returns null for every entity, whatever id it holds; hasKey below likewise returns false
        // for every entity.
        return null;
    }

    @Override
    public boolean hasKey(UserAccount entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

     
}
