/*
 * Base for toolbar presenters that hold an anchor view, a UI Handler, a background Handler and a
 * dismiss callback. setVisibility posts its work to the UI handler, so it can be called from any
 * thread. setBackgroundRes changes the view directly, so it must be called on the UI thread.
 * onClick, saveState and restoreState are empty hooks that subclasses may override.
 */
package com.galsario.remote.session.toolbar;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BasePresenter implements View.OnClickListener {

    protected View anchorView;

    protected final Logger log = LoggerFactory.getLogger("ST-View");

    protected final Handler uiHandler;
    protected final Handler backgroundHandler;

    /**
     * Callback when it's required to dismiss the ToolBarView
     */
    protected final DismissCallback callback;

    public BasePresenter(View anchor, Handler uiHandler, Handler backgroundHandler, DismissCallback callback) {
        this.uiHandler = uiHandler;
        this.backgroundHandler = backgroundHandler;
        this.callback = callback;
        this.anchorView = anchor;
    }

    /**
     * The anchor is null-checked when the posted runnable runs, not when it is posted, so a later
     * change to anchorView is seen.
     */
    public final void setVisibility(final int visibility) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (anchorView != null) {
                    anchorView.setVisibility(visibility);
                }
            }
        });
    }

    /**
     * Runs immediately on the calling thread, and does nothing while there is no anchor.
     */
    public final void setBackgroundRes(int resId) {
        if (anchorView != null) {
            anchorView.setBackgroundResource(resId);

        }
    }

    @Override
    public void onClick(View v) {
    }

    protected void hide() {
        log.trace("");
        if (callback != null) {
            callback.isConnected();
        }
    }

    public void saveState(Bundle data) {

    }

    public void restoreState(Bundle data) {

    }

    public interface DismissCallback {

        boolean isConnected();
    }
}
