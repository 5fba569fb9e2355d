/*
 * LinkedHashMap whose insertion order can be read by position and rebuilt sorted by value.
 */
package com.galsario.remote.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SortableLinkedMap<K, V> extends LinkedHashMap<K, V> {
    public SortableLinkedMap() {
    }

    /**
     * Walks the entries in iteration order, so each lookup takes time proportional to position. A
     * negative or out-of-range position returns null.
     */
    public Map.Entry<K, V> getEntryAt(int position) {
        int i = 0;
        for (Map.Entry<K, V> entry : this.entrySet()) {
            if (position == i++) {
                return entry;
            }
        }
        return null;
    }

    /**
     * A null result can mean either a missing position or a stored null value.
     */
    public V getValueAt(int position) {
        Map.Entry<K, V> entry = getEntryAt(position);
        return entry == null ? null : entry.getValue();
    }

    /**
     * Copies the entries, sorts the copy by value, then clears the map and reinserts, so the
     * linked order becomes the sorted order. Collections.sort is stable, so entries with equal
     * values keep their previous relative order.
     */
    public void sortByValue(Comparator<? super V> c) {
        List<Map.Entry<K, V>> list = new ArrayList<>(this.entrySet());
        Collections.sort(list, (Map.Entry<K, V> e1, Map.Entry<K, V> e2) -> compareEntryValues(
                c, e1, e2));
        this.clear();
        for (Map.Entry<K, V> entry : list) {
            this.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Compares two entries by value only; the keys play no part.
     */
    private static <K, V> int compareEntryValues(Comparator c, Map.Entry<K, V> e1, Map.Entry<K, V> e2) {
        return c.compare(e1.getValue(), e2.getValue());
    }
}
