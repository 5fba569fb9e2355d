/*
 * Binds a FailoverClient to a region request built from the given parameters.
 */
package com.galsario.lookup

import com.galsario.lookup.http.RegionParams
import com.galsario.lookup.http.RegionRequest

class RegionClient(params: RegionParams, servers: List<String>) :
    FailoverClient(RegionRequest(params), servers)
