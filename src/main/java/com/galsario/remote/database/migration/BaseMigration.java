/*
 * Base for a chain of migrations: each step holds the next step and the database, and by default
 * migrate just passes the context on, stopping when next is null.
 */
package com.galsario.remote.database.migration;

import android.content.Context;

import com.galsario.remote.database.room.ServerRoomDatabase;

public abstract class BaseMigration implements Migration {
    protected final ServerRoomDatabase database;
    private final Migration next;

    @Override
    public void migrate(Context context) {
        Migration migration = this.next;
        if (migration != null) {
            migration.migrate(context);
        }
    }

    public BaseMigration(Migration next, ServerRoomDatabase database) {
        this.next = next;
        this.database = database;
    }
}
