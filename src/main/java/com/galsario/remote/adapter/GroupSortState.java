/*
 * Observable holder for the selected group id (which may be null), a sort mode and an ascending
 * flag. Setters change state and notify observers only when a value actually differs, and return
 * the instance for chaining. An observer receives an immediate update when it registers.
 */
package com.galsario.remote.adapter;

import com.galsario.remote.utils.ObjectUtils;

import java.util.Observable;
import java.util.Observer;

public class GroupSortState extends Observable {
    private Integer                 groupId;

    private int                     sortMode;

    private boolean                 ascending;

    public GroupSortState setAscending(boolean ascending) {
        if (this.ascending != ascending) {
            this.ascending = ascending;
            setChanged();
            notifyObservers();
        }

        return this;
    }

    /**
     * Group id and sort mode are updated together, so a change to either one or both sends a
     * single notification.
     */
    public GroupSortState setGroupAndMode(Integer groupId, int sortMode) {
        if (!ObjectUtils.equalsCompat(this.groupId, groupId) || this.sortMode != sortMode) {
            this.sortMode = sortMode;
            this.groupId = groupId;
            setChanged();
            notifyObservers();
        }

        return this;
    }

    public boolean getAscending() {
        return ascending;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public int getSortMode() {
        return sortMode;
    }

    @Override
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);
        if (observer != null) {
            // This initial update lets adapters such as GroupFilterAdapter build their content
            // from the current state as soon as they register.
            observer.update(this, null);
        }
    }
}
