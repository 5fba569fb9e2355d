/*
 * Defines the app's Room database, exposes one DAO per entity group, and hands out a single
 * process-wide instance. The repositories queue their writes on the static single-thread executor
 * declared here. As a result, writes run one at a time, in submission order, off the caller's
 * thread.
 */
package com.galsario.remote.database.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ServerRoomDatabase extends RoomDatabase {
    /**
     * Room generates the implementations of these abstract DAO getters for the built database.
     */
    public abstract UserDao computerDao();
    public abstract LookupDao accountDao();
    public abstract RecentSessionDao settingDao();
    public abstract RegionDao tagDao();
    public abstract IapReceiptDao notificationDao();
    public abstract ServerDetailsDao listingDao();
    public abstract CredentialDao connectionDao();
    public abstract AssociateRegionDao eventDao();
    public abstract AddedServerDao commandDao();
    public abstract ServerMacDao deviceDao();
    public abstract DeviceRecordDao itemDao();

    // Single shared instance, created lazily
    private static volatile ServerRoomDatabase instance;

    // Single background thread for database work
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Uses double-checked locking. The volatile read skips the lock once the instance exists. The
     * second null check inside the lock stops two threads that both saw null from each building a
     * database.
     */
    public static ServerRoomDatabase getDatabase(final Context context) {
        if (instance == null) {
            synchronized (ServerRoomDatabase.class) {
                if (instance == null) {
                    // Create database here
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    ServerRoomDatabase.class,
                                    "remote3.db"
                            )
                            .build();
                }
            }
        }
        return instance;
    }

    private final Logger logger = LoggerFactory.getLogger("ST-Database");
}
