/*
 * Turns a set of list flags into one visible panel out of eight, plus the swipe-refresh spinner.
 * Each setter stores its flag only when it changes and then re-runs the current state's apply,
 * which reads the flags and calls a show method. Each show method sets its own view VISIBLE and
 * the other seven GONE. setLoadingOverlay swaps between DefaultState and RefreshState. The
 * constructor applies DefaultState at once, so with all flags at their defaults the content view
 * shows and the spinner is off.
 */
package com.galsario.remote.probe;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.ObjectUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple UI state machine for refresh light
 */
public class ServerListStateView {
    private final Logger logger = LoggerFactory.getLogger("ST-Refresh");

    private final View contentView;
    private final View itemsView;
    private final View placeholderView;
    private final TextView searchEmptyView;
    private final View offlineView;
    private final View loadingView;
    private final View errorView;
    private final View filteredEmptyView;
    private final SwipeRefreshLayout refreshLayout;

    /**
     * Unlike itemCount, which outranks every flag in DefaultState, count shows the items only
     * after loading, error, offline, search and filter flags are all off.
     */
    private int count;
    private int itemCount;
    private boolean loading;
    private boolean error;
    private boolean offline;
    private boolean loadingOverlay;
    private boolean searchActive;
    private boolean refreshing;
    private boolean filtered;
    private String searchText;
    /**
     * Read only by RefreshState, to choose between keeping the current panel and forcing the
     * placeholder with a spinning refresh.
     */
    private boolean hasData;

    /**
     * Not null after construction, since the constructor ends with transitionTo.
     */
    private ViewState state;

    private static abstract class ViewState {

        public void apply(ServerListStateView sm) {
            // do nothing
        }
    }

    /**
     * Checks in priority order and the first match wins: items when itemCount > 0, then loading,
     * error, offline, search-empty, filtered-empty, items again when count > 0, else content.
     * Example: itemCount 0 with both error and offline set shows the error view. The spinner
     * mirrors refreshing.
     */
    private static class DefaultState extends ViewState {

        @Override
        public void apply(ServerListStateView sm) {
            if (sm.itemCount > 0) {
                sm.showItems();
            } else if (sm.loading) {
                sm.showLoading();
            } else if (sm.error) {
                sm.showError();
            } else if (sm.offline) {
                sm.showOffline();
            } else if (sm.searchActive) {
                sm.showSearchEmpty();
            } else if (sm.filtered) {
                sm.showFilteredEmpty();
            } else if (sm.count > 0) {
                // explicit check for content show if data exist
                sm.showItems();
            } else {
                sm.showContent();
            }
            sm.setSwipeRefreshing(sm.refreshing);
        }
    }

    /**
     * With data present, the panels change only when itemCount > 0; otherwise the last panel
     * stays, and the spinner mirrors refreshing. Without data, the items or the placeholder show
     * and the spinner is forced on, whatever refreshing says. Loading, error, offline, search and
     * filter flags are ignored in this state.
     */
    private static class RefreshState extends ViewState {

        @Override
        public void apply(ServerListStateView sm) {
            if (sm.hasData) {
                if (sm.itemCount > 0) {
                    sm.showItems();
                }
                sm.setSwipeRefreshing(sm.refreshing);
            } else {
                if (sm.itemCount > 0) {
                    sm.showItems();
                }
                else {
                    sm.showPlaceholder();
                }
                sm.setSwipeRefreshing(true);
            }
        }
    }

    public ServerListStateView(@NonNull final View contentView,
                               @NonNull final View placeholderView,
                               @NonNull final View itemsView,
                               @NonNull final TextView searchEmptyView,
                               @NonNull final View offlineView,
                               @NonNull final View loadingView,
                               @NonNull final View errorView,
                               @NonNull final View filteredEmptyView,
                               @NonNull final SwipeRefreshLayout refreshLayout) {
        this.contentView = contentView;
        this.itemsView = itemsView;
        this.placeholderView = placeholderView;
        this.searchEmptyView = searchEmptyView;
        this.offlineView = offlineView;
        this.loadingView = loadingView;
        this.errorView = errorView;
        this.filteredEmptyView = filteredEmptyView;
        this.refreshLayout = refreshLayout;
        transitionTo(new DefaultState());
    }

