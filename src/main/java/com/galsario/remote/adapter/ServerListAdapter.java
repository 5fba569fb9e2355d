/*
 * Drives a grouped server list. setAllGroups sorts the full group list, and any change to it or to
 * ServerFilterState goes through dataObservable to DataChangeObserver, which filters and sorts the
 * groups into visibleGroups. The sectioned overrides report counts from visibleGroups and bind
 * headers and rows from it. A group's shown or folded state is read from the GroupStateStore the
 * first time its header binds, then lives in expandedState until the next rebuild. Header and row
 * clicks go to the ItemActionListener, which must be set before any click; setEmptyText is what
 * actually flips a fold.
 */
package com.galsario.remote.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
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
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sectioned list with one header per group. allGroups holds every group; visibleGroups holds what
 * the current filter leaves. Open and pending flags are keyed by section position, not group key,
 * and are reset whenever the visible groups are rebuilt.
 */
public class ServerListAdapter extends SectionedAdapter implements View.OnClickListener, ItemListView<ServerGroup> {

    private final Logger log = LoggerFactory.getLogger("ST-ServerList");

    /**
     * Sorted by groupComparator whenever it is set; it is never shown directly, only used as the
     * source for each rebuild.
     */
    private final List<ServerGroup> allGroups = new ArrayList<>();
    private final List<ServerGroup> visibleGroups = new ArrayList<>();
    /**
     * True means the section's rows are shown. A missing entry reads as true in itemCountInSection
     * and setEmptyText, but as false in the header arrow, which uses get without a default.
     */
    private final SparseBooleanArray expandedState = new SparseBooleanArray();
    /**
     * An absent entry (read as true) means the header has not been bound since the last rebuild,
     * so the stored fold state has not yet been applied to that section.
     */
    private final SparseBooleanArray pendingState = new SparseBooleanArray();

    /**
     * compact picks the row layout and schedule picks the header layout; both are fixed at
     * construction.
     */
    private final boolean compact;
    private final boolean schedule;
    private final LayoutInflater inflater;
    private final Activity activity;
    private final GroupStateStore groupStore;
    private final ServerFilterState filter;
    private ItemActionListener listener;
    private final DataSetObservable dataObservable = new DataSetObservable();
    private final ComputerComparator sortState = new ComputerComparator();
    private final Comparator<ServerGroup> groupComparator = new ServerGroup.GroupComparator();
    /**
     * selectGroups makes every section report all its rows. unselectGroups makes every section
     * report none unless selectGroups is also set. Both stay on until the last header is bound or
     * setEmptyText runs.
     */
    private boolean selectGroups = false;
    private boolean unselectGroups = false;

    public ServerListAdapter(Context context, boolean compact, GroupStateStore groupStore, ServerFilterState filter) {
        this(context, compact, false, groupStore, filter);
    }

    public ServerListAdapter(Context context,
                             boolean compact,
                             boolean schedule,
                             GroupStateStore groupStore,
                             ServerFilterState filter) {
        this.compact = compact;
        this.schedule = schedule;
        // The context must be an Activity or this cast throws ClassCastException; it is used for
        // strings and the display width.
        this.activity = (Activity) context;
        this.groupStore = groupStore;
        this.inflater = LayoutInflater.from(context);
        // With this observer registered, every notifyChanged on dataObservable reruns the full
        // filter and sort rebuild in DataChangeObserver.
        this.dataObservable.registerObserver(new DataChangeObserver());
        this.filter = filter;
        this.filter.addObserver(this::onFilterChanged);
    }

    /**
     * Only notifications from a ServerFilterState trigger a rebuild; anything else posted through
     * the observer is ignored.
     */
    private void onFilterChanged(Observable o, Object arg) {
        if (o instanceof ServerFilterState) {
            dataObservable.notifyChanged();
        }
    }

    /**
     * A null collection clears the list and still rebuilds, which leaves an empty visible list.
     * Returns this for chaining.
     */
    public ServerListAdapter setAllGroups(Collection<ServerGroup> groups) {
        this.allGroups.clear();
        if (groups != null) {
            this.allGroups.addAll(groups);
            Collections.sort(this.allGroups, this.groupComparator);
        }
        this.dataObservable.notifyChanged();
        return this;
    }

    private void setVisibleGroups(List<ServerGroup> groups) {
        this.visibleGroups.clear();
        // Clearing both arrays makes every header re-read the GroupStateStore on its next bind.
        this.expandedState.clear();
        this.pendingState.clear();
        if (groups != null) {
            this.visibleGroups.addAll(groups);
        }
        this.notifyDataSetChanged();
    }

