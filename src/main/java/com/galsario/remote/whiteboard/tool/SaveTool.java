/*
 * Its click skips the base registration and only asks the presenter to enter edit mode.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;

public class SaveTool extends AbstractTool {
    public SaveTool(WhiteboardPresenter board, View v) {
        super(board, v);
    }

    @Override
    public void onClick(View v) {
        board.enterEditMode();
    }
}
