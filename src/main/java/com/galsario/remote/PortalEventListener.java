/*
 * Callbacks through which a portal screen reports loading, enabling, status codes, errors, cancel
 * and dismissal.
 */
package com.galsario.remote;

public interface PortalEventListener {
    void setLoading(boolean loading);

    void setEnabled(boolean enabled);

    void onStatusCode(int code);

    void onError(String message);

    void onCancel();

    void onDismiss();

}
