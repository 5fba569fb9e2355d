/*
 * Highlighter popup menu. It reuses the PenMenu flow of loading, binding, refreshing and saving
 * size and colour, but creates a HighlightShape and uses its own preference keys, colour tables
 * and layout. These overrides run from the PenMenu constructor, before this class's own
 * constructor body, so they may use only state set up by BaseMenu.
 */
package com.galsario.remote.whiteboard.menu;

import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.pen.PenToolRadioGroup;
import com.galsario.remote.whiteboard.pen.SeekBarMenuItem;
import com.galsario.remote.whiteboard.model.HighlightShape;
import com.galsario.remote.whiteboard.model.Shape;

import java.util.Arrays;
import java.util.List;

public class HighlighterMenu extends PenMenu {

    public HighlighterMenu(WhiteboardPresenter whiteboard) {
        super(whiteboard);
    }

    @Override
    protected Shape createTool() {
        return new HighlightShape();
    }

    @Override
    protected void initControls() {
        sizeSetting = new SeekBarMenuItem("wb_highlighter_size", 10, 20);

        // An anonymous subclass supplies the colour values and names from resource arrays, plus
        // five toolbar selector drawables in a fixed order. These replace what PenToolRadioGroup
        // supplies through those methods.
        colorSetting = new PenToolRadioGroup(whiteboard.getResources(), "wb_highlighter_color", 1) {

            @Override
            protected List<Integer> getColorValues() {
                int[] array = resources.getIntArray(R.array.wb_hpen_color_value_table);
                return toList(array);
            }

            @Override
            protected List<String> getColorNames() {
                String[] array = resources.getStringArray(R.array.wb_hpen_color_name_table);
                return new SafeArrayList<String>(Arrays.asList(array));
            }

            @Override
            protected List<Integer> getToolSelectors() {
                int[] array = new int[]{R.drawable.wb_toolbar_hpen_red_selector,
                        R.drawable.wb_toolbar_hpen_yellow_selector,
                        R.drawable.wb_toolbar_hpen_blue_selector,
                        R.drawable.wb_toolbar_hpen_green_selector,
                        R.drawable.wb_toolbar_hpen_purple_selector};
                return toList(array);
            }

        };

        toolbarButton = (ImageView) whiteboard.findChildView(R.id.wb_toolbar_highlighter);
    }

    /**
     * Called from PenMenu.inflateMenu after the base frame exists, so container is ready. The view
     * goes in at index 0, ahead of the frame's existing children.
     */
    @Override
    protected void inflateMenuView() {
        menuView = whiteboard.inflateLayout(R.layout.wb_menu_highlighter);
        container.addView(menuView, 0);

        final RadioGroup radioGroup = (RadioGroup) menuView.findViewById(R.id.wb_menu_color_radio_group);
        colorSetting.bind(radioGroup, tool, menuPreview, this);

        final SeekBar seekBar = (SeekBar) menuView.findViewById(R.id.wb_menu_highlighter_sizeBar);
        sizeSetting.bind(seekBar, tool, menuPreview, this);
    }
}
