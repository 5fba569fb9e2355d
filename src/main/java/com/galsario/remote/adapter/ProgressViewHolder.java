/*
 * Holds the file name, stop button, progress bar and error icon of one transfer row.
 * FileTransferProgressAdapter reads these package-private fields, toggling the bar and icon by
 * task status and tagging the stop button with its task.
 */
package com.galsario.remote.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;

public class ProgressViewHolder extends RecyclerView.ViewHolder {
    TextView    fileName;
    ImageButton stopButton;
    ProgressBar progressBar;
    ImageView   errorIcon;

    ProgressViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    void bindViews() {
        fileName = itemView.findViewById(R.id.sending_file_name);
        stopButton = itemView.findViewById(R.id.stop_transfer);
        progressBar = itemView.findViewById(R.id.tracking_item_progress);
        errorIcon = itemView.findViewById(R.id.transfer_error_icon);
    }
}
