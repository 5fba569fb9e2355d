/*
 * Drives a pen color picker built from two RadioGroups: one chooses the color, the other a dot
 * style that switches between a solid and a dashed stroke. At construction, each color name from
 * the resource table is paired with its color value and two circle selector drawables. Every
 * change looks up the option for the current color and dash state, writes it to the Shape, sets
 * the menu's drawable and repaints the preview. selectedIndex and shapeIndex are the shared state:
 * load fills them from SharedPreferences, save writes them back, and refresh checks the matching
 * buttons once bindShapeGroup has bound both groups.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PenColorRadioGroup extends BaseTableRadioGroup {
    /**
     * Preference key for shapeIndex, stored alongside the color index under prefKey.
     */
    private String prefKeyShape;
    /**
     * Index into the dot name table; 0 means a solid stroke and any higher index a dashed one (see
     * hasShape).
     */
    private int shapeIndex;
    private RadioGroup shapeGroup;

    /**
     * Two entries per color name, solid then dashed, built once in the constructor.
     */
    protected List<PenOption> options;

    public PenColorRadioGroup(Resources resources, String prefKeyColor, String prefKeyShape, int defaultIndexColor) {
        super(resources, prefKeyColor, defaultIndexColor);
        this.prefKeyShape = prefKeyShape;

        buildOptions();
    }

    @Override
    public void bind(RadioGroup group, Shape menuItem, WBMenuPreview preview, BaseMenu menu) {
        this.radioGroup = group;
        if (this.radioGroup == null) {
            return;
        }

        this.radioGroup.setOnCheckedChangeListener(new RadioGroupListener(menuItem, preview) {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                View view = group.findViewById(checkId);
                if (view != null && view.getTag() != null) {
                    String tag = view.getTag().toString();
                    // The tag is the color name; an unknown tag maps to index 0.
                    selectedIndex = findColorIndex(tag);

                    // The dash state comes from the current shapeIndex, so switching color keeps
                    // the chosen dot style.
                    PenOption option = findOption(tag, shapeIndex);
                    menuItem.setColor(option.color);
                    menu.setValue(option.shapeRes);

                    preview.setPaintState(menuItem);
                }
            }
        });
    }

    /**
     * Wires the dot group and then the color group. If shapeGroup is null the method returns
     * first, so the color group is not bound either.
     */
    public void bindShapeGroup(RadioGroup group, RadioGroup shapeGroup, Shape menuItem, WBMenuPreview preview, BaseMenu menu) {
        this.shapeGroup = shapeGroup;
        if (this.shapeGroup == null) {
            return;
        }

        this.shapeGroup.setOnCheckedChangeListener(new RadioGroupListener(menuItem, preview) {
            @Override
            public void onCheckedChanged(RadioGroup shapeGroup, int checkId) {
                View dotView = shapeGroup.findViewById(checkId);
                if (dotView != null && dotView.getTag() != null) {
                    String dotTag = dotView.getTag().toString();
                    shapeIndex = findDotIndex(dotTag);
                    menuItem.setDashed(hasShape(shapeIndex));

                    // refresh the circle field when the dot type changes
                    PenOption option = findOption(getColorNames().get(selectedIndex), shapeIndex);
                    // The color name comes from selectedIndex rather than from the dot tag, which
                    // pairs the current color with the new dash state.
                    menu.setValue(option.shapeRes);

                    preview.setPaintState(menuItem);
                }
            }
        });

        bind(group, menuItem, preview, menu);
    }

    @Override
    public void refresh(BaseMenu menu) {
        //Show current select
        int menuId = findRadioIdByTag(radioGroup, getColorNames().get(selectedIndex));
        // Both groups are used without a null check, so bindShapeGroup must have set them.
        // Checking a different button also notifies the listeners set above.
        radioGroup.check(menuId);

        int shapeMenuId = findRadioIdByTag(shapeGroup, getDotNames().get(shapeIndex));
        shapeGroup.check(shapeMenuId);

        menu.setValue(getValue());
    }

    @Override
    public void save(SharedPreferences settings) {
        // Nothing is saved until the color group has been bound.
        if (radioGroup == null || settings == null) {
            return;
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(prefKey, selectedIndex);
        editor.putInt(prefKeyShape, shapeIndex);
        editor.commit();
    }

    @Override
    public void load(SharedPreferences settings, Shape menuItem) {
        if (settings == null || menuItem == null) {
            return;
        }
        // A stored index can be larger than a shorter table, so each one is checked and reset: the
        // color to defaultIndex and the dot to solid (0).
        selectedIndex = settings.getInt(prefKey, defaultIndex);
        shapeIndex = settings.getInt(prefKeyShape, 0);

        if (isIndexOutOfBounds(getColorNames().size(), selectedIndex)) {
            selectedIndex = defaultIndex;
        }
        if (isIndexOutOfBounds(getDotNames().size(), shapeIndex)) {
            shapeIndex = 0;
        }

        // Only the Shape is updated here; refresh checks the buttons later.
        String name = getColorNames().get(selectedIndex);
        PenOption option = findOption(name, shapeIndex);
        menuItem.setColor(option.color);
        menuItem.setDashed(hasShape(shapeIndex));
    }


    /**
     * The list is built fresh from resources on each call, so loops that call this reread the
     * array on every iteration.
     */
    private List<String> getDotNames() {
        String[] names = resources.getStringArray(R.array.wb_dot_name_table);
        return new SafeArrayList<String>(Arrays.asList(names));
    }

    /**
     * Returns the first matching position, or 0 (solid) when no name matches.
     */
    private int findDotIndex(String dotName) {
        int index = 0;
        for (int i = 0; i < getDotNames().size(); i++) {
            String name = getDotNames().get(i);
            if (name.equals(dotName)) {
                index = i;
                break;
            }
        }
        return index;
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
     * Laid out two per color, solid at 2i and dashed at 2i+1. buildOptions reads them by the color
     * name's index, so the third name (index 2) gets positions 4 and 5.
     */
    protected List<Integer> getShapeSelectors() {
        return toList(new int[]{
                R.drawable.wb_shape_circle_red_selector, R.drawable.wb_shape_circle_dash_red_selector, //red

                R.drawable.wb_shape_circle_yellow_selector, R.drawable.wb_shape_circle_dash_yellow_selector, //yellow

                R.drawable.wb_shape_circle_blue_selector, R.drawable.wb_shape_circle_dash_blue_selector, //blue

                R.drawable.wb_shape_circle_green_selector, R.drawable.wb_shape_circle_dash_green_selector, //green

                R.drawable.wb_shape_circle_black_selector, R.drawable.wb_shape_circle_dash_black_selector, //black
        });
    }

    /**
     * Returns the first position whose name equals the argument, or 0 when none matches.
     */
    final int findColorIndex(String name) {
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
     * Matches on both the name and the dash state derived from dotIndex. It returns null when
     * options is unset or no entry matches.
     */
    private PenOption findOption(String name, int dotIndex) {
        if (options == null) {
            return null;
        }

        PenOption option = null;
        boolean dashed = hasShape(dotIndex);
        for (PenOption usedOption : options) {
            if (usedOption.name.equals(name) && usedOption.dashed == dashed) {
                option = usedOption;
                break;
            }
        }
        return option;
    }

    @Override
    public int getValue() {
        // Returns 0 when no option matches the current color and dot.
        PenOption option = findOption(getColorNames().get(selectedIndex), shapeIndex);
        return (option == null) ? 0 : option.shapeRes;
    }

    /**
     * indexOf returns the first occurrence, so a repeated name reuses the values of its first
     * position. If the color value table is shorter than the name list, toList falls back to its
     * first value.
     */
    private void buildOptions() {
        if (options != null) {
            return;
        }

        options = new ArrayList<PenOption>();
        List<String> colorNames = getColorNames();
        for (String name : colorNames) {
            int index = colorNames.indexOf(name);
            options.add(new PenOption(name, getColorValues().get(index),
                    getShapeSelectors().get(2 * index), false));
            options.add(new PenOption(name, getColorValues().get(index),
                    getShapeSelectors().get(2 * index + 1), true));
        }
    }

    /**
     * Any dot index above 0 counts as dashed; 0 is solid.
     */
    private boolean hasShape(int index) {
        return index > 0;
    }


    /**
     * One color in one stroke style: its display name, color value, circle selector drawable, and
     * whether it is dashed.
     */
    public class PenOption {
        public String name;
        public int color;
        public int shapeRes;
        public boolean dashed;

        public PenOption(String name, int color, int shapeRes, boolean dashed) {
            this.name = name;
            this.color = color;
            this.shapeRes = shapeRes;
            this.dashed = dashed;
        }
    }
}
