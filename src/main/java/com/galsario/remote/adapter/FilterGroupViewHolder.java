/*
 * Holds the layout, name text, divider and radio button of one filter-group row. bindViews is
 * public and assigns all four fields from the item view, so calling it again only repeats the same
 * lookups.
 */
package com.galsario.remote.adapter;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;

public class FilterGroupViewHolder extends RecyclerView.ViewHolder {
    public View        layout;
    public TextView    groupName;
    public View        divider;
    public RadioButton radioButton;

    public FilterGroupViewHolder(View itemView) {
        super(itemView);
        this.bindViews();
    }

    public void bindViews() {
        layout = itemView.findViewById(R.id.filter_group_layout);
        groupName = itemView.findViewById(R.id.filter_group_name);
        divider = itemView.findViewById(R.id.group_filter_divider);
        radioButton = itemView.findViewById(R.id.group_filter_radio_button);
    }
}
