/*
 * Opens the app's greenDAO database through one shared helper. A fresh database gets its tables
 * from the inherited onCreate. When the stored version is older, onUpgrade passes the open
 * database to MigrationHelper for the ServerBeanDao and UserAccountItemDao classes. It also passes
 * callbacks that create or drop every table through DaoMaster.
 */
package com.galsario.remote.bean.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomOpenHelper extends DaoMaster.DevOpenHelper {
    private final Logger logger = LoggerFactory
            .getLogger("ST-CustomOpenHelper");

    /**
     * Volatile, so a thread that reads a non-null reference outside the lock sees a fully built
     * helper.
     */
    private static volatile CustomOpenHelper instance = null;

    private CustomOpenHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * The first call fixes context, name and factory; later calls return that same instance and
     * ignore their arguments.
     */
    public static CustomOpenHelper getInstance(Context context, String name,
                                               SQLiteDatabase.CursorFactory factory) {
        if (instance == null) {
            synchronized (CustomOpenHelper.class) {
                if (instance == null) {
                    instance = new CustomOpenHelper(context, name, factory);
                }
            }
        }
        return instance;
    }

    /**
     * Reached when the stored database version is below DaoMaster.SCHEMA_VERSION, because the
     * superclass is built with 14 as its target version.
     */
    @Override
    public void onUpgrade(Database database, int oldVersion,
                                      int newVersion) {
        logger.trace("oldDbVersion:{}, newDbVersion:{}", oldVersion,
                newVersion);
        MigrationHelper.migrate(database, new MigrationHelper.TableCallback() {

                    @Override
                    public void onCreateAllTables(Database db, boolean ifNotExists) {
                        DaoMaster.createAllTables(db, ifNotExists);
                    }

                    @Override
                    public void onDropAllTables(Database db, boolean ifExists) {
                        DaoMaster.dropAllTables(db, ifExists);
                    }
                }, ServerBeanDao.class, UserAccountItemDao.class);
    }
}
