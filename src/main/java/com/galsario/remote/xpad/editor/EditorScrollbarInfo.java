/*
 * Extends ScrollbarInfo with copy and default constructors, plus applySensitivity, which writes
 * the inherited mSensitivity field directly without a range check.
 */
package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;

public class EditorScrollbarInfo extends ScrollbarInfo {
    public EditorScrollbarInfo(ScrollbarInfo scrollbarInfo) {
        super(scrollbarInfo);
    }

    public EditorScrollbarInfo() {
        super();
    }

    public void applySensitivity(float sensitivity) {
        mSensitivity = sensitivity;
    }
}
