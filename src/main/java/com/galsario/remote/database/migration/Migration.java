/*
 * One step that updates stored data, given an Android Context.
 */
package com.galsario.remote.database.migration;

import android.content.Context;

public interface Migration {
    void migrate(Context context);
}
