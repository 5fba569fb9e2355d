/*
 * Pairs a FileItem with a selected flag that can only be set for entries whose type is neither
 * DIRECTORY nor LINK.
 */
package com.galsario.remote.filebrowser;

import com.galsario.remote.session.file.FileItem;

import java.io.Serializable;

public class BrowserItem implements Serializable {
    private FileItem item;
    private boolean selected;

    public BrowserItem(FileItem item) {
        this.item = item;
    }

    public FileItem getItem() {
        return item;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // Any request on a directory or link stores false, so setSelected(true) there clears the
        // flag instead of setting it.
        this.selected = !isLinkOrDirectory() && selected;
    }

    public boolean isLinkOrDirectory() {
        return FileItem.ItemType.DIRECTORY == item.getType() || FileItem.ItemType.LINK == item.getType();
    }
}
