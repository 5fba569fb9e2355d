/*
 * Builds DetailViewModel instances for the lifecycle ViewModelProvider. The constructor opens the
 * Room database, wraps four of its DAOs in one ListingRepository and asks the application's
 * CryptoFactory for a Crypto. Every view model this factory creates shares that repository and
 * that Crypto.
 */
package com.galsario.remote.database.viewmodel;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.crypto.Crypto;
import com.galsario.remote.crypto.CryptoFactory;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.repository.ListingRepository;

public class DetailViewModelFactory implements ViewModelProvider.Factory {
    private final ListingRepository repository;
    private final Crypto crypto;

    public DetailViewModelFactory(Context context) {
        ServerRoomDatabase database = ServerRoomDatabase.getDatabase(context);
        repository = new ListingRepository(database.listingDao(), database.settingDao(), database.connectionDao(), database.deviceDao());

        // The application context must be a RemoteApp, or this cast throws. With no CryptoFactory
        // the Crypto is null and credential secrets are left out.
        CryptoFactory factory = ((RemoteApp) context.getApplicationContext()).getDbProvider();
        crypto = (factory != null) ? factory.createCrypto(context) : null;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // True for DetailViewModel or any supertype, for example ViewModel.class. Any other class
        // makes create return null, and a constructor failure is rethrown as
        // IllegalArgumentException.
        if (modelClass.isAssignableFrom(DetailViewModel.class)) {
            try {
                @SuppressWarnings("unchecked")
                final T viewModel = (T) new DetailViewModel(repository, crypto);
                return viewModel;
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
