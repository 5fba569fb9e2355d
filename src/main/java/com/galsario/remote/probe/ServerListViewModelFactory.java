/*
 * Supplies ServerListViewModel instances to the lifecycle library. All of them share one
 * HandlerScheduler, which this factory builds once from the application context and main looper
 * with two DelayTimers of 15 and 60 seconds.
 */
package com.galsario.remote.probe;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.concurrent.TimeUnit;

public class ServerListViewModelFactory implements ViewModelProvider.Factory {
    private final RefreshScheduler repository;

    public ServerListViewModelFactory(Context appContext) {
        this.repository = new HandlerScheduler(
                appContext.getApplicationContext(),
                new RefreshService(),
                appContext.getMainLooper(),
                false,
                new DelayTimer(15L, TimeUnit.SECONDS, true),
                new DelayTimer(60L, TimeUnit.SECONDS, true));

    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also holds when ViewModel or Object is requested, and those requests
        // then get a ServerListViewModel; any other class yields null.
        if (modelClass.isAssignableFrom(ServerListViewModel.class)) {
            try {
                return (T)new ServerListViewModel(repository);
            }
            catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return (T)null;
    }
}
