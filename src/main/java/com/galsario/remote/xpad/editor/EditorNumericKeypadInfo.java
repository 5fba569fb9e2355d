/*
 * Extends NumericKeypadInfo with only a copy constructor and a default constructor, adding no
 * state or behavior.
 */
package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;

public class EditorNumericKeypadInfo extends NumericKeypadInfo {
    public EditorNumericKeypadInfo(NumericKeypadInfo numericKeypadInfo) {
        super(numericKeypadInfo);
    }

    public EditorNumericKeypadInfo() {
        super();
    }
}
