/*
 * Drives an interactive login and exposes its progress through one LiveData. Each user action sets
 * a loading or cancel state and hands the work to the LoginFlow, and the flow's callback then
 * posts success, cancel or error. A successful result is stored in the SessionManager before it is
 * published.
 */
package com.galsario.remote.login2;

import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.AppViewModel;
import com.galsario.remote.Resource;

public class LoginViewModel extends AppViewModel implements LoginFlow.LoginCallback {
    public final MutableLiveData<Resource<LoginResult>> result = new MutableLiveData<>();

    private final LoginFlow loginManager;

    private final SessionManager sessionStore;

    public LoginViewModel(LoginFlow loginManager, SessionManager sessionStore) {
        this.loginManager = loginManager;
        this.sessionStore = sessionStore;

        // Starts in the init state rather than null; clearResult later sets the value to null.
        result.setValue(Resource.init());
    }

    public void clearResult() {
        result.setValue(null);
    }

    public void login(LoginArgument target) {
        result.setValue(Resource.loading(null));
        // The session manager connects before the flow starts, and this view model is passed as
        // the callback that receives the result.
        sessionStore.connect();
        loginManager.login(target, this);
    }

    public void loginWithCredentials(String storedToken, boolean emailVerified) {
        result.setValue(Resource.loading(null));
        loginManager.submitCredentials(storedToken, emailVerified);
    }

    public void loginWithSavedAccount() {
        result.setValue(Resource.loading(null));
        loginManager.start();
    }

    public void loginCloud() {
        result.setValue(Resource.cancel(null));
        loginManager.cancel();
    }

    public void loginOffline() {
        result.setValue(Resource.cancel(null));
        loginManager.logout();
    }

    @Override
    public void onLoginResult(final LoginResult loginResult) {
        if (loginResult == null) {
            // postValue, unlike the setValue calls in the action methods, may be called from any
            // thread, so this callback does not need to run on the main thread.
            result.postValue(Resource.error("unknown error", null));
            return;
        }

        // Kind 0 stores the session before posting, so observers of success find it already set.
        // Kind -1 maps to cancel, and every other kind maps to error with the result attached; no
        // LoginResult factory yields -1.
        if (loginResult.kind == 0) {
            // in case of successful login, assigns the session
            sessionStore.setSessionInfo(loginResult);
            result.postValue(Resource.success(loginResult));
        } else if (loginResult.kind == -1) {
            result.postValue(Resource.cancel(null));
        } else {
            result.postValue(Resource.error(null, loginResult));
        }

    }
}
