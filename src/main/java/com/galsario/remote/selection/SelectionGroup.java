/*
 * Tracks which indexed items are selected in a bit set and tells one listener when the group moves
 * into or out of the all-selected state.
 */
package com.galsario.remote.selection;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * A simple group to list {@link Indexed} items.
 */
public class SelectionGroup {

    private BitSet bits = new BitSet();
    private ArrayList<Indexed<?>> items = new ArrayList<Indexed<?>>();
    private SelectionListener<?> listener;

    /**
     * Compares the count of selected bits with the item count, so with no items and no bits set it
     * returns true.
     */
    public boolean isAllSelected() {
        return (bits.cardinality() == items.size());
    }

    public void setSelected(Indexed<?> item, boolean select) {
        boolean all = isAllSelected();
        bits.set(item.getIndex(), select);
        boolean changed = (all != isAllSelected());

        if (changed && listener != null)
            listener.onSelectionChanged(this, null, isAllSelected());
    }

    public interface Indexed<V> {
        int getIndex();
    }

    public interface SelectionListener<V> {
        void onSelectionChanged(SelectionGroup group, Indexed<V> item, boolean selected);
    }
}
