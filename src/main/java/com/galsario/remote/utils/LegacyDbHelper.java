/*
 * Implements LegacyStore over a greenDAO session: each load builds a fresh query helper over the
 * matching DAO, and delete closes the session's database before removing its file.
 */
package com.galsario.remote.utils;

import android.content.Context;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.UserAccount;
import com.galsario.remote.bean.dao.DaoSession;

import java.util.List;

/**
 * LegacyStore over an open greenDAO session of "user_db".
 */
@Deprecated
public class LegacyDbHelper extends LegacyStore {
    private final RemoteApp app;
    private final DaoSession session;

    public LegacyDbHelper(RemoteApp app, DaoSession session) {
        this.app = app;
        this.session = session;
    }

    /**
     * Only checks that the database file exists; it opens nothing.
     */
    public static boolean hasLegacyDb(RemoteApp app) {
        return exists(app);
    }

    @Override
    public List<UserAccount> loadUsers(LegacyQuery.Filter filter) {
        return new UserAccountLoader(app, session.getUserAccountItemDao()).query(filter);
    }

    @Override
    public List<ServerBean> loadRecentServers(LegacyQuery.Filter filter) {
        return new ServerBeanQuery(session.getServerBeanDao()).query(filter);
    }

    @Override
    public void delete(Context context) {
        // Closing first releases the open handle, so the file is not removed while this session
        // still holds it.
        session.getDatabase().close();
        context.deleteDatabase(DB_NAME);
    }
}
