/*
 * Observable holder for a server list's filter and display settings: whether all servers or only
 * online ones are listed, flags for showing address, status and pinned state, the selected group
 * and group type, and the search state with its keyword. Each setter updates its fields and
 * notifies observers only when a value differs, then returns the instance so calls can be chained.
 * The paired setters update both of their fields under one notification. An observer gets an
 * immediate update when it registers, so it can apply the current state right away.
 */
package com.galsario.remote.adapter;

import com.galsario.remote.probe.ServerGroup;
import com.galsario.remote.utils.ObjectUtils;

import java.util.Observable;
import java.util.Observer;

public class ServerFilterState extends Observable {
    private final String name;

    private boolean allServers;

    private boolean showAddress;

    private boolean showStatus;

    private boolean showPinned;

    /**
     * Null means no group is selected; ServerListAdapter2 passes this id straight to its tag
     * filter.
     */
    private Integer groupId;

    /**
     * ServerListAdapter2 skips tag filtering when this is null or SCHEDULE.
     */
    private ServerGroup.GroupType sortType;

    private boolean searching;

    private String keyword;

    public ServerFilterState(String name) {
        this.name = name;
    }

    public boolean getAllServers() {
        return allServers;
    }

    public boolean getShowAddress() {
        return showAddress;
    }

    public boolean getShowStatus() {
        return showStatus;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public ServerGroup.GroupType getSortType() {
        return sortType;
    }

    public boolean getSearching() {
        return searching;
    }

    public String getKeyword() {
        return keyword;
    }

    public ServerFilterState setAllServers(boolean allServers) {
        if (this.allServers != allServers) {
            this.allServers = allServers;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerFilterState setShowAddress(boolean showAddress) {
        if (this.showAddress != showAddress) {
            this.showAddress = showAddress;
            setChanged();
            notifyObservers();
        }

        return this;
    }

    public ServerFilterState setShowStatus(boolean showStatus) {
        if (this.showStatus != showStatus) {
            this.showStatus = showStatus;
            setChanged();
            notifyObservers();
        }

        return this;
    }

    public ServerFilterState setGroupAndSort(Integer group, ServerGroup.GroupType type) {
        if (this.groupId != group || this.sortType != type) {
            this.groupId = group;
            this.sortType = type;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerFilterState setSearch(boolean searching, String keyword) {
        // Changing either the search flag or the keyword sends one notification for both. The
        // keyword is compared through ObjectUtils.equalsCompat rather than by reference.
        if (this.searching != searching || !ObjectUtils.equalsCompat(this.keyword, keyword)) {
            this.searching = searching;
            this.keyword = keyword;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerFilterState setShowPinned(boolean showPinned) {
        if (this.showPinned != showPinned) {
            this.showPinned = showPinned;
            setChanged();
            notifyObservers();
        }

        return this;
    }

    public boolean getShowPinned() {
        return showPinned;
    }

    @Override
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);
        if (observer != null) {
            // Updating the new observer at once makes ServerListAdapter2 run its filter pass as
            // soon as it registers.
            observer.update(this, null);
        }
    }
}