    @Override
    protected int sectionCount() {
        return this.visibleGroups.size();
    }

    @Override
    protected int itemCountInSection(int sectionPosition) {
        // Example: a group of 5 servers whose key is in getExpandedKeys, with its header not yet
        // bound, has isPending and isExpanded both true and gives 0. After syncGroupState sets its
        // expandedState to false it still gives 0. Once setEmptyText flips it to true, it gives 5.
        // While selectGroups is set, the answer is 5 regardless.
        ServerGroup group = this.visibleGroups.get(sectionPosition);
        int count = group.servers == null ? 0 : group.servers.size();
        String keyGroup = group.getKey();
        Set<String> expandedGroup = this.groupStore.getExpandedKeys();
        boolean isExpanded = expandedGroup != null && expandedGroup.contains(keyGroup);
        boolean isPending = this.pendingState.get(sectionPosition, true);
        boolean isItemsExpand = this.expandedState.get(sectionPosition, true);

        if ((isItemsExpand && !countPositions() && !(isExpanded && isPending)) || rebuildIndex()) {
            return count;
        } else {
            return 0;
        }
    }

    public boolean rebuildIndex() {
        return this.selectGroups;
    }

    public ServerListAdapter setSelectGroups(boolean selectGroups) {
        // Passing false only clears the flag and changes no state.
        this.selectGroups = selectGroups;
        // Unfolds every visible group: each key moves into the collapsed set, which this class
        // reads as shown, and each section is marked shown. The store's sets are replaced
        // wholesale, so keys of groups not currently visible are dropped.
        if (selectGroups) {
            int sectionPosition = 0;
            Set<String> collapsed = new HashSet<>();
            for (ServerGroup group : visibleGroups) {
                collapsed.add(group.getKey());
                expandedState.put(sectionPosition++, true);
            }
            this.groupStore.setExpandedKeys(new HashSet<String>());
            this.groupStore.setCollapsedKeys(collapsed);
        }
        return this;
    }

    public boolean countPositions() {
        return this.unselectGroups;
    }

    @Override
    public ItemListView setMultiSelect(boolean multiSelect) {
        // Routes to setUnselectGroups, so true folds every group.
        return setUnselectGroups(multiSelect);
    }

    @Override
    public ItemListView setSelectable(boolean selectAll) {
        // Routes to setSelectGroups, so true unfolds every group.
        return setSelectGroups(selectAll);
    }

    public ServerListAdapter setUnselectGroups(boolean unselectGroups) {
        this.unselectGroups = unselectGroups;
        // Folds every visible group: each key goes into the expanded set, which this class reads
        // as folded, and each section is marked hidden. As above, the store's sets are replaced
        // wholesale.
        if (unselectGroups) {
            int sectionPosition = 0;
            Set<String> expanded = new HashSet<>();
            for (ServerGroup group : visibleGroups) {
                expanded.add(group.getKey());
                expandedState.put(sectionPosition++, false);
            }
            this.groupStore.setExpandedKeys(expanded);
            this.groupStore.setCollapsedKeys(new HashSet<String>());
        }
        return this;
    }

