/*
 * A click toggles an EraserMenu built at construction, and a picked Shape is sent as a pen style
 * command with argument 2.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.menu.BaseMenu;
import com.galsario.remote.whiteboard.menu.EraserMenu;
import com.galsario.remote.whiteboard.WBProtocol.PenStyleCmd;
import com.galsario.remote.whiteboard.model.Shape;

public class PenTool extends AbstractTool {
    public PenTool(WhiteboardPresenter board, View v) {
        super(board, v);
        this.selected = true;
        // Built eagerly, so isMenuVisible works before the first click.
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

        return new EraserMenu(board);
    }

    /**
     * Requires a non-null shape; onMenuDismiss only calls this after its own null check.
     */
    @Override
    public void applyShape(Shape shape) {

        PenStyleCmd cmd = shape.toPacket();

        board.sendCommand(1, cmd, 2);
    }
}
