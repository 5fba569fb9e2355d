/*
 * Shows a single-section RecyclerView list of group choices: one header, then an "all groups"
 * entry and a "default" entry, then the filtered tags. Calling setTags or changing the sort state
 * fires the private DataSetObservable. Its DataObserver filters the tags with a ProbeGroupFilter
 * whose include-empty setting comes from the ascending flag. buildGroups then rebuilds the single
 * root list and calls notifyDataSetChanged, which makes SectionedAdapter rebuild its position
 * index. A row shows as checked when its group matches the sort state's group id and mode, and
 * clicking a row passes that group to the check listener.
 */
package com.galsario.remote.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.probe.ChainFilter;
import com.galsario.remote.probe.ProbeGroupList;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupFilterAdapter extends SectionedAdapter<GroupFilterViewHolder, FilterGroupViewHolder, RecyclerView.ViewHolder> {
    private final Logger                logger          = LoggerFactory.getLogger("ST-Remote");
    private final Context               context;
    private final Activity              activity;
    /**
     * Holds at most one entry, the root list built by buildGroups, so section 0 is the only
     * section once data has been built.
     */
    public final List<ProbeGroupList>   groups          = new ArrayList<>();
    private final SparseBooleanArray    expanded        = new SparseBooleanArray();
    private final DataSetObservable     observable      = new DataSetObservable();
    /**
     * Keeps a copy of the unfiltered tags from the last setTags call; the filtered result is
     * stored in groups instead.
     */
    private final List<ProbeGroupList.ProbeGroup> tags  = new ArrayList<>();
    private OnGroupCheckedListener      checkListener;
    private final GroupSortState        sortState;

    @Override
    protected GroupFilterViewHolder createHeader(ViewGroup parent, int viewType) {
        return inflateHeader(parent, viewType);
    }

    @Override
    protected FilterGroupViewHolder createItem(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder createFooter(ViewGroup parent, int viewType) {
        // hasFooter always returns false, so no footer positions exist and SectionedAdapter never
        // asks for a footer holder.
        return null;
    }

    @Override
    protected void bindHeader(GroupFilterViewHolder header, int section) {
        bindGroupHeader(header, section);
    }

    @Override
    protected void bindItem(FilterGroupViewHolder item, int section, int index) {
        bindGroupItem(item, section, index);
    }

    @Override
    protected void bindFooter(RecyclerView.ViewHolder footer, int section) { }

    public GroupFilterAdapter(Context context, GroupSortState sortState) {
        super();
        this.context = context;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here. The activity is used to read the display width when binding
        // headers.
        this.activity = (Activity) context;
        this.sortState = sortState;
        observable.registerObserver(new DataObserver());
        sortState.addObserver((observable, data) -> onSortChanged(observable, data));
    }

    private void onSortChanged(Observable observable, Object data) {
        if (observable instanceof GroupSortState) {
            this.observable.notifyChanged();
        }
    }

    /**
     * Copies the tags into this adapter's own list; null clears it. The list is refiltered and
     * rebuilt every time, even when the new tags equal the old ones.
     */
    public void setTags(List<ProbeGroupList.ProbeGroup> tags) {
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
        observable.notifyChanged();
    }

    /**
     * Example: if the filter keeps tags A and B, the root holds [All, Default, A, B]. Section 0
     * then has 4 items, giving 5 positions including the header.
     */
    private void buildGroups(List<ProbeGroupList.ProbeGroup> g) {
        this.groups.clear();
        final ProbeGroupList root = new ProbeGroupList(R.string.computer_list_group, R.drawable.ic_computer_default);
        root.groups.add(ProbeGroupList.ProbeGroup.ofUngrouped(context.getString(R.string.tag_list_all_groups)));
        root.groups.add(ProbeGroupList.ProbeGroup.ofGroupName(context.getString(R.string.tag_list_default)));
        root.groups.addAll(g);
        groups.add(root);
        // Any position mapping from before this call is stale until this notification makes
        // SectionedAdapter's index observer rebuild it.
        notifyDataSetChanged();
    }

    public void setCheckListener(OnGroupCheckedListener listener) {
        checkListener = listener;
    }

    @Override
    protected int sectionCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    protected int itemCountInSection(int section) {
        // When expanded has no entry for a section, get(section, true) defaults to expanded, so
        // every item is counted; a false entry collapses the section to zero items.
        return expanded.get(section, true) && groups != null ? groups.get(section).groups.size() : 0;
    }

    protected GroupFilterViewHolder inflateHeader(ViewGroup parent, int dataType) {
        final View v = LayoutInflater
                .from(context)
                .inflate(R.layout.layout_group_filter_header, parent, false);
        return new GroupFilterViewHolder(v);
    }

    protected FilterGroupViewHolder inflateItem(ViewGroup parent, int dataType) {
        final View v = LayoutInflater
                .from(context)
                .inflate(R.layout.server_filter_item_layout, parent, false);
        return new FilterGroupViewHolder(v);
    }

    protected void bindGroupHeader(GroupFilterViewHolder header, int position) {
        final ProbeGroupList root = groups.get(position);
        // The header text comes from root.selectedIndex and its left compound drawable from
        // root.total.
        header.groupName.setText(root.selectedIndex);
        header.groupName.setCompoundDrawablesWithIntrinsicBounds(root.total, 0, 0, 0);
        // The multiplication happens before the division so the integer math keeps the value; a
        // 1080-pixel-wide display gives 1080 * 2 / 3 = 720, whereas 2 / 3 alone would truncate to
        // 0.
        int maxWidth = activity.getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
        header.groupName.setMaxWidth(maxWidth);
    }

    protected void bindGroupItem(FilterGroupViewHolder item, int section, int index) {
        final ProbeGroupList root = groups.get(section);
        final ProbeGroupList.ProbeGroup group = root.groups.get(index);

        item.groupName.setText(group.name);
        // Checked state is recomputed from sortState on every bind, so rebinding after a sort
        // change updates the radio buttons.
        boolean boChecked = group.matches(sortState.getGroupId(), sortState.getSortMode());
        item.radioButton.setChecked(boChecked);
        // The colour is set on every bind because view holders are reused across rows.
        item.groupName.setTextColor(0xff000000);

        // Only groups whose type is 1 show the divider; all other rows hide it, which also resets
        // recycled holders.
        item.divider.setVisibility(1 == group.type ? View.VISIBLE : View.GONE);

        // store the group in the tag of the item
        item.layout.setTag(group);
        // The click handler reads the group from the tag at click time, so a recycled holder
        // always reports the group it is currently bound to.
        item.layout.setOnClickListener(view -> onItemClicked(view));
    }

    private void onItemClicked(View view) {
        final ProbeGroupList.ProbeGroup group = (ProbeGroupList.ProbeGroup) view.getTag();

        if (checkListener != null) {
            // When no listener is set, clicks are ignored.
            checkListener.onChecked(group);
        }
    }

    @Override
    protected boolean hasFooter(int section) {
        return false;
    }

    private class DataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // A fresh filter is built on each change with null as its chained filter. Including
            // empty groups follows sortState's ascending flag.
            final ChainFilter<ProbeGroupList.ProbeGroup> filter = new ProbeGroupList.ProbeGroupFilter(null)
                    .setIncludeEmpty(sortState.getAscending());

            final List<ProbeGroupList.ProbeGroup> g = new ArrayList<ProbeGroupList.ProbeGroup>();
            // A null result from the filter is treated as an empty list.
            List<ProbeGroupList.ProbeGroup> out = filter.filter(tags);
            if (out != null) {
                g.addAll(out);
            }
            buildGroups(g);
        }
    }

    public interface OnGroupCheckedListener {
        public void onChecked(ProbeGroupList.ProbeGroup group);
    }
}
