/*
 * Creates ServerViewModel instances for the ViewModelProvider. At construction it builds a
 * ConnectionRepository from the Room database's connection DAO and gets a Crypto from the
 * application's CryptoFactory. Every view model it creates shares both.
 */
package com.galsario.remote.database.viewmodel;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.crypto.Crypto;
import com.galsario.remote.crypto.CryptoFactory;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.repository.ConnectionRepository;

public class ServerViewModelFactory implements ViewModelProvider.Factory {
    private final ConnectionRepository repository;
    private final Crypto crypto;

    public ServerViewModelFactory(Context context) {
        ServerRoomDatabase database = ServerRoomDatabase.getDatabase(context);
        repository = new ConnectionRepository(database.connectionDao());

        // Throws ClassCastException unless the application context is a RemoteApp. With no
        // CryptoFactory the Crypto is null and secrets are skipped.
        CryptoFactory factory = ((RemoteApp) context.getApplicationContext()).getDbProvider();
        crypto = (factory != null) ? factory.createCrypto(context) : null;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Also matches supertypes such as ViewModel.class. Other classes give null, and a
        // constructor failure becomes IllegalArgumentException.
        if (modelClass.isAssignableFrom(ServerViewModel.class)) {
            try {
                @SuppressWarnings("unchecked")
                final T viewModel = (T) new ServerViewModel(repository, crypto);
                return viewModel;
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
