/*
 * A click registers the tool, sends command 17 with argument 2, and hides the keyboard.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.WBProtocol.BaseCmd;

public class ShowHideTool extends AbstractTool {
    public ShowHideTool(WhiteboardPresenter board, View v) {
        super(board, v);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Passing false selects 2; ResetViewTool sends the same command with 1.
        this.applySelection(false);
    }

    @Override
    protected void applySelection(boolean selected) {
        int selection = (selected ?
                1 :
                2);

        board.sendCommand(17, (BaseCmd) null, selection);
        board.hideKeyboard();
    }
}
