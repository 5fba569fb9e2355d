/*
 * Extends ScrollWheelInfo with copy and default constructors, plus applySensitivity, which writes
 * the inherited mSensitivity field directly without a range check.
 */
package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;

public class EditorScrollWheelInfo extends ScrollWheelInfo {
    public EditorScrollWheelInfo(ScrollWheelInfo scrollWheelInfo) {
        super(scrollWheelInfo);
    }

    public EditorScrollWheelInfo() {
        super();
    }

    public void applySensitivity(float sensitivity) {
        mSensitivity = sensitivity;
    }
}
