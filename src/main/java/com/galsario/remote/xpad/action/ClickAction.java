/*
 * Turns a press into an immediate press and release of the wrapped action, and ignores the later
 * release.
 */
package com.galsario.remote.xpad.action;

public class ClickAction extends DelegateAction {
    public ClickAction(Action inner) {
        super(inner);
    }

    @Override
    public void press() {
        super.press();
        super.release();
    }

    @Override
    public void release() {
    }
}
