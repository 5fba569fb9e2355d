package com.galsario.remote.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;

/**
 * Caches the views of a navigation entry. NavigationAdapter fills them per login type and hides
 * summary and gateway for sign-in entries.
 */
public class NavContentViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView  title;
    public TextView  summary;
    public TextView  gateway;

    public NavContentViewHolder(View itemView) {
        super(itemView);
        this.bindViews();
    }

    private void bindViews() {
        icon = itemView.findViewById(R.id.main_nav_content_icon);
        title = itemView.findViewById(R.id.main_nav_content_title);
        summary = itemView.findViewById(R.id.main_nav_content_summary);
        gateway = itemView.findViewById(R.id.main_nav_content_gateway);
    }
}
