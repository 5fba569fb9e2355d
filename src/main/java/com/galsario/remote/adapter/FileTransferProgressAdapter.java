/*
 * Shows one row per file transfer task with its file name, a progress bar or an error icon, and a
 * stop button. Binding reads each task's status and byte counts. The stop button carries its task
 * as a tag and its clicks go through the adapter itself to the listener set with setClickListener,
 * so that listener can find the task from the clicked view.
 */
package com.galsario.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.filemanager.FileManagerJni;
import com.galsario.remote.session.file.FileItem;
import com.galsario.remote.session.file.TransferTask;

import java.util.ArrayList;

public class FileTransferProgressAdapter extends RecyclerView.Adapter<ProgressViewHolder> implements
                                                                                      View.OnClickListener {

    private LayoutInflater     inflater;
    private Context            context;

    /**
     * The constructor replaces this initial list with its argument, which may be null;
     * getItemCount treats null as empty.
     */
    private ArrayList<TransferTask> items = new ArrayList<>();

    private OnStopClickListener clickListener;

    public FileTransferProgressAdapter(Context context, ArrayList<TransferTask> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @NonNull
    @Override
    public ProgressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProgressViewHolder(inflater.inflate(R.layout.fragment_filetransfer_progress_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProgressViewHolder holder, int position) {
        TransferTask task = items.get(position);
        FileItem item = task.getSource();

        // Only the failed status shows the error icon; every other status shows progress.
        boolean isError = task.getStatus() == FileManagerJni.FileChunk.FTC_TX_FAILED;

        if (isError) {
            holder.errorIcon.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.errorIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);

            long totalSize = item.getSize();
            long transferredSize = task.getTransferredBytes();

            // Percent in long integer arithmetic, truncated: 250 of 1000 bytes gives 25, 999 of
            // 1000 gives 99. A zero total size reads as 0 instead of dividing by zero.
            float progress = totalSize == 0 ? 0 : ((transferredSize * 100) / totalSize);
            holder.progressBar.setProgress((int) progress);
        }
        holder.fileName.setText(item.getName2());

        // The tag lets the stop listener find the task belonging to this row.
        holder.stopButton.setTag(task);

        holder.stopButton.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // setClickListener must have been called before any stop button is tapped.
        clickListener.onStopClick(v);
    }

    public void setClickListener(OnStopClickListener l) {
        this.clickListener = l;
    }

    public interface OnStopClickListener {
        void onStopClick(View v);
    }
}
