/*
 * Shows a presenter's content in a PopupWindow anchored to the toolbar view. Subclasses supply the
 * content through createContentView. togglePopup creates the window lazily, then alternates
 * between showPopupWindow and a plain dismiss, calling the onShown and onHidden hooks.
 * showPopupWindow centers the popup horizontally on the anchor and picks a vertical position and
 * show method by platform level, by multi-window mode and by whether the anchor sits near the
 * window top. The popup window is shared state, read under synchronized in the show, dismiss and
 * query methods.
 */
package com.galsario.remote.session.toolbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.SessionView;
import com.galsario.remote.utils.ViewUtils;

/**
 * 由 {@link android.widget.PopupWindow PopupWindow} 實做的 View
 */
abstract class PopupPresenter extends BasePresenter {

    /**
     * If not null, it is told through onLoginClick, with the anchor view, after every
     * showPopupWindow call that gets past the null check.
     */
    protected SessionView.ViewListener listener;

    /**
     * Null until createPopup succeeds, and stays null when createContentView returns null. Every
     * method that uses it checks for null first.
     */
    private PopupWindow popupWindow = null;

    private int popupWidth = 0;

    /**
     * Read in showPopupWindow, where isDismissed picks the popup background drawable.
     */
    protected final ToolbarControls controls;

    public PopupPresenter(View anchor, Handler uiHandler, Handler backgroundHandler, DismissCallback callback, SessionView.ViewListener listener, ToolbarControls controls) {
        super(anchor, uiHandler, backgroundHandler, callback);
        Context context = anchor.getContext();
        this.controls = controls;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Three quarters of the shorter screen side, so the width is the same in either
        // orientation. Multiplying before dividing keeps integer precision: 1080x1920 gives 3 *
        // 1080 / 4 = 810 px.
        popupWidth = 3 * Math.min(metrics.heightPixels, metrics.widthPixels) / 4;

        this.listener = listener;
    }

    public int getPopupWidth() {
        return popupWidth;
    }

    /**
     * May return null, in which case no popup is created and togglePopup returns early.
     */
    protected abstract View createContentView();

    /**
     * Called lazily by togglePopup. The window is focusable, has its width fixed at popupWidth and
     * wraps its content height.
     */
    protected final void createPopup() {
        View contentView = createContentView();
        if (contentView == null) return;

        popupWindow = new PopupWindow(contentView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background lets the popup react to outside touches on older platform levels.
        // An empty ColorDrawable is transparent and draws nothing.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        // setElevation exists only from API 21, so calling it on older levels would fail.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(40);
        }
    }

    /**
     * Does nothing before the popup exists or when it is already hidden.
     */
    protected final synchronized void dismissPopup() {
        log.trace("");

        if (popupWindow == null) {
            return;
        }

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    protected final synchronized boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Returns the height of the view three parents above android.R.id.content, but only on API 24
     * or later in multi-window mode. It returns 0 otherwise, or when any of those parents is
     * missing. The anchor's context must be an Activity, or the cast throws.
     */
    int getMultiWindowHeight() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)
            return 0;

        if (!((Activity) anchorView.getContext()).isInMultiWindowMode())
            return 0;

        View contentView = ((Activity) anchorView.getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        if (contentView != null && contentView.getParent() != null) {
            View decorView2 = (View) contentView.getParent();
            if (decorView2.getParent() != null) {
                View decorView3 = (View) decorView2.getParent();
                if (decorView3.getParent() != null) {
                    View decorViewMulti = (View) decorView3.getParent();
                    return decorViewMulti.getHeight();
                }
            }
        }

        return 0;
    }

