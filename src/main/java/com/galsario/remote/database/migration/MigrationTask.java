/*
 * Copies users and recent servers from the legacy store into the Room database, then deletes the
 * legacy store. The copy runs on ServerRoomDatabase.executor. The next migration in the chain
 * starts right after the copy is scheduled, without waiting for it to finish.
 */
package com.galsario.remote.database.migration;

import android.content.Context;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.UserAccount;
import com.galsario.remote.crypto.Crypto;
import com.galsario.remote.crypto.LegacyCrypto;
import com.galsario.remote.database.mapper.RecentServerMapper;
import com.galsario.remote.database.mapper.UserMapper;
import com.galsario.remote.database.room.DeviceRecord;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.User;
import com.galsario.remote.utils.LegacyQuery;
import com.galsario.remote.utils.LegacyStore;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigrationTask extends BaseMigration {
    /**
     * Passed to UserMapper when migrated users are converted.
     */
    private final Crypto cache;
    private final LegacyStore legacyStore;
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    public MigrationTask(Migration next, ServerRoomDatabase database, LegacyStore legacyStore, Crypto crypto) {
        super(next, database);
        this.legacyStore = legacyStore;
        this.cache = crypto;
    }

    @Override
    public void migrate(Context context) {
        this.logger.trace("");
        // Either early return still calls super.migrate, so later steps in the chain run in those
        // cases too.
        if (!LegacyStore.exists(context)) {
            super.migrate(context);
            return;
        }
        if (this.legacyStore == null) {
            super.migrate(context);
            return;
        }
        // Runs off the calling thread; super.migrate below follows at once, so the next step may
        // run while this copy is still in progress.
        ServerRoomDatabase.executor.execute(() -> migrateData(context));
        super.migrate(context);
    }

    private void migrateData(Context context) {
        List<UserAccount> users = this.legacyStore.loadUsers((LegacyQuery.Filter) null);
        if (users != null && users.size() > 0) {
            this.logger.info("migrate user GreenDao+");
            UserMapper userMapper = new UserMapper(this.cache);
            for (UserAccount account : users) {
                String code = account.getCode();
                String decrypted;
                try {
                    // Each code is decrypted with LegacyCrypto before UserMapper converts the
                    // account.
                    decrypted = LegacyCrypto.getInstance(context).decrypt(code);
                } catch (Exception e) {
                    this.logger.error("Decrypt failed, error:\n", e);
                    // A failed decrypt does not skip the user; the account is still migrated, with
                    // an empty code.
                    decrypted = "";
                }
                account.setCode(decrypted);
                User user = userMapper.toRoom(UserMapper.fromBean(account));
                // Accounts the mapper returns null for are skipped without logging.
                if (user != null) {
                    this.database.computerDao().insert(user);
                }
            }
            this.logger.info("migrate user GreenDao-");
        }
        List<ServerBean> servers = this.legacyStore.loadRecentServers((LegacyQuery.Filter) null);
        if (servers != null && servers.size() > 0) {
            this.logger.info("migrate recent GreenDao+");
            for (ServerBean bean : servers) {
                DeviceRecord recentServer = RecentServerMapper.fromServerBean(bean);
                // Servers the mapper cannot convert are skipped.
                if (recentServer != null) {
                    this.database.itemDao().insertRecord(recentServer);
                }
            }
            this.logger.info("migrate recent GreenDao-");
        }
        // Reached after both loops even when either list was null or empty, so the legacy store is
        // deleted whatever was copied; an exception thrown by an insert ends the task before this
        // line and leaves the store in place.
        this.legacyStore.delete(context);
    }
}
