/*
 * Exposes stored User rows from a ComputerRepository as ProfileBuilder values, with UserMapper
 * decrypting each account through the given Crypto. observeUsers stays subscribed and remaps the
 * whole list on every change, recording a removal action that onCleared runs. observeUser takes a
 * single value and unsubscribes. Saves and deletes map a profile back to a row, encrypting its
 * account first.
 */
package com.galsario.remote.database.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.crypto.Crypto;
import com.galsario.remote.database.ProfileBuilder;
import com.galsario.remote.database.Toggle;
import com.galsario.remote.database.mapper.UserMapper;
import com.galsario.remote.database.room.User;
import com.galsario.remote.database.repository.ComputerRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserViewModel extends ViewModel {

    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");

    private final ComputerRepository repository;

    private final UserMapper mapper;

    /**
     * One entry per observeUsers call. onCleared runs each one to detach its observer.
     */
    private final List<Runnable> removals = new ArrayList<>();

    public UserViewModel(ComputerRepository repository, Crypto crypto) {
        this.repository = repository;
        this.mapper = new UserMapper(crypto);
    }

    /**
     * This observer stays until the view model is cleared, so each change to the list is remapped
     * until then. A null toggle or no LiveData gives null.
     */
    public LiveData<List<ProfileBuilder>> observeUsers(Toggle toggle) {
        if (toggle == null) {
            return null;
        }
        LiveData<List<User>> data = repository.queryComputers(toggle);
        if (data == null) {
            return null;
        }
        final MutableLiveData<List<ProfileBuilder>> profiles = new MutableLiveData<>();
        // Every list change decrypts every row again, so a list of n users means n decrypt calls
        // per change.
        final Observer<List<User>> observer = (List<User> list) -> dispatchUsers(profiles, list);
        data.observeForever(observer);
        // Records how to detach this observer so it does not outlive the view model.
        removals.add(() -> data.removeObserver(observer));
        return profiles;
    }

    @Override
    protected void onCleared() {
        // Each removal runs once. The list is then emptied so a later clear removes nothing twice.
        for (Runnable removal : removals) {
            removal.run();
        }
        removals.clear();
        super.onCleared();
    }

    /**
     * A null list posts nothing. A row whose decryption fails still appears, with a null account.
     * If several lists arrive before the main thread runs, postValue keeps only the latest.
     */
    private void dispatchUsers(MutableLiveData<List<ProfileBuilder>> profiles, List<User> list) {
        if (list != null) {
            List<ProfileBuilder> users = new ArrayList<>();
            for (User user : list) {
                users.add(mapper.fromRoom(user));
            }
            profiles.postValue(users);
        }
    }

    public LiveData<ProfileBuilder> observeUser(Toggle toggle) {
        if (toggle == null) {
            return null;
        }
        // A null toggle or no source gives null. A null row is posted as a null profile.
        LiveData<User> data = repository.queryComputer(toggle);
        if (data == null) {
            return null;
        }
        final MutableLiveData<ProfileBuilder> profile = new MutableLiveData<>();
        // Deliver only the first value, then stop observing
        data.observeForever(new Observer<User>() {
            @Override
            public void onChanged(User user) {
                data.removeObserver(this);
                profile.postValue(mapper.fromRoom(user));
            }
        });
        return profile;
    }

    public void saveUser(ProfileBuilder profile) {
        if (profile == null) {
            return;
        }
        repository.saveComputer(mapper.toRoom(profile));
    }

    /**
     * toRoom encrypts the profile's account again before the row reaches the repository's delete.
     */
    public void deleteUser(ProfileBuilder profile) {
        if (profile == null) {
            return;
        }
        repository.deleteComputer(mapper.toRoom(profile));
    }
}
