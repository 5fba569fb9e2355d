/*
 * A click toggles the menu-package ShapeTool menu built at construction. A picked StampShape is
 * turned into a pen style command whose mode and subType depend on the stamp type.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.menu.BaseMenu;
import com.galsario.remote.whiteboard.WBProtocol.PenStyleCmd;
import com.galsario.remote.whiteboard.model.Shape;
import com.galsario.remote.whiteboard.model.StampShape;

public class ShapeTool extends AbstractTool {
    public ShapeTool(WhiteboardPresenter board, View v) {
        super(board, v);
        this.selected = true;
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

        // Fully qualified because the menu class shares this class's simple name.
        return new com.galsario.remote.whiteboard.menu.ShapeTool(board);
    }

    @Override
    public void applyShape(Shape shape) {

        if (shape == null) {
            return;
        }

        // Assumes the menu picks only StampShape instances; any other Shape fails this cast.
        StampShape stamp = (StampShape) shape;
        PenStyleCmd cmd = shape.toPacket();

        // Dashed shapes set spacing to 1; ICON later resets it to 0.
        cmd.spacing = (short) (shape.isDashed() ? 1 : 0);

        // LINE and ARROW keep mode 7 and change only subType, so ARROW sends mode 7 with subType
        // 2. RECT sends 3, OVAL sends 4, ICON sends 6 with subType taken from the type's size, and
        // any other type sends 0.
        int mode = 7;

        switch (stamp.getStampType()) {
            case RECT:
                mode = 3;
                break;
            case OVAL:
                mode = 4;
                break;
            case LINE:
                cmd.subType = 1;
                break;
            case ARROW:
                cmd.subType = 2;
                break;
            case ICON:
                mode = 6;
                cmd.subType = (short) stamp.getStampType().getSize();
                cmd.spacing = 0;
                break;
            default:
                mode = 0;
                break;
        }

        board.sendCommand(1, cmd, mode);
    }
}
