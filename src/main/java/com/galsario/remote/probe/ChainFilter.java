/*
 * Removes items from a collection by passing each through a linked chain of filters: an item is
 * dropped when its own check or any later filter's check matches it, and filter returns a new list
 * of the survivors, or null for null input.
 */
package com.galsario.remote.probe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ChainFilter<T> {

    private final boolean enabled;

    private final ChainFilter<T> next;

    public ChainFilter(ChainFilter<T> next) {
        this.next = next;
        this.enabled = true;
    }

    public final List<T> filter(Collection<T> items) {
        if (items == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (T i : items) {
            if (!matches(i)) {
                list.add(i);
            }
        }
        return list;
    }

    public final boolean matches(T item) {
        boolean result;
        if (item == null) {
            // Null items always count as matched, so filter drops them without asking any
            // subclass.
            return true;
        }
        if (enabled) {
            result = matchesOwn(item);
        }
        else {
            result = false;
        }
        if (!result && next != null) {
            result = next.matches(item);
        }
        return result;
    }

    protected abstract boolean matchesOwn(T item);
}
