/*
 * A click sends a default pen style command with argument 9 when the server allows it; otherwise
 * it only posts message 607 to the presenter's handler.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.res.R;
import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.WBProtocol.PenStyleCmd;
import com.galsario.remote.whiteboard.model.Shape;

public class LaserTool extends AbstractTool {

    public LaserTool(WhiteboardPresenter board, View v) {
        super(board, v);
        this.selected = true;
    }

    @Override
    public boolean isAvailable() {
        // Unknown server info counts as supported
        return this.serverInfo == null || this.serverInfo.version() >= 33816576;
    }

    @Override
    public void onClick(View v) {

        // When the tool is unavailable it is not registered as active and nothing is sent.
        if (!isAvailable()) {
            this.board.getHandler().sendEmptyMessage(607);
            return;
        }


        super.onClick(v);

        board.setLastPickedIcon(R.drawable.wb_toolbar_laser_d);
        // The canvas item is cleared with null before sending; applyShape ignores its parameter,
        // so the null passed next still sends the command.
        board.applyCanvasItem((Shape) null);

        this.applyShape((Shape) null);
    }

    @Override
    public void applyShape(Shape shape) {
        PenStyleCmd cmd = new PenStyleCmd();
        board.sendCommand(1, cmd, 9);
    }

}
