/*
 * Inherits every input method from the base connection, so composing text is buffered and sent
 * only when finished, committed or split by a region.
 */
package com.galsario.remote.input;

import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleInputConnection extends ImeInputConnection {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    public SimpleInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }


}
