/*
 * Renders a list of ViewOptions entries as selectable rows and keeps their checked and visible
 * flags in step with user choices. onCreateViewHolder inflates a row and onBindViewHolder fills it
 * from the option at that position. The option's mode decides whether the row shows a radio
 * button, a checkbox or neither. applyViewType and setEnabled change flags on the items list the
 * caller passed in, then call notifyDataSetChanged so every row is bound again from the new state.
 */
package com.galsario.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.view.ViewOptions;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatternSelectorAdapter extends RecyclerView.Adapter {
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Starts false, so a first setEnabled(false) changes nothing.
     */
    private boolean enabled;
    private List<ViewOptions> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from inflateViewHolder, which only makes
        // PatternViewHolder.
        bindPatternItem((PatternViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public PatternSelectorAdapter(Context context, List<ViewOptions> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public PatternViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.view_pattern_selector_item_layout, parent, false);
        return new PatternViewHolder(view);
    }

    public void bindPatternItem(PatternViewHolder holder, int position) {
        final ViewOptions item = items.get(position);
        // getIndex is used as a string resource id, so it must name a string in the app's
        // resources or getString throws.
        holder.patternName.setText(context.getResources().getString(item.getIndex()));
        holder.setEnabledState(item.getVisible());

        // Radio buttons mark the mutually exclusive computer and group modes, and checkboxes mark
        // the independent display toggles. The expand-all and collapse-all rows show neither
        // control. A shown control takes its checked state from getExpanded.
        switch (item.getMode()) {
            case VP_EXPAND_ALL:
                holder.checkBox.setVisibility(View.GONE);
                holder.radioButton.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
                break;
            case VP_COLLAPSE_ALL:
                holder.checkBox.setVisibility(View.GONE);
                holder.radioButton.setVisibility(View.GONE);
                break;
            case VP_GROUP:
                holder.checkBox.setVisibility(View.GONE);
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.radioButton.setChecked(item.getExpanded());
                holder.divider.setVisibility(View.VISIBLE);
                break;
            case VP_COMPUTER:
                holder.checkBox.setVisibility(View.GONE);
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.radioButton.setChecked(item.getExpanded());
                break;
            case VP_COMPACT:
            case VP_SHOW_OFFLINE:
            case VP_SHOW_DEVICE_NAME:
            case VP_SHOW_LOGON_USER:
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(item.getExpanded());
                break;
            default:
                break;
        }

        // The option is stored on the row view so a click handler can read it back from the view.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Updates the expanded flags for the chosen mode. Any other mode, such as VP_EXPAND_ALL,
     * leaves the flags alone but still rebinds all rows.
     */
    public void applyViewType(ViewOptions.ViewMode viewMode) {
        switch (viewMode) {
            case VP_COMPUTER:
            case VP_GROUP:
                // Works like a radio group: with GROUP collapsed and COMPUTER expanded,
                // applyViewType(VP_GROUP) expands GROUP and collapses COMPUTER.
                for (ViewOptions option : items) {
                    if (option.getMode().equals(ViewOptions.ViewMode.VP_COMPUTER)
                    || option.getMode().equals(ViewOptions.ViewMode.VP_GROUP)) {
                        option.setExpanded(viewMode.equals(option.getMode()));
                    }
                }
                break;
            case VP_COMPACT:
            case VP_SHOW_OFFLINE:
            case VP_SHOW_DEVICE_NAME:
            case VP_SHOW_LOGON_USER:
                for (ViewOptions option : items) {
                    if (option.getMode().equals(ViewOptions.ViewMode.VP_COMPACT)
                    || option.getMode().equals(ViewOptions.ViewMode.VP_SHOW_OFFLINE)
                    || option.getMode().equals(ViewOptions.ViewMode.VP_SHOW_DEVICE_NAME)
                    || option.getMode().equals(ViewOptions.ViewMode.VP_SHOW_LOGON_USER)) {
                        // Each display toggle flips on its own, so calling twice with VP_COMPACT
                        // returns the compact option to its starting state.
                        if (viewMode.equals(option.getMode())) {
                            option.setExpanded(!option.getExpanded());
                        }
                    }
                }
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing when the state is unchanged, which avoids a needless full rebind.
     */
    public void setEnabled(boolean enable) {
        if (enabled != enable) {
            logger.trace("enable:{}", enable);
            enabled = enable;
            for (ViewOptions option : items) {
                if (option.getMode().equals(ViewOptions.ViewMode.VP_COMPUTER)
                || option.getMode().equals(ViewOptions.ViewMode.VP_GROUP)
                || option.getMode().equals(ViewOptions.ViewMode.VP_COLLAPSE_ALL)
                || option.getMode().equals(ViewOptions.ViewMode.VP_EXPAND_ALL)) {
                    // Enabling sets the visible flag of the computer, group, collapse-all and
                    // expand-all options to false, and disabling sets it back to true.
                    // bindPatternItem passes that flag to setEnabledState.
                    option.setVisible(!enable);
                }
            }

            notifyDataSetChanged();
        }
    }
}
