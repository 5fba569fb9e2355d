/*
 * Creates the login view models around one LoginTask built in the constructor, so every view model
 * this factory makes shares that flow and the given SessionManager.
 */
package com.galsario.remote.login2;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.ApiClientProvider;
import com.galsario.remote.lookup.LookupEnvironment;

public class LoginViewModelFactory implements ViewModelProvider.Factory {
    private final LoginFlow loginManager;
    private final SessionManager sessionStore;

    public LoginViewModelFactory(ApiClientProvider apiClientProvider,
                                 LookupEnvironment lookupEnv,
                                 SessionManager sessionStore) {
        this.loginManager = new LoginTask(apiClientProvider, lookupEnv);
        this.sessionStore = sessionStore;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom accepts the requested class or any supertype of LoginViewModel, so a
        // request for ViewModel itself returns a LoginViewModel. A class that matches neither
        // check gets null.
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            try {
                return (T) new LoginViewModel(loginManager, sessionStore);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }

        if (modelClass.isAssignableFrom(OfflineLoginViewModel.class)) {
            try {
                return (T) new OfflineLoginViewModel(loginManager, sessionStore);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }

        return null;
    }
}
