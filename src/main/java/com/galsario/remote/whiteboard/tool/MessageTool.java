/*
 * After registering as the active tool, its click posts empty message 110 to the Handler given by
 * setHandler; with no handler set, the click only registers the tool.
 */
package com.galsario.remote.whiteboard.tool;

import android.os.Handler;
import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardPresenter;

public class MessageTool extends AbstractTool {

    private Handler handler;

    public MessageTool(WhiteboardPresenter board, View v) {
        super(board, v);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (this.handler != null) {
            this.handler.sendEmptyMessage(110);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
