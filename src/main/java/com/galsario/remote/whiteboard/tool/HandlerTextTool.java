/*
 * A click hides the keyboard and toggles a SettingsMenu, which is built with the Handler given to
 * setHandler.
 */
package com.galsario.remote.whiteboard.tool;

import android.os.Handler;
import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.menu.BaseMenu;
import com.galsario.remote.whiteboard.menu.SettingsMenu;

public class HandlerTextTool extends AbstractTool {

    private Handler handler;

    public HandlerTextTool(WhiteboardPresenter board, View v) {
        super(board, v);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        this.board.hideKeyboard();

        if (this.isMenuVisible()) {
            this.isMenuShowing();
        } else {
            this.showMenu(v);
        }
    }

    /**
     * Must run before the first click that shows the menu: createMenu reads this field once and
     * the menu is reused, so an earlier click builds the menu with a null handler.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected BaseMenu createMenu() {
        return new SettingsMenu(board, this.handler);
    }

}
