/*
 * Declares account storage: insert and delete of a User, plus LiveData queries filtered by sso
 * flag, stored password or userId.
 */
package com.galsario.remote.database.room;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface UserDao {

    void insert(final User user);

    void delete(final User user);

    LiveData<List<User>> findAll();

    LiveData<List<User>> findWithPassword();

    LiveData<List<User>> findBySso(boolean sso);

    LiveData<List<User>> findBySsoWithPassword(boolean sso);

    LiveData<User> findByUserId(String userId);
}
