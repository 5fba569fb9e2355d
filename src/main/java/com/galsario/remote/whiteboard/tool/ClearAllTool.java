/*
 * On click, the tool registers as active, flashes the canvas background, sends command 18 with no
 * payload and argument 1, and then hides the keyboard.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.WBProtocol.BaseCmd;

public class ClearAllTool extends AbstractTool {
    public ClearAllTool(WhiteboardPresenter board, View v) {
        super(board, v);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        this.applySelection(true);
    }

    @Override
    protected void applySelection(boolean selected) {

        board.flashCanvasBackground();
        board.sendCommand(18, (BaseCmd) null, 1);

        board.hideKeyboard();
    }
}
