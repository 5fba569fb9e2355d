package com.galsario.remote.bean;

/**
 * One input event for the native engine: the action (mouse button/action or key command) and two
 * values (position, or key code and extra).
 */
public class PointerEvent {
    public final int button;
    public final int x;
    public final int y;

    public PointerEvent(int button, int x, int y) {
        this.button = button;
        this.x = x;
        this.y = y;
    }
}
