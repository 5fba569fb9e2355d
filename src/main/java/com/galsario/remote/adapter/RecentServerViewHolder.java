/*
 * Holds a recent-server row's views, looked up once through view binding so
 * RecentServerListAdapter can fill them on each bind without searching the layout again.
 */
package com.galsario.remote.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.databinding.ListItemDeviceBinding;

public class RecentServerViewHolder extends RecyclerView.ViewHolder {
    public final ImageButton iconView;
    public final TextView nameView;
    public final TextView addressView;
    public final TextView subtitleView;
    public final TextView dateView;
    public final CheckBox checkBox;
    public final ImageButton moreButton;
    public final View container;

    RecentServerViewHolder(View view) {
        super(view);
        // Several fields use other names than their binding ids: addressView is deviceName,
        // subtitleView is loggedInUser, dateView is sessionTime and moreButton is
        // disconnectButton.
        ListItemDeviceBinding binding = ListItemDeviceBinding.bind(view);
        iconView = binding.itemIcon;
        nameView = binding.title;
        addressView = binding.deviceName;
        subtitleView = binding.loggedInUser;
        dateView = binding.sessionTime;
        checkBox = binding.selectCheckBox;
        moreButton = binding.disconnectButton;
        container = binding.itemContainer;
    }
}
