/*
 * Holds the title, summary and gateway texts and the edit button of a navigation section header.
 * Views are looked up once at construction; NavigationAdapter fills them per section and sets
 * itself as the edit button's click listener.
 */
package com.galsario.remote.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;

public class NavHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView    title;
    public TextView    summary;
    public TextView    gateway;
    public ImageButton editButton;

    public NavHeaderViewHolder(View itemView) {
        super(itemView);
        this.bindViews();
    }

    private void bindViews() {
        title = itemView.findViewById(R.id.main_nav_header_title);
        summary = itemView.findViewById(R.id.main_nav_header_summary);
        gateway = itemView.findViewById(R.id.main_nav_header_gateway);
        editButton = itemView.findViewById(R.id.main_nav_account_edit_button);
    }
}
