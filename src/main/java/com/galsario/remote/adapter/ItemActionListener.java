/*
 * Callback pair: a group action identified by position and code, and a plain view click.
 */
package com.galsario.remote.adapter;

import android.view.View;

public interface ItemActionListener {
    void onItemAction(int groupPosition, String groupCode);

    void onViewClick(View view);
}
