/*
 * Forwards press and release unchanged to one wrapped action; subclasses override either method to
 * change when the inner action fires.
 */
package com.galsario.remote.xpad.action;

public class DelegateAction extends Action {
    final Action inner;

    public DelegateAction(Action inner) {
        this.inner = inner;
    }

    @Override
    public void press() {
        inner.press();
    }

    @Override
    public void release() {
        inner.release();
    }
}
