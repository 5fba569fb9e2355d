/*
 * Holds schema version 14 and the schema's two DAO classes. Its constructors register both DAO
 * classes so that newSession can build DaoSession objects sharing one database. Its static create
 * and drop methods act on both tables in the same order; DevOpenHelper uses them on first creation
 * and CustomOpenHelper's migration callbacks use them during an upgrade.
 */
package com.galsario.remote.bean.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 14): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given both to the open helper as the target version and to the superclass; raising it sends
     * an existing database through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 14;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ServerBeanDao.createTable(db, ifNotExists);
        UserAccountItemDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ServerBeanDao.dropTable(db, ifExists);
        UserAccountItemDao.dropTable(db, ifExists);
    }
    
    /**
     * Wraps the platform database so both constructors share one registration path.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    /**
     * registerDaoClass fills daoConfigMap, which newSession hands to each new DaoSession.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ServerBeanDao.class);
        registerDaoClass(UserAccountItemDao.class);
    }
    
    /**
     * Defaults to a session-wide identity scope, so within one session a row loaded twice maps to
     * the same entity object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Creates all tables when the database is created.
     */
    public static abstract class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False means plain CREATE TABLE without IF NOT EXISTS; onCreate runs only on a
            // database that has no version yet.
            DaoMaster.createAllTables(db, false);
        }
    }
    
}
