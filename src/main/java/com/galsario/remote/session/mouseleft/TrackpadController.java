/*
 * Creates the mouse right-button panel, places it in the parent layout and shows or hides it with
 * fades. A position is stored per orientation as a "top-left" string, read by readPosition and
 * written by placeAndSavePosition; with none saved, applyDefaultLayout places the panel by a
 * stored style number. The panel is shown only when the touch mode is "MOUSE_MODE" and the show
 * flag is on. The touch mode is read from prefs after any value left in oldPrefs has been moved
 * into prefs.
 */
package com.galsario.remote.session.mouseleft;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.overlay.KeyLayout;
import com.galsario.remote.utils.ViewUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackpadController {
    private final Logger logger = LoggerFactory.getLogger("ST-Trackpad");
    private final Context context;
    private final SharedPreferences prefs;
    private final SharedPreferences oldPrefs;
    private final RelativeLayout parentLayout;
    private final MouseRightPanel panel;
    private final RelativeLayout touchOverlay;
    private final String savedTouchModeKey = "SAVED_TOUCH_MODE";

    public TrackpadController(Context context, RelativeLayout parentLayout, SharedPreferences prefs, SharedPreferences oldPrefs) {
        this.context = context;
        this.parentLayout = parentLayout;
        this.prefs = prefs;
        this.oldPrefs = oldPrefs;

        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        panel = new MouseRightPanel(context);
        // Without this the image button has no click listener and taps send nothing.
        panel.bindClickListener();

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,

                ViewGroup.LayoutParams.WRAP_CONTENT);
        int orientation = context.getResources().getConfiguration().orientation;
        // Landscape and other orientations keep separate saved positions, so rotating picks a
        // different key.
        KeyLayout rayout = readPosition(prefs,
                orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? "MOUSE_RIGHT_KEY_INFO_ORIENTATION_LANDSCAPE"
                        : "MOUSE_RIGHT_KEY_INFO"
        );
        if (rayout == null) {
            applyDefaultLayout(prefs, rParams);
        } else {
            // A saved position is absolute: top and left margins measured from the parent's
            // top-left corner.
            rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rParams.topMargin = (int) rayout.getTop();
            rParams.leftMargin = (int) rayout.getLeft();
        }

        touchOverlay = new RelativeLayout(context);
        String touchMode = prefs.getString(savedTouchModeKey, "TOUCH_MODE");
        // A value still in oldPrefs wins over prefs, is copied into prefs and then removed from
        // oldPrefs, so later reads find it only in prefs.
        if (oldPrefs.contains(savedTouchModeKey)) {
            touchMode = oldPrefs.getString(savedTouchModeKey, "TOUCH_MODE");
            prefs.edit().putString(savedTouchModeKey, touchMode).apply();
            oldPrefs.edit().remove(savedTouchModeKey).apply();
        }

        // The show flag defaults to true but the mode defaults to "TOUCH_MODE", so with nothing
        // saved the panel starts hidden.
        if (prefs.getBoolean("MOUSE_KEY_INFO_SHOW", true) && touchMode.equals("MOUSE_MODE")
        ) {
            panel.setVisibility(View.VISIBLE);
        } else {
            panel.setVisibility(View.GONE);
        }
        // Every touch is forwarded to the panel and true is returned, so the overlay consumes all
        // events it receives.
        touchOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                panel.dispatchTouchEvent(event);
                return true;
            }
        });

        // rParams replaces the params set on the panel while inflating it.
        parentLayout.addView(panel, rParams);
    }

    public MouseRightPanel getPanel() {
        return panel;
    }

    /**
     * isShown is true only when the panel and every ancestor are visible and attached to a window,
     * so a GONE parent also makes this false.
     */
    public boolean isPanelShown() {
        return panel.isShown();
    }

    /**
     * Repeats the constructor's migration and mode check; when the check fails the panel is left
     * as it is. A failed fade-in is only logged, and the panel is still made visible.
     */
    public void showPanelIfMouseMode() {
        String touchMode = prefs.getString(savedTouchModeKey, "TOUCH_MODE");
        if (oldPrefs.contains(savedTouchModeKey)) {
            touchMode = oldPrefs.getString(savedTouchModeKey, "TOUCH_MODE");
            prefs.edit().putString(savedTouchModeKey, touchMode).apply();
            oldPrefs.edit().remove(savedTouchModeKey).apply();
        }

        if (prefs.getBoolean("MOUSE_KEY_INFO_SHOW", true) && touchMode.equals("MOUSE_MODE")) {
            try {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                fadeInAnimation.setInterpolator(context, android.R.anim.decelerate_interpolator);

                panel.startAnimation(fadeInAnimation);
            } catch (Exception e) {
                logger.error("startAnimation error: \n", e);
            }
            panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns whether the panel was shown before the call; when it was not, the view is left
     * unchanged.
     */
    public boolean hidePanel() {
        boolean isShown = panel.isShown();

        Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        if (isShown) {
            panel.startAnimation(fadeOutAnimation);
            panel.setVisibility(View.GONE);
        }

        return isShown;
    }

    /**
     * Hides the panel first, then returns the saved position for the given orientation, or a
     * MOUSERIGHT layout with top and left of -1 when nothing is saved.
     */
    public KeyLayout getPanelPosition(SharedPreferences prefs, int orientation) {
        if (isPanelShown()) {
            hidePanel();
        }

        KeyLayout info = readPosition(prefs,
                orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? "MOUSE_RIGHT_KEY_INFO_ORIENTATION_LANDSCAPE"
                        : "MOUSE_RIGHT_KEY_INFO"
        );
        if (info == null) {
            info = new KeyLayout();
            info.setTop(-1);
            info.setLeft(-1);
            info.setType(KeyLayout.KeyType.MOUSERIGHT);
        }
        return info;
    }

    /**
     * The panel is shown only in mouse mode, but the position is placed and saved either way.
     */
    public void showAtPosition(int x, int y, SharedPreferences prefs) {
        showPanelIfMouseMode();
        placeAndSavePosition(x, y, prefs);
    }

    /**
     * Parses "top-left", so "120-340" gives top 120 and left 340; an empty or missing value gives
     * null. Because the split is on every hyphen, "-1--1" splits into "", "1", "", "1", the first
     * parse fails, and a KeyLayout with nothing set is returned instead of null.
     */
    private KeyLayout readPosition(SharedPreferences prefs, String keyAddr) {
        String saved = prefs.getString(keyAddr, null);
        if (!TextUtils.isEmpty(saved)) {
            try {
                String[] position = saved.split("-");
                KeyLayout info = new KeyLayout();
                try {
                    info.setTop(Integer.valueOf(position[0]));
                    info.setLeft(Integer.valueOf(position[1]));
                    info.setType(KeyLayout.KeyType.MOUSERIGHT);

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
     * With no saved value for the given orientation the default style is applied; otherwise the
     * saved value is re-applied and saved again under the orientation read from the context, not
     * the argument.
     */
    public void layoutPanel(int orientation, SharedPreferences prefs) {
        KeyLayout info = readPosition(prefs, orientation == Configuration.ORIENTATION_LANDSCAPE ? "MOUSE_RIGHT_KEY_INFO_ORIENTATION_LANDSCAPE" : "MOUSE_RIGHT_KEY_INFO");
        if (info == null) {
            RelativeLayout.LayoutParams rightAlignedVerticleCentered = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            applyDefaultLayout(prefs, rightAlignedVerticleCentered);
            panel.setLayoutParams(rightAlignedVerticleCentered);
        } else {
            placeAndSavePosition((int) info.getTop(), (int) info.getLeft(), prefs);
        }
    }

    /**
     * x becomes the top margin and y the left margin, matching readPosition, which reads the first
     * number as top. For (120, 340) the panel sits 120 px down and 340 px in, and "120-340" is
     * saved with apply, which writes asynchronously.
     */
    private void placeAndSavePosition(int x, int y, SharedPreferences prefs) {
        RelativeLayout.LayoutParams wlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wlp.topMargin = x;
        wlp.leftMargin = y;
        wlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        panel.setLayoutParams(wlp);

        int orientation = context.getResources().getConfiguration().orientation;
        prefs.edit().putString(
                orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? "MOUSE_RIGHT_KEY_INFO_ORIENTATION_LANDSCAPE"
                        : "MOUSE_RIGHT_KEY_INFO",
                x + "-" + y
        ).apply();
    }

    public ImageView getRightButtonView() {
        return panel.getmImageView();
    }

    public void setPanelAlpha(float alpha) {
        this.panel.setAlpha(alpha);
    }

    /**
     * Measures the panel at its natural size, then sets rules and margins by the stored style,
     * which defaults to 0. For styles 0, 3 and 4 the context must be an Activity, or the cast
     * throws. A style outside 0 to 4 adds nothing, leaving the panel at the parent's top-left.
     */
    private void applyDefaultLayout(SharedPreferences prefs, RelativeLayout.LayoutParams rParams) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        panel.measure(widthSpec, heightSpec);

        int buttonStyle = prefs.getInt("SP_KEY_TRACKPAD_MOUSE_LAYOUT", 0);
        switch (buttonStyle) {
            case 0:
                rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Style 0 puts the panel on the bottom edge, starting half a screen width plus
                // padding from the left; a width of 1080 gives 540 plus the padding.
                int heightP = ViewUtils.getScreenWidth((Activity) context, false, 0) / 2;
                rParams.leftMargin = (heightP + (int) context.getResources().getDimension(R.dimen.mouse_button_padding));
                break;
            case 1: // bottom right
                rParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 3:
                // Style 3 sets only a top margin of half the screen height plus padding, so
                // horizontally the panel stays at the left edge.
                rParams.topMargin = (ViewUtils.getScreenHeight((Activity) context, false, 0) / 2
                        + (int) context.getResources().getDimension(R.dimen.mouse_button_padding));
                break;
            case 2: // right center
                rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rParams.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case 4:
                rParams.topMargin = (ViewUtils.getScreenHeight((Activity) context, false, 0) / 2
                        + (int) context.getResources().getDimension(R.dimen.mouse_button_padding));
                // Style 4 uses the same top margin as style 3 but aligns to the right edge.
                rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            default:
                break;
        }
    }
}
