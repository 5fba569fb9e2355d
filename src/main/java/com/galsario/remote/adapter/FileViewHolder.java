/*
 * Caches the icon, name, size, date, selection checkbox and more-action views of one file row,
 * found once when the holder is created. Fields are package-private so adapters in this package,
 * such as the local file list, can fill them while binding.
 */
package com.galsario.remote.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;

public class FileViewHolder extends RecyclerView.ViewHolder{
    ImageView icon;
    TextView name;
    TextView size;
    TextView date;
    CheckBox checkBox;
    ImageView actionMore;

    FileViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    private void bindViews() {
        icon = itemView.findViewById(R.id.file_image);
        name = itemView.findViewById(R.id.file_name);
        checkBox = itemView.findViewById(R.id.item_select);
        actionMore = itemView.findViewById(R.id.file_action_more);
        size = itemView.findViewById(R.id.file_size);
        date = itemView.findViewById(R.id.file_date);
    }
}
