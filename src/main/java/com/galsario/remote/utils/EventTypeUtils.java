/*
 * Picks the ProductType whose constant name matches the given text, comparing without regard to
 * case, and falls back to NONE when nothing matches.
 */
package com.galsario.remote.utils;

import com.galsario.remote.tracking.TrackingContext.ProductType;

/**
 * Maps a product text to the tracking event type.
 */
public final class EventTypeUtils {
    private EventTypeUtils() {
    }

    /**
     * Returns the product type whose name equals the text (ignoring case), or NONE.
     */
    public static ProductType getEventType(String product) {
        for (ProductType type : ProductType.values()) {
            // A null product never matches any name, so it also yields NONE.
            if (type.name().equalsIgnoreCase(product)) {
                return type;
            }
        }
        return ProductType.NONE;
    }
}
