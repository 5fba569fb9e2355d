/*
 * Loads, saves and deletes server credentials through a ConnectionRepository. A ServerMapper
 * holding the given Crypto converts between Credential values and ServerInfo rows. Secrets are
 * encrypted on every save and delete and decrypted when read, unless the Crypto is null. Reads are
 * one-shot: each observeServer call returns a new LiveData that gets only the first value.
 */
package com.galsario.remote.database.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.crypto.Crypto;
import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.mapper.ServerMapper;
import com.galsario.remote.database.room.ServerInfo;
import com.galsario.remote.database.repository.ConnectionRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final ConnectionRepository repository;

    private final ServerMapper mapper;

    public ServerViewModel(ConnectionRepository repository, Crypto crypto) {
        this.repository = repository;
        this.mapper = new ServerMapper(crypto);
    }

    /**
     * A null query or no source gives null. A null row is posted as a null Credential.
     */
    public LiveData<Credential> observeServer(BaseQuery query) {
        if (query == null) {
            return null;
        }
        LiveData<ServerInfo> data = repository.queryConnection(query);
        if (data == null) {
            return null;
        }
        final MutableLiveData<Credential> credentials = new MutableLiveData<>();
        // Deliver only the first value, then stop observing
        data.observeForever(new Observer<ServerInfo>() {
            @Override
            public void onChanged(ServerInfo info) {
                data.removeObserver(this);
                credentials.postValue(mapper.fromRoom(info));
            }
        });
        return credentials;
    }

    public void saveServer(Credential credential) {
        if (credential == null) {
            return;
        }
        repository.saveConnection(mapper.toRoom(credential));
    }

    /**
     * The credential goes through toRoom, so its secrets are encrypted again before the row
     * reaches the repository's delete.
     */
    public void deleteServer(Credential credential) {
        if (credential == null) {
            return;
        }
        repository.deleteConnection(mapper.toRoom(credential));
    }

    /**
     * Deletes by the query's key alone, with no mapping and no crypto.
     */
    public void deleteServerById(BaseQuery query) {
        if (query == null) {
            return;
        }
        repository.deleteConnectionByKey(query);
    }
}
