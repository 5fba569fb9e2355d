/*
 * Caches the views of one device row: icon, title, device and logged-in user texts, the expand
 * button, and the connect, file-transfer, camera and detail actions with their containers. Fields
 * are package-private so adapters in this package can read them directly while binding.
 */
package com.galsario.remote.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;

public class DeviceViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView  title;
    TextView  deviceName;
    TextView  loggedInUser;
    LinearLayout actionContainer;
    ImageButton expandAction;
    ImageButton connectAction;
    ImageButton fileTransferAction;
    ImageButton cameraAction;
    ImageButton detailAction;
    LinearLayout fileTransferContainer;
    LinearLayout contentContainer;
    LinearLayout cameraContainer;

    DeviceViewHolder(View itemView) {
        super(itemView);
        // Lookups happen once per holder; a recycled holder reuses the same references.
        bindViews();
    }

    private void bindViews() {
        icon = itemView.findViewById(R.id.item_icon);
        title = itemView.findViewById(R.id.item_title);
        deviceName = itemView.findViewById(R.id.item_device_name);
        loggedInUser = itemView.findViewById(R.id.item_logged_in_user);
        // Each id must exist in the inflated layout, or findViewById returns null and the field
        // stays null.
        expandAction = itemView.findViewById(R.id.item_expand_action);
        contentContainer = itemView.findViewById(R.id.item_content_container);
        actionContainer = itemView.findViewById(R.id.item_action_container);
        connectAction = itemView.findViewById(R.id.action_connect);
        fileTransferAction = itemView.findViewById(R.id.action_file_transfer);
        detailAction = itemView.findViewById(R.id.action_detail);
        fileTransferContainer = itemView.findViewById(R.id.action_file_transfer_container);
        cameraContainer = itemView.findViewById(R.id.action_camera_container);
        cameraAction = itemView.findViewById(R.id.action_camera);
    }
}
