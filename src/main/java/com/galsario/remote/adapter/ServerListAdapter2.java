/*
 * Shows a flat RecyclerView list of servers filtered by a ServerFilterState. setItems stores a
 * sorted copy of every server and fires changeNotifier, and so does any change to the filter
 * state. ChangeObserver then chains an online-only filter (unless all servers are shown), a text
 * search and a tag filter, filters the full list, sorts the result and publishes it as
 * visibleItems with notifyDataSetChanged. Binding reads visibleItems and the display flags,
 * highlights search matches, and sends clicks on the action views to one ItemActionListener. The
 * expand button toggles an item's pinned flag, which shows its action row; clearSelectionExcept
 * then unpins every other visible item.
 */
package com.galsario.remote.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.probe.ChainFilter;
import com.galsario.remote.probe.ServerGroup;
import com.galsario.remote.probe.ServerItem;
import com.galsario.remote.utils.ComputerComparator;
import com.galsario.remote.utils.SessionIcon;
import com.galsario.remote.utils.VersionComparator;
import com.galsario.remote.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerListAdapter2
        extends RecyclerView.Adapter<DeviceViewHolder>
        implements View.OnClickListener, ItemListView<ServerItem> {
    private final Logger                log                  = LoggerFactory.getLogger("ST-ServerList");

    private final LayoutInflater        inflater;
    /**
     * Full server list in comparator order; filtering always starts from this list, never from
     * visibleItems.
     */
    private final List<ServerItem>      items                = new ArrayList<>();
    /**
     * The filtered subset that is actually shown; adapter positions index into this list.
     */
    private final List<ServerItem>      visibleItems         = new ArrayList<>();
    /**
     * A private notifier that runs ChangeObserver's filter pass; it is separate from
     * RecyclerView's own observers.
     */
    private final DataSetObservable     changeNotifier       = new DataSetObservable();
    private final ComputerComparator    comparator           = new ComputerComparator();
    private final boolean               compact;

    private ItemActionListener          clickHandler;

    private final ServerFilterState     filterState;

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int i) {
        bindServer(holder, i);
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public ItemListView attachClickHandler(ItemActionListener listener) {
        return setClickHandler(listener);
    }

    public ServerListAdapter2(Context context, boolean compact, ServerFilterState filterState) {
        this.compact = compact;
        inflater = LayoutInflater.from(context);
        changeNotifier.registerObserver(new ChangeObserver());

        this.filterState = filterState;
        this.filterState.addObserver((observable, data) -> onFilterChanged(observable, data));
    }

    private void onFilterChanged(Observable observable, Object data) {
        if (observable instanceof ServerFilterState) {
            changeNotifier.notifyChanged();
        }
    }

    public DeviceViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        if (!compact) {
            // The compact flag passed to the constructor chooses between the full and compact row
            // layouts.
            return new DeviceViewHolder(inflater.inflate(R.layout.fragment_main_remote_item_for_no_group, viewGroup, false));
        } else {
            return new DeviceViewHolder(inflater.inflate(R.layout.fragment_main_remote_item_for_no_group_compact, viewGroup, false));
        }
    }

    public void bindServer(DeviceViewHolder holder, int position) {
        final ServerItem item = visibleItems.get(position);
        final ServerBean server = item.getServer();

        // The icon is chosen by SessionIcon from the server, with wakeable set when the item is
        // inactive.
        SessionIcon sessionIcon = SessionIcon.Builder.fromServer(server)
                                                     .setMode(0)
                                                     .setWakeable(item.isInactive())
                                                     .setAnyMode(false)
                                                     .build();

        int res = sessionIcon.getIcon();

        holder.title.setText(server == null ? "" : server.getMacName());
        holder.icon.setImageResource(res);


        // Visibility is set in both branches because a recycled holder may carry the previous
        // row's state.
        if (filterState.getShowAddress()) {
            holder.deviceName.setVisibility(View.VISIBLE);
            holder.deviceName.setText(server.getHostName());
        }
        else {
            holder.deviceName.setVisibility(View.GONE);
        }

        if (filterState.getShowStatus()) {
            holder.loggedInUser.setVisibility(View.VISIBLE);
            holder.loggedInUser.setText(server.getLogonAccount());
        }
        else {
            holder.loggedInUser.setVisibility(View.GONE);
        }

        // highlight keyword if searching
        if (filterState.getSearching() && !TextUtils.isEmpty(filterState.getKeyword())) {
            String test  = filterState.getKeyword().toLowerCase();
            // The text is read back from the view, so the highlight matches exactly what was just
            // displayed.
            String val   = holder.title.getText().toString();

            if (val != null && val.toLowerCase().contains(test)) {
                ViewUtils.highlightText(holder.title, val, test, 0xffffff00, true, false);
            }

            if (filterState.getShowStatus()) {
                val = holder.loggedInUser.getText().toString();

                if (val != null && val.toLowerCase().contains(test)) {
                    ViewUtils.highlightText(holder.loggedInUser, val, test, 0xffffff00, true, false);
                }
            }

            if (filterState.getShowAddress()) {
                val = holder.deviceName.getText().toString();

                if (val != null && val.toLowerCase().contains(test)) {
                    ViewUtils.highlightText(holder.deviceName, val, test, 0xffffff00, true, false);
                }
            }
        }

        // The item is stored on the row's root view, while the listener receives whichever child
        // view was clicked.
        holder.itemView.setTag(item);
        holder.icon.setOnClickListener(this);
        holder.contentContainer.setOnClickListener(this);
        holder.connectAction.setOnClickListener(this);
        holder.fileTransferAction.setOnClickListener(this);
        final boolean isMacSupport = server.supportsFastPath();
        int serverType = server.getMacServerType();
        String ver = server.getVersion();
        boolean shouldShowFileTransfer = false;
        if (serverType == 3 && VersionComparator.compareVersions(ver, "3.3.8.0") == -1) {
            shouldShowFileTransfer = false;
        } else {
            shouldShowFileTransfer = isMacSupport;
        }
        holder.fileTransferContainer.setVisibility(shouldShowFileTransfer ? View.VISIBLE : View.GONE);
        // The camera row is always hidden here, even though its action still gets the shared
        // listener.
        holder.cameraContainer.setVisibility(View.GONE);

        holder.cameraAction.setOnClickListener(this);

        holder.detailAction.setOnClickListener(this);
        holder.expandAction.setImageResource(item.isPinned() ? R.drawable.ic_file_action_more_pressed : R.drawable.ic_file_action_more);
        holder.expandAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After toggling, clearSelectionExcept unpins every other visible item and,
                // because the item passed in is non-null, always calls notifyDataSetChanged so the
                // action rows rebind.
                item.setPinned(!item.isPinned());
                clearSelectionExcept(item);
            }
        });

        holder.actionContainer.setVisibility(item.isPinned() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true only if some other item was unpinned. With a non-null exception the list is
     * refreshed every time; with null every pinned item is unpinned, and the list refreshes only
     * if something changed.
     */
    boolean clearSelectionExcept(ServerItem except) {
        boolean changed = false;

        synchronized (visibleItems) {
            for (ServerItem next : visibleItems) {
                if (except != next && next.isPinned()) {
                    next.setPinned(false);
                    changed = true;
                }
            }
        }

        if (changed || except != null) {
            notifyDataSetChanged();
        }

        return changed;
    }

    /**
     * A null collection clears the list. The sort here is repeated after filtering, because
     * ChangeObserver sorts its result again.
     */
    public ServerListAdapter2 setItems(Collection<ServerItem> servers) {
        items.clear();
        if (servers != null) {
            items.addAll(servers);
            Collections.sort(items, comparator);
        }

        changeNotifier.notifyChanged();
        return this;
    }

    private void setVisibleItems(List<ServerItem> servers) {
        visibleItems.clear();
        if (servers != null) {
            visibleItems.addAll(servers);
        }

        // Visible contents change wholesale, so a full data-set notification is used rather than
        // range updates.
        notifyDataSetChanged();
    }

    @Override
    public void resetItems(boolean notif) {
        // Only the visible list is cleared; items is kept, so the next filter change or setItems
        // call repopulates the view.
        visibleItems.clear();

        if (notif) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public void applySortKey(String key, String order) {
        // The sort key is stored for later filter passes, and the current visible list is
        // re-sorted right away.
        comparator.setSort(key, order);
        Collections.sort(visibleItems, comparator);
        notifyDataSetChanged();
    }

    public ServerListAdapter2 setClickHandler(ItemActionListener listener) {
        clickHandler = listener;
        return this;
    }

    @Override
    public ItemListView<ServerItem> setSortKey(String key, String order) {
        // Only stores the sort key; the order shown changes on the next filter pass or
        // applySortKey call.
        comparator.setSort(key, order);
        return this;
    }

    @Override
    public void setEmptyText(int id, String text) {
        // do nothing
    }

    @Override
    public void onClick(View view) {
        // A handler must be set through setClickHandler or attachClickHandler before any row is
        // clicked, since it is called without a null check.
        clickHandler.onViewClick(view);
    }

    @Override
    public ItemListView<ServerItem> setSelectable(boolean selectable) {
        return this;
    }

    @Override
    public ItemListView<ServerItem> setMultiSelect(boolean multiSelect) {
        return this;
    }

    private class ChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            List<ServerItem> in = new ArrayList<>();
            List<ServerItem> out = null;

            ChainFilter<ServerItem> filters = null;

            // Each filter takes the previous one as its argument, so the chain grows from null and
            // every stage applied is combined. Online-only filtering is added unless all servers
            // are requested.
            if (!filterState.getAllServers()) {
                filters = new ServerItem.OnlineFilter(filters);
            }

            if (filterState.getSearching()) {
                // The address and status flags decide whether the search also looks at those
                // fields, matching what bindServer highlights.
                filters = new ServerItem.TextFilter(filters)
                                        .setQuery(filterState.getKeyword())
                                        .setIncludeTertiary(filterState.getShowAddress())
                                        .setIncludeSecondary(filterState.getShowStatus());
            }

            ServerGroup.GroupType gt = filterState.getSortType();
            // Tag filtering uses the selected group id for every group type except SCHEDULE, and
            // is skipped when no type is set.
            if (gt != null && gt != ServerGroup.GroupType.SCHEDULE) {
                filters = new ServerItem.TagFilter(filters).setTagId(filterState.getGroupId());
            }

            // With no filters the whole list is shown; a null or empty filter result leaves the
            // visible list empty.
            if (filters != null) {
                out = filters.filter(items);

                if (out != null && out.size() > 0) {
                    in.addAll(out);
                }
            } else {
                in.addAll(items);
            }

            // The result is sorted with the current comparator key before being published, so the
            // order holds after every refilter.
            Collections.sort(in, comparator);
            setVisibleItems(in);
            super.onChanged();
        }
    }
}
