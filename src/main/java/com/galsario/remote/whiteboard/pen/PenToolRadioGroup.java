/*
 * Drives the toolbar pen color RadioGroup, mapping each color name from the resource table once to
 * its color value and a pen toolbar selector drawable. The checked button's tag picks the entry,
 * which sets the Shape's color, the menu's drawable and the preview. selectedIndex is the only
 * state: load reads it from SharedPreferences and save writes it back. refresh checks the matching
 * button and needs bind to have set the group first.
 */
package com.galsario.remote.whiteboard.pen;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.RadioGroup;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.menu.BaseMenu;
import com.galsario.remote.whiteboard.model.Shape;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PenToolRadioGroup extends BaseTableRadioGroup {
    /**
     * Keyed by color name and filled once by buildPairs in the constructor.
     */
    protected HashMap<String, ColorSelectorPair> colorMap;

    public PenToolRadioGroup(Resources resources, String prefKey, int defaultIndex) {
        super(resources, prefKey, defaultIndex);
        buildPairs();
    }

    @Override
    public void bind(RadioGroup group, Shape menuItem, WBMenuPreview preview, BaseMenu menu) {
        radioGroup = group;
        if (this.radioGroup == null) {
            return;
        }

        group.setOnCheckedChangeListener(new RadioGroupListener(menuItem, preview) {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                View view = group.findViewById(checkId);
                if (view != null && view.getTag() != null) {
                    String tag = view.getTag().toString();
                    // An unknown tag maps to index 0.
                    selectedIndex = findIndex(tag);
                    ColorSelectorPair pair = getPair(tag);
                    menuItem.setColor(pair.color);
                    menu.setValue(pair.selector);

                    preview.setPaintState(menuItem);
                }
            }
        });
    }


    @Override
    public void refresh(BaseMenu menu) {
        //Show current select
        int menuId = findRadioIdByTag(radioGroup, getColorNames().get(selectedIndex));
        // radioGroup is used without a check, so bind must run before refresh.
        radioGroup.check(menuId);
        menu.setValue(getValue());
    }

    @Override
    public void save(SharedPreferences settings) {
        // Nothing is saved until a group has been bound.
        if (radioGroup == null || settings == null) {
            return;
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(prefKey, selectedIndex);
        editor.commit();
    }

    @Override
    public void load(SharedPreferences settings, Shape menuItem) {
        if (settings == null || menuItem == null) {
            return;
        }

        // A stored index beyond the name table is replaced by defaultIndex before the lookup.
        selectedIndex = settings.getInt(prefKey, defaultIndex);
        if (isIndexOutOfBounds(getColorNames().size(), selectedIndex)) {
            selectedIndex = defaultIndex;
        }
        String name = getColorNames().get(selectedIndex);
        ColorSelectorPair pair = getPair(name);
        // Only the color is applied here; refresh sets the menu drawable.
        menuItem.setColor(pair.color);
    }


    protected List<Integer> getColorValues() {
        int[] colors = resources.getIntArray(R.array.wb_pen_color_value_table);
        return toList(colors);
    }

    protected List<String> getColorNames() {
        String[] names = resources.getStringArray(R.array.wb_pen_color_name_table);
        return new SafeArrayList<String>(Arrays.asList(names));
    }

    /**
     * One selector per color, read by the color name's index in buildPairs. An index past the
     * fifth entry falls back to the first.
     */
    protected List<Integer> getToolSelectors() {
        return toList(new int[]{
                R.drawable.wb_toolbar_pen_red_selector,
                R.drawable.wb_toolbar_pen_yellow_selector,
                R.drawable.wb_toolbar_pen_blue_selector,
                R.drawable.wb_toolbar_pen_green_selector,
                R.drawable.wb_toolbar_pen_black_selector, });

    }


    /**
     * Returns the first matching position, or 0 when none matches.
     */
    private int findIndex(String name) {
        int index = 0;
        for (int i = 0; i < getColorNames().size(); i++) {
            String cn = getColorNames().get(i);
            if (cn.equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns a zero pair only when the map is unset; an unknown name yields the map's null.
     */
    final ColorSelectorPair getPair(String name) {
        ColorSelectorPair pair = new ColorSelectorPair(0, 0);
        if (colorMap != null) {
            pair = colorMap.get(name);
        }
        return pair;
    }

    @Override
    public int getValue() {
        ColorSelectorPair pair = getPair(getColorNames().get(selectedIndex));
        return pair.selector;
    }

    /**
     * indexOf gives the first position of each name, so a repeated name is stored again with the
     * same values. The color value list is reread from resources for each name.
     */
    private void buildPairs() {
        if (colorMap != null) {
            return;
        }

        colorMap = new HashMap<String, ColorSelectorPair>();
        List<Integer> colorValues;
        List<String> colorNames = getColorNames();
        for (String name : colorNames) {
            int index = colorNames.indexOf(name);
            colorValues = getColorValues();
            ColorSelectorPair pair = new ColorSelectorPair(colorValues.get(index), getToolSelectors().get(index));
            colorMap.put(name, pair);
        }
    }

    /**
     * The color value and toolbar selector drawable for one color name.
     */
    public class ColorSelectorPair {
        public int color;
        public int selector;

        public ColorSelectorPair(int color, int selector) {
            this.color = color;
            this.selector = selector;
        }
    }
}
