/*
 * Looks up the TrackingContext.ProductType constant whose name equals the string exactly. Any
 * failure, including a null or unknown name, is logged and rethrown as IllegalArgumentException
 * without the original cause.
 */
package com.galsario.remote.utils;

import com.galsario.remote.tracking.TrackingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointParser {
    private static final Logger log = LoggerFactory.getLogger("ST-Main");

    public static TrackingContext.ProductType parseEndpoint(String endpoint) {
        try {
            return TrackingContext.ProductType.valueOf(endpoint);
        } catch (Exception e) {
            log.error("TrackingContext.Endpoint.valueOf({}) exception:\n", endpoint, e);
            throw new IllegalArgumentException("IllegalArgument of Endpoint");
        }
    }
}
