/*
 * Binds a FailoverClient to a lookup request built from the given parameters.
 */
package com.galsario.lookup

import com.galsario.lookup.http.LookupParams
import com.galsario.lookup.http.LookupRequest

class LookupClient(params: LookupParams, servers: List<String>) :
    FailoverClient(LookupRequest(params), servers)
