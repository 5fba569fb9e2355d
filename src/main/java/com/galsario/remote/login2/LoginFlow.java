/*
 * Declares a login flow's steps: start, submit an email, log in reporting through LoginCallback,
 * log out or cancel; LoginState names its stages.
 */
package com.galsario.remote.login2;

public interface LoginFlow {
    enum LoginState {
        UNINIT,
        STARTED,
        WAIT_2SV,
        WAIT_SSO,
        COMPLETED,
    }

    void start();

    void submitCredentials(String email, boolean remember);

    void login(LoginArgument loginArgument, LoginCallback loginCallback);

    void logout();

    void cancel();


    interface LoginCallback {
        void onLoginResult(LoginResult result);
    }
}
