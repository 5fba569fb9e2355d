/*
 * Lays the adapter's views out in one horizontal LinearLayout inside the scroll view and rebuilds
 * that row whenever the adapter reports a change, reusing existing children as convert views.
 * Whether more content lies beyond each edge is recomputed after every rebuild and scroll, and the
 * auxiliary listener is told only when it changes. The selection is just an index into the row,
 * used to center that child.
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of the adapter's item views (the profile bar). Item clicks reach the
 * listeners with a null parent.
 */
public class HorizontalListView extends HorizontalScrollView {
    /**
     * state bit 1: more items to the left, bit 2: more items to the right.
     */
    public interface AuxiliaryStateChangeListener {
        void onAuxiliaryStateChanged(int state);
    }

    private final LinearLayout row;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    private AuxiliaryStateChangeListener auxiliaryListener;
    private int selection = -1;
    /**
     * -1 is never a computed state, so the first computation always notifies.
     */
    private int auxiliaryState = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the row grow past the viewport, which is what makes it scroll.
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unhooked first, so its later changes no longer rebuild this row.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        refresh();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setOnAuxiliaryStateChangeListener(AuxiliaryStateChangeListener listener) {
        auxiliaryListener = listener;
        // Forgetting the last state makes the new listener receive the current state at once.
        auxiliaryState = -1;
        updateAuxiliaryState();
    }

    /**
     * Rebuilds the row from the adapter, reusing the current item views.
     */
    public void refresh() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < row.getChildCount() ? row.getChildAt(i) : null;
            // The child at the same index goes in as the convert view; if the adapter returns a
            // different view, it replaces the old one at that index.
            View v = adapter.getView(i, old, row);
            if (v != old) {
                if (old != null)
                    row.removeViewAt(i);
                row.addView(v, i);
            }
            final int position = i;
            // Listeners are set again on every rebuild so each captures its current position; the
            // item id is read from the adapter when the click happens.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(null, view, position, adapter.getItemId(position));
                }
            });
            v.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return itemLongClickListener != null
                            && itemLongClickListener.onItemLongClick(null, view, position, adapter.getItemId(position));
                }
            });
        }
        // Drops children left over when the adapter shrank: going from 5 views to 3 removes
        // indices 3 and 4.
        if (row.getChildCount() > count)
            row.removeViews(count, row.getChildCount() - count);
        // Posted because the row's new width is known only after the next layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                updateAuxiliaryState();
            }
        });
    }

    /**
     * Selects the item and scrolls it into view; -1 clears the selection.
     */
    public void setSelection(int position) {
        // The index is stored without a range check; an index outside the row finds no view, and
        // nothing scrolls.
        selection = position;
        final View child = getSelectedView();
        if (child != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Centers the child: with left 500, width 100 and a view width of 400, it
                    // scrolls to 500 - 150 = 350; the scroll view keeps the target within its
                    // range.
                    smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
                }
            });
        }
    }

    public View getSelectedView() {
        return (selection >= 0 && selection < row.getChildCount()) ? row.getChildAt(selection) : null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateAuxiliaryState();
    }

    private void updateAuxiliaryState() {
        if (auxiliaryListener == null)
            return;
        int state = 0;
        if (getScrollX() > 0)
            state |= 1;
        // Example: scrollX 0, width 400 and a row 1000 wide give state 2; at scrollX 600 the right
        // edge reaches 1000, so only bit 1 remains.
        if (getScrollX() + getWidth() < row.getWidth())
            state |= 2;
        if (state != auxiliaryState) {
            auxiliaryState = state;
            auxiliaryListener.onAuxiliaryStateChanged(state);
        }
    }
}
