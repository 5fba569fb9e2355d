/*
 * Shows a popup list of the four fixed frame rates and applies the one the user taps.
 * createContentView inflates the list layout, adds a header row that cannot be selected, and
 * builds a FrameRateList that fills the list from FrameRate.values() through FrameRateAdapter in
 * single-choice mode. A tap sends the chosen fps through CommandChannelHolder, stores it with
 * controls.setLayoutMode and closes the popup. setMode may be called before or after the popup
 * content exists: the mode is kept in selectedMode and checked when the list is built, or checked
 * at once if the list already exists.
 */
package com.galsario.remote.session.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galsario.remote.session.SessionView;
import com.galsario.remote.session.command.CommandChannelHolder;
import com.galsario.remote.ui.R;
import com.galsario.remote.view.binding.ToolbarChoiceListBinding;
import com.galsario.remote.utils.ViewUtils;

public final class FrameRateItem extends PopupPresenter {

    /**
     * Declaration order matters: the list rows follow values(), and FrameRateList.setSelectedMode
     * uses ordinal() to find the row to check.
     */
    public enum FrameRate {
        ULTRA(60, R.string.tob_settings_fps_uhigh_string),
        HIGH(30, R.string.tob_settings_fps_high_string),
        MEDIUM(15, R.string.tob_settings_fps_medium_string),
        LOW(8, R.string.tob_settings_fps_low_string);

        public int fps;
        public int labelRes;


        FrameRate(int fps, int labelRes) {
            this.fps = fps;
            this.labelRes = labelRes;
        }

        /**
         * Maps only the exact rates 8, 15, 30 and 60 to a constant; any other value, such as 24,
         * returns def unchanged, which may be null.
         */
        public static FrameRate fromFps(int fpsMode, FrameRate def) {
            FrameRate fps = def;
            switch (fpsMode) {
                case 8:
                    fps = FrameRate.LOW;
                    break;
                case 15:
                    fps = FrameRate.MEDIUM;
                    break;
                case 30:
                    fps = FrameRate.HIGH;
                    break;
                case 60:
                    fps = FrameRate.ULTRA;
                    break;
            }
            return fps;
        }
    }

    private FrameRateList fpsList;
    /**
     * Stays null until setMode is called; while it is null, a freshly built list has no row
     * checked.
     */
    private FrameRate selectedMode = null;

    public FrameRateItem(View anchorView, Handler commandHandler, Handler uiHandler, BasePresenter.DismissCallback dismissCallback, SessionView.ViewListener viewUtils, ToolbarControls preferences) {
        super(anchorView, commandHandler, uiHandler, dismissCallback, viewUtils, preferences);
    }

    void setMode(FrameRate mode) {
        log.trace("mode:{}", mode);
        this.selectedMode = mode;
        if (fpsList != null) {
            fpsList.setSelectedMode(selectedMode);
        }
    }

    @Override
    public void onClick(View v) {
        log.trace("");
        togglePopup();
    }

    @Override
    protected View createContentView() {
        log.trace("");
        Context context = anchorView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        ToolbarChoiceListBinding binding = ToolbarChoiceListBinding.bind(inflater.inflate(R.layout.session_toolbar_choice_list, null));
        ListView listView = binding.listView;
        // The third argument false makes the header unselectable, and it is added before
        // FrameRateList sets the adapter, so the header takes row 0 and the rate rows start at 1.
        listView.addHeaderView(inflater.inflate(R.layout.session_toolbar_frame_rate_header, null), null, false);
        fpsList = new FrameRateList(listView, selectedMode);
        return binding.getRoot();
    }

    public class FrameRateList extends ToolbarItem {

        private final ListView listView;

        FrameRateList(View anchor, FrameRate selectedMode) {
            super(null);
            listView = (ListView) anchor;
            // Items are the FrameRate constants in declaration order; the text the adapter would
            // show is replaced by each constant's label in getView.
            listView.setAdapter(new FrameRateAdapter(anchor.getContext(), R.layout.session_toolbar_choice_list_item, R.id.choice_text, FrameRate.values()));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    logger.trace("position:{}", position);
                    // position counts the header row; because a header was added, getAdapter()
                    // returns the header-wrapping adapter, so getItem(position) still yields the
                    // matching FrameRate, e.g. position 1 gives ULTRA.
                    ListAdapter adapter = listView.getAdapter();
                    FrameRate mode = (FrameRate) adapter.getItem(position);
                    CommandChannelHolder.getInstance().setFps(mode.fps);
                    // The fps number is what gets stored, not the enum, e.g. 15 for MEDIUM.
                    FrameRateItem.this.controls.setLayoutMode(mode.fps);
                    FrameRateItem.this.dismissPopup();
                }
            });
            listView.setDivider(null);
            setSelectedMode(selectedMode);
        }

        public void setSelectedMode(FrameRate selectedMode) {
            logger.trace("mode:{}", selectedMode);
            if (selectedMode != null) {
                // Row index is header count plus ordinal; with the one header and MEDIUM (ordinal
                // 2), row 3 is checked, and in single-choice mode this clears any previous check.
                int checkIndex = listView.getHeaderViewsCount();
                checkIndex += selectedMode.ordinal();
                listView.setItemChecked(checkIndex, true);
            }
        }

        @Override
        public void onClick(View v) {

        }

        private class FrameRateAdapter extends ArrayAdapter<FrameRate> {

            public FrameRateAdapter(Context context, int resource, int textViewResourceId, FrameRate[] objects) {
                super(context, resource, textViewResourceId, objects);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView cv = (CheckedTextView) super.getView(position, convertView, parent);
                // Width is set only when a new view is created, as the popup width minus 32 dp;
                // recycled views keep the parameters they already have.
                if (convertView == null) {
                    cv.setLayoutParams(new AbsListView.LayoutParams(FrameRateItem.this.getPopupWidth() - ViewUtils.dpToPx(cv.getContext(), 32), ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                Drawable[] drawables = cv.getCompoundDrawables();
                // The left drawable is replaced on every bind, while the top, right and bottom
                // drawables the view already has are kept.
                Drawable drawableLeft = cv.getResources().getDrawable(R.drawable.tob_fps_selector);
                cv.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawables[1], drawables[2], drawables[3]);
                // Sets the label resource instead of the enum name that ArrayAdapter would show
                // from toString().
                cv.setText(getItem(position).labelRes);
                return cv;
            }


        }
    }
}
