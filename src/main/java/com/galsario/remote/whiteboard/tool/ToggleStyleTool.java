/*
 * A click registers the tool and then toggles the presenter's flipchart list.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.WBProtocol.BaseCmd;
import com.galsario.remote.whiteboard.WBProtocol.ModeStateCmd;

public class ToggleStyleTool extends AbstractTool {
    public ToggleStyleTool(WhiteboardPresenter board, View v) {
        super(board, v);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        board.toggleFlipchartList();
    }

    /**
     * Sends a mode-state command with argument 1, subMode 0 and a state that follows the flag, so
     * true gives state 1 and false gives 0.
     */
    @Override
    protected void applySelection(boolean selected) {
        ModeStateCmd cmd = new ModeStateCmd();
        cmd.state = (byte) (selected ? 1 : 0);
        cmd.subMode = 0;
        board.sendCommand(0, (BaseCmd) cmd, 1);
    }
}
