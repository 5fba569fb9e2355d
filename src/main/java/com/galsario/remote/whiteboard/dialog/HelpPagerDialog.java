/*
 * Shows an eight-page help walkthrough in a dialog, with one dot indicator per page and back, next
 * and optional close buttons. onActivityCreated wires the pager, its adapter and the buttons once
 * the layout exists. After that, the page-change listener keeps the button labels, back visibility
 * and the lit dot in step with the current page, and the click listener moves the pager or
 * dismisses the dialog. showClose must be set through setShowClose before the dialog is built, and
 * it survives recreation through the saved instance state. Two static helpers read and clear a
 * stored flag that says whether help should pop up on its own.
 */
package com.galsario.remote.whiteboard.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HelpPagerDialog extends DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private ViewPager viewPager;
    /**
     * Holds one indicator dot per page in page order, so a page index is also an index into this
     * list; onPageSelected relies on that.
     */
    private List<View> indicatorViews = new ArrayList<View>();
    private LinearLayout indicatorLayout;

    private Button backButton;
    private Button nextButton;
    private Button closeButton;

    private HelpPagerAdapter pagerAdapter;

    /**
     * Read only in onActivityCreated, so a value set afterwards does not change the close button
     * until the view is rebuilt.
     */
    private boolean showClose = false;

    /**
     * Last orientation seen by onConfigurationChanged. It starts at 0, the value of
     * Configuration.ORIENTATION_UNDEFINED, so the first portrait or landscape report counts as a
     * change and rebuilds the pages.
     */
    private int orientation = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wb_help_pager_dialog, container, false);
        return view;
    }

    /**
     * Runs after onCreateView, so getView() returns the inflated layout here. A restored state
     * overrides whatever setShowClose set, which keeps the close button as it was before
     * recreation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            showClose = savedInstanceState.getBoolean(KEY_IS_SHOW_CLOSE);
        }

        // The child fragment manager nests the page fragments inside this dialog, so they are
        // saved and destroyed along with it.
        pagerAdapter = new HelpPagerAdapter(getChildFragmentManager());

        viewPager = (ViewPager) getView().findViewById(R.id.wb_help_viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        // Both the list and the layout are cleared first, so a repeated call builds exactly
        // getCount() dots instead of adding to the old ones.
        indicatorViews.clear();
        indicatorLayout = (LinearLayout) getView().findViewById(R.id.wb_help_indicator);
        indicatorLayout.removeAllViews();

        // One LayoutParams object is shared by all dots; each dot gets 2 px side margins and is
        // centred.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 2;
        lp.rightMargin = 2;
        lp.gravity = Gravity.CENTER;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ImageView indicatorImage = new ImageView(requireActivity());
            indicatorImage.setImageResource(R.drawable.indicator_white_selector);
            // Every dot starts disabled; the enabled state is what marks a dot as the current
            // page.
            indicatorImage.setEnabled(false);
            indicatorViews.add(indicatorImage);
            indicatorLayout.addView(indicatorImage, lp);
        }
        try {
            indicatorViews.get(0).setEnabled(true);
        } catch (IndexOutOfBoundsException e) {
            // no pages, so no indicator to enable
        }

        closeButton = (Button) getView().findViewById(R.id.wb_help_close);
        backButton = (Button) getView().findViewById(R.id.wb_help_back);
        nextButton = (Button) getView().findViewById(R.id.wb_help_next);

        closeButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        // The pager opens on page 0, where there is nothing to go back to. INVISIBLE rather than
        // GONE keeps the button's space, so the next button does not shift when back appears.
        backButton.setVisibility(View.INVISIBLE);

        // GONE removes the close button from the layout entirely when it is not wanted.
        closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);

    }

    /**
     * Takes effect only if called before the dialog's onActivityCreated runs; a saved instance
     * state read there takes precedence.
     */
    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public static final String KEY_IS_SHOW_CLOSE = "mIsShowClose";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under KEY_IS_SHOW_CLOSE and read back in onActivityCreated(), so the key must stay the same in
        // both places.
        outState.putBoolean(KEY_IS_SHOW_CLOSE, showClose);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pages are rebuilt only on a real orientation change. This works because getItemPosition(Object)
        // returns POSITION_NONE.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            pagerAdapter.refresh();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        // Updates the buttons and dots for the new page. With 8 pages, index 0 hides back and
        // shows the next label, index 7 shows back and the start label, and indexes 1 to 6 show
        // back with the next label. Because index 0 is tested first, a single-page pager would
        // show the next label, not start.
        @Override
        public void onPageSelected(int index) {
            int count = viewPager.getAdapter().getCount();
            if (index == 0) {
                backButton.setVisibility(View.INVISIBLE);
                nextButton.setText(R.string.next_button);
            }
            else if (index == count - 1) {
                backButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.start_button);
            }
            else {
                backButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.next_button);
            }

            // All dots are cleared before one is lit, so exactly one stays enabled whichever page
            // was shown before.
            for (View view : indicatorViews) {
                view.setEnabled(false);
            }
            try {
                indicatorViews.get(index).setEnabled(true);
            } catch (IndexOutOfBoundsException e) {
                // no indicator for this page
            }
        }

    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Dispatches on the view id because one listener serves all three buttons.
            int id = view.getId();
            if (id == R.id.wb_help_close) {
                dismiss();
            }
            else if (id == R.id.wb_help_next) {
                int count = viewPager.getAdapter().getCount();
                int curIndex = viewPager.getCurrentItem();
                // On the last page, next finishes the dialog. With 8 pages, curIndex 7 fails 7 < 7
                // and dismisses, which matches the start label set in onPageSelected.
                if (curIndex < count - 1) {
                    viewPager.setCurrentItem(curIndex + 1);
                }
                else {
                    dismiss();
                }
            }
            else if (id == R.id.wb_help_back) {
                // Back is invisible on page 0 and so gets no clicks there; on other pages this
                // moves one page left.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        }

    };

    /**
     * Static so the framework can recreate it through the no-argument constructor. The int passed
     * to newInstance is a layout resource id. It is kept in the arguments so it survives
     * recreation, and onCreateView inflates it directly.
     */
    public static class HelpPageFragment extends Fragment {
        private int index;

        public static final HelpPageFragment newInstance(int index) {
            HelpPageFragment fragment = new HelpPageFragment();
            Bundle args = new Bundle();
            args.putInt("EXTRA_INDEX", index);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            index = getArguments().getInt("EXTRA_INDEX");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(index, container, false);
        }
    }

    /**
     * Builds a fresh HelpPageFragment for each position on demand. FragmentStatePagerAdapter keeps
     * only nearby pages alive and saves the state of the rest.
     */
    private class HelpPagerAdapter extends FragmentStatePagerAdapter {

        public HelpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0 to 7 map to wb_help_view0 to wb_help_view7. Any other position returns null,
         * so the count in getCount() must match these cases.
         */
        @Override
        public Fragment getItem(int index) {
            switch (index) {
                case 0:
                    return HelpPageFragment.newInstance(R.layout.wb_help_view0);
                case 1:
                    return HelpPageFragment.newInstance(R.layout.wb_help_view1);
                case 2:
                    return HelpPageFragment.newInstance(R.layout.wb_help_view2);
                case 3:
                    return HelpPageFragment.newInstance(R.layout.wb_help_view3);
                case 4:
                    return HelpPageFragment.newInstance(R.layout.wb_help_view4);
                case 5:
                    return HelpPageFragment.newInstance(R.layout.wb_help_view5);
                case 6:
                    return HelpPageFragment.newInstance(R.layout.wb_help_view6);
                case 7:
                    return HelpPageFragment.newInstance(R.layout.wb_help_view7);

            }
            return null;
        }

        /**
         * notifyDataSetChanged makes the pager ask getItemPosition for each live page. Since every
         * page answers POSITION_NONE, each one is destroyed and rebuilt, which re-inflates its
         * layout for the current configuration.
         */
        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE, so the pages are rebuilt after refresh()
            return -2;
        }

        @Override
        public int getCount() {
            // Sets the number of pages and the number of indicator dots. It must stay equal to the
            // number of cases in getItem(int).
            return 8;
        }
    }

    /**
     * Defaults to true, so help pops up until disableAutoPopupHelp has stored false.
     */
    public static boolean shouldAutoPopupHelp(Context context) {
        SharedPreferences prefs = PrefsUtils.getPreferences(context);
        return prefs.getBoolean("WB_AUTO_POPUP_HELP", true);
    }

    /**
     * apply() writes the change to disk in the background; a read through the same
     * SharedPreferences right after already sees false.
     */
    public static void disableAutoPopupHelp(Context context) {
        SharedPreferences prefs = PrefsUtils.getPreferences(context);
        prefs.edit().putBoolean("WB_AUTO_POPUP_HELP", false).apply();
    }
}
