/*
 * Tracks press and release counts for a modifier and reports how many presses still wait for a
 * release.
 */
package com.galsario.remote.keyboard;

public class ModifierCounter {
    private int pressedCount;
    private int releasedCount;

    public ModifierCounter setPressedCount(int pressedCount) {
        this.pressedCount = pressedCount;
        return this;
    }

    public ModifierCounter setReleasedCount(int releasedCount) {
        this.releasedCount = releasedCount;
        return this;
    }

    /**
     * The result is never negative: pressed 3 and released 1 gives 2, while pressed 1 and released
     * 3 gives 0.
     */
    public int getPendingCount() {
        return  Math.max(pressedCount,releasedCount) - releasedCount;
    }
}
