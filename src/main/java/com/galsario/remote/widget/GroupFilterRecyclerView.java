/*
 * Lets a caller cap the list's height: each measure pass ignores the parent's height spec and
 * instead offers at most maxHeight pixels. Because maxHeight starts at 0, setMaxHeight must be
 * called before layout or the list measures as zero pixels tall.
 */
package com.galsario.remote.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GroupFilterRecyclerView extends RecyclerView {

    private int maxHeight;

    public GroupFilterRecyclerView(@NonNull Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }
}
