/*
 * A click asks the server to start or stop recording with command 21, but only when the server
 * type and version allow it. Otherwise it posts message 609 with a localized error string to the
 * presenter's handler.
 */
package com.galsario.remote.whiteboard.tool;

import android.os.Message;
import android.view.View;

import com.galsario.remote.res.R;
import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.WBProtocol.AnnotationVrCmd;

public class RecordTool extends AbstractTool {
    public RecordTool(WhiteboardPresenter board, View v) {
        super(board, v);
    }

    /**
     * Type 3 needs version 33948928 or higher, type 5 needs 33818624 or higher, and any other type
     * passes. For example, type 5 with version 33818623 fails, while type 7 passes whatever its
     * version.
     */
    @Override
    public boolean isAvailable() {
        // Minimum server version depends on the server type
        return this.serverInfo == null ||
                ((this.serverInfo.type() == 3) ?
                        this.serverInfo.version() >= 33948928 :
                        this.serverInfo.type() != 5 || this.serverInfo.version() >= 33818624);
    }

    @Override
    public void onClick(View v) {

        if (!this.isAvailable()) {
            // When unavailable, the tool is not registered as active and no command is sent.
            String errMsg = board.getResources().getString(R.string.wb_err_recording_upgrade_title);

            Message msg = board.getHandler().obtainMessage(609, errMsg);
            board.getHandler().sendMessage(msg);
            return;
        }

        super.onClick(v);

        // The button's activated state decides the request: an inactive view sends argument 1, and
        // an active one sends 0.
        this.applySelection(!v.isActivated());
    }

    @Override
    public void applySelection(boolean selected) {
        AnnotationVrCmd cmd = new AnnotationVrCmd();

        board.sendCommand(21, cmd, selected ? 1 : 0);
    }
}
