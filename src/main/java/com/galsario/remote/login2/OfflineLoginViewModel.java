/*
 * Starts a login by calling the LoginFlow's cancel at most once, then logs each callback result
 * and publishes it as success, cancel or error. On success it stores the session first, as
 * LoginViewModel does.
 */
package com.galsario.remote.login2;

import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.AppViewModel;
import com.galsario.remote.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfflineLoginViewModel extends AppViewModel implements LoginFlow.LoginCallback {
    private final static Logger logger = LoggerFactory.getLogger("ST-OfflineLoginViewModel");

    /**
     * Unlike LoginViewModel, no initial value is set, so this holds null until the first post.
     */
    public final MutableLiveData<Resource<LoginResult>> result = new MutableLiveData<>();

    private final LoginFlow loginManager;
    private final SessionManager sessionStore;

    private boolean loginStarted;

    public OfflineLoginViewModel(LoginFlow loginManager,
                                 SessionManager sessionStore) {
        logger.trace("");

        this.loginManager = loginManager;
        this.sessionStore = sessionStore;
    }

    public void clearResult() {
        result.setValue(null);
    }

    public void startLogin() {
        logger.trace("");

        // The flag makes every call after the first do nothing, so cancel runs once per instance.
        if (!loginStarted) {
            loginStarted = true;
            loginManager.cancel();
        }
    }

    @Override
    public void onLoginResult(final LoginResult loginResult) {
        logger.info("result:{}", loginResult);

        if (loginResult == null) {
            result.postValue(Resource.error("unknown error", null));
            return;
        }

        if (loginResult.kind == 0) {
            sessionStore.setSessionInfo(loginResult);
            result.postValue(Resource.success(loginResult));
        } else if (loginResult.kind == -1) {
            result.postValue(Resource.cancel(null));
        } else {
            result.postValue(Resource.error(null, loginResult));
        }
    }
}
