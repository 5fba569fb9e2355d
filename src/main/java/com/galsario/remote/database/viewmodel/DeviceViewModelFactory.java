/*
 * Creates DeviceViewModel instances backed by one SettingRepository. The constructor builds it
 * from the Room database's setting DAO, and every view model created here shares it.
 */
package com.galsario.remote.database.viewmodel;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.repository.SettingRepository;

public class DeviceViewModelFactory implements ViewModelProvider.Factory {
    private final SettingRepository repository;

    public DeviceViewModelFactory(Context context) {
        ServerRoomDatabase database = ServerRoomDatabase.getDatabase(context);
        repository = new SettingRepository(database.settingDao());
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Matches DeviceViewModel or any supertype such as ViewModel.class. Other classes give
        // null, and a constructor failure is rethrown as IllegalArgumentException.
        if (modelClass.isAssignableFrom(DeviceViewModel.class)) {
            try {
                @SuppressWarnings("unchecked")
                final T viewModel = (T) new DeviceViewModel(repository);
                return viewModel;
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
