/*
 * Shows a popup with two action buttons and one checkable item, and reports the item's checked
 * state to a ToggleListener. createContentView inflates the layout and builds the three items.
 * onShown registers two observers on the session model, one on onPause() and one on
 * dismissDialogs(), and syncs the checkable item from the current menu visibility and mode.
 * onHidden removes those observers, so the item is only updated while the popup is visible. Either
 * action button passes the checked state to the listener and then dismisses the popup.
 */
package com.galsario.remote.session.toolbar;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import com.galsario.remote.session.SessionView;
import com.galsario.remote.view.binding.RebootOptionBinding;

import java.util.Observable;
import java.util.Observer;

public class CursorPanel extends PopupPresenter {

    /**
     * Stays null until createContentView runs; the observers and updateToggleState return early
     * while it is null.
     */
    private RebootOptionBinding cursorBinding;

    private ToolbarItem toggleOn, toggleOff, plainToggle;

    /**
     * Optional callback set through setListener; while it is null the action buttons only dismiss
     * the popup.
     */
    private ToggleListener listener4;

    private final ToolbarStates sessionModel;

    /**
     * Reacts only to the Integer events 1 and 3 from the onPause() model and re-reads visibility
     * and mode there. Null and other values are ignored, and data that is not an Integer fails the
     * cast.
     */
    private final Observer sessionObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (data != null) {
                final int event = Integer.class.cast(data);
                switch (event) {
                    case 1:
                    case 3: {
                        boolean visible =
                                sessionModel.onPause().isMenuVisible();
                        int orientation =
                                sessionModel.onPause().getMode();
                        updateToggleState(visible, orientation);
                    } break;
                }
            }
        }
    };

    private final Observer toggleObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (cursorBinding == null) {
                return;
            }
            if (data != null) {
                final int state = Integer.class.cast(data);
                // The status is looked up for every state, but only state 0 changes anything: its
                // status is applied to the autoLogin item.
                final int status = sessionModel.dismissDialogs().getValue(state);

                switch (state) {
                    case 0:
                        StatusUpdater.applyStatus(cursorBinding.autoLogin, status);
                        break;
                }
            }
        }
    };

    public CursorPanel(View anchor, Handler uiHandler, Handler backgroundHandler,
                       BasePresenter.DismissCallback callback, SessionView.ViewListener sessionHost, ToolbarControls controls, ToolbarStates sessionModel) {
        super(anchor, uiHandler, backgroundHandler, callback, sessionHost, controls);
        this.sessionModel = sessionModel;
    }

    @Override
    public void onClick(View v) {
        togglePopup();
    }

    @Override
    protected View createContentView() {
        Context appCtx = anchorView.getContext();
        LayoutInflater inflater = LayoutInflater.from(appCtx);
        cursorBinding = RebootOptionBinding.inflate(inflater);

        toggleOn = new ToggleOnButton(cursorBinding.rebootNormal);
        toggleOff = new ToggleOffButton(cursorBinding.rebootSafe);

        CheckedTextView keepTouchPanel = cursorBinding.autoLogin;
        // Both action buttons read this item's payload, so it has to be built before either of
        // them can be clicked.
        plainToggle = new PlainToggle(keepTouchPanel);

        return cursorBinding.getRoot();
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        sessionModel.onPause().asObservable().deleteObserver(sessionObserver);

        sessionModel.dismissDialogs().asObservable().deleteObserver(toggleObserver);
    }

    @Override
    protected void onShown() {
        super.onShown();
        sessionModel.onPause().asObservable().addObserver(sessionObserver);

        sessionModel.dismissDialogs().asObservable().addObserver(toggleObserver);

        // The observer only reports later changes, so the current values are applied once as soon
        // as the popup is shown.
        updateToggleState(sessionModel.onPause().isMenuVisible(), sessionModel.onPause().getMode());
    }

    /**
     * The item is checked only when showKeepDisplay is true and orientation is 2 or 3. For
     * example, (true, 2) checks it, while (true, 1) and (false, 3) clear it.
     */
    private void updateToggleState(boolean showKeepDisplay,int orientation) {
        if (cursorBinding == null) {
            return;
        }
        if (!showKeepDisplay)
            cursorBinding.autoLogin.setChecked(false);
        else {
            if ((orientation != 2)
                 && (orientation != 3))
                cursorBinding.autoLogin.setChecked(false);
            else
                cursorBinding.autoLogin.setChecked(true);
        }
    }

    private class PlainToggle extends ToolbarItem {

        public PlainToggle(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            // Flips the checked state; getPayload reports the new value as a Boolean.
            CheckedTextView view = CheckedTextView.class.cast(v);
            boolean checked = view.isChecked();
            view.setChecked(!checked);
        }

        @Override
        public Object getPayload() {
            CheckedTextView view = (CheckedTextView) this.view;
            return view.isChecked();
        }
    }

    private class ToggleOffButton extends ToolbarItem {

        public ToggleOffButton(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            // Sends the plain toggle's current checked state, then dismisses the popup whether or
            // not a listener is set.
            if (listener4 != null)
                listener4.onToggledOff((Boolean) plainToggle.getPayload());
            dismissPopup();
        }

        @Override
        public Object getPayload() {
            return null;
        }
    }

    private class ToggleOnButton extends ToolbarItem {

        public ToggleOnButton(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            // Same flow as the off button, but it calls onToggledOn.
            if (listener4 != null)
                listener4.onToggledOn((Boolean) plainToggle.getPayload());
            dismissPopup();
        }

        @Override
        public Object getPayload() {
            return null;
        }
    }

    /**
     * Replaces any earlier listener; passing null leaves the buttons only dismissing the popup.
     */
    public void setListener(ToggleListener l) {
        listener4 = l;
    }

    public interface ToggleListener {
        public void onToggledOn(boolean on);

        public void onToggledOff(boolean on);
    }

}
