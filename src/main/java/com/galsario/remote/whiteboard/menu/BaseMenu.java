/*
 * Base for the whiteboard's popup tool menus. showAt builds the menu view and the PopupWindow
 * lazily on first use. It then lets the subclass push its settings to the whiteboard through
 * applyToWhiteboard and shows the popup at a position on the whiteboard view. Subclasses fill in
 * tool creation, value handling and the onDismissed hook, and dismissIfShowing is the path that
 * runs that hook.
 */
package com.galsario.remote.whiteboard.menu;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.model.Shape;

public abstract class BaseMenu {

    protected WhiteboardPresenter whiteboard;
    protected ViewGroup container;
    protected PopupWindow popupWindow;
    protected PopupWindow.OnDismissListener dismissListener;
    protected Shape tool;

    protected WBMenuPreview menuPreview;
    protected View menuView;
    protected ImageView toolbarButton;

    public BaseMenu(WhiteboardPresenter whiteboard) {
        super();
        this.whiteboard = whiteboard;
    }

    /**
     * x and y are offsets from the top-left of the window holding the whiteboard view. The dismiss
     * listener is set again on every show, so a listener given to setOnDismissListener before the
     * popup exists still applies.
     */
    public void showAt(int x, int y) {
        if (container == null) {
            inflateMenu();
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        applyToWhiteboard();

        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.showAtLocation(whiteboard.getView(), Gravity.LEFT | Gravity.TOP, x, y);
    }

    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    /**
     * onDismissed runs only on this path; a popup closed any other way reaches only the dismiss
     * listener.
     */
    public boolean dismissIfShowing() {
        if (isShowing()) {
            popupWindow.dismiss();
            onDismissed();
            return true;
        }
        else {
            return false;
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(listener);
        }
    }

    public Shape getTool() {
        return tool;
    }

    public void initTool() {
        // should override if use tool
    }

    /**
     * Inflates the shared frame and its preview; subclasses add their own view into container
     * after calling this.
     */
    public void inflateMenu() {
        container = (ViewGroup) whiteboard.inflateLayout(R.layout.wb_base_menu);
        menuPreview = (WBMenuPreview) container.findViewById(R.id.wb_menu_preview);
    }

    public void setValue(int value) {
        // should override if use value
    }

    public int getValue() {
        // should override if use value
        return 0;
    }

    protected void onDismissed() {
    }

    protected void applyToWhiteboard() {
    }
}
