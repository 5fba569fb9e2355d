/*
 * A click toggles a HighlighterMenu that is built at construction, and the Shape picked there is
 * sent as a pen style command with argument 1.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.menu.BaseMenu;
import com.galsario.remote.whiteboard.menu.HighlighterMenu;
import com.galsario.remote.whiteboard.WBProtocol.PenStyleCmd;
import com.galsario.remote.whiteboard.model.Shape;

public class EraserTool extends AbstractTool {
    public EraserTool(WhiteboardPresenter board, View v) {
        super(board, v);
        this.selected = true;
        // The menu is built eagerly, so isMenuVisible can answer before the first click, and
        // showMenu reuses it.
        this.popupMenu = createMenu();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // A click while the menu is showing closes it rather than reopening it.
        if (this.isMenuVisible()) {
            this.isMenuShowing();
        } else {
            this.showMenu(v);
        }
    }

    @Override
    protected BaseMenu createMenu() {

        return new HighlighterMenu(board);
    }

    @Override
    public void applyShape(Shape shape) {

        // Dismissing the menu without a pick passes null, and nothing is sent.
        if (shape == null) {
            return;
        }

        PenStyleCmd cmd = shape.toPacket();

        board.sendCommand(1, cmd, 1);
    }
}
