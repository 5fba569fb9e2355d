/*
 * A click registers the tool, sends command 18 with no payload and argument 2, and hides the
 * keyboard; it is the same command as ClearAllTool with a different argument and no flash.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.WBProtocol.BaseCmd;

public class ResetTool extends AbstractTool {
    public ResetTool(WhiteboardPresenter board, View v) {
        super(board, v);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        this.applySelection(true);
    }

    @Override
    protected void applySelection(boolean selected) {

        board.sendCommand(18, (BaseCmd) null, 2);

        board.hideKeyboard();
    }

}
