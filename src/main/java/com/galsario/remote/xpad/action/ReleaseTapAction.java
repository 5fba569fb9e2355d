/*
 * Does nothing on press and fires the wrapped action's whole press-and-release pair when the
 * release arrives.
 */
package com.galsario.remote.xpad.action;

public class ReleaseTapAction extends DelegateAction {
    public ReleaseTapAction(Action inner) {
        super(inner);
    }

    @Override
    public void press() {
    }

    @Override
    public void release() {
        super.press();
        super.release();
    }
}
