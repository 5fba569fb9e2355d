/*
 * Serializable page of Tag objects with its index and size. Only the tag list has a getter here,
 * and the list is stored as given.
 */
package com.galsario.remote.bean;

import java.io.Serializable;
import java.util.List;

public class TagPage implements Serializable {
    private List<Tag> tags;
    private int pageIndex;
    private int pageSize;

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    public void setPageSize(int size) {
        pageSize = size;
    }

}
