/*
 * Plain mutable holder pairing one overlay key's kind with its top and left offsets; the editor
 * reads it to place a key view and builds new ones when reporting positions.
 */
package com.galsario.remote.session.overlay;

public class KeyLayout {
    private float top;
    private float left;
    private KeyType type;

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public KeyType getType() {
        return type;
    }

    public void setType(KeyType type) {
        this.type = type;
    }

    public enum KeyType {
        ARROWKEY,
        SCOLLBAR,
        MOUSELEFT,
        MOUSERIGHT
    }
}
