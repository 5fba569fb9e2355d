/*
 * Accepts a path only when it is non-empty and differs from both stored paths; each setter keeps
 * just one path and replaces the earlier one, and a path never set blocks nothing.
 */
package com.galsario.remote;

import android.text.TextUtils;

import java.io.Serializable;

public class ExcludedPathFilter implements PathFilter, Serializable {

    private String excludedPath;
    private String currentPath;

    public void addRemovablePath(String excluded)
    {
        excludedPath = excluded;
    }

    public void addInternalPath(String currentPath) {
        this.currentPath = currentPath;
    }

    @Override
    public boolean accept(String path)
    {
        return (!TextUtils.isEmpty(path) && !path.equals(currentPath) && !path.equals(excludedPath));
    }
}
