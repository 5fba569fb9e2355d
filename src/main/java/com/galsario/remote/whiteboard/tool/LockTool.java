/*
 * A click registers the tool and sends a mode-state command with state 1 and argument 2; subMode
 * is not set here.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.WBProtocol.BaseCmd;
import com.galsario.remote.whiteboard.WBProtocol.ModeStateCmd;

public class LockTool extends AbstractTool {
    public LockTool(WhiteboardPresenter board, View v) {
        super(board, v);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        this.applySelection(true);
    }

    @Override
    protected void applySelection(boolean selected) {

        ModeStateCmd cmd = new ModeStateCmd();
        cmd.state = (byte) (selected ? 1 : 0);

        board.sendCommand(0, (BaseCmd) cmd, 2);

    }

}
