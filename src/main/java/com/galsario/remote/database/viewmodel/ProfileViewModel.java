/*
 * Loads and saves ServerStatus values synchronously through an AccountRepository, using
 * SessionMapper to convert between them and Account rows.
 */
package com.galsario.remote.database.viewmodel;

import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.ServerStatus;
import com.galsario.remote.database.mapper.SessionMapper;
import com.galsario.remote.database.room.Account;
import com.galsario.remote.database.repository.AccountRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final AccountRepository repository;

    private final SessionMapper mapper;

    public ProfileViewModel(AccountRepository repository) {
        this.repository = repository;
        this.mapper = new SessionMapper();
    }

    /**
     * Calls the repository directly on the caller's thread. A null account key or a missing row
     * both give null.
     */
    public ServerStatus loadProfile(String account) {
        if (account == null) {
            return null;
        }
        Account room = repository.findAccount(account);
        return (room != null) ? mapper.fromRoom(room) : null;
    }

    /**
     * A null status is ignored, so nothing is written.
     */
    public void saveProfile(ServerStatus status) {
        if (status == null) {
            return;
        }
        repository.saveAccount(mapper.toRoom(status));
    }
}
