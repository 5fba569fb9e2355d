/*
 * A toolbar button that forwards its constructor arguments to BasePresenter and, after the base
 * click handling runs, sends empty message 108 to the UI handler only when one was supplied.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.view.View;

public final class HandlerToolbarButton extends BasePresenter {

    public HandlerToolbarButton(View view, Handler uiHandler, Handler backgroundHandler, DismissCallback dismissCallback) {
        super(view, uiHandler, backgroundHandler, dismissCallback);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (uiHandler != null) {
            // Forward the click to the UI handler as message 108.
            uiHandler.sendEmptyMessage(108);
        }
    }
}
