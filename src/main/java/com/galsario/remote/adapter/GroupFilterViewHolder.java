/*
 * Holds the clickable layout, group name and arrow image of a group filter row, each looked up
 * once from the item view when the holder is constructed.
 */
package com.galsario.remote.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;

public class GroupFilterViewHolder extends RecyclerView.ViewHolder {
    public View      filterLayout;
    public TextView  groupName;
    public ImageView arrow;

    public GroupFilterViewHolder(View itemView) {
        super(itemView);
        this.bindViews();
    }

    private void bindViews() {
        filterLayout = itemView.findViewById(R.id.group_filter_layout);
        groupName = itemView.findViewById(R.id.group_filter_name);
        arrow = itemView.findViewById(R.id.group_filter_arrow);
    }
}
