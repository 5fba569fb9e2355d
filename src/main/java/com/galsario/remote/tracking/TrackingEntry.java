/*
 * Common type for tracking records; Tracker appends an entry's toString text after the client
 * header.
 */
package com.galsario.remote.tracking;

public interface TrackingEntry {
    @Override
    String toString();
}
