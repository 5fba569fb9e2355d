/*
 * Its click skips the base registration and only asks the presenter to leave edit mode.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;

public class ClearTool extends AbstractTool {
    public ClearTool(WhiteboardPresenter board, View v) {
        super(board, v);
    }

    @Override
    public void onClick(View v) {
        board.exitEditMode();
    }
}
