/*
 * Creates WakeupViewModel instances that share one WakeupAgent, built from the given provider and
 * JNI helper. Every model from this factory therefore shares the agent's configuration and running
 * state. For other ViewModel classes, create returns null.
 */
package com.galsario.remote.wol;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.ApiClientProvider;

public class WakeupViewModelFactory implements ViewModelProvider.Factory {

    private final WakeupAgent agent;

    public WakeupViewModelFactory(final ApiClientProvider appProvider, final WakeOnLanHelperJni wolJni) {
        WakeupFactory factory = new WakeupFactoryImpl(appProvider, wolJni);
        agent = new WakeupAgent(factory);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(WakeupViewModel.class)) {
            try {
                return (T) new WakeupViewModel(agent);
            } catch (Exception ignore) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }

        return null;
    }
}
