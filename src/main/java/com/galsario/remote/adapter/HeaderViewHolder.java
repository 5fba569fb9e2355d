/*
 * Holds a section header row's layout, title, item-count text and more-action image, found once
 * from the item view at construction so binding code can set them through the public fields.
 */
package com.galsario.remote.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public View      layout;
    public TextView  title;
    public TextView  itemsAmount;
    public ImageView moreAction;


    public HeaderViewHolder(View itemView) {
        super(itemView);
        this.bindViews();
    }

    private void bindViews() {
        layout = itemView.findViewById(R.id.header_layout);
        title = itemView.findViewById(R.id.header_title);
        itemsAmount = itemView.findViewById(R.id.server_items_amount);
        moreAction = itemView.findViewById(R.id.header_action_more);
    }
}
