/*
 * Gives the app LiveData views of stored computers and queues their writes on the shared
 * single-thread database executor. Reads are filtered by a Toggle whose two nullable flags pick
 * one of four DAO queries. Deleting a computer also clears rows keyed by its userId through nine
 * other DAOs. All of these run inside the same executor task, so they happen in order after any
 * writes queued earlier.
 */
package com.galsario.remote.database.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.galsario.remote.database.Toggle;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.room.User;
import com.galsario.remote.database.room.UserDao;

import java.util.List;

public class ComputerRepository {

    private final UserDao dao;

    /**
     * Kept so removeComputer can reach the other DAOs, not only the computer DAO.
     */
    final ServerRoomDatabase database;

    public ComputerRepository(final Context context) {
        database = ServerRoomDatabase.getDatabase(context);
        this.dao = database.computerDao();
    }

    /**
     * The enabled flag chooses between the findBySso queries and the unfiltered ones. A visible
     * value of false switches to the password queries. A null flag applies no filter on that axis.
     * For example, enabled=true with visible=false calls findBySsoWithPassword(true), and both
     * null calls findAll().
     */
    public LiveData<List<User>> queryComputers(final Toggle toggle) {
        final Boolean enabled = toggle.enabled;
        final Boolean visible = toggle.visible;

        if (enabled != null) {
            if (visible != null) {
                return (visible) ? dao.findBySso(enabled) : dao.findBySsoWithPassword(enabled);
            } else {
                return dao.findBySso(enabled);
            }
        } else {
            if (visible != null) {
                return (visible) ? dao.findAll() : dao.findWithPassword();
            } else {
                return dao.findAll();
            }
        }
    }

    /**
     * Only toggle.label is read, and it is passed as the user id.
     */
    public LiveData<User> queryComputer(final Toggle toggle) {
        return dao.findByUserId(toggle.label);
    }

    public void saveComputer(User computer) {
        ServerRoomDatabase.executor.execute(() -> {
            insertComputer(computer);
        });
    }

    private void insertComputer(User computer) {
        dao.insert(computer);
    }

    public void deleteComputer(final User user) {
        ServerRoomDatabase.executor.execute(() -> {
            removeComputer(user);
        });
    }

    /**
     * Runs on the executor thread. It deletes the computer row first, then each dependent set
     * below by the same userId, one DAO call at a time.
     */
    private void removeComputer(User user) {
        dao.delete(user);
        // Clear all data stored for this user in the other tables
        database.connectionDao().deleteCredentialsByUser(user.userId);
        database.settingDao().deleteByUserId(user.userId);
        database.deviceDao().deleteMacsByUser(user.userId);
        database.commandDao().deleteByUserId(user.userId);
        database.tagDao().deleteByUserId(user.userId);
        database.accountDao().deleteLookup(user.userId);
        database.eventDao().deleteByUserId(user.userId);
        database.notificationDao().deleteReceiptsByUser(user.userId);
        database.itemDao().deleteRecordsByUser(user.userId);
    }
}
