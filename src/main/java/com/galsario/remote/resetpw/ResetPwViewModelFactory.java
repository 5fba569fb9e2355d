/*
 * ViewModel factory that builds one ResetPwAgentImpl from the given provider and lookup
 * environment, and hands that same agent to every LoginViewModel it creates.
 */
package com.galsario.remote.resetpw;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.ApiClientProvider;
import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.login.viewmodel.LoginViewModel;

public class ResetPwViewModelFactory implements ViewModelProvider.Factory {
    private ResetPwAgent agent;

    public ResetPwViewModelFactory(ApiClientProvider serverInfo, LookupEnvironment lookupHelper) {
        this.agent = new ResetPwAgentImpl(serverInfo, lookupHelper);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {

        // isAssignableFrom also accepts a supertype request, such as ViewModel itself. Any other
        // class gets null instead of an exception.
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            try {
                return (T) new LoginViewModel(agent);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }

        return null;
    }
}
