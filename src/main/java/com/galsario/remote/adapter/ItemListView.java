/*
 * Contract for list views that can be sorted, reset, given empty text, and configured for
 * selection and click handling; the configuring methods return the view for chaining.
 */
package com.galsario.remote.adapter;

public interface ItemListView<T> {
    public void applySortKey(String key, String order);
    public void resetItems(boolean notif);
    public ItemListView<T> setSortKey(String key, String order);
    public void setEmptyText(int res, String msg);

    public ItemListView<T> setSelectable(boolean selectable);
    public ItemListView<T> setMultiSelect(boolean multiSelect);
    public ItemListView<T> attachClickHandler(ItemActionListener listener);
}
