/*
 * Callers test exists first, load users and recent servers through a subclass, and call delete
 * last, because nothing is left to read afterwards.
 */
package com.galsario.remote.utils;

import android.content.Context;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.UserAccount;

import java.util.List;

/**
 * The legacy (greenDAO) database "user_db" of older versions, read once for the migration to Room.
 */
@Deprecated
public abstract class LegacyStore {
    public static final String DB_NAME = "user_db";

    public static boolean exists(Context context) {
        // Checks the database file on disk without opening it.
        return context.getDatabasePath(DB_NAME).exists();
    }

    public abstract List<UserAccount> loadUsers(LegacyQuery.Filter filter);

    public abstract List<ServerBean> loadRecentServers(LegacyQuery.Filter filter);

    public abstract void delete(Context context);
}
