/*
 * Inflates or wraps the main view-pager page layout and exposes six required child views,
 * including the pager, its indicator, a title and a hint button and checkbox. inflate creates the
 * view and passes it to bind. bind looks up the children in a fixed order and throws an exception
 * naming the first one missing.
 */
package com.galsario.remote.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.viewpager.BaseViewPagerIndicator;

public final class ViewPageMainBinding {
    @NonNull
    private final LinearLayout layout;

    /**
     * Here root is the child with id foot, not the root view; the root view itself is reachable
     * only through getLayout.
     */
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final Button hintButton;

    @NonNull
    public final CheckBox hintCheckbox;

    @NonNull
    public final BaseViewPagerIndicator pageIndicator;

    @NonNull
    public final TextView title;

    @NonNull
    public final ViewPager viewPager;

    private ViewPageMainBinding(@NonNull LinearLayout layout, @NonNull LinearLayout root,
            @NonNull Button hintButton, @NonNull CheckBox hintCheckbox,
            @NonNull BaseViewPagerIndicator pageIndicator, @NonNull TextView title,
            @NonNull ViewPager viewPager) {
        this.layout = layout;
        this.root = root;
        this.hintButton = hintButton;
        this.hintCheckbox = hintCheckbox;
        this.pageIndicator = pageIndicator;
        this.title = title;
        this.viewPager = viewPager;
    }

    @NonNull
    public LinearLayout getLayout() {
        return layout;
    }

    @NonNull
    public static ViewPageMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewPageMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters only; attaching happens through addView when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.viewpage_main_base, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewPageMainBinding bind(@NonNull View rootView) {
        // Set before each lookup, so after an early exit from the labeled block it names the child
        // that was not found.
        int id;
        missingId: {
            id = R.id.foot;
            // Foot is searched by id like the other children, so a layout without it fails here
            // first, before the hint button is checked.
            LinearLayout root = (LinearLayout) rootView.findViewById(id);
            if (root == null) {
                break missingId;
            }

            id = R.id.hint_button;
            Button hintButton = (Button) rootView.findViewById(id);
            if (hintButton == null) {
                break missingId;
            }

            id = R.id.hint_checkbox;
            CheckBox hintCheckbox = (CheckBox) rootView.findViewById(id);
            if (hintCheckbox == null) {
                break missingId;
            }

            id = R.id.page_indicator;
            // The cast assumes the page_indicator view is a BaseViewPagerIndicator; any other view
            // type fails with ClassCastException rather than the missing-view error.
            BaseViewPagerIndicator pageIndicator = (BaseViewPagerIndicator) rootView.findViewById(id);
            if (pageIndicator == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = (TextView) rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = R.id.viewpager;
            ViewPager viewPager = (ViewPager) rootView.findViewById(id);
            if (viewPager == null) {
                break missingId;
            }

            // The outer view is cast to LinearLayout only here, after all six children were found.
            return new ViewPageMainBinding((LinearLayout) rootView, root, hintButton, hintCheckbox,
                    pageIndicator, title, viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
