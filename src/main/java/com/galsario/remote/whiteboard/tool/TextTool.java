/*
 * A click toggles a ScreenEffectsMenu. Because applyShape is not overridden, the base version does
 * nothing, so a pick reaches only the presenter's applyCanvasItem.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.menu.BaseMenu;
import com.galsario.remote.whiteboard.menu.ScreenEffectsMenu;

public class TextTool extends AbstractTool {
    public TextTool(WhiteboardPresenter board, View v) {
        super(board, v);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (this.isMenuVisible()) {
            this.isMenuShowing();
        } else {
            this.showMenu(v);
        }
    }

    @Override
    protected BaseMenu createMenu() {

        return new ScreenEffectsMenu(board);
    }
}
