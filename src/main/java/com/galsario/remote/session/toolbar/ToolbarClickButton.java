/*
 * A toolbar button that first runs the base click handling and then posts the empty message 102 to
 * the UI handler.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.view.View;

public final class ToolbarClickButton extends BasePresenter {
    public ToolbarClickButton(View anchor, Handler uiHandler, Handler backgroundHandler,
                              DismissCallback callback) {
        super(anchor, uiHandler, backgroundHandler, callback);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        uiHandler.sendEmptyMessage(102);
    }
}
