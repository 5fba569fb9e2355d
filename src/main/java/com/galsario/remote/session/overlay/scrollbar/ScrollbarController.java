/*
 * Builds a scroll-wheel overlay: a WheelView centered inside a larger container placed in the
 * parent layout, with wheel changes turned into wheel input through InputUtil. The container goes
 * at a saved position for the current orientation or at the right edge, vertically centered.
 * showAtPosition and layoutPanel re-place it and save the position as "top-left". Visibility
 * follows the "SP_KEY_SHOW_SCROLLBAR" flag, which defaults to off, and showing or hiding uses
 * fades.
 */
package com.galsario.remote.session.overlay.scrollbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RelativeLayout;

import com.galsario.remote.session.input.InputUtil;
import com.galsario.remote.session.overlay.KeyLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScrollbarController {
    private static final Logger logger = LoggerFactory.getLogger("ST-ScrollbarPanel");
    private final WheelView scrollbarPanel;
    private final RelativeLayout panelLayout;
    private final RelativeLayout parentLayout;
    private final Context context;

    /**
     * Each change is sent as a wheel event carrying the WheelView's rotation count unchanged, with
     * 0 as the first argument.
     */
    private ScrollbarChangingListener changingListener = new ScrollbarChangingListener() {
        @Override
        public void onScrollChanged(WheelView scrollbar, int rotations) {
            InputUtil.getInstance().sendWheel(0, rotations);
        }
    };

    public ScrollbarController(Context context, RelativeLayout parentLayout, SharedPreferences prefs) {
        // The 30x100 dp wheel sits centered inside a 60x120 dp container, leaving touchable space
        // around it.
        RelativeLayout.LayoutParams scrollbar_params = new RelativeLayout.LayoutParams(dpToPx(context, 30),
                dpToPx(context, 100));
        this.context = context;
        this.parentLayout = parentLayout;
        scrollbar_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollbarPanel = new WheelView(context);

        scrollbarPanel.setInterpolator(new AnticipateOvershootInterpolator());
        // Uses the same 30 and 100 as the wheel's dp size above.
        scrollbarPanel.measureItems(30, 100);
        scrollbarPanel.setChangingListener(changingListener);

        RelativeLayout.LayoutParams params = null;
        params = new RelativeLayout.LayoutParams(dpToPx(context, 60),
                dpToPx(context, 120));

        int orientation = context.getResources().getConfiguration().orientation;
        KeyLayout info = readPosition(prefs, orientation == Configuration.ORIENTATION_LANDSCAPE ? "SP_KEY_SHOW_SCROLLBAR_INFO_ORIENTATION_LANDSCAPE" : "SP_KEY_SHOW_SCROLLBAR_INFO");
        // With no saved position the container goes to the right edge, vertically centered; a
        // saved one gives absolute top and left margins from the parent's top-left.
        if (info == null) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = (int) info.getTop();
            params.leftMargin = (int) info.getLeft();
        }

        panelLayout = new RelativeLayout(context);
        panelLayout.addView(scrollbarPanel, scrollbar_params);
        if (prefs.getBoolean("SP_KEY_SHOW_SCROLLBAR", false)) {
            panelLayout.setVisibility(View.VISIBLE);
        } else {
            panelLayout.setVisibility(View.GONE);
        }
        // Touches anywhere in the container, including the space outside the wheel, are passed to
        // the wheel and consumed.
        panelLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollbarPanel.dispatchTouchEvent(event);
                return true;
            }
        });

        parentLayout.addView(panelLayout, params);
    }

    public boolean isPanelShown() {
        return panelLayout.isShown();
    }

    /**
     * Acts only when the container is hidden; a failed fade-in is logged and the container is
     * still made visible.
     */
    public void showPanel() {
        if (!isPanelShown()) {
            try {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                fadeInAnimation.setInterpolator(context, android.R.anim.decelerate_interpolator);
                panelLayout.startAnimation(fadeInAnimation);
            } catch (Exception e) {
                logger.error("startAnimation error: \n", e);
            }

            panelLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns whether the container was shown before the call; when it was not, nothing changes.
     */
    public boolean hidePanel() {
        boolean isShown = false;
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        isShown = panelLayout.isShown();
        if (isShown) {
            panelLayout.startAnimation(fadeOutAnimation);
            panelLayout.setVisibility(View.GONE);
        }

        return isShown;
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 30 dp gives 82.5 + 0.5 = 83.0, cast to 83.
     */
    private int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Hides the container first, then returns the saved position, or a SCOLLBAR layout with left
     * and top of -1 when nothing is saved.
     */
    public KeyLayout getPanelPosition(SharedPreferences prefs, int orientation) {
        if (isPanelShown()) {
            hidePanel();
        }

        KeyLayout info = readPosition(prefs,
                orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? "SP_KEY_SHOW_SCROLLBAR_INFO_ORIENTATION_LANDSCAPE"
                        : "SP_KEY_SHOW_SCROLLBAR_INFO"
        );
        if (info == null) {
            info = new KeyLayout();
            info.setType(KeyLayout.KeyType.SCOLLBAR);
            info.setLeft(-1);
            info.setTop(-1);
        }
        return info;
    }

    /**
     * The container is shown only when the scrollbar flag is on, but the position is always placed
     * and saved.
     */
    public void showAtPosition(int x, int y, SharedPreferences prefs) {
        if (prefs.getBoolean("SP_KEY_SHOW_SCROLLBAR", false)) {
            showPanel();
        }
        placeAndSavePosition(x, y, prefs);
    }

    /**
     * A null prefs gives null. Splitting only on a hyphen that follows a digit keeps negative
     * numbers whole: "120-340" gives 120 and 340, and "-1--1" gives -1 and -1. A value that still
     * fails to parse returns a KeyLayout with nothing set.
     */
    private KeyLayout readPosition(SharedPreferences prefs, String keyAddr) {
        if (prefs == null) {
            return null;
        }

        String saved = prefs.getString(keyAddr, null);
        if (!TextUtils.isEmpty(saved)) {
            try {
                String[] position = saved.split("(?<=\\d)-");
                KeyLayout info = new KeyLayout();
                try {
                    info.setTop(Integer.valueOf(position[0]));
                    info.setLeft(Integer.valueOf(position[1]));
                    info.setType(KeyLayout.KeyType.SCOLLBAR);

                } catch (Exception e) {
                    // a malformed saved position leaves the values unset
                }
                return info;
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Re-applying a saved position also saves it again under the orientation read from the
     * context, not the argument.
     */
    public void layoutPanel(int orientation, SharedPreferences prefs) {
        KeyLayout info = readPosition(prefs, orientation == Configuration.ORIENTATION_LANDSCAPE ? "SP_KEY_SHOW_SCROLLBAR_INFO_ORIENTATION_LANDSCAPE" : "SP_KEY_SHOW_SCROLLBAR_INFO");
        if (info == null) {
            RelativeLayout.LayoutParams rightAlignedVerticleCentered = new RelativeLayout.LayoutParams(
                    dpToPx(context, 60), dpToPx(context, 120));
            rightAlignedVerticleCentered.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightAlignedVerticleCentered.addRule(RelativeLayout.CENTER_VERTICAL);
            panelLayout.setLayoutParams(rightAlignedVerticleCentered);
        } else {
            placeAndSavePosition((int) info.getTop(), (int) info.getLeft(), prefs);
        }
    }

    /**
     * x is the top margin and y the left margin, matching readPosition. commit writes
     * synchronously, so the saved "x-y" is stored before this returns.
     */
    private void placeAndSavePosition(int x, int y, SharedPreferences prefs) {
        RelativeLayout.LayoutParams wlp = new RelativeLayout.LayoutParams(
                dpToPx(context, 60), dpToPx(context, 120));
        wlp.topMargin = x;
        wlp.leftMargin = y;
        wlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        panelLayout.setLayoutParams(wlp);

        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            prefs.edit().putString("SP_KEY_SHOW_SCROLLBAR_INFO_ORIENTATION_LANDSCAPE",
                    x + "-" + y).commit();
        } else {
            prefs.edit().putString("SP_KEY_SHOW_SCROLLBAR_INFO", x + "-" + y).commit();
        }
    }
}
