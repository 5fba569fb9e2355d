/*
 * Shows local files and folders, optionally with per-file checkboxes, and reports clicks and
 * selection changes to two listeners. Each row takes its name, size or item count, date and icon
 * from the BrowserItem's FileItem. Storage-mode rows hide date and more-action, and storage roots
 * show a storage label instead of a name. The item view, more-action button and checkbox all share
 * the adapter as click listener and carry their BrowserItem as tag, so a single callback can tell
 * them apart by view. The selection listener must be set before binding, since every bind and
 * every checkbox change reports the whole list to it.
 */
package com.galsario.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.filebrowser.BrowserItem;
import com.galsario.remote.session.file.FileItem;
import com.galsario.remote.utils.FileSizeFormatter;
import com.galsario.remote.utils.FileSortComparator;

import java.util.ArrayList;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalFileAdapter extends RecyclerView.Adapter<FileViewHolder> implements
                                                                       View.OnClickListener {
    private final Logger       logger         = LoggerFactory.getLogger("ST-FileTransfer");

    private LayoutInflater     inflater;
    private Context            context;
    /**
     * Shared with the caller; sortAndRefresh sorts it in place and selection flags are written
     * into its items.
     */
    private ArrayList<BrowserItem> items;

    private FileSortComparator comparator;

    /**
     * When false, no checkboxes appear; changing it does not redraw rows by itself.
     */
    private boolean            selectionEnabled = false;

    private OnViewClickListener       clickListener;
    private OnSelectionChangeListener selectionListener;

    public LocalFileAdapter(Context context, ArrayList<BrowserItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.comparator = new FileSortComparator();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FileViewHolder(inflater.inflate(R.layout.fragment_main_local_file_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder viewHolder, int position) {
        // Cleared first so that setChecked further down changes the box without reporting a
        // selection change.
        viewHolder.checkBox.setOnCheckedChangeListener(null);

        final BrowserItem data = items.get(position);
        FileItem fileItem = data.getItem();
        boolean storageMode = fileItem.isStorageMode();
        // Items whose location is LOCAL count as root level here.
        boolean isRootLevel = FileItem.Location.LOCAL == fileItem.getLocation();
        boolean isFolder = data.isLinkOrDirectory();

        if (isFolder) {
            // Folders show an item count instead of a size, and only at root level outside storage
            // mode.
            viewHolder.size.setVisibility(isRootLevel && !storageMode ? View.VISIBLE : View.GONE);
            viewHolder.size.setText(FileSizeFormatter.formatItemCount(context, fileItem));
        } else {
            String formattedSize = FileSizeFormatter.formatSize(context, fileItem.getSize());
            viewHolder.size.setText(formattedSize);
            viewHolder.size.setVisibility(View.VISIBLE);
        }

        String formattedDate = FileSizeFormatter.formatDate(fileItem.getModifiedTime());
        viewHolder.date.setText(formattedDate);

        viewHolder.itemView.setTag(data);
        viewHolder.actionMore.setTag(data);

        viewHolder.icon.setImageResource(isFolder ? R.drawable.ic_folder_local_icon : R.drawable.ic_file_icon);

        String fileName;

        // Local storage roots are shown by their storage type
        if (fileItem.isStorageMode() && isRootLevel) {
            switch (fileItem.getStorageType()) {
                case SDCARD:
                    fileName = context.getResources()
                            .getString(R.string.removable_storage);
                    break;
                case INTERNAL:
                    fileName = context.getResources().getString(R.string.internal_storage);
                    break;
                default:
                    fileName = fileItem.getName2();
                    break;
            }
        } else {
            fileName = fileItem.getName2();
        }
        viewHolder.name.setText(fileName);
        // Checkboxes appear only for files while selection is enabled; folders never get one, and
        // a hidden box is also disabled.
        viewHolder.checkBox.setVisibility(isSelectionEnabled() && !isFolder ? View.VISIBLE : View.GONE);
        viewHolder.checkBox.setEnabled(viewHolder.checkBox.getVisibility() == View.VISIBLE);
        viewHolder.checkBox.setOnClickListener(this);

        viewHolder.itemView.setOnClickListener(this);
        viewHolder.actionMore.setOnClickListener(this);
        // The more-action is hidden in selection mode and storage mode; the date hides only in
        // storage mode.
        viewHolder.actionMore.setVisibility(isSelectionEnabled() || storageMode ? View.GONE : View.VISIBLE);
        viewHolder.date.setVisibility(storageMode ? View.GONE : View.VISIBLE);

        viewHolder.checkBox.setTag(data);
        // Folders always read unchecked; files show their stored selection flag.
        viewHolder.checkBox.setChecked(isFolder ? false : data.isSelected());
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                final BrowserItem fileData = (BrowserItem) button.getTag();
                fileData.setSelected(isChecked);
                selectionListener.onItemChecked(fileData, isChecked);
                // After the single item is reported, the whole list is passed as well.
                selectionListener.onItemsChanged(items);
            }
        });
        // Every bind also reports the list, so scrolling calls onItemsChanged repeatedly.
        selectionListener.onItemsChanged(items);
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    public void setComparator(FileSortComparator comparator) {
        this.comparator = comparator;
    }

    private FileSortComparator getComparator() {
        return this.comparator;
    }

    /**
     * Sorts the shared list in place with the current comparator, a new FileSortComparator unless
     * replaced, then redraws all rows.
     */
    public void sortAndRefresh() {
        Collections.sort(items, getComparator());
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // setClickListener must have been called before any row is clicked.
        clickListener.onViewClicked(view);
    }

    public void setSelectionListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    public void setClickListener(OnViewClickListener listener) {
        this.clickListener = listener;
    }

    public void setSelectionEnabled(boolean enable) {
        this.selectionEnabled = enable;
    }

    private boolean isSelectionEnabled() {
        return this.selectionEnabled;
    }

    /**
     * Only the flags change; rows keep their shown checkbox state until they are bound again.
     */
    public void selectAll(boolean toSelect) {
        if (items == null) return;

        for (BrowserItem item : items) {
            item.setSelected(toSelect);
        }
    }

    public interface OnSelectionChangeListener {
        void onItemsChanged(ArrayList<BrowserItem> items);
        void onItemChecked(BrowserItem item, boolean isChecked);
    }

    public interface OnViewClickListener {
        void onViewClicked(View view);
    }
}
