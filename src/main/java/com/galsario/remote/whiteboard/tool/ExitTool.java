/*
 * After registering as the active tool, its click toggles page navigation; it has no menu.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;

public class ExitTool extends AbstractTool {
    public ExitTool(WhiteboardPresenter board, View v) {
        super(board, v);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        board.togglePageNavigation();
    }
}
