/*
 * Declares only the callback a policy uses to start the main screen.
 */
package com.galsario.remote.flavor;

public interface FlavorPolicy {

    interface StartMainListener {
        void startMain();
    }
}