    /**
     * Same walk as getMultiWindowHeight but returns that ancestor's top. Together the two values
     * test whether the anchor's bottom meets the ancestor's bottom edge.
     */
    int getMultiWindowTop() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)
            return 0;

        if (!((Activity) anchorView.getContext()).isInMultiWindowMode())
            return 0;

        View contentView = ((Activity) anchorView.getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        if (contentView != null && contentView.getParent() != null) {
            View decorView2 = (View) contentView.getParent();
            if (decorView2.getParent() != null) {
                View decorView3 = (View) decorView2.getParent();
                if (decorView3.getParent() != null) {
                    View decorViewMulti = (View) decorView3.getParent();
                    return decorViewMulti.getTop();
                }
            }
        }

        return 0;
    }

    /**
     * pop upWindow
     */
    protected final synchronized void showPopupWindow() {
        // Touches views, so it must run on the UI thread. A popup that is already showing is
        // dismissed first, so it reappears at a freshly computed position.
        log.trace("");

        if (popupWindow == null) {
            return;
        }

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // session_popup_bg is used when controls.isDismissed() is true and session_popup_bg_up
        // otherwise. Content without an R.id.content view keeps its own background.
        View content = popupWindow.getContentView().findViewById(R.id.content);
        if (content != null) {
            if (controls.isDismissed()) {
                content.setBackgroundResource(R.drawable.session_popup_bg);
            } else {
                content.setBackgroundResource(R.drawable.session_popup_bg_up);
            }
        }

        // horizontal offset that centers the popup over the anchor
        int anchorWidth = anchorView.getWidth();
        // Example: popupWidth 810 and anchor width 300 give offset 255. A popup narrower than the
        // anchor gives a negative offset, which shifts it right.
        int offset = (popupWidth - anchorWidth) / 2;

        // Focusable up to API 18 and not focusable from API 19, while outside touches are accepted
        // on every level.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            popupWindow.setFocusable(true);
        } else {
            popupWindow.setFocusable(false);
        }
        popupWindow.setOutsideTouchable(true);

        boolean isAtUp = false;
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        // An anchor whose top is within 150 px of the window top counts as at the top. The
        // non-multi-window branches below use this flag to choose their position.
        if (location[1] <= 150) {
            isAtUp = true;
        }

        // Three paths. API 24 uses exact coordinates, API 19 to 23 uses a drop-down, and API below
        // 19 or above 24 uses coordinates with edge gravity.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N) {
                ListView listView = popupWindow.getContentView().findViewById(R.id.listView);
                if (listView != null) {
                    listView.setVerticalScrollBarEnabled(false);
                    listView.setHorizontalScrollBarEnabled(false);
                }
                // The list height is set before measuring, so the measured content height includes
                // every row. Passing UNSPECIFIED as a spec means size 0 with no limit.
                adjustListHeight(listView);
                popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int measeuredHeight = popupWindow.getContentView().getMeasuredHeight();

                int x = location[0] - offset;
                int y;
                boolean isAtBottom = false;

                // The popup goes below the anchor unless the anchor's bottom, measured from the
                // ancestor's top, equals the ancestor's height. In that case it goes above, lifted
                // by its measured height plus 5 px. Example: ancestor top 100 and height 1000 with
                // an anchor at y 1000 and height 100 gives 1000 - 100 + 100 = 1000, so y = 1000 -
                // measured height - 5.
                if (((Activity) anchorView.getContext()).isInMultiWindowMode()) {
                    int[] anchor = new int[2];
                    anchorView.getLocationInWindow(anchor);
                    ((Activity) anchorView.getContext()).getWindow().getDecorView();
                    if (anchor[1] - getMultiWindowTop() + anchorView.getHeight() != getMultiWindowHeight()) {
                        isAtBottom = true;
                    }

                    if (isAtBottom) {
                        int multiWindowHeight = anchorView.getHeight();
                        y = location[1] + multiWindowHeight;
                    } else {
                        y = location[1] - measeuredHeight - 5;
                    }
                } else {
                    if (isAtUp) {
                        y = location[1] + anchorView.getHeight();
                    } else {
                        // The popup's bottom is placed the anchor's height above the screen
                        // height. Screen 1920, anchor 120 and popup 600 give 1200, then 1195 after
                        // the 5 px lift below.
                        int screenHeight = ViewUtils.getScreenHeight((Activity) anchorView.getContext(), false, 0);
                        y = screenHeight - anchorView.getHeight() - measeuredHeight;
                    }
                    // Applies to both cases, moving the popup up 5 px.
                    y -= 5;

                    log.trace("location x:{}, y:{}", location[0], location[1]);
                    log.trace("offset:{}, x:{}, y:{}, popup window's measuredHeight:{}, toolbar height:{}", offset, x, y, popupWindow.getContentView().getMeasuredHeight(),
                            anchorView.getHeight());
                }
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                log.trace("offset:{}, tool width:{}, height:{}", offset, anchorView.getWidth(), anchorView.getHeight());
                // Reached only on API 19 to 23. The popup is shifted left by offset to center it
                // and 5 px down, and the gravity argument follows isAtUp.
                popupWindow.showAsDropDown(anchorView, -offset, 5, (isAtUp) ? Gravity.TOP : Gravity.BOTTOM);
            }
        } else {
            int x, y;
            x = location[0] - offset;
            boolean isAtBottom = false;
            // Above API 24, the multi-window case repeats the measurement and the above/below rule
            // used on API 24. Every other case uses edge gravity.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N) {
                if (((Activity) anchorView.getContext()).isInMultiWindowMode()) {
                    int[] anchor = new int[2];
                    anchorView.getLocationInWindow(anchor);
                    if (anchor[1] - getMultiWindowTop() + anchorView.getHeight() != getMultiWindowHeight()) {
                        isAtBottom = true;
                    }

                    ListView listView = popupWindow.getContentView().findViewById(R.id.listView);
                    if (listView != null) {
                        listView.setVerticalScrollBarEnabled(false);
                        listView.setHorizontalScrollBarEnabled(false);
                    }
                    adjustListHeight(listView);
                    popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int measeuredHeight = popupWindow.getContentView().getMeasuredHeight();

                    if (isAtBottom) {
                        int multiWindowHeight = anchorView.getHeight();
                        y = location[1] + multiWindowHeight;
                    } else {
                        y = location[1] - measeuredHeight - 5;
                    }
                    popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
                } else {
                    // With TOP gravity, y counts down from the window top and the popup sits just
                    // under the anchor. With BOTTOM gravity, y counts up from the bottom, so a y
                    // equal to the anchor height clears an anchor at the bottom edge.
                    if (isAtUp) {
                        y = location[1];
                    } else {
                        y = 0;
                    }
                    y += anchorView.getHeight();
                    popupWindow.showAtLocation(anchorView, Gravity.LEFT | (isAtUp ? Gravity.TOP : Gravity.BOTTOM), x, y);
                }
            } else {
                if (isAtUp) {
                    y = location[1];
                } else {
                    y = 0;
                }
                y += anchorView.getHeight();
                popupWindow.showAtLocation(anchorView, Gravity.LEFT | (isAtUp ? Gravity.TOP : Gravity.BOTTOM), x, y);
            }
        }

        // Runs after every show, whichever placement path was taken.
        if (this.listener != null) {
            listener.onLoginClick(anchorView);
        }

        // Applies any pending attribute changes to the shown popup.
        popupWindow.update();
    }

    /**
     * Sends message 112 to the UI handler on every call, even when no popup can be created. Must
     * run on the UI thread, since it may create and show the window. On the first call, onHidden
     * runs right after creation, before the popup is shown.
     */
    protected final void togglePopup() {
        uiHandler.sendEmptyMessage(112);

        if (popupWindow == null) {
            createPopup();
            onHidden();
        }

        if (popupWindow == null) {
            return;
        }

        if (!popupWindow.isShowing()) {
            showPopupWindow();
            onShown();
        } else {
            popupWindow.dismiss();
            onHidden();
        }
    }

    /**
     * Empty hooks for subclasses, called only by togglePopup.
     */
    protected void onShown() {

    }

    protected void onHidden() {

    }

    /**
     * Final override, so hiding a popup presenter only dismisses its window and never reaches
     * BasePresenter's callback.
     */
    @Override
    protected final void hide() {
        dismissPopup();
    }

    /**
     * Sums the measured height of each adapter row. Every row is fresh from getView and measured
     * with a height taken from the theme's listPreferredItemHeightSmall. It adds a divider between
     * each pair of rows plus ViewUtils.dpToPx(10), then writes the total into the list's existing
     * layout params. Example: three 48 px rows with 2 px dividers give 144 + 4 plus that padding.
     * A null list, adapter or params throws before the write, so the exception is caught and the
     * height is left as it was.
     */
    public void adjustListHeight(ListView listView) {
        try {
            int totalHeight = 0;
            ListAdapter adapter = listView.getAdapter();
            final TypedValue listPreferredItemHeightSmall = new TypedValue();
            listView.getContext().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeightSmall, listPreferredItemHeightSmall, true);
            DisplayMetrics dm = new DisplayMetrics();
            android.view.WindowManager wm = (android.view.WindowManager) listView.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            float height = listPreferredItemHeightSmall.getDimension(dm);

            for (int i = 0; i < adapter.getCount(); i++) {
                View mView = adapter.getView(i, null, listView);
                mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec((int) height, View.MeasureSpec.UNSPECIFIED));
                totalHeight += mView.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1)) + ViewUtils.dpToPx(listView.getContext(), 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
