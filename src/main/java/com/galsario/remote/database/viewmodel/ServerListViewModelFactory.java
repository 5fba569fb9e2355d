/*
 * Creates ServerListViewModel instances. They all share one ItemRepository, built from the Room
 * database's item DAO when the factory is constructed.
 */
package com.galsario.remote.database.viewmodel;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.repository.ItemRepository;

public class ServerListViewModelFactory implements ViewModelProvider.Factory {
    private final ItemRepository repository;

    public ServerListViewModelFactory(Context context) {
        ServerRoomDatabase database = ServerRoomDatabase.getDatabase(context);
        repository = new ItemRepository(database.itemDao());
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Also true for supertypes such as ViewModel.class. Other classes give null, and a
        // constructor failure becomes IllegalArgumentException.
        if (modelClass.isAssignableFrom(ServerListViewModel.class)) {
            try {
                @SuppressWarnings("unchecked")
                final T viewModel = (T) new ServerListViewModel(repository);
                return viewModel;
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
