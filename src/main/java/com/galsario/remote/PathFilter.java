/*
 * Decides whether a path is allowed; true means the path is accepted.
 */
package com.galsario.remote;

public interface PathFilter {
    boolean accept(String path);
}
