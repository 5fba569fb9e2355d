/*
 * Exposes recent-server rows from an ItemRepository as ServerBuilder values, converting each
 * DeviceRecord with RecentServerMapper. List queries stay subscribed and remap the whole list on
 * every change, while single-item queries take one value and unsubscribe. Each list subscription
 * adds a removal action to a shared list that onCleared runs, so those observers end with the view
 * model. Saves and deletes map a builder back to a row before handing it to the repository.
 */
package com.galsario.remote.database.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.ServerBuilder;
import com.galsario.remote.database.TypedQuery;
import com.galsario.remote.database.mapper.RecentServerMapper;
import com.galsario.remote.database.room.DeviceRecord;
import com.galsario.remote.database.repository.ItemRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes DeviceRecord rows as ServerBuilder; no crypto is involved.
 */
public class ServerListViewModel extends ViewModel {
    private final ItemRepository repository;

    private final RecentServerMapper mapper;

    /**
     * Holds one action per observeServers call. Each action removes the observer that call
     * registered.
     */
    private final List<Runnable> removals = new ArrayList<>();

    public ServerListViewModel(ItemRepository repository) {
        this.repository = repository;
        this.mapper = new RecentServerMapper();
    }

    /**
     * Unlike observeServer, this observer stays until the view model is cleared, so every change
     * to the list is remapped and pushed until then. A null query or no LiveData gives null.
     */
    public LiveData<List<ServerBuilder>> observeServers(TypedQuery query) {
        if (query == null) {
            return null;
        }
        LiveData<List<DeviceRecord>> data = repository.queryItems(query);
        if (data == null) {
            return null;
        }
        final MutableLiveData<List<ServerBuilder>> builders = new MutableLiveData<>();
        // Each call gets its own output LiveData and observer. For example, two calls with the
        // same query register two observers and map every change twice.
        final Observer<List<DeviceRecord>> observer = (List<DeviceRecord> list) -> dispatchServers(builders, list);
        data.observeForever(observer);
        // Without this entry the observer would stay on the repository LiveData, and keep this
        // view model reachable, after the view model is cleared.
        removals.add(() -> data.removeObserver(observer));
        return builders;
    }

    @Override
    protected void onCleared() {
        // Runs every removal once. The list is then emptied so a later clear finds nothing to
        // remove.
        for (Runnable removal : removals) {
            removal.run();
        }
        removals.clear();
        super.onCleared();
    }

    /**
     * A null list posts nothing, so subscribers keep the previous list, while an empty list posts
     * an empty list. If several lists arrive before the main thread runs, postValue delivers only
     * the latest.
     */
    private void dispatchServers(MutableLiveData<List<ServerBuilder>> builders, List<DeviceRecord> list) {
        if (list != null) {
            List<ServerBuilder> servers = new ArrayList<>();
            for (DeviceRecord record : list) {
                servers.add(mapper.fromRoom(record));
            }
            builders.postValue(servers);
        }
    }

    /**
     * A null query or no source gives null. A null row is posted as null because fromRoom returns
     * null for it.
     */
    public LiveData<ServerBuilder> observeServer(TypedQuery query) {
        if (query == null) {
            return null;
        }
        LiveData<DeviceRecord> data = repository.queryItem(query);
        if (data == null) {
            return null;
        }
        final MutableLiveData<ServerBuilder> builder = new MutableLiveData<>();
        // Deliver only the first value, then stop observing
        data.observeForever(new Observer<DeviceRecord>() {
            @Override
            public void onChanged(DeviceRecord record) {
                data.removeObserver(this);
                builder.postValue(mapper.fromRoom(record));
            }
        });
        return builder;
    }

    /**
     * toRoom has no null check of its own, so this guard keeps a null builder from throwing.
     */
    public void saveServer(ServerBuilder builder) {
        if (builder == null) {
            return;
        }
        repository.saveItem(mapper.toRoom(builder));
    }

    public void deleteServer(ServerBuilder builder) {
        if (builder == null) {
            return;
        }
        repository.deleteItem(mapper.toRoom(builder));
    }

    /**
     * A null query is ignored. Otherwise the query goes unchanged to the repository's
     * saveItemByKey, with no mapping.
     */
    public void deleteServerById(TypedQuery query) {
        if (query == null) {
            return;
        }
        repository.saveItemByKey(query);
    }
}