    @Override
    public void resetItems(boolean update) {
        // Leaves expandedState and pendingState alone; sectionCount is 0 until the next rebuild,
        // which clears them.
        this.visibleGroups.clear();
        if (update) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean hasFooter(int section) {
        // No section has a footer, so createFooter returning null and the empty bindFooter are
        // never needed.
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder createHeader(ViewGroup parent, int viewType) {
        return this.createHeaderViewHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder createItem(ViewGroup parent, int viewType) {
        return this.createChildViewHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder createFooter(ViewGroup parent, int viewType) {
        return null;
    }

    protected HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        HeaderViewHolder vh = new HeaderViewHolder(inflater.inflate(schedule ?
                        R.layout.fragment_main_remote_schedule_header :
                        R.layout.fragment_main_remote_header,
                parent,
                false));
        return vh;
    }

    protected DeviceViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        DeviceViewHolder vh;
        if (!compact) {
            vh = new DeviceViewHolder(inflater.inflate(R.layout.fragment_main_remote_item, parent, false));
        } else {
            vh = new DeviceViewHolder(inflater.inflate(R.layout.fragment_main_remote_item_compact, parent, false));
        }
        return vh;
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder, int sectionPosition) {
        this.bindGroupViewHolder((HeaderViewHolder) holder, sectionPosition);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder,
                                       int sectionPosition,
                                       int positionInSection) {
        this.bindItemViewHolder((DeviceViewHolder) holder, sectionPosition, positionInSection);
    }

    @Override
    protected void bindFooter(RecyclerView.ViewHolder holder, int sectionPosition) {
        // No footer
    }

    protected void bindGroupViewHolder(HeaderViewHolder holder, final int position) {
        // position indexes visibleGroups, and the click lambda below captures it, so the listener
        // receives the section position as it was at bind time.
        ServerGroup group = visibleGroups.get(position);
        final String keyGroup = group.getKey();

        String groupName;
        if (group.getType() != ServerGroup.GroupType.DEFAULT_GROUP) {
            groupName = group.getName();
        } else {
            // The default group shows a localized label instead of its own name.
            groupName = activity.getString(R.string.tag_list_default);
        }

        // A header click does not fold anything itself; it hands position and key to
        // listener.onItemAction.
        View.OnClickListener actionHandler = v -> onHeaderClick(position, keyGroup, v);
        holder.layout.setOnClickListener(actionHandler);

        // extra for group selection sync
        syncGroupState(position, keyGroup);

        // syncGroupState runs above this so the arrow set below reflects the stored state on the
        // header's first bind.
        holder.title.setText(groupName);

        // Set text truncation
        int screenW = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        // Example: on a display 1080 pixels wide the title is capped at 720 before truncating.
        holder.title.setMaxWidth(screenW * 2 / 3);
        // The figure is the size of group.servers, so a group rebuilt by DataChangeObserver shows
        // the count of servers it actually holds.
        holder.itemsAmount.setText("(" + group.servers.size() + ")");
        holder.moreAction.setImageResource(
                expandedState.get(position) ? R.drawable.ic_group_arrow_down :
                        R.drawable.ic_group_arrow_right);

        // The select and unselect flags clear once the last visible header binds; after that, each
        // section's own state decides its row count.
        if (visibleGroups.size() > 0 && position == visibleGroups.size() - 1) {
            setSelectGroups(false);
            setUnselectGroups(false);
        }
    }

    private void onHeaderClick(final int position, final String key, final View v) {
        this.listener.onItemAction(position, key);
    }

    /**
     * Toggles one group's fold. Example: a missing entry reads as true (shown), is stored as
     * false, and updateSelection(key, true) puts the key into the expanded set. So the store's
     * expanded keys are the folded groups and its collapsed keys are the shown ones.
     */
    @Override
    public void setEmptyText(int position, String key) {
        setSelectGroups(false);
        setUnselectGroups(false);
        boolean expanded = expandedState.get(position, true);
        expandedState.put(position, !expanded);
        updateSelection(key, expanded);
        this.notifyDataSetChanged();
    }

    /**
     * isExpanded means the group was shown before the toggle. The key ends up in exactly one of
     * the two sets; the sets are edited as returned by the store and then written back.
     */
    private void updateSelection(String keyGroup, boolean isExpanded) {
        Set<String> expandedGroup = this.groupStore.getExpandedKeys();
        Set<String> collapsedGroup = this.groupStore.getCollapsedKeys();
        if (isExpanded) {
            expandedGroup.add(keyGroup);
            if (collapsedGroup.contains(keyGroup)) {
                collapsedGroup.remove(keyGroup);
            }
        } else {
            collapsedGroup.add(keyGroup);
            if (expandedGroup.contains(keyGroup)) {
                expandedGroup.remove(keyGroup);
            }
        }
        this.groupStore.setExpandedKeys(expandedGroup);
        this.groupStore.setCollapsedKeys(collapsedGroup);
    }

    /**
     * Applies the store only on a section's first bind after a rebuild. A group with no stored key
     * is shown when it has servers; a stored group is shown when its key is in the collapsed set.
     * Marking the section no longer pending keeps later binds from undoing toggles.
     */
    private void syncGroupState(int position, String keyGroup) {
        Set<String> expandedGroup = this.groupStore.getExpandedKeys();
        Set<String> collapsedGroup = this.groupStore.getCollapsedKeys();
        boolean isPending = this.pendingState.get(position, true);
        boolean isExpanded = expandedGroup.contains(keyGroup);
        boolean isCollapsed = collapsedGroup.contains(keyGroup);
        boolean isStored = isExpanded || isCollapsed;
        if (isPending) {
            // Sync all states.
            if (!isStored) {
                ServerGroup group = visibleGroups.get(position);
                expandedState.put(position, !group.servers.isEmpty());
            } else {
                expandedState.put(position, isCollapsed);
            }
        }
        this.pendingState.put(position, false);
    }

    protected void bindItemViewHolder(DeviceViewHolder holder, int sectionPosition, int deviceIndex) {
        // Reads the item by index in the group's server collection; when there is none, nothing on
        // the holder is touched.
        final ServerItem item = this.visibleGroups.get(sectionPosition).servers.getValueAt(deviceIndex);
        if (item == null) {
            return;
        }
        ServerBean server = item.getServer();

        int iconRes = SessionIcon.Builder.fromServer(server)
                .setMode(0)
                .setWakeable(item.isInactive())
                .setAnyMode(false)
                .build()
                .getIcon();

        holder.title.setText(server.getMacName());
        holder.icon.setImageResource(iconRes);

        if (this.filter.getShowAddress()) {
            holder.deviceName.setVisibility(View.VISIBLE);
            holder.deviceName.setText(server.getHostName());
        } else {
            holder.deviceName.setVisibility(View.GONE);
        }

        if (this.filter.getShowStatus()) {
            holder.loggedInUser.setVisibility(View.VISIBLE);
            holder.loggedInUser.setText(server.getLogonAccount());
        } else {
            holder.loggedInUser.setVisibility(View.GONE);
        }

        // Highlighting applies only while searching with a non-empty keyword. The match is
        // case-insensitive against the text just set on each view.
        if (this.filter.getSearching() && !TextUtils.isEmpty(this.filter.getKeyword())) {
            String filter = this.filter.getKeyword().toLowerCase();
            int color = 0xFFFFFF00;
            String txt;

            txt = holder.title.getText().toString();
            if (txt != null && txt.toLowerCase().contains(filter)) {
                ViewUtils.highlightText(holder.title, txt, filter, color, true, false);
            }

            // Status and address are checked only when shown, matching the secondary and tertiary
            // flags given to TextFilter during the rebuild.
            if (this.filter.getShowStatus()) {
                txt = holder.loggedInUser.getText().toString();
                if (txt != null && txt.toLowerCase().contains(filter)) {
                    ViewUtils.highlightText(holder.loggedInUser, txt, filter, color, true, false);
                }
            }

            if (this.filter.getShowAddress()) {
                txt = holder.deviceName.getText().toString();
                if (txt != null && txt.toLowerCase().contains(filter)) {
                    ViewUtils.highlightText(holder.deviceName, txt, filter, color, true, false);
                }
            }
        }

        // The bound item is stored on the row view so code holding the row can tell which
        // ServerItem it shows.
        holder.itemView.setTag(item);
        holder.icon.setOnClickListener(this);

        holder.contentContainer.setOnClickListener(this);
        holder.connectAction.setOnClickListener(this);
        holder.fileTransferAction.setOnClickListener(this);

        boolean isValidSupportFileTransfer = server.supportsFastPath();

        int macServerType = server.getMacServerType();
        String version = server.getVersion();

        if (macServerType == 3 &&
                VersionComparator.compareVersions(version, "3.3.8.0") == -1) {
            isValidSupportFileTransfer = false;
        }

        holder.fileTransferContainer.setVisibility(isValidSupportFileTransfer ? View.VISIBLE :
                View.GONE);
        // The camera container is hidden on every bind, though its button still gets the click
        // listener.
        holder.cameraContainer.setVisibility(View.GONE);
        holder.cameraAction.setOnClickListener(this);
        holder.detailAction.setOnClickListener(this);

        holder.expandAction.setImageResource(item.isPinned() ? R.drawable.ic_file_action_more_pressed :
                R.drawable.ic_file_action_more);
        // Toggles this item's pin and unpins every other visible item, so at most one row shows
        // its action container at a time.
        holder.expandAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setPinned(!item.isPinned());
                clearOtherSelections(item);
            }
        });
        holder.actionContainer.setVisibility(item.isPinned() ? View.VISIBLE : View.GONE);
    }

    /**
     * Unpins every visible item except the given one and returns whether any was unpinned. With a
     * null argument all pins are cleared, and the list is redrawn only if one was found.
     */
    boolean clearOtherSelections(ServerItem except) {
        boolean cleared = false;
        synchronized (visibleGroups) {
            for (ServerGroup group : visibleGroups) {
                for (ServerItem item : group.servers.values()) {
                    if (except != item && item.isPinned()) {
                        // Reset other state.
                        item.setPinned(false);
                        cleared = true;
                    }
                }
            }
        }
        // A non-null except always redraws, because its own pin state was just changed by the
        // caller.
        if (cleared || except != null) {
            this.notifyDataSetChanged();
        }
        return cleared;
    }

    public ServerListAdapter setListener(ItemActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public ItemListView<ServerGroup> setSortKey(String key, String order) {
        this.sortState.setSort(key, order);
        return this;
    }

    @Override
    public void onClick(View v) {
        this.listener.onViewClick(v);
    }

    @Override
    public void applySortKey(String key, String order) {
        this.sortState.setSort(key, order);
        for (ServerGroup group : visibleGroups) {
            // Sorts in place. When no item filter is active, visibleGroups holds the same group
            // objects as allGroups, so those are reordered too.
            group.servers.sortByValue(this.sortState);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public ItemListView attachClickHandler(ItemActionListener listener) {
        return setListener(listener);
    }

    /**
     * Going by how this class uses them, keys from getExpandedKeys are folded groups and keys from
     * getCollapsedKeys are shown ones.
     */
    public interface GroupStateStore {
        Set<String> getCollapsedKeys();
        void setCollapsedKeys(Set<String> keys);
        Set<String> getExpandedKeys();
        void setExpandedKeys(Set<String> keys);
    }

    private class DataChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Rebuilds visibleGroups from allGroups using the current filter and sortState, then
            // resets all per-section state.
            List<ServerGroup> testGroups = new ArrayList<>();

            // Apply pre-filters.
            ChainFilter<ServerGroup> groupPredicator = null;
            // Each filter wraps the one before it: group type first, then the empty-group filter,
            // which keeps or drops empty groups according to getShowPinned.
            groupPredicator = new ServerGroup.GroupTypeFilter(groupPredicator)
                    .setFilter(filter.getGroupId(), filter.getSortType());
            groupPredicator = new ServerGroup.EmptyGroupFilter(groupPredicator)
                    .setIncludeEmpty(filter.getShowPinned());

            ChainFilter<ServerItem> itemPredicator = null;
            // Unless all servers are requested, items pass through OnlineFilter; a search adds
            // TextFilter on top of that.
            if (!filter.getAllServers()) {
                itemPredicator = new ServerItem.OnlineFilter(itemPredicator);
            }

            if (filter.getSearching()) {
                itemPredicator = new ServerItem.TextFilter(itemPredicator)
                        .setQuery(filter.getKeyword())
                        .setIncludeTertiary(filter.getShowAddress())
                        .setIncludeSecondary(filter.getShowStatus());
            }

            List<ServerGroup> preFiltered;
            if (groupPredicator == null) {
                preFiltered = allGroups;
            } else {
                preFiltered = groupPredicator.filter(allGroups);
            }

            if (preFiltered != null) {
                if (itemPredicator != null) {
                    // With an item filter, each group's matching items are sorted and put, keyed
                    // by server uuid, into a new group from ServerGroup.copy, whose count is set
                    // to the number of matches.
                    for (ServerGroup sg : preFiltered) {
                        List<ServerItem> testServers;
                        testServers = itemPredicator.filter(sg.servers.values());
                        if (testServers != null && testServers.size() > 0) {
                            Collections.sort(testServers, sortState);
                            ServerGroup treeG = ServerGroup.copy(sg);
                            for (ServerItem item : testServers) {
                                treeG.servers.put(item.getServer().getUuid(), item);
                            }
                            treeG.setCount(testServers.size());
                            testGroups.add(treeG);
                        } else {
                            // A group with no matching item is still listed, as a plain
                            // ServerGroup.copy.
                            testGroups.add(ServerGroup.copy(sg));
                        }
                    }
                } else {
                    // Without an item filter, the original groups are sorted in place and shared
                    // with allGroups rather than copied.
                    for (ServerGroup sg : preFiltered) {
                        sg.servers.sortByValue(sortState);
                    }
                    testGroups.addAll(preFiltered);
                }
            }

            // setVisibleGroups clears expandedState and pendingState, so every group's fold is
            // read from the store again as its header binds.
            setVisibleGroups(testGroups);
            super.onChanged();
        }
    }
}
