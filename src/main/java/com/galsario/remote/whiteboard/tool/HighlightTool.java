/*
 * A click toggles a PenMenu built at construction, and a picked Shape is sent as a pen style
 * command with argument 0.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.menu.BaseMenu;
import com.galsario.remote.whiteboard.menu.PenMenu;
import com.galsario.remote.whiteboard.WBProtocol.PenStyleCmd;
import com.galsario.remote.whiteboard.model.Shape;

public class HighlightTool extends AbstractTool {
    public HighlightTool(WhiteboardPresenter board, View v) {
        super(board, v);
        this.selected = true;
        // Built eagerly, so isMenuVisible can report on it before any click.
        this.popupMenu = createMenu();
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

        return new PenMenu(board);
    }

    @Override
    public void applyShape(Shape shape) {

        // A dismissal without a pick passes null, and nothing is sent.
        if (shape == null) {
            return;
        }

        PenStyleCmd cmd = shape.toPacket();

        board.sendCommand(1, cmd, 0);
    }
}
