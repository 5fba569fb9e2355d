package com.galsario.remote.selection;

/**
 * An arbitrary item that connect to (or own by) {@link SelectionGroup} then
 * the owner is able to use it in selecting state changed event.
 *
 * @param <V> the owner type
 * @param <R> the data type for state change
 */
public abstract class SelectableItem<V, R> implements SelectionGroup.Indexed<V> {
    private int                                        index;
    private boolean                                    selected;
    private SelectionGroup.SelectionListener<V> listener;
    private SelectionGroup                             group;

    public SelectableItem(final boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public int getIndex() {
        return index;
    }

    /**
     * Update the selecting state based by computing
     * if necessary then notify the listener.
     *
     * @param data the data of the owner to be computed
     */
    protected void update(R data) {
        // The old state is captured before computeState overwrites it, so the listener and group
        // hear only about real changes.
        final boolean select = isSelected();
        this.selected = computeState(data);
        if (this.selected != select) {
            notifyListener(this.selected);
            // The item's own listener is notified first, then the group, which may fire its own
            // all-selected event.
            if (group != null)
                group.setSelected(this, this.selected);
        }
    }

    /**
     * Notify the listener
     *
     * @param select new state to be notified
     */
    protected void notifyListener(boolean select) {
        // With no listener nothing is sent. The group passed along may be null.
        if (listener != null)
            listener.onSelectionChanged(group, this, select);
    }

    /**
     * Compute what selecting state based on the data.
     *
     * @param data the data of the owner to be computed
     * @return true if computing give a select state for the owner
     */
    protected abstract boolean computeState(R data);
}
