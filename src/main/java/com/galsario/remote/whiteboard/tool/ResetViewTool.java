/*
 * A click registers the tool, sends command 17 with no payload, and hides the keyboard.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.WBProtocol.BaseCmd;

public class ResetViewTool extends AbstractTool {
    public ResetViewTool(WhiteboardPresenter board, View v) {
        super(board, v);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        this.applySelection(true);
    }

    @Override
    protected void applySelection(boolean selected) {
        // onClick passes true, so argument 1 is sent; false would send 2, which is what
        // ShowHideTool does with the same command.
        int selection = (selected ?
                1 :
                2);

        board.sendCommand(17, (BaseCmd) null, selection);
        board.hideKeyboard();
    }
}
