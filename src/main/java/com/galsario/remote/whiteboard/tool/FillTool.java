/*
 * A click registers the tool and sends a mode-state command with argument 1.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.WBProtocol.BaseCmd;
import com.galsario.remote.whiteboard.WBProtocol.ModeStateCmd;

public class FillTool extends AbstractTool {
    public FillTool(WhiteboardPresenter board, View v) {
        super(board, v);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        this.applySelection(true);
    }

    @Override
    protected void applySelection(boolean selected) {

        // Both state and subMode follow the flag; onClick always passes true, so both become 1,
        // while false would make both 0.
        ModeStateCmd cmd = new ModeStateCmd();
        cmd.state = (byte) (selected ? 1 : 0);
        cmd.subMode = (byte) (selected ? 1 : 0);

        board.sendCommand(0, (BaseCmd) cmd, 1);
    }
}
