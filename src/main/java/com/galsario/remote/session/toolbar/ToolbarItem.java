/*
 * Base click listener for toolbar entries: the view constructor registers the item as the click
 * listener of any non-null view, and getPayload returns null unless a subclass overrides it.
 */
package com.galsario.remote.session.toolbar;

import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class ToolbarItem implements View.OnClickListener {
    protected final Logger logger = LoggerFactory.getLogger("ST-View");
    public View view;

    public ToolbarItem() {}
    public ToolbarItem(View viewLayout) {
        view = viewLayout;
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    public Object getPayload() {
        return null;
    }

}
