/*
 * A click hides the keyboard and toggles the menu-package TextTool menu built at construction; a
 * picked Shape is sent as a pen style command with argument 5.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.menu.BaseMenu;
import com.galsario.remote.whiteboard.WBProtocol.PenStyleCmd;
import com.galsario.remote.whiteboard.model.Shape;

public class StampTool extends AbstractTool {
    public StampTool(WhiteboardPresenter board, View v) {
        super(board, v);
        this.selected = true;
        this.popupMenu = createMenu();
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

    @Override
    protected BaseMenu createMenu() {

        // Fully qualified because a tool class with the simple name TextTool exists in this
        // package.
        return new com.galsario.remote.whiteboard.menu.TextTool(board);
    }

    @Override
    public void applyShape(Shape shape) {

        // A dismissal without a pick passes null, and nothing is sent.
        if (shape == null) {
            return;
        }

        PenStyleCmd cmd = shape.toPacket();

        board.sendCommand(1, cmd, 5);
    }
}
