package com.galsario.remote;

import com.galsario.fulong.auth.AuthProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AuthManager implements AuthProvider.Listener {
    private final Logger log = LoggerFactory.getLogger("ST-STR");

    /**
     * Final so subclasses cannot skip the filter. Only 41401 to 41405 reach onVerifyResult, and
     * each code maps to a fixed isTokenChanged value.
     */
    @Override
    public final void onTokenUpdate(String verifyCode, int result) {
        log.warn("AuthManager onVerifyFailed, error:{} ({})", verifyCode, result);
        boolean isTokenChanged;
        switch (result) {
            case 41401:
            case 41402:
            case 41404:
                isTokenChanged = true;
                break;
            case 41403:
            case 41405:
                isTokenChanged = false;
                break;
            // Any other result returns quietly, with no callback.
            default:
                return;
        }
        //verify fail
        onVerifyResult(verifyCode, isTokenChanged);
    }

    /**
     * Called for the known verify error codes.
     *
     * @param verifyCode error reported by the verifier
     * @param isTokenChanged true for 41401, 41402 and 41404
     */
    public abstract void onVerifyResult(String verifyCode, boolean isTokenChanged);
}
