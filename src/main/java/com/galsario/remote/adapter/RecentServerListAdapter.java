/*
 * Lists servers with their name, last-seen date and session icon in a RecyclerView, one row per
 * ServerItem, and lets rows be ticked for a multi-row selection. setItems replaces the list and
 * refreshes it. bindItemViewHolder fills each row from the item's ServerBean and from
 * SessionTracker's active-session check. The show-address, show-subtitle and select-mode flags
 * decide which parts of a row are visible. Row and more-button clicks go to one ItemClickListener,
 * and unchecking a row is reported to the SelectionListener.
 */
package com.galsario.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.probe.ServerItem;
import com.galsario.remote.utils.DateFormatter;
import com.galsario.remote.utils.SessionIcon;
import com.galsario.remote.utils.SessionTracker;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecentServerListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private final Logger log = LoggerFactory.getLogger("ST-RecentServerListAdapter");
    private final LayoutInflater inflater;
    private final Context context;
    private boolean selectMode = false;
    private boolean showAddress = false;
    private boolean showSubtitle = false;
    private RecentServerListAdapter.ItemClickListener itemClickListener;
    private SelectionListener selectionListener;
    /**
     * Null until setItems is called; getItemCount treats null as an empty list, so the adapter can
     * be attached before data arrives.
     */
    public ArrayList<ServerItem> items;

    public RecentServerListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void bindItemViewHolder(final RecentServerViewHolder holder, int postion) {
        // Detach the old listener first: a recycled holder still carries the listener of the row
        // it showed before, and the setChecked below would otherwise write into that earlier
        // item's selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        final ServerItem item = items.get(postion);
        ServerBean server = item.getServer();

        int iconRes = SessionIcon.Builder.fromServer(server)
                .setMode(1)
                .setWakeable(item.isInactive())
                .build().getIcon();

        holder.nameView.setText(server.getMacName());
        holder.dateView.setText(DateFormatter.format(server.getLastSeen(), null));
        holder.iconView.setImageResource(iconRes);

        // Whether the server has a live session decides two things below: the accent background,
        // and hiding the checkbox so an active row cannot be ticked.
        SessionTracker st = SessionTracker.getInstance(context);
        boolean isActiveSession = st.isSessionActive(server);
        // The more button appears only for session-enabled servers and only outside select mode.
        holder.moreButton.setVisibility(server.isSessionEnabled() && !isSelectMode() ? View.VISIBLE : View.GONE);
        holder.container.setBackgroundColor(server.isSessionEnabled() && isActiveSession ? context.getResources().getColor(R.color.colorAccent) : context.getResources().getColor(R.color.background_window));
        holder.moreButton.setOnClickListener(this);

        if (isShowAddress()) {
            holder.addressView.setVisibility(View.VISIBLE);
            holder.addressView.setText(server.getHostName());
        } else {
            holder.addressView.setVisibility(View.GONE);
        }

        if (isShowSubtitle()) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(server.getLogonAccount());
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }

        holder.checkBox.setVisibility(isSelectMode() && !isActiveSession ? View.VISIBLE : View.GONE);
        // A hidden box is always shown unchecked: in select mode, a selected item whose session is
        // active renders unchecked because its box is GONE.
        boolean isChecked = item.isSelected() && holder.checkBox.getVisibility() == View.VISIBLE;
        holder.checkBox.setChecked(isChecked);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                item.setSelected(isChecked);

                // deselect will cause uncheck the select all
                if (!isChecked) {
                    // Only unchecking is reported, as false; checking a row updates the item and
                    // reports nothing.
                    selectionListener.onSelectionChanged(false);
                }
            }
        });

        holder.itemView.setTag(item);
        // Both the row container and the more button route to onClick, so one listener receives
        // both kinds of click.
        holder.container.setOnClickListener(this);
    }

    /*
    * Create custom ViewHolder
    * */
    public RecentServerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // init our view
        View itemView = inflater.inflate(R.layout.fragment_main_recent, parent, false);
        return new RecentServerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int pos) {
        RecentServerViewHolder vh = (RecentServerViewHolder) recyclerViewHolder;
        bindItemViewHolder(vh, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerViewHolder, int pos) {
        // The second argument is the view type despite its name; createItemViewHolder ignores it
        // and always inflates the same layout.
        return createItemViewHolder(recyclerViewHolder, pos);
    }

    public void setSelectMode(boolean isSelect) {
        // Only stores the flag; rows show the change when they are bound again, so the caller must
        // refresh the list.
        selectMode = isSelect;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Sets the selection on every item without notifying, so checkboxes change on the next bind;
     * items must already be set.
     */
    public void setAllChecked(boolean checked) {
        for (ServerItem serverItem : this.items) {
            serverItem.setSelected(checked);
        }
    }

    public boolean isShowAddress() {
        return showAddress;
    }

    public void setShowAddress(boolean showAddress) {
        this.showAddress = showAddress;
    }

    public boolean isShowSubtitle() {
        return showSubtitle;
    }

    public void setShowSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }

    public void setItems(ArrayList<ServerItem> items) {
        // Keeps the caller's list by reference rather than copying it, then redraws every row.
        this.items = items;
        this.notifyDataSetChanged();
    }

    public ArrayList<ServerItem> getItems() {
        return this.items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItemClickListener(RecentServerListAdapter.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSelectionListener(RecentServerListAdapter.SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void onClick(View view) {
        // The listener gets only the clicked view, either the container or the more button, and
        // must tell the two apart itself.
        itemClickListener.onItemClick(view);
    }

    public interface ItemClickListener {
        void onItemClick(View view);
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean all);
    }
}
