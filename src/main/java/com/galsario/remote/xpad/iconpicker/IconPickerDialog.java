/*
 * Provides the wizard step in which the user picks the icon an editor button shows. There are
 * three tabs: icons, letters, and digits with F1–F12. Each tab is a GridView backed by
 * IconAdapter, and each reports clicks back to onItemClick, which highlights the cell, updates the
 * preview and writes the chosen drawable name into the shared widgetInfo as both foreground
 * states. attach must run before loadWidget, because loadWidget and the click path use the views
 * looked up in setupTabs and setupViews. defaultIcon is built in loadWidget and shared by the
 * preview and by every grid cell whose id is -1.
 */
package com.galsario.remote.xpad.iconpicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.xpad.WidgetUtils;
import com.galsario.remote.xpad.dialog.WizardStep;
import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.keymap2.KeyBinding;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.wizard.ComponentSelectPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IconPickerDialog extends WizardStep implements AdapterView.OnItemClickListener {
    private static final Logger LOG;

    /**
     * Drawable id that KeyBinding.iconFor derives from the button's primary event code; applyIcon
     * stores its name when the default cell (-1) is picked.
     */
    private int eCodeIcon;
    /**
     * Drawable id resolved from the widget's stored up-state foreground name; a value of 0 or less
     * makes loadWidget show defaultIcon instead.
     */
    private int foregroundIcon;
    /**
     * Drawable built by WidgetUtils from eCodeIcon and the button info; stays null until
     * loadWidget reaches that step, so -1 cells and the preview show nothing before then.
     */
    private Drawable defaultIcon;

    private int selectedPosition;

    /**
     * representIcon previews the chosen foreground, while buttonEventIcon shows the icon of the
     * button's event code.
     */
    private ImageView representIcon;
    private ImageView buttonEventIcon;

    /**
     * Each item pairs left and right event codes with left and right drawables plus an image view
     * and a concat view id; win, mac and option pass the same code and drawable for both sides.
     */
    private KeyCombinationItem winCombination;
    private KeyCombinationItem ctrlCombination;
    private KeyCombinationItem shiftCombination;
    private KeyCombinationItem altCombination;
    private KeyCombinationItem macCombination;
    private KeyCombinationItem optionCombination;

    private TabHost tabHost;

    /**
     * Grids are added in the same order as their tabs, so tab index i matches tabGrids.get(i); the
     * tab-change listener and the adapters' tab check rely on this.
     */
    private List<GridView> tabGrids;


    static {
        LOG = LoggerFactory.getLogger("ST-XPad");
    }

    public IconPickerDialog(View groupView, int viewId, WizardStepListener callback, Context contextWrapper) {
        super(groupView, viewId, callback, contextWrapper);
        selectedPosition = -1;
    }

    @Override
    protected void attach(Context contextWrapper) {
        // Sets the step the wizard moves to after this one.
        nextAction = ComponentSelectPage.STEP_KEYS_APPEARANCE;

        // Both calls look up children of view, so the step's layout must already be in place when
        // attach runs.
        setupTabs(contextWrapper);
        setupViews(contextWrapper);
    }

    private void setupViews(Context contextWrapper) {
        representIcon = (ImageView) view.findViewById(R.id.represent_icon_img);
        buttonEventIcon = (ImageView) view.findViewById(R.id.button_event_img);
        winCombination = new KeyCombinationItem(EventCode.KEYCODE_LEFT_WIN, EventCode.KEYCODE_LEFT_WIN, R.drawable.csg_icon_win, R.drawable.csg_icon_win, view, R.id.key_combination_win_img, R.id.key_combination_win_concat);
        macCombination = new KeyCombinationItem(EventCode.KEYCODE_MAC, EventCode.KEYCODE_MAC, R.drawable.csg_icon_mac, R.drawable.csg_icon_mac, view, R.id.key_combination_cmd_img, R.id.key_combination_cmd_concat);
        optionCombination = new KeyCombinationItem(EventCode.KEYCODE_OPTION, EventCode.KEYCODE_OPTION, R.drawable.csg_icon_opt, R.drawable.csg_icon_opt, view, R.id.key_combination_opt_img, R.id.key_combination_opt_concat);
        ctrlCombination = new KeyCombinationItem(EventCode.KEYCODE_LEFT_CTRL, EventCode.KEYCODE_RIGHT_CTRL, R.drawable.csg_icon_ctrl_l, R.drawable.csg_icon_ctrl_r, view, R.id.key_combination_ctrl_img, R.id.key_combination_ctrl_concat);
        altCombination = new KeyCombinationItem(EventCode.KEYCODE_LEFT_ALT, EventCode.KEYCODE_RIGHT_ALT, R.drawable.csg_icon_alt_l, R.drawable.csg_icon_alt_r, view, R.id.key_combination_alt_img, R.id.key_combination_alt_concat);
        shiftCombination = new KeyCombinationItem(EventCode.KEYCODE_LEFT_SHIFT, EventCode.KEYCODE_RIGHT_SHIFT, R.drawable.csg_icon_shift_l, R.drawable.csg_icon_shift_r, view, R.id.key_combination_shift_img, R.id.key_combination_shift_concat);
    }

    protected void setupTabs(Context contextWrapper) {
        tabGrids = new ArrayList<GridView>();
        tabHost = (TabHost) view.findViewById(R.id.editor_key_button_tabhost);

        // TabHost.setup() must be called before addTab when the host is not managed by a
        // TabActivity.
        tabHost.setup();

        // The tab's content id is the GridView itself; it is then fetched by the same id so its
        // adapter and click listener can be attached.
        tabHost.addTab(tabHost.newTabSpec("Icon").setIndicator(contextWrapper.getString(R.string.xpad_editor_add_dlg_tab_icon)).setContent(R.id.editor_button_represent_tab_icon));
        GridView tabIcon = (GridView) view.findViewById(R.id.editor_button_represent_tab_icon);
        // The text view resource id is 0 because IconAdapter.getView builds its own ImageViews and
        // never inflates a text layout.
        tabIcon.setAdapter(new IconAdapter(contextWrapper, 0, Arrays.asList(iconItems)));
        tabIcon.setOnItemClickListener(this);
        tabGrids.add(tabIcon);

        tabHost.addTab(tabHost.newTabSpec("Alphabet").setIndicator(contextWrapper.getString(R.string.xpad_editor_add_dlg_tab_a_z)).setContent(R.id.editor_button_represent_tab_a_z));
        GridView tabAlphabet = (GridView) view.findViewById(R.id.editor_button_represent_tab_a_z);
        tabAlphabet.setAdapter(new IconAdapter(contextWrapper, 0, Arrays.asList(letterItems)));
        tabAlphabet.setOnItemClickListener(this);
        tabGrids.add(tabAlphabet);

        // The tab label joins two strings with a slash because this single tab holds both digits
        // and function keys.
        tabHost.addTab(tabHost.newTabSpec("Number").setIndicator(contextWrapper.getString(R.string.xpad_editor_add_dlg_tab_0_9) + "/" + contextWrapper.getString(R.string.xpad_editor_add_dlg_tab_f1_f12)).setContent(R.id.editor_button_represent_tab_0_9_f1_f12));
        GridView tabNumber = (GridView) view.findViewById(R.id.editor_button_represent_tab_0_9_f1_f12);
        List<IconItem> numberItems = Arrays.asList(digitItems);
        List<IconItem> fItems = Arrays.asList(functionItems);
        // Digits come first, so positions 0–9 are 0–9 and positions 10–21 are F1–F12; for example,
        // position 12 is F3.
        List<IconItem> numberMergedItems = new ArrayList<IconItem>();
        numberMergedItems.addAll(numberItems);
        numberMergedItems.addAll(fItems);

        tabNumber.setAdapter(new IconAdapter(contextWrapper, 0, numberMergedItems));
        tabNumber.setOnItemClickListener(this);
        tabGrids.add(tabNumber);

        // Any tab change clears the highlight in every grid, so a selection never remains visible
        // on a tab the user has left.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The loop is bounded by the tab widget's child count, which is three here and
                // matches the three grids in tabGrids.
                int tabCount = tabHost.getTabWidget().getChildCount();
                for (int i = 0; i < tabCount; i++) {
                    GridView tabGrid = tabGrids.get(i);
                    IconAdapter tabAdapter = (IconAdapter) tabGrid.getAdapter();
                    tabAdapter.clearSelection();
                }
            }
        });
    }

    @Override
    protected void loadWidget(WidgetInfo widget, boolean isNew) {
        super.loadWidget(widget, isNew);

        // With a null widget the method returns early, so no icon is loaded and no key combination
        // is bound.
        if (null == widget) return;

        do {
            try {
                EditorButtonInfo buttonInfo = (EditorButtonInfo) widgetInfo;
                eCodeIcon = KeyBinding.iconFor(buttonInfo.getPrimaryEvent().eCode);
                // Shows the event's own icon next to the preview so the user can compare it with
                // the chosen foreground.
                buttonEventIcon.setImageResource(eCodeIcon);

                defaultIcon = WidgetUtils.createDrawable(eCodeIcon, buttonInfo, view);

                foregroundIcon = helper.getDrawableId(widgetInfo.getForegroundUp());
                // Choice of preview: a stored foreground equal to eCodeIcon shows the built
                // defaultIcon when one exists, any other positive id shows that resource, and no
                // stored id shows defaultIcon. For example, after the default cell is picked,
                // applyIcon stores eCodeIcon's name, so the next load takes the first branch.
                if (foregroundIcon > 0) {
                    if (foregroundIcon == eCodeIcon && defaultIcon != null) {
                        representIcon.setImageDrawable(defaultIcon);
                    } else {
                        representIcon.setImageResource(foregroundIcon);
                    }
                } else {
                    representIcon.setImageDrawable(defaultIcon);
                }
            } catch (Exception e) {
            }

        } while (false);

        // These casts require widgetInfo to be an EditorButtonInfo; the bindings run even when the
        // block above stopped early.
        winCombination.bindTo((EditorButtonInfo) widgetInfo);
        macCombination.bindTo((EditorButtonInfo) widgetInfo);
        optionCombination.bindTo((EditorButtonInfo) widgetInfo);
        ctrlCombination.bindTo((EditorButtonInfo) widgetInfo);
        shiftCombination.bindTo((EditorButtonInfo) widgetInfo);
        altCombination.bindTo((EditorButtonInfo) widgetInfo);
    }

    @Override
    protected WidgetInfo getWidgetInfo() {
        return super.getWidgetInfo();
    }

    @Override
    protected void onEditStart() {
        // When an existing widget is edited, the dialog title is switched to the edit wording.
        Resources resources = view.getResources();
        ((TextView) view.findViewById(R.id.dialog_title)).setText(resources.getString(R.string.xpad_wizard_select_icon_edit));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This view is the clicked cell, not the step's field; its tag is the IconItem that
        // getView set for this position.
        IconItem selectedItem = (IconItem) view.getTag();
        ((IconAdapter) parent.getAdapter()).select(position, tabHost.getCurrentTab());
        updateIconPreview(selectedItem.resourceId);
        applyIcon(selectedItem);
    }

    private void updateIconPreview(int resourceId) {
        // The -1 entry means the default icon derived from the button's event, so the preview
        // shows defaultIcon rather than loading a resource.
        if (-1 == resourceId) {
            representIcon.setImageDrawable(defaultIcon);
        } else {
            // Drops the current drawable, for example a defaultIcon set with setImageDrawable,
            // before the resource is loaded.
            representIcon.setImageDrawable(null);
            representIcon.setImageResource(resourceId);
        }
    }

    private void applyIcon(IconItem selectedItem) {
        // Creates a fresh EditorButtonInfo when nothing was loaded, so a pick still has somewhere
        // to be stored.
        if (null == widgetInfo) {
            widgetInfo = new EditorButtonInfo();
        }
        EditorButtonInfo editButtonInfo = (EditorButtonInfo) widgetInfo;
        // For -1, the event's icon name is stored, so the stored foreground equals eCodeIcon and
        // loadWidget later shows defaultIcon for it.
        if (selectedItem.resourceId == -1) {
            editButtonInfo.setForegroundBoth(helper.getDrawableName(eCodeIcon));
        } else {
            editButtonInfo.setForegroundBoth(helper.getDrawableName(selectedItem.resourceId));
        }
        // Called after the foreground is replaced, so the button info is updated with the new
        // foreground in place.
        editButtonInfo.applyEvents();
    }

    /**
     * One grid cell: resourceId is a drawable id, or -1 for the event-derived default.
     */
    private class IconItem {
        public int resourceId;

        public IconItem(int resourceId) {
            this.resourceId = resourceId;
        }
    }

    // -1 stands for the default icon derived from the button's event
    private IconItem[] iconItems = new IconItem[]{
            new IconItem(-1),
            new IconItem(0),
            new IconItem(R.drawable.csg_icon_app_windows),
            new IconItem(R.drawable.csg_icon_arrow_down),
            new IconItem(R.drawable.csg_icon_arrow_left),
            new IconItem(R.drawable.csg_icon_arrow_right),
            new IconItem(R.drawable.csg_icon_arrow_up),
            new IconItem(R.drawable.csg_icon_bookmark),
            new IconItem(R.drawable.csg_icon_close),
            new IconItem(R.drawable.csg_icon_confirm),
            new IconItem(R.drawable.csg_icon_copy),
            new IconItem(R.drawable.csg_icon_cursor_change),
            new IconItem(R.drawable.csg_icon_cut),
            new IconItem(R.drawable.csg_icon_dashboard),
            new IconItem(R.drawable.csg_icon_dash),
            new IconItem(R.drawable.csg_icon_delete),
            new IconItem(R.drawable.csg_icon_email),
            new IconItem(R.drawable.csg_icon_eraser),
            new IconItem(R.drawable.csg_icon_finder),
            new IconItem(R.drawable.csg_icon_folder),
            new IconItem(R.drawable.csg_icon_full_screen),
            new IconItem(R.drawable.csg_icon_healing_potion),
            new IconItem(R.drawable.csg_icon_health_bar),
            new IconItem(R.drawable.csg_icon_help),
            new IconItem(R.drawable.csg_icon_hide_cursor),
            new IconItem(R.drawable.csg_icon_hold_position),
            new IconItem(R.drawable.csg_icon_home),
            new IconItem(R.drawable.csg_icon_info),
            new IconItem(R.drawable.csg_icon_inventory),
            new IconItem(R.drawable.csg_icon_jump),
            new IconItem(R.drawable.csg_icon_keyboard),
            new IconItem(R.drawable.csg_icon_long_pass),
            new IconItem(R.drawable.csg_icon_look_down),
            new IconItem(R.drawable.csg_icon_look_up),
            new IconItem(R.drawable.csg_icon_map),
            new IconItem(R.drawable.csg_icon_menu),
            new IconItem(R.drawable.csg_icon_mission_control),
            new IconItem(R.drawable.csg_icon_mouse),
            new IconItem(R.drawable.csg_icon_move_left_a_space),
            new IconItem(R.drawable.csg_icon_move_right_a_space),
            new IconItem(R.drawable.csg_icon_music),
            new IconItem(R.drawable.csg_icon_new_file),
            new IconItem(R.drawable.csg_icon_next),
            new IconItem(R.drawable.csg_icon_paste),
            new IconItem(R.drawable.csg_icon_pen),
            new IconItem(R.drawable.csg_icon_play_pause),
            new IconItem(R.drawable.csg_icon_previous),
            new IconItem(R.drawable.csg_icon_print),
            new IconItem(R.drawable.csg_icon_redo),
            new IconItem(R.drawable.csg_icon_refresh),
            new IconItem(R.drawable.csg_icon_save),
            new IconItem(R.drawable.csg_icon_search),
            new IconItem(R.drawable.csg_icon_select_all),
            new IconItem(R.drawable.csg_icon_shoot),
            new IconItem(R.drawable.csg_icon_short_pass),
            new IconItem(R.drawable.csg_icon_show_cursor),
            new IconItem(R.drawable.csg_icon_show_hide_annotations),
            new IconItem(R.drawable.csg_icon_skills),
            new IconItem(R.drawable.csg_icon_start),
            new IconItem(R.drawable.csg_icon_stop),
            new IconItem(R.drawable.csg_icon_switch_apps),
            new IconItem(R.drawable.csg_icon_throw_ball),
            new IconItem(R.drawable.csg_icon_town_portal),
            new IconItem(R.drawable.csg_icon_turn_left),
            new IconItem(R.drawable.csg_icon_turn_right),
            new IconItem(R.drawable.csg_icon_undo),
            new IconItem(R.drawable.csg_icon_user),
            new IconItem(R.drawable.csg_icon_volume_down),
            new IconItem(R.drawable.csg_icon_volume_up),
            new IconItem(R.drawable.csg_icon_zoom_in),
            new IconItem(R.drawable.csg_icon_zoom_out),
    };

    /**
     * The 26 letters A–Z shown in the Alphabet tab.
     */
    private IconItem[] letterItems = new IconItem[]{
            new IconItem(R.drawable.csg_icon_a),
            new IconItem(R.drawable.csg_icon_b),
            new IconItem(R.drawable.csg_icon_c),
            new IconItem(R.drawable.csg_icon_d),
            new IconItem(R.drawable.csg_icon_e),
            new IconItem(R.drawable.csg_icon_f),
            new IconItem(R.drawable.csg_icon_g),
            new IconItem(R.drawable.csg_icon_h),
            new IconItem(R.drawable.csg_icon_i),
            new IconItem(R.drawable.csg_icon_j),
            new IconItem(R.drawable.csg_icon_k),
            new IconItem(R.drawable.csg_icon_l),
            new IconItem(R.drawable.csg_icon_m),
            new IconItem(R.drawable.csg_icon_n),
            new IconItem(R.drawable.csg_icon_o),
            new IconItem(R.drawable.csg_icon_p),
            new IconItem(R.drawable.csg_icon_q),
            new IconItem(R.drawable.csg_icon_r),
            new IconItem(R.drawable.csg_icon_s),
            new IconItem(R.drawable.csg_icon_t),
            new IconItem(R.drawable.csg_icon_u),
            new IconItem(R.drawable.csg_icon_v),
            new IconItem(R.drawable.csg_icon_w),
            new IconItem(R.drawable.csg_icon_x),
            new IconItem(R.drawable.csg_icon_y),
            new IconItem(R.drawable.csg_icon_z)
    };

    /**
     * The digits 0–9, merged ahead of functionItems in the third tab.
     */
    private IconItem[] digitItems = new IconItem[]{
            new IconItem(R.drawable.csg_icon_0),
            new IconItem(R.drawable.csg_icon_1),
            new IconItem(R.drawable.csg_icon_2),
            new IconItem(R.drawable.csg_icon_3),
            new IconItem(R.drawable.csg_icon_4),
            new IconItem(R.drawable.csg_icon_5),
            new IconItem(R.drawable.csg_icon_6),
            new IconItem(R.drawable.csg_icon_7),
            new IconItem(R.drawable.csg_icon_8),
            new IconItem(R.drawable.csg_icon_9)
    };

    /**
     * F1–F12, placed after the digits in the third tab.
     */
    private IconItem[] functionItems = new IconItem[]{
            new IconItem(R.drawable.csg_icon_f1),
            new IconItem(R.drawable.csg_icon_f2),
            new IconItem(R.drawable.csg_icon_f3),
            new IconItem(R.drawable.csg_icon_f4),
            new IconItem(R.drawable.csg_icon_f5),
            new IconItem(R.drawable.csg_icon_f6),
            new IconItem(R.drawable.csg_icon_f7),
            new IconItem(R.drawable.csg_icon_f8),
            new IconItem(R.drawable.csg_icon_f9),
            new IconItem(R.drawable.csg_icon_f10),
            new IconItem(R.drawable.csg_icon_f11),
            new IconItem(R.drawable.csg_icon_f12)
    };

    private IconItem[] keyItems = new IconItem[]{
            new IconItem(R.drawable.csg_icon_alt_l),
            new IconItem(R.drawable.csg_icon_alt_r),
            new IconItem(R.drawable.csg_icon_backspace),
            new IconItem(R.drawable.csg_icon_caps_lock),
            new IconItem(R.drawable.csg_icon_ctrl_l),
            new IconItem(R.drawable.csg_icon_ctrl_r),
            new IconItem(R.drawable.csg_icon_del),
            new IconItem(R.drawable.csg_icon_end),
            new IconItem(R.drawable.csg_icon_enter),
            new IconItem(R.drawable.csg_icon_esc),
            new IconItem(R.drawable.csg_icon_home),
            new IconItem(R.drawable.csg_icon_insert),
            new IconItem(R.drawable.csg_icon_num_lock),
            new IconItem(R.drawable.csg_icon_pagedown),
            new IconItem(R.drawable.csg_icon_pageup),
            new IconItem(R.drawable.csg_icon_shift_l),
            new IconItem(R.drawable.csg_icon_shift_r),
            new IconItem(R.drawable.csg_icon_space),
            new IconItem(R.drawable.csg_icon_tab)
    };

    /**
     * Holds the selection as a position plus the tab index it was made on, and marks the matching
     * cell as activated so the selector background shows it.
     */
    private class IconAdapter extends ArrayAdapter<IconItem> {
        private int selectedIndex = -1;
        private int selectedTab = -1;

        public IconAdapter(Context context, int textViewResourceId, List<IconItem> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;

            // A new cell gets its scale type, layout params and selector background only once; a
            // recycled cell keeps them, but in both cases the tag is reset so onItemClick reads
            // the item now at this position.
            if (convertView == null) {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                imageView.setBackgroundResource(R.drawable.gamepad_editor_widget_selector);
                imageView.setTag(getItem(position));
            } else {
                imageView = (ImageView) convertView;
                imageView.setTag(getItem(position));
            }

            IconItem item = getItem(position);
            // Cells for -1 show the shared defaultIcon, which loadWidget builds for the current
            // button.
            if (item.resourceId == -1) {
                imageView.setImageDrawable(defaultIcon);
            } else {
                imageView.setImageResource(item.resourceId);
            }
            // A cell is activated only when its position matches and the selection's tab is the
            // current tab. For example, after selecting position 3 on tab 0, the cell is activated
            // only while tab 0 is showing.
            if (position == selectedIndex) {
                imageView.setActivated(selectedTab == tabHost.getCurrentTab());
            } else {
                imageView.setActivated(false);
            }

            return imageView;
        }

        /**
         * Stores the new selection and calls notifyDataSetChanged so the grid redraws and moves
         * the activated state.
         */
        public void select(int position, int currentTab) {
            selectedIndex = position;
            selectedTab = currentTab;
            notifyDataSetChanged();
        }

        /**
         * Only the index is reset; because -1 never equals a position, no cell is activated on the
         * next redraw.
         */
        public void clearSelection() {
            selectedIndex = -1;
            notifyDataSetChanged();
        }
    }
}