    /**
     * Every flag setter here follows this pattern: an unchanged value does nothing, so repeated
     * calls leave the panels alone.
     */
    public ServerListStateView setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            this.state.apply(this);
        }
        return this;
    }

    public ServerListStateView setError(boolean error) {
        if (this.error != error) {
            this.error = error;
            this.state.apply(this);
        }
        return this;
    }

    public ServerListStateView setOffline(boolean offline) {
        if (this.offline != offline) {
            this.offline = offline;
            this.state.apply(this);
        }

        return this;
    }

    public ServerListStateView setCount(int count) {
        if (this.count != count) {
            this.count = count;
            this.state.apply(this);
        }
        return this;
    }

    public ServerListStateView setItemCount(int count) {
        if (this.itemCount != count) {
            this.itemCount = count;
            this.state.apply(this);
        }
        return this;
    }

    /**
     * Does not call apply directly: transitionTo installs a fresh state object and applies it, so
     * true selects RefreshState and false returns to DefaultState.
     */
    public ServerListStateView setLoadingOverlay(boolean loadingOverlay) {
        if (this.loadingOverlay != loadingOverlay) {
            this.loadingOverlay = loadingOverlay;
            selectState(loadingOverlay);
        }
        return this;
    }

    public ServerListStateView setRefreshing(boolean refreshing) {
        if (this.refreshing != refreshing) {
            this.refreshing = refreshing;
            this.state.apply(this);
        }
        return this;
    }

    /**
     * A change in either the active flag or the text, compared with equalsCompat, triggers a
     * re-apply, so new text during an active search refreshes the no-results message.
     */
    public ServerListStateView setSearch(boolean active, String searchText) {
        boolean changed;
        if ((this.searchActive != active) ||
                !ObjectUtils.equalsCompat((Object) this.searchText, (Object) searchText)) {
            changed = true;
        } else {
            changed = false;
        }
        if (changed) {
            this.searchActive = active;
            this.searchText = searchText;
            this.state.apply(this);
        }
        return this;
    }

    public ServerListStateView setFiltered(boolean filtered) {
        if (this.filtered != filtered) {
            this.filtered = filtered;
            this.state.apply(this);
        }
        return this;
    }

    public ServerListStateView setHasData(boolean hasData) {
        if (this.hasData != hasData) {
            this.hasData = hasData;
            this.state.apply(this);
        }
        return this;
    }

    private void selectState(final boolean loadingOverlay) {
        transitionTo(loadingOverlay ?
                new RefreshState() :
                new DefaultState());
    }

    /**
     * Reached only from DefaultState when itemCount is 0; loading outranks the error, offline,
     * search and filter flags.
     */
    private void showLoading() {
        logger.trace("");
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        searchEmptyView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        itemsView.setVisibility(View.GONE);
        offlineView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        filteredEmptyView.setVisibility(View.GONE);
    }

    /**
     * Shown only when itemCount is 0 and neither loading nor error is set.
     */
    private void showOffline() {
        logger.trace("");
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        searchEmptyView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        itemsView.setVisibility(View.GONE);
        offlineView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        filteredEmptyView.setVisibility(View.GONE);

    }

    /**
     * Outranks the offline, search and filter flags but yields to items and loading.
     */
    private void showError() {
        logger.trace("");
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        searchEmptyView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        itemsView.setVisibility(View.GONE);
        offlineView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        filteredEmptyView.setVisibility(View.GONE);

    }

    /**
     * The message is the search_no_results string formatted with the current search text. When the
     * view has no Resources, the text keeps its previous value and only visibility changes.
     */
    private void showSearchEmpty() {
        logger.trace("");
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        searchEmptyView.setVisibility(View.VISIBLE);
        if (searchEmptyView.getResources() != null) {
            searchEmptyView.setText(String.format(
                    searchEmptyView.getResources().getString(R.string.search_no_results),
                    searchText)
            );
        }
        placeholderView.setVisibility(View.GONE);
        itemsView.setVisibility(View.GONE);
        offlineView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        filteredEmptyView.setVisibility(View.GONE);
    }

    /**
     * Last resort of DefaultState: no items, both counts zero and every flag off.
     */
    private void showContent() {
        logger.trace("");
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        searchEmptyView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        itemsView.setVisibility(View.GONE);
        offlineView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        filteredEmptyView.setVisibility(View.GONE);

    }

    /**
     * Chosen when filtered is set with no items, no active search and nothing loading, failed or
     * offline.
     */
    private void showFilteredEmpty() {
        logger.trace("");
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        searchEmptyView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        itemsView.setVisibility(View.GONE);
        offlineView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        filteredEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Shown by both states whenever itemCount > 0, and by DefaultState for a positive count once
     * no flag applies.
     */
    private void showItems() {
        logger.trace("");
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        searchEmptyView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        itemsView.setVisibility(View.VISIBLE);
        offlineView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        filteredEmptyView.setVisibility(View.GONE);
    }

    /**
     * Only RefreshState shows this, when hasData is false and itemCount is 0.
     */
    private void showPlaceholder() {
        logger.trace("");
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        searchEmptyView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
        itemsView.setVisibility(View.GONE);
        offlineView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        filteredEmptyView.setVisibility(View.GONE);
    }

    private void setSwipeRefreshing(boolean refreshing) {
        logger.trace("refreshing:{}", refreshing);
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * The previous state is null only on the first call from the constructor, which is why the log
     * uses an empty name for it.
     */
    private void transitionTo(final ViewState next) {
        logger.trace("{} -> {}",
                this.state == null ? "" : this.state.getClass().getSimpleName(),
                next.getClass().getSimpleName());
        this.state = next;
        this.state.apply(this);
    }
}
