package com.galsario.remote.session.command;

import com.galsario.remote.service.ClientServiceInterface;

/**
 * Attaches a client service and session id on bind and detaches them on unbind.
 */
public interface ServiceBinding {

    void bind(long sessionId, ClientServiceInterface service);
    void unbind(long sessionId, ClientServiceInterface service);

}
