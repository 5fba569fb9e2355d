/*
 * Builds and drives a dialog's paged hint view. A list of HintItem descriptions, chosen by touch
 * mode, becomes a HintPagerAdapter whose pages this class inflates through the PageItemSource
 * callbacks, while the dot indicator tracks the page. createView must run first, because
 * initialize, bindAdapter and configure all use the binding it inflates. initialize builds the
 * pager and button listeners once; configure rebuilds the hints for a touch mode, picks the start
 * page and sets up the checkbox and button. The checkbox value is written to settings when the
 * hint button is clicked, which also dismisses the dialog given to setDialog.
 */
package com.galsario.remote.viewpager;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.galsario.remote.AppEnvironment;
import com.galsario.remote.AppSettings;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.view.binding.HintsFrameItemBinding;
import com.galsario.remote.view.binding.ViewPageMainBinding;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HintPagerController implements HintPagerAdapter.PageItemSource {

    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * Recreated by every bindAdapter or setUpPager call, and set to null by clearViews.
     */
    protected HintPagerAdapter adapter;

    /**
     * Number of hints from the last countHints call; the upper bound used by setCurrentPage.
     */
    protected int hintCount = 0;
    /**
     * The page to show when the adapter is rebound; refreshed from the indicator by
     * syncCurrentPage.
     */
    protected int currentPage = 0;
    protected LayoutInflater inflater;

    private ViewPageMainBinding binding;
    private View.OnClickListener continueListener;

    private Dialog dialog;

    private AppSettings session;

    private boolean initialized = false;

    /**
     * Set by configure; while it is null, buildHints falls back to initialMode.
     */
    private SessionEventHandler.TouchMode touchMode = null;

    protected List<Object> hints = null;
    private int initialMode = 65535;

    /**
     * Mirrors the checkbox and is saved to settings only when the hint button is clicked.
     */
    private boolean showAgain = true;
    private boolean continueEnabled = true;

    public HintPagerController(Context context, int initialMode) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        session = ((AppEnvironment)context.getApplicationContext()).createSettings(null);
        this.initialMode = initialMode;
    }

    public void setContinueListener(View.OnClickListener listener) {
        continueListener = listener;
    }

    public void setDialog(final Dialog d) {
        dialog = d;
    }

    public void refresh() {
        // The page is read from the indicator before rebinding so the rebuilt pager reopens on the
        // same page.
        syncCurrentPage();
        bindAdapter();
    }

    protected List<Object> buildHints() {
        // The list object is reused across calls, so earlier references to it see the new
        // contents.
        if (hints == null) {
            hints = new ArrayList<Object>();
        } else {
            hints.clear();
        }

        // A matching touch mode yields a single hint page; any other enum value adds nothing.
        if (touchMode != null) {
            switch (touchMode) {
                case GESTURE_MODE:
                    hints.add(new HintItem(R.layout.session_hints_frame_item, R.layout.session_hints_desktop_gesture_tablet_pager, R.string.gesture_mode));
                    break;
                case TRACKPAD_MODE:
                    hints.add(new HintItem(R.layout.session_hints_frame_item, R.layout.session_hints_trackpad_gesture_pager, R.string.gesture_mode_trackpad));
                    break;
            }
        } else {
            // With no touch mode, initialMode 0 or 1 gives an empty list. Any other value gives
            // both hints, gesture first and trackpad second, so page 1 is the trackpad hint.
            if (initialMode == 0 || initialMode == 1) {
                // no hints for these modes
            } else {
                hints.add(new HintItem(R.layout.session_hints_frame_item, R.layout.session_hints_desktop_gesture_tablet_pager, R.string.gesture_mode));
                hints.add(new HintItem(R.layout.session_hints_frame_item, R.layout.session_hints_trackpad_gesture_pager, R.string.gesture_mode_trackpad));
            }
        }

        return hints;
    }

    public View createView() {
        // The page is read before the old binding is cleared and replaced, so a recreated view
        // starts on the page last shown.
        syncCurrentPage();
        clearViews();

        binding = ViewPageMainBinding.inflate(inflater);

        return binding.getLayout();
    }

    public void initialize() {
        if (!initialized) {
            setUpPager();

        } else {
            logger.warn("BaseViewPager::Doesn't support double init");
        }
    }

    public void bindAdapter() {
        binding.viewPager.setAdapter(null);

        // countHints rebuilds the hint list and hintCount, and the adapter is then sized from
        // them. Clearing the adapter first makes the pager drop pages built from the old list.
        adapter = new HintPagerAdapter(countHints());
        adapter.setListener(this);

        binding.viewPager.setAdapter(adapter);

        // attachViewPager rebuilds the dots for the new count and moves both the pager and the
        // dots to currentPage.
        binding.pageIndicator.attachViewPager(binding.viewPager, currentPage);
    }

    private void setUpPager() {
        binding.viewPager.setAdapter(null);

        adapter = new HintPagerAdapter(countHints());
        adapter.setListener(this);

        binding.viewPager.setAdapter(adapter);

        // Unlike bindAdapter, this path also wires the button and checkbox, which happens once per
        // binding; later rebuilds use bindAdapter alone.
        bindListeners();

        binding.pageIndicator.attachViewPager(binding.viewPager, currentPage);

        initialized = true;
    }

    protected void bindListeners() {
        binding.hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.setShowSessionHints(showAgain);

                // setDialog must have been called before the button is clicked.
                dialog.dismiss();

                if (continueListener != null) {
                    continueListener.onClick(v);
                }
            }
        });

        binding.hintCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showAgain = isChecked;
            }
        });
    }

    private int syncCurrentPage() {
        if (binding != null) {
            int cur = binding.pageIndicator.getCurrentItem();
            currentPage = cur;
        }

        return currentPage;
    }

    public void setCurrentPage(int index) {
        // Clamps to the range 0 to hintCount - 1: with two hints, 5 becomes 1 and -3 becomes 0.
        if (index < 0)
            currentPage = 0;
        else if (index >= hintCount)
            currentPage = hintCount - 1;
        else
            currentPage = index;

        if (binding != null) {
            // The pager's page change then reaches the indicator through its page-change listener.
            binding.viewPager.setCurrentItem(currentPage);
        }
    }

    protected void clearViews() {
        if (binding != null) {
            binding.getLayout().removeAllViews();

            // Detaching the source keeps any later page callbacks from the old pager from reaching
            // this controller.
            adapter.setListener((HintPagerAdapter.PageItemSource)null);

            binding.viewPager.setAdapter(null);
            binding.viewPager.removeAllViews();

            binding.pageIndicator.removeAllViews();
        }

        adapter = null;
        // Lets initialize run again once a new binding exists.
        initialized = false;
    }

    public void destroy() {
        dialog = null;

        if (hints != null) {
            hints.clear();
            hints = null;
        }

        clearViews();
    }

    private int countHints() {
        // buildHints always returns a list, so hintCount follows the freshly built hints.
        List<Object> items = buildHints();
        if (items != null) {
            hintCount = items.size();
        }

        return hintCount;
    }

    public void configure(int currentMode, int initMode, boolean continu) {
        // A mode found by this lookup replaces the hint list with its single page, rebuilt at once
        // through bindAdapter.
        touchMode = SessionEventHandler.TouchMode.get(currentMode);
        if (touchMode != null) {
            bindAdapter();
        }

        continueEnabled = continu;

        // initMode picks the start page: trackpad asks for page 1 and any other mode for page 0.
        // If a touch mode left only one hint, page 1 is clamped to 0; with both hints it selects
        // the trackpad page.
        SessionEventHandler.TouchMode aoTouchMode = SessionEventHandler.TouchMode.get(initMode);
        if (aoTouchMode != null) {
            switch (aoTouchMode) {
                case TRACKPAD_MODE:
                    setCurrentPage(1);
                    break;
                default:
                    setCurrentPage(0);
                    break;
            }
        }

        // showAgain is loaded before setChecked, whose listener then writes back the same value.
        // The binding must already exist here, so createView has to run first.
        showAgain = session.getShowSessionHints();
        binding.hintCheckbox.setVisibility(continueEnabled ? View.VISIBLE : View.GONE);
        binding.hintCheckbox.setChecked(showAgain);

        // When continue is disabled, the checkbox is hidden and the button shows the close text.
        binding.hintButton.setText(continueEnabled ? R.string.continue_button : R.string.close_button);
    }

    public void resetPage() {
        currentPage = 0;
    }

    @Override
    public View createItem(int index) {
        // index is a pager position, and it is in range because the adapter count was taken from
        // this same list.
        HintItem item = (HintItem)hints.get(index);

        return item != null ? HintItem.inflateItem(inflater, item) : null;
    }

    /**
     * Empties the page's children; the adapter then detaches the page view from the pager.
     */
    @Override
    public void destroyItem(View view, int index) {
        ((ViewGroup)view).removeAllViews();
    }

    /**
     * Describes one hint page by resource ids: a frame layout, the page layout placed inside it,
     * and a title string.
     */
    protected static class HintItem {
        public int frameLayoutId;
        public int pageLayoutId;
        public int titleId;

        public HintItem(int frameLayout, int pageLayout, int title) {
            frameLayoutId = frameLayout;
            pageLayoutId = pageLayout;
            titleId = title;
        }

        public static View inflateItem(LayoutInflater inflater, final HintItem hint) {
            if (inflater == null || hint == null)
                return null;

            // The frame always comes from HintsFrameItemBinding. The title is set on it, and the
            // page layout is inflated and added to the frame's container.
            HintsFrameItemBinding binding = HintsFrameItemBinding.inflate(inflater);

            binding.frameItemTitle.setText(hint.titleId);

            // Because it is inflated with a null parent, the page root's layout attributes are not
            // applied until it is added to the container below.
            View inflatedPageLayout = inflater.inflate(hint.pageLayoutId, null);

            binding.frameItemContainer.addView(inflatedPageLayout);

            return binding.getRoot();
        }
    }
}
