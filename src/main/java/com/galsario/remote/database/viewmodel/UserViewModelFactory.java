/*
 * Creates UserViewModel instances that share one ComputerRepository, built from the context, and
 * one Crypto from the application's CryptoFactory. Both are obtained when the factory is
 * constructed.
 */
package com.galsario.remote.database.viewmodel;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.crypto.Crypto;
import com.galsario.remote.crypto.CryptoFactory;
import com.galsario.remote.database.repository.ComputerRepository;

public class UserViewModelFactory implements ViewModelProvider.Factory {
    private final ComputerRepository repository;
    private final Crypto crypto;

    public UserViewModelFactory(Context context) {
        repository = new ComputerRepository(context);

        // The application context must be a RemoteApp, or this cast throws. A missing
        // CryptoFactory leaves the Crypto null, so account values are neither stored nor read.
        CryptoFactory factory = ((RemoteApp) context.getApplicationContext()).getDbProvider();
        crypto = (factory != null) ? factory.createCrypto(context) : null;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Also true for supertypes like ViewModel.class. Other classes give null, and a
        // constructor failure becomes IllegalArgumentException.
        if (modelClass.isAssignableFrom(UserViewModel.class)) {
            try {
                @SuppressWarnings("unchecked")
                final T viewModel = (T) new UserViewModel(repository, crypto);
                return viewModel;
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
