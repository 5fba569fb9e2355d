/*
 * Flattens sections into RecyclerView positions, where each section contributes a header, its
 * items, and then an optional footer. rebuildIndex counts the positions and fills four parallel
 * arrays that map each flat position to its section, its item index, and header or footer flags.
 * It runs on attach, on every full notifyDataSetChanged through IndexObserver, and lazily when the
 * arrays are still null. getItemViewType and onBindViewHolder read these arrays to dispatch to the
 * subclass's create and bind hooks. The view types -1, -2 and -3 mark header, footer and item by
 * default.
 */
package com.galsario.remote.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionedAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private       int[]     sectionIndex     = null;
    private       int[]     itemIndex        = null;
    private       boolean[] headerFlags      = null;
    private       boolean[] footerFlags      = null;
    private       int       totalCount       = 0;

    public SectionedAdapter() {
        super();

        // Only onChanged is overridden in IndexObserver, so range notifications such as
        // notifyItemInserted do not rebuild the index; subclasses must use notifyDataSetChanged
        // when their section shape changes.
        registerAdapterDataObserver(new IndexObserver());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rebuildIndex();
    }

    @Override
    public int getItemCount() {
        // Returns 0 until the index has been built, for example before the adapter is attached.
        return totalCount;
    }

    private void rebuildIndex() {
        // countPositions and fillIndex each call sectionCount, itemCountInSection and hasFooter.
        // Those calls must return the same answers both times, or fillIndex writes past the end of
        // the arrays or leaves slots unfilled.
        final int count = countPositions();

        totalCount = count;
        allocateIndex(count);
        fillIndex();
    }

    private int countPositions() {
        int total = 0;
        int sectionCount = sectionCount();

        // Example: two sections with 3 and 0 items, where only the first has a footer, give (3 + 1
        // + 1) + (0 + 1) = 6 positions.
        for (int clock = 0; clock < sectionCount; ++clock) {
            // add 1 for the header position
            total += itemCountInSection(clock) + 1;

            // add 1 for an optional footer position
            if (hasFooter(clock)) {
                total++;
            }
        }

        return total;
    }

    private void fillIndex() {
        int cursor = 0;
        final int sectionCount = sectionCount();

        // This walks sections in the same order as countPositions, so the cursor ends exactly at
        // the count. For the six-position example, position 0 is the header of section 0,
        // positions 1 to 3 are its items 0 to 2, position 4 is its footer, and position 5 is the
        // header of section 1. Header slots store 0 as a placeholder item index.
        for (int index = 0; index < sectionCount; ++index) {
            final int itemCount = itemCountInSection(index);

            // fill header slot
            setPosition(cursor++, true, false, index, 0);

            // fill item slots
            for (int clock = 0; clock < itemCount; ++clock) {
                setPosition(cursor++, false, false, index, clock);
            }

            // fill footer slot
            if (hasFooter(index)) {
                // Footer slots also store 0 as a placeholder item index.
                setPosition(cursor++, false, true, index, 0);
            }
        }
    }

    private void allocateIndex(int count) {
        // Fresh arrays are allocated on every rebuild. A count of 0 still produces non-null empty
        // arrays, so the lazy null checks do not rebuild again.
        sectionIndex = new int[count];
        itemIndex = new int[count];
        headerFlags = new boolean[count];
        footerFlags = new boolean[count];
    }

    private void setPosition(int index, boolean header, boolean footer, int section, int item) {
        headerFlags[index] = header;
        footerFlags[index] = footer;
        sectionIndex[index] = section;
        itemIndex[index] = item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (isHeaderType(type)) {
            return createHeader(parent, type);
        } else if (isFooterType(type)) {
            return createFooter(parent, type);
        } else {
            return createItem(parent, type);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The arrays must already cover this position; unlike getItemViewType, this method does no
        // lazy rebuild.
        final int section = sectionIndex[position];
        final int index = itemIndex[position];

        if (isHeaderAt(position)) {
            // These casts are unchecked, so a create hook that returns a holder of the wrong class
            // fails here with ClassCastException.
            bindHeader((H) viewHolder, section);
        } else if (isFooterAt(position)) {
            bindFooter((F) viewHolder, section);
        } else {
            bindItem((VH) viewHolder, section, index);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // This lazy rebuild covers calls that arrive before attach or before any change
        // notification.
        if (sectionIndex == null) {
            rebuildIndex();
        }

        final int section = sectionIndex[position];
        final int item = itemIndex[position];

        if (isHeaderAt(position)) {
            return headerViewType(section);
        } else if (isFooterAt(position)) {
            return footerViewType(section);
        } else {
            return itemTypeOf(section, item);
        }
    }

    public boolean isHeaderAt(int grid) {
        if (headerFlags == null) {
            rebuildIndex();
        }

        return headerFlags[grid];
    }

    public boolean isFooterAt(int grid) {
        if (footerFlags == null) {
            rebuildIndex();
        }

        return footerFlags[grid];
    }

    /////////////////////////////////////////
    // abstract methods
    /////////////////////////////////////////

    protected abstract H createHeader(ViewGroup parent, int viewType);

    protected abstract int sectionCount();

    protected abstract int itemCountInSection(int section);

    protected abstract VH createItem(ViewGroup parent, int viewType);

    protected abstract F createFooter(ViewGroup parent, int viewType);

    /**
     * Consulted by both countPositions and fillIndex, so its answer for a section must not change
     * between them.
     */
    protected abstract boolean hasFooter(int section);

    /////////////////////////////////////////
    // callback methods
    /////////////////////////////////////////

    protected abstract void bindHeader(H header, int section);

    protected abstract void bindItem(VH item, int section, int index);

    protected abstract void bindFooter(F footer, int section);

    /////////////////////////////////////////
    // type identifiers
    /////////////////////////////////////////

    protected int headerViewType(int section) {
        // Header, footer and item types must stay distinct, because onCreateViewHolder tells them
        // apart only by type.
        return -1;
    }

    protected int itemTypeOf(int section, int index) {
        return -3;
    }

    protected int footerViewType(int section) {
        return -2;
    }

    /**
     * A subclass that overrides headerViewType or footerViewType must override the matching
     * isHeaderType or isFooterType too. Otherwise onCreateViewHolder falls through and creates an
     * item holder for that type.
     */
    protected boolean isHeaderType(int type) {
        return type == -1;
    }

    protected boolean isFooterType(int type) {
        return type == -2;
    }

    class IndexObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            rebuildIndex();
        }
    }
}
