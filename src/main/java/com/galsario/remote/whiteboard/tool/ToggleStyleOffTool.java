/*
 * A click registers the tool and sends a mode-state command with argument 2, state 0 and subMode
 * 1.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.WBProtocol.BaseCmd;
import com.galsario.remote.whiteboard.WBProtocol.ModeStateCmd;

public class ToggleStyleOffTool extends AbstractTool {
    public ToggleStyleOffTool(WhiteboardPresenter board, View v) {
        super(board, v);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // With false, state becomes 0; LockTool sends the same argument with state 1 and no
        // subMode.
        this.applySelection(false);
    }

    @Override
    protected void applySelection(boolean selected) {

        ModeStateCmd cmd = new ModeStateCmd();
        cmd.state = (byte) (selected ? 1 : 0);
        cmd.subMode = 1;

        board.sendCommand(0, (BaseCmd) cmd, 2);

    }

}
