/*
 * Single-method source from which callers obtain a FulongContext client.
 */
package com.galsario.remote;

import com.galsario.fulong.FulongContext;

public interface ApiClientProvider {
    FulongContext getClient();
}
