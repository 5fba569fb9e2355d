/*
 * Drives the shape menu, where five shape kinds (oval, rectangle, line, arrow and icon) each keep
 * a size seek bar, a colour-and-dash or stamp picker and their own StampShape, all grouped per
 * kind in the entries map. The constructor builds these settings and loads them from the
 * paint-state preferences. inflateMenu later builds the views and binds each kind's settings to
 * the widgets of its own tab. Clicking a tab indicator swaps the visible tab and changes
 * currentTab, which decides the shape getTool hands out and the toolbar icon. Dismissing the menu
 * writes every setting and the last open tab back to the preferences, so the next initTool
 * restores them.
 */
package com.galsario.remote.whiteboard.menu;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.galsario.remote.res.R;
import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.model.Shape;
import com.galsario.remote.whiteboard.model.StampShape;
import com.galsario.remote.whiteboard.pen.BaseTableRadioGroup;
import com.galsario.remote.whiteboard.pen.PenColorRadioGroup;
import com.galsario.remote.whiteboard.pen.SeekBarMenuItem;
import com.galsario.remote.whiteboard.pen.StampPicker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShapeTool extends BaseMenu {
    /**
     * Holds one entry per shape kind, filled by createEntries. The loops skip a kind that has no
     * entry, while the bind methods, getTool and colorIndexOf expect an entry to exist.
     */
    private Map<ShapeType, ShapeEntry> entries;
    /**
     * The kind whose tab is shown. It is set from the preferences in initTool and by indicator
     * clicks, and saved when the menu is dismissed.
     */
    private ShapeType currentTab;

    private SeekBarMenuItem ovalSize;
    private PenColorRadioGroup ovalColor;

    private SeekBarMenuItem rectSize;
    private PenColorRadioGroup rectColor;

    private SeekBarMenuItem lineSize;
    private PenColorRadioGroup lineColor;

    private SeekBarMenuItem arrowSize;
    private PenColorRadioGroup arrowColor;

    private SeekBarMenuItem iconSize;
    private StampPicker iconType;

    /**
     * createTools must run before initTool, because initTool reads the entries map and calls
     * setValue, which uses the toolbarButton that createTools looks up.
     */
    public ShapeTool(WhiteboardPresenter whiteboard) {
        super(whiteboard);
        createTools();
        initTool();
    }

    protected void createTools() {
        // Each of the five size items has its own preference key, so every kind remembers its size
        // separately.
        ovalSize = new SeekBarMenuItem("wb_shape_oval_size", 10, 20);
        rectSize = new SeekBarMenuItem("wb_shape_rect_size", 10, 20);
        lineSize = new SeekBarMenuItem("wb_shape_line_size", 10, 20);
        arrowSize = new SeekBarMenuItem("wb_shape_arrow_size", 10, 20);
        iconSize = new SeekBarMenuItem("wb_shape_icon_size", 10, 20);

        // Each colour group takes one preference key for the colour and one for the dashed flag.
        // The oval group keeps the inherited getShapeSelectors, while the three groups below
        // override it.
        ovalColor = new PenColorRadioGroup(whiteboard.getResources(), "wb_shape_oval_color", "wb_shape_oval_lineDashed", 3);
        rectColor = new PenColorRadioGroup(whiteboard.getResources(), "wb_shape_rect_color", "wb_shape_rect_lineDashed", 3) {
            @Override
            protected List<Integer> getShapeSelectors() {
                // Ten selectors in pairs, solid then dashed, for each of five colours, so a
                // colour's solid entry sits at an even position and its dashed twin comes right
                // after it.
                return toList(new int[]{R.drawable.wb_shape_rectangle_red_selector,
                        R.drawable.wb_shape_rectangle_dash_red_selector,
                        R.drawable.wb_shape_rectangle_yellow_selector,
                        R.drawable.wb_shape_rectangle_dash_yellow_selector,
                        R.drawable.wb_shape_rectangle_blue_selector,
                        R.drawable.wb_shape_rectangle_dash_blue_selector,
                        R.drawable.wb_shape_rectangle_green_selector,
                        R.drawable.wb_shape_rectangle_dash_green_selector,
                        R.drawable.wb_shape_rectangle_black_selector,
                        R.drawable.wb_shape_rectangle_dash_black_selector});
            }
        };
        lineColor = new PenColorRadioGroup(whiteboard.getResources(), "wb_shape_line_color", "wb_shape_line_lineDashed", 3) {
            @Override
            protected List<Integer> getShapeSelectors() {
                // Same solid-then-dashed pairing as the rectangle list, using the line drawables.
                return toList(new int[]{R.drawable.wb_shape_line_red_selector,
                        R.drawable.wb_shape_line_dash_red_selector,
                        R.drawable.wb_shape_line_yellow_selector,
                        R.drawable.wb_shape_line_dash_yellow_selector,
                        R.drawable.wb_shape_line_blue_selector,
                        R.drawable.wb_shape_line_dash_blue_selector,
                        R.drawable.wb_shape_line_green_selector,
                        R.drawable.wb_shape_line_dash_green_selector,
                        R.drawable.wb_shape_line_black_selector,
                        R.drawable.wb_shape_line_dash_black_selector});
            }
        };
        arrowColor = new PenColorRadioGroup(whiteboard.getResources(), "wb_shape_arrow_color", "wb_shape_arrow_lineDashed", 3) {
            @Override
            protected List<Integer> getShapeSelectors() {
                // Same solid-then-dashed pairing again, using the arrow drawables.
                return toList(new int[]{R.drawable.wb_shape_arrow_red_selector,
                        R.drawable.wb_shape_arrow_dash_red_selector,
                        R.drawable.wb_shape_arrow_yellow_selector,
                        R.drawable.wb_shape_arrow_dash_yellow_selector,
                        R.drawable.wb_shape_arrow_blue_selector,
                        R.drawable.wb_shape_arrow_dash_blue_selector,
                        R.drawable.wb_shape_arrow_green_selector,
                        R.drawable.wb_shape_arrow_dash_green_selector,
                        R.drawable.wb_shape_arrow_black_selector,
                        R.drawable.wb_shape_arrow_dash_black_selector});
            }
        };

        // The icon kind has no colour choice, and this picker takes the colour group's place in
        // its entry.
        iconType = new StampPicker(whiteboard.getResources(), "wb_shape_icon_type", 5);
        // Entries are built only after all the settings exist, since each entry stores references
        // to them.
        createEntries();

        // Looked up here so that setValue works before the menu has ever been inflated;
        // inflateMenu looks it up again.
        toolbarButton = (ImageView) whiteboard.findChildView(R.id.wb_toolbar_shape);
    }

    private void createEntries() {
        // A fresh map is made on each call, so running this again replaces every entry and its
        // StampShape.
        entries = new HashMap<>();

        ShapeEntry entry = new ShapeEntry();
        entry.sizeProperty = ovalSize;
        entry.colorProperty = ovalColor;
        // Each kind gets its own StampShape, which is passed to load and bind and is the object
        // getTool returns.
        entry.shape = new StampShape(ShapeType.OVAL);
        entries.put(ShapeType.OVAL, entry);

        entry = new ShapeEntry();
        entry.sizeProperty = rectSize;
        entry.colorProperty = rectColor;
        entry.shape = new StampShape(ShapeType.RECT);
        entries.put(ShapeType.RECT, entry);

        entry = new ShapeEntry();
        entry.sizeProperty = lineSize;
        entry.colorProperty = lineColor;
        entry.shape = new StampShape(ShapeType.LINE);
        entries.put(ShapeType.LINE, entry);

        entry = new ShapeEntry();
        entry.sizeProperty = arrowSize;
        entry.colorProperty = arrowColor;
        entry.shape = new StampShape(ShapeType.ARROW);
        entries.put(ShapeType.ARROW, entry);

        entry = new ShapeEntry();
        entry.sizeProperty = iconSize;
        // Stored as colorProperty so the generic loops load, save and refresh the stamp choice
        // like a colour, and colorIndexOf returns its value for the toolbar icon.
        entry.colorProperty = iconType;
        entry.shape = new StampShape(ShapeType.ICON);
        entries.put(ShapeType.ICON, entry);
    }

    @Override
    public void initTool() {
        // For each kind the colour or stamp is loaded before the size, and kinds without an entry
        // are skipped.
        SharedPreferences prefs = whiteboard.getPaintStatePrefs();
        for (ShapeType shapeType : ShapeType.values()) {
            ShapeEntry entry = entries.get(shapeType);
            if (entry == null) {
                continue;
            }

            if (entry.colorProperty != null) {
                entry.colorProperty.load(prefs, entry.shape);
            }

            if (entry.sizeProperty != null) {
                entry.sizeProperty.load(prefs, entry.shape);
            }
        }

        // Falls back to the first constant, OVAL, when nothing was saved. Enum.valueOf throws
        // IllegalArgumentException if the stored text names no constant.
        currentTab = ShapeType.valueOf(prefs.getString("wb_shape_last_tab", ShapeType.values()[0].name()));
        // The current kind's picked value goes to setValue, which uses it as a drawable resource
        // id for the toolbar button.
        setValue(colorIndexOf(currentTab));
    }

    @Override
    public void inflateMenu() {
        super.inflateMenu();
        menuView = whiteboard.inflateLayout(R.layout.wb_menu_shape);
        toolbarButton = (ImageView) whiteboard.findChildView(R.id.wb_toolbar_shape);
        // The single shared preview is removed and the shape layout is inserted at the front of
        // the container. Each tab brings its own preview, which is bound in bindMenus.
        container.removeView(menuPreview);
        container.addView(menuView, 0);

        // Binding needs menuView, so it must follow inflation. It also fills each entry's tab,
        // preview and indicator, which applyToWhiteboard and the click listener rely on.
        bindMenus();
    }

    private void bindMenus() {
        bindOvalMenu();
        bindRectMenu();
        bindLineMenu();
        bindArrowMenu();
        bindIconMenu();
    }

    /**
     * Each bind method looks up a tab's widgets inside that tab's own view, so the same colour
     * group id can repeat across tabs without clashing. The indicators sit outside the tabs and
     * are found in menuView.
     */
    private void bindOvalMenu() {
        ShapeEntry entry = entries.get(ShapeType.OVAL);
        entry.tab = menuView.findViewById(R.id.wb_menu_shape_tab_oval);
        RadioGroup colorRadioGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_color_radio_group);
        SeekBar seekBar = (SeekBar) entry.tab.findViewById(R.id.wb_menu_shape_oval_sizeBar);
        entry.preview = (WBMenuPreview) entry.tab.findViewById(R.id.wb_menu_shape_oval_preview);
        RadioGroup radioGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_shape_oval_lineType_radioGroup);
        entry.indicator = (ImageView) menuView.findViewById(R.id.wb_menu_shape_indicator_oval);
        // The colour group also receives the tab's line-type group, and both are tied to the same
        // StampShape and preview.
        ovalColor.bindShapeGroup(colorRadioGroup, radioGroup, entry.shape, entry.preview, this);
        ovalSize.bind(seekBar, entry.shape, entry.preview, this);
        // Each indicator gets its own listener instance, and the listener tells the kinds apart by
        // the clicked view's id.
        entry.indicator.setOnClickListener(new IndicatorClickListener());
    }

    private void bindRectMenu() {
        ShapeEntry entry = entries.get(ShapeType.RECT);
        entry.tab = menuView.findViewById(R.id.wb_menu_shape_tab_rect);
        RadioGroup colorRadioGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_color_radio_group);
        SeekBar seekBar = (SeekBar) entry.tab.findViewById(R.id.wb_menu_shape_rect_sizeBar);
        entry.preview = (WBMenuPreview) entry.tab.findViewById(R.id.wb_menu_shape_rect_preview);
        RadioGroup radioGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_shape_rect_lineType_radioGroup);
        entry.indicator = (ImageView) menuView.findViewById(R.id.wb_menu_shape_indicator_rect);
        rectColor.bindShapeGroup(colorRadioGroup, radioGroup, entry.shape, entry.preview, this);
        rectSize.bind(seekBar, entry.shape, entry.preview, this);
        entry.indicator.setOnClickListener(new IndicatorClickListener());
    }

    private void bindLineMenu() {
        ShapeEntry entry = entries.get(ShapeType.LINE);
        entry.tab = menuView.findViewById(R.id.wb_menu_shape_tab_line);
        RadioGroup colorRadioGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_color_radio_group);
        SeekBar seekBar = (SeekBar) entry.tab.findViewById(R.id.wb_menu_shape_line_sizeBar);
        entry.preview = (WBMenuPreview) entry.tab.findViewById(R.id.wb_menu_shape_line_preview);
        RadioGroup radioGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_shape_line_lineType_radioGroup);
        entry.indicator = (ImageView) menuView.findViewById(R.id.wb_menu_shape_indicator_line);
        lineColor.bindShapeGroup(colorRadioGroup, radioGroup, entry.shape, entry.preview, this);
        lineSize.bind(seekBar, entry.shape, entry.preview, this);
        entry.indicator.setOnClickListener(new IndicatorClickListener());
    }

    private void bindArrowMenu() {
        ShapeEntry entry = entries.get(ShapeType.ARROW);
        entry.tab = menuView.findViewById(R.id.wb_menu_shape_tab_arrow);
        RadioGroup colorRadioGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_color_radio_group);
        SeekBar seekBar = (SeekBar) entry.tab.findViewById(R.id.wb_menu_shape_arrow_sizeBar);
        entry.preview = (WBMenuPreview) entry.tab.findViewById(R.id.wb_menu_shape_arrow_preview);
        RadioGroup radioGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_shape_arrow_lineType_radioGroup);
        entry.indicator = (ImageView) menuView.findViewById(R.id.wb_menu_shape_indicator_arrow);
        arrowColor.bindShapeGroup(colorRadioGroup, radioGroup, entry.shape, entry.preview, this);
        arrowSize.bind(seekBar, entry.shape, entry.preview, this);
        entry.indicator.setOnClickListener(new IndicatorClickListener());
    }

    private void bindIconMenu() {
        ShapeEntry entry = entries.get(ShapeType.ICON);
        entry.tab = menuView.findViewById(R.id.wb_menu_shape_tab_icon);
        // This holds the icon type group, not a colour group. There is no line-type group here, so
        // icons get no dash choice.
        RadioGroup colorRadioGroup = (RadioGroup) entry.tab.findViewById(R.id.wb_menu_shape_icon_type_radioGroup);
        SeekBar seekBar = (SeekBar) entry.tab.findViewById(R.id.wb_menu_shape_icon_sizeBar);
        entry.preview = (WBMenuPreview) entry.tab.findViewById(R.id.wb_menu_shape_icon_preview);
        entry.indicator = (ImageView) menuView.findViewById(R.id.wb_menu_shape_indicator_icon);
        iconType.bind(colorRadioGroup, entry.shape, entry.preview, this);
        iconSize.bind(seekBar, entry.shape, entry.preview, this);
        entry.indicator.setOnClickListener(new IndicatorClickListener());
    }

    @Override
    public Shape getTool() {
        ShapeEntry entry = entries.get(currentTab);
        return entry.shape;
    }

    /**
     * Returns the picker's current value, which setValue uses as an image resource id. For ICON
     * the value comes from the stamp picker.
     */
    public int colorIndexOf(ShapeType shapeType) {
        ShapeEntry entry = entries.get(shapeType);
        return entry.colorProperty.getValue();
    }

    @Override
    protected void onDismissed() {
        // Each setting saves itself into the same preferences object that initTool loaded from.
        SharedPreferences prefs = whiteboard.getPaintStatePrefs();
        for (ShapeType shapeType : ShapeType.values()) {
            ShapeEntry entry = entries.get(shapeType);
            if (entry == null) {
                continue;
            }

            if (entry.colorProperty != null) {
                entry.colorProperty.save(prefs);
            }

            if (entry.sizeProperty != null) {
                entry.sizeProperty.save(prefs);
            }
        }

        // The last tab is written through a separate editor. commit writes synchronously, so the
        // value is stored once this returns.
        SharedPreferences.Editor editor = whiteboard.getPaintStatePrefs().edit();
        if (currentTab != null) {
            editor.putString("wb_shape_last_tab", currentTab.name());
        }

        editor.commit();
    }

    @Override
    protected void applyToWhiteboard() {
        // For each kind the size is refreshed before the colour, and every kind is refreshed, not
        // just the open one.
        for (ShapeType shapeType : ShapeType.values()) {
            ShapeEntry entry = entries.get(shapeType);
            if (entry == null) {
                continue;
            }

            if (entry.sizeProperty != null) {
                entry.sizeProperty.refresh(this);
            }

            if (entry.colorProperty != null) {
                entry.colorProperty.refresh(this);
            }
        }

        // Only the current tab is made visible here; the others keep the visibility they already
        // had. This needs bindMenus to have run, since tab and indicator are set there.
        ShapeEntry entry = entries.get(currentTab);
        if (entry != null) {
            entry.tab.setVisibility(View.VISIBLE);
            entry.indicator.setSelected(true);
        }

        // Keeps the toolbar icon in step with the current kind's picked value.
        setValue(colorIndexOf(currentTab));
    }

    @Override
    public void setValue(int index) {
        // Here index is a drawable resource id, not a position. It is also passed to the
        // whiteboard as the last picked icon.
        toolbarButton.setImageResource(index);
        whiteboard.setLastPickedIcon(index);
    }

    /**
     * Groups one kind's settings, its StampShape and the views bound in bindMenus. The view fields
     * stay null until inflateMenu runs.
     */
    private static class ShapeEntry {
        /**
         * Typed as the common base so it can hold either a PenColorRadioGroup or the StampPicker.
         */
        public BaseTableRadioGroup colorProperty;
        public SeekBarMenuItem sizeProperty;
        public WBMenuPreview preview;
        public View tab;
        public StampShape shape;
        public ImageView indicator;
    }

    private class IndicatorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Any unrecognised view id falls back to OVAL.
            ShapeType newTab = ShapeType.OVAL;
            int id = v.getId();
            if (id == R.id.wb_menu_shape_indicator_oval) {
                newTab = ShapeType.OVAL;
            } else if (id == R.id.wb_menu_shape_indicator_rect) {
                newTab = ShapeType.RECT;
            } else if (id == R.id.wb_menu_shape_indicator_line) {
                newTab = ShapeType.LINE;
            } else if (id == R.id.wb_menu_shape_indicator_arrow) {
                newTab = ShapeType.ARROW;
            } else if (id == R.id.wb_menu_shape_indicator_icon) {
                newTab = ShapeType.ICON;
            }

            // The old tab is hidden before the new one is shown. Clicking the open tab's own
            // indicator hides it and shows it again, so it ends up visible and selected.
            ShapeEntry currentEntry = entries.get(currentTab);
            currentEntry.indicator.setSelected(false);
            currentEntry.tab.setVisibility(View.GONE);

            ShapeEntry newEntry = entries.get(newTab);
            newEntry.indicator.setSelected(true);
            newEntry.tab.setVisibility(View.VISIBLE);
            // currentTab changes only after both swaps, because the lookup above needs the old
            // value.
            currentTab = newTab;

            // The toolbar icon follows the newly shown kind. The choice is saved to the
            // preferences only when the menu is dismissed.
            int newColor = colorIndexOf(currentTab);
            setValue(newColor);
        }
    }
}
