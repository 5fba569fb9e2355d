/*
 * Shows a popup with three function buttons and keeps their status display in step with
 * functionState while it is visible. createContentView binds the layout and wraps each button in a
 * ToolbarItem subclass whose click posts a fixed message code to uiHandler, when one is set, and
 * then dismisses the popup. onShown registers settingsObserver on functionState's observable and
 * onHidden removes it, so status changes are applied only between those two calls.
 */
package com.galsario.remote.session.toolbar;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.galsario.remote.session.SessionView;
import com.galsario.remote.ui.R;
import com.galsario.remote.view.binding.ToolbarShopBinding;

import java.util.Observable;
import java.util.Observer;

public class FunctionItem extends PopupPresenter {

    /**
     * Supplies both the per-part status values and the observable that announces changes to them.
     */
    private final StatusUpdater.ActionState functionState;
    private ToolbarShopBinding views;

    /**
     * Receives the changed part number as arg and refreshes the matching button from
     * functionState: part 0 drives fileTransfer, 3 drives shopWb and 4 drives shopXpad; any other
     * part, or a null arg, changes nothing.
     */
    private final Observer settingsObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // Updates arriving before createContentView has bound the layout are dropped.
            if (views == null) {
                return;
            }
            if (arg != null) {
                // The unboxing cast expects the observable to pass an Integer part number.
                int part = (int) arg;
                int state = functionState.getStatus(part);
                switch (part) {
                    case 0:
                        StatusUpdater.applyStatus(views.fileTransfer, state);
                        break;
                    case 3:
                        StatusUpdater.applyStatus(views.shopWb, state);
                        break;
                    case 4:
                        StatusUpdater.applyStatus(views.shopXpad, state);
                        break;
                }
            }
        }
    };

    public FunctionItem(View anchorView, Handler commandHandler, Handler uiHandler, BasePresenter.DismissCallback dismissCallback, SessionView.ViewListener viewUtils, ToolbarControls preferences, StatusUpdater.ActionState functionState) {
        super(anchorView, commandHandler, uiHandler, dismissCallback, viewUtils, preferences);
        this.functionState = functionState;
    }

    @Override
    public void onClick(View v) {
        togglePopup();
    }

    @Override
    protected View createContentView() {
        Context context = anchorView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Assigning views here is what lets settingsObserver start applying updates.
        views = ToolbarShopBinding.bind(inflater.inflate(R.layout.session_toolbar_func, null));
        new SendMessageItemC(views.shopWb);
        new SendMessageItemB(views.shopXpad);
        new SendMessageItemA(views.fileTransfer);
        return views.getRoot();
    }

    @Override
    protected void onShown() {
        super.onShown();
        // java.util.Observable does not add the same observer twice, so repeated onShown calls do
        // not duplicate updates.
        functionState.getObservable().addObserver(settingsObserver);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        functionState.getObservable().deleteObserver(settingsObserver);
    }

    private class SendMessageItemC extends ToolbarItem {

        public SendMessageItemC(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {
            if (FunctionItem.this.uiHandler != null) {
                // Sends message what 110; the null check lets the item still close the popup when
                // no UI handler is set.
                FunctionItem.this.uiHandler.obtainMessage(110).sendToTarget();
            }
            FunctionItem.this.dismissPopup();
        }
    }

    private class SendMessageItemB extends ToolbarItem {
        public SendMessageItemB(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {
            if (FunctionItem.this.uiHandler != null) {
                FunctionItem.this.uiHandler.obtainMessage(109).sendToTarget();
            }
            FunctionItem.this.dismissPopup();
        }
    }

    private class SendMessageItemA extends ToolbarItem {
        public SendMessageItemA(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {
            if (FunctionItem.this.uiHandler != null) {
                FunctionItem.this.uiHandler.obtainMessage(203).sendToTarget();
            }
            FunctionItem.this.dismissPopup();
        }
    }
}
