/*
 * Shows a popup with two checkable touch options, onscreen pinch and one-finger pan. Each item
 * takes its initial check state from controls. A tap flips the check, stores the new value in
 * controls and sends message 614 or 617 with arg1 set to 1 for on or 0 for off. While the popup is
 * shown, an observer on the touch mode hub re-applies the hub's status to the pinch item whenever
 * id 1 is announced.
 */
package com.galsario.remote.session.toolbar;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.SessionView;
import com.galsario.remote.session.toolbar.BasePresenter.DismissCallback;
import com.galsario.remote.view.binding.ToolbarPinchBinding;

import java.util.Observable;
import java.util.Observer;

public class TouchModeToolbar extends PopupPresenter {

    /**
     * Set in createContentView and read by touchModeObserver, which is registered only in onShown.
     */
    private ToolbarPinchBinding touchBinding;

    private final StatusUpdater.ObservableHub touchModeProvider;

    public TouchModeToolbar(View anchorView,
                            Handler uiHandler,
                            Handler backgroundHandler,
                            DismissCallback dismissCallback,
                            SessionView.ViewListener sessionListener,
                            ToolbarControls controls,
                            StatusUpdater.ObservableHub touchModeProvider) {
        super(anchorView, uiHandler, backgroundHandler, dismissCallback, sessionListener, controls);
        this.touchModeProvider = touchModeProvider;
    }

    @Override
    public void onClick(View v) {
        togglePopup();
    }

    @Override
    protected View createContentView() {
        Context context = anchorView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, and the binding is attached to the resulting view.
        touchBinding = ToolbarPinchBinding.bind(inflater.inflate(R.layout.session_toolbar_touch_mode, null));


        new SwitchItem(touchBinding.onscreenPinch);

        new TouchModeItem(touchBinding.enableOneFingerPan);

        return touchBinding.getLayout();
    }

    @Override
    protected void onShown() {
        super.onShown();

        touchModeProvider.getObservable().addObserver(touchModeObserver);
    }

    @Override
    protected void onHidden() {
        super.onHidden();

        touchModeProvider.getObservable().deleteObserver(touchModeObserver);
    }

    /**
     * The constructor casts the payload to Boolean and the view to CheckedTextView, so the bound
     * view must be a CheckedTextView. The payload comes from controls, not from the view.
     */
    private class TouchModeItem extends ToolbarItem {

        public TouchModeItem(View view) {
            super(view);
            boolean enable = ((Boolean) getPayload());
            ((CheckedTextView) view).setChecked(enable);
        }

        @Override
        public void onClick(View v) {
            CheckedTextView ctv = (CheckedTextView) v;
            // The new state is the inverse of the view's current check, so a checked item becomes
            // false and sends 617 with arg1 0.
            boolean enable = !ctv.isChecked();
            ctv.setChecked(enable);

            controls.setOneFingerPan(enable);

            uiHandler
                    .obtainMessage(617, enable ? 1 : 0, 0)
                    .sendToTarget();
            hide();
        }

        @Override
        public Object getPayload() {
            return controls.isOneFingerPan();
        }
    }

    private class SwitchItem extends ToolbarItem {
        public SwitchItem(View view) {
            super(view);
            boolean enable = ((Boolean) getPayload());
            ((CheckedTextView) view).setChecked(enable);
        }

        @Override
        public void onClick(View v) {
            CheckedTextView ctv = (CheckedTextView) v;
            boolean enable = !ctv.isChecked();
            ctv.setChecked(enable);
            controls.setOnscreenPinch(enable);

            // arg1 carries the new state (1 on, 0 off) and arg2 is always 0.
            uiHandler
                    .obtainMessage(614, enable ? 1 : 0, 0)
                    .sendToTarget();
            dismissPopup();
        }

        @Override
        public Object getPayload() {
            return controls.isOnscreenPinch();
        }
    }

    /**
     * Only id 1 is handled. Its status is fetched from the hub and applied to the pinch item, and
     * null or other ids are ignored.
     */
    private final Observer touchModeObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if (o != null) {
                Integer id = (Integer) o;
                switch (id) {
                    case 1:
                        int statusValue = touchModeProvider.getStatus(id);
                        StatusUpdater.applyStatus(touchBinding.onscreenPinch, statusValue);
                        break;
                }
            }
        }
    };
}
