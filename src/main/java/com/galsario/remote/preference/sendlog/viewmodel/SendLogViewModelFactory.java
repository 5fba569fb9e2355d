/*
 * Builds SendLogViewModel instances for a ViewModelProvider. The constructor creates one
 * SendLogAgentImpl from the application's shared state, which serves as the TaskRegistry, and
 * hands that same agent to every view model this factory creates.
 */
package com.galsario.remote.preference.sendlog.viewmodel;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.login2.FulongContext;
import com.galsario.remote.preference.SendLogFragment;
import com.galsario.remote.preference.sendlog.SendLogAgent;
import com.galsario.remote.preference.sendlog.SendLogAgentImpl;

public class SendLogViewModelFactory implements ViewModelProvider.Factory {
    private Context appContext;
    private String accountKey;
    private SendLogAgent agent;

    public SendLogViewModelFactory(final Context context,
                                   final FulongContext accountRepository,
                                   final LookupEnvironment lookupService,
                                   final String accountKey,
                                   final SendLogFragment.UploadLogIdStore listener) {
        // The application context is kept, not the caller's, and is cast to RemoteApp, so an
        // application of another type throws ClassCastException here.
        appContext = context.getApplicationContext();
        this.accountKey = accountKey;
        RemoteApp app = (RemoteApp) appContext;
        this.agent = new SendLogAgentImpl(app.getSharedState(), accountRepository, lookupService, listener);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> aClass) {
        // True when the requested class is SendLogViewModel or one of its supertypes. Any other
        // class gets null rather than an exception.
        if (aClass.isAssignableFrom(SendLogViewModel.class)) {
            try {
                //noinspection unchecked
                return (T) new SendLogViewModel(agent, appContext, accountKey);
            } catch (Exception e) {
                // Any failure while building the view model is rethrown under this message, and
                // the original exception is not attached.
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
