/*
 * Declares the clipboard operations for remote sessions: read the device clipboard text, and
 * start, attach, stop and detach by session id.
 */
package com.galsario.remote.clipboard;

import androidx.annotation.Nullable;

import java.util.Observable;

public interface ClipboardController {
    /**
     * @return the text on the device clipboard
     */
    String getText2();

    void start(long sessionId);

    void attach(long sessionId, @Nullable Observable message);

    void stop(long sessionId);

    void detach(long sessionId, @Nullable Observable message);
}
