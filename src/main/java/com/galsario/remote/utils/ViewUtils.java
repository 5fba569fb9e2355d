/*
 * Collects stateless helpers for views and the screen: screen-size class, dp and pixel conversion,
 * display metrics, system-bar flags, finding the hosting activity, and highlighting search
 * matches. Each method works only on what it is passed.
 */
package com.galsario.remote.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * View and screen helpers.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * A tablet has a large or extra-large screen.
     */
    public static boolean isTablet(Context context) {
        // The size constants rise from small through normal to large and extra large, so masking
        // and comparing with LARGE accepts both large classes; an undefined size fails.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int dpToPx(Context context, int dp) {
        // The cast truncates: 10 dp at density 2.75 is 27.5, giving 27 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dipToPx(Context context, int dip) {
        return dpToPx(context, dip);
    }

    public static int convertDimension(Context context, int dp) {
        return dpToPx(context, dp);
    }

    /**
     * Pixels to density-independent pixels, truncated like the xpad widgets' own conversion.
     */
    public static int pxToDp(DisplayMetrics metrics, int px) {
        // The float result is truncated: 100 px at density 3.0 gives 33 dp.
        return (int) (px / metrics.density);
    }

    /**
     * Pixels to the units xpad profiles are sized in, which are dp.
     */
    public static int toUnits(DisplayMetrics metrics, int px) {
        return pxToDp(metrics, px);
    }

    public static void setKeepScreenOn(View view) {
        view.setKeepScreenOn(true);
    }

    public static void clearKeepScreenOn(View view) {
        view.setKeepScreenOn(false);
    }

    /**
     * Hides the status and navigation bars, immersive until the user swipes them back.
     */
    public static void hideSystemUi(View decorView) {
        // The LAYOUT flags lay content out as if the bars were already gone, so it does not resize
        // when they hide or return; IMMERSIVE_STICKY shows them only briefly after a swipe.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The activity a view was inflated in, or null.
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        // Themed and other wrappers can sit around the activity, so the loop peels them off one
        // base context at a time and stops at the first context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Reached for a view built from a context whose chain holds no activity, such as the
        // application context.
        return null;
    }

    /**
     * Screen width in pixels; with real set, including the system decorations. The margin is
     * taken off.
     */
    public static int getScreenWidth(Activity activity, boolean real, int margin) {
        // For example, a width of 1080 with a margin of 32 gives 1048.
        return getMetrics(activity, real).widthPixels - margin;
    }

    /**
     * Screen height in pixels; with real set, including the system decorations. The margin is
     * taken off.
     */
    public static int getScreenHeight(Activity activity, boolean real, int margin) {
        return getMetrics(activity, real).heightPixels - margin;
    }

    private static DisplayMetrics getMetrics(Activity activity, boolean real) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (real) {
            // Real metrics include the area of the system bars; getMetrics leaves out what the
            // system decorations take.
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }

    /**
     * Shows text in view with the matches of filter on a background of color: the first match, or
     * every match when all is set; ignoreCase matches regardless of case.
     */
    public static void highlightText(TextView view, String text, String filter, int color, boolean ignoreCase, boolean all) {
        // An empty filter must stop here: indexOf with an empty key keeps returning the same
        // index, so with all set the loop would never end.
        if (view == null || text == null || filter == null || filter.isEmpty()) {
            return;
        }
        // Both strings are lowercased the same way, so matching ignores case while the spans are
        // still set on the original text.
        String source = ignoreCase ? text.toLowerCase() : text;
        String key = ignoreCase ? filter.toLowerCase() : filter;
        SpannableString spannable = new SpannableString(text);
        int start = source.indexOf(key);
        while (start >= 0) {
            spannable.setSpan(new BackgroundColorSpan(color), start, start + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next search starts after the end of the match, so matches don't overlap: "aaaa"
            // with "aa" gives spans 0 to 2 and 2 to 4.
            start = all ? source.indexOf(key, start + key.length()) : -1;
        }
        view.setText(spannable);
    }

    /**
     * Keeps the status and navigation bars hidden while a dialog over a full-screen view shows.
     */
    public static void prepareDecorView(View decorView) {
        hideSystemUi(decorView);
    }

    /**
     * Undoes prepareDecorView.
     */
    public static void resetDecorView(View decorView) {
        // Clears every system UI flag, including ones set by other code, not only those set by
        // hideSystemUi.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Underlines the text so it reads as a link.
     */
    public static void styleAsLink(TextView view) {
        // OR-ing keeps the existing paint flags, so repeated calls change nothing further.
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
