/*
 * Holds the state shared by each wizard page: its view, its step id, the widget draft, the Next
 * button, the handler and the listener that WizardDialog registers. WizardDialog reads nextAction
 * to set up its buttons and calls attach once wiring is done. It passes the widget in through
 * loadWidget and reads it back with getWidgetInfo, and release drops these references when the
 * page is left.
 */
package com.galsario.remote.xpad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.galsario.remote.xpad.DrawableResolver;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

public abstract class WizardStep {

    public interface WizardStepListener {
        public void onNextStep(int stepId);
    }

    protected View view;
    protected DrawableResolver helper;
    /**
     * Defaults to 0, which WizardDialog treats as the finish action.
     */
    protected int nextAction;
    protected WidgetInfo widgetInfo;
    protected WizardStepListener listener;
    protected int stepId;
    /**
     * Starts at 5; WizardDialog overwrites it with the editor id when an editor is present.
     */
    protected int pollInterval;
    protected Button button;
    protected Handler handler;
    /**
     * Called by WizardDialog after the listener, poll interval and handler are set, and before the
     * widget is loaded.
     */
    protected abstract void attach(Context context);
    protected Dialog dialog;

    public void setListener(WizardStepListener listener) {
        this.listener = listener;
    }
    public WizardStep(View content, int id, WizardStepListener listener, Context context) {
        this.view = content;
        this.stepId = id;
        this.nextAction = 0;
        this.listener = listener;
        this.helper = new DrawableResolver(context);
        this.widgetInfo = null;
        this.pollInterval = 5;
        this.button = null;
        this.handler = null;
        this.dialog = null;
    }

    public int getNextAction() {
        return nextAction;
    }

    public int getStepId() {
        return stepId;
    }

    protected void setWidgetInfo(WidgetInfo info) {
        this.widgetInfo = info;
    }

    /**
     * onEditStart runs only when notifyStart is true, which WizardDialog passes in edit mode.
     */
    protected void loadWidget(WidgetInfo widget, boolean notifyStart) {
        widgetInfo = widget;
        if (notifyStart)
            onEditStart();
    }

    protected void onEditStart() {}

    protected WidgetInfo getWidgetInfo() {
        return widgetInfo;
    }

    protected void setPollInterval(int interval) {
        this.pollInterval = interval;
    }

    protected void setButton(Button button) {
        this.button = button;
    }

    public void release() {
        this.view = null;
        this.helper = null;
        this.widgetInfo = null;
        this.listener = null;
        // A dialog opened by the step is dismissed only if it is still showing; the reference is
        // cleared either way.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        this.dialog = null;

        System.gc();
    }
    /**
     * Subclasses override this to block Next; the base accepts every state.
     */
    protected boolean isValid() {
        return true;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Sends a message with what set to 507 and no payload; nothing is sent when no handler is set.
     */
    protected void notifyHandler() {
        if (handler != null) {
            Message m = handler.obtainMessage(507);
            handler.sendMessage(m);
        }
    }
}
