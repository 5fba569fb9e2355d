/*
 * Draws a swipe-to-act background and icon behind a RecyclerView item and forwards a completed
 * swipe to AccountSwitchAdapter.switchAccount. The constructor tints the icon white and takes its
 * background colour from colorPrimary. onChildDraw then sizes both drawables to the area uncovered
 * by the item's horizontal offset dX on every frame. The same two drawables are shared by all
 * items.
 */
package com.galsario.remote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.adapter.AccountSwitchAdapter;
import com.galsario.remote.enterprise.R;

public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private Context mContext;
    private final ColorDrawable background;
    private AccountSwitchAdapter mAdapter;
    private Drawable deleteIcon;

    public SwipeDeleteCallback(Context context, AccountSwitchAdapter accountSwitchAdapter) {
        // The 0 disables drag directions, and only a leftward swipe is accepted.
        super(0, ItemTouchHelper.LEFT);
        this.mContext = context;
        mAdapter = accountSwitchAdapter;
        deleteIcon = ContextCompat.getDrawable(accountSwitchAdapter.getContext(), R.drawable.com_detail_delete);
        // SRC_IN keeps the icon's shape but replaces every visible pixel with white, whatever
        // colour the drawable has.
        deleteIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        background = new ColorDrawable(mContext.getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // The adapter position of the swiped holder is passed as is, so the adapter decides what
        // happens to the row.
        mAdapter.switchAccount(position);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means a drag never reorders items.
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;
        // The icon's vertical centring gap is reused as its horizontal margin. For an item 100 px
        // tall and an icon 24 px tall, the gap is 38, so the icon sits 38 px in from the item's
        // edge.
        int iconMarginVertical = (viewHolder.itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconTop = viewHolder.itemView.getTop() + (viewHolder.itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + deleteIcon.getIntrinsicHeight();

        if (dX > 0) {
            int left = viewHolder.itemView.getLeft() + iconMarginVertical + deleteIcon.getIntrinsicWidth();
            int right = viewHolder.itemView.getLeft() + iconMarginVertical;
            deleteIcon.setBounds(right, iconTop, left, iconBottom);

            background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + ((int) dX) + 20,
                    itemView.getBottom());
        } else if (dX < 0) {
            int left = viewHolder.itemView.getRight() - iconMarginVertical - deleteIcon.getIntrinsicWidth();
            int right = viewHolder.itemView.getRight() - iconMarginVertical;
            deleteIcon.setBounds(left, iconTop, right, iconBottom);

            // For a leftward swipe the background runs from the uncovered edge to the item's right
            // side, plus 20 extra pixels. For example, with right at 1080 and dX at -300, it spans
            // x 760 to 1080 plus those 20 pixels toward the left.
            background.setBounds(itemView.getRight() + ((int) dX) - 20, itemView.getTop(),
                    itemView.getRight(), itemView.getBottom());
        } else {
            // At rest the bounds are zeroed, because the shared drawables would otherwise keep the
            // last swiped item's bounds and draw them again.
            background.setBounds(0, 0, 0, 0);
            deleteIcon.setBounds(0, 0, 0, 0);
        }

        background.draw(c);
        deleteIcon.draw(c);

    }

}
