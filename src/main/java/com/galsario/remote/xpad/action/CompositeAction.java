/*
 * Presses every wrapped action in array order and releases them in reverse order.
 */
package com.galsario.remote.xpad.action;

public class CompositeAction extends Action {
    final Action[] actions;

    public CompositeAction(Action[] actions) {
        this.actions = actions;
    }

    @Override
    public void press() {
        for (int i = 0; i < actions.length; i++) {
            actions[i].press();
        }
    }

    @Override
    public void release() {
        // Reverse order unwinds holds like a stack: for a {modifier, key} pair the modifier goes
        // down first and comes up last.
        for (int i = actions.length - 1; i >= 0; i--) {
            actions[i].release();
        }
    }
}
