/*
 * Configures the text tool's pen menu. The drawn shape is a FilledCircleShape, the controls are a
 * size seek bar and a colour group with text toolbar selectors, and the widgets of the text layout
 * are bound to them. These hooks override PenMenu, and inflateMenuView uses the inherited tool and
 * menuPreview, so both must be set before it runs.
 */
package com.galsario.remote.whiteboard.menu;

import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.galsario.remote.res.R;
import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.model.FilledCircleShape;
import com.galsario.remote.whiteboard.model.Shape;
import com.galsario.remote.whiteboard.pen.PenToolRadioGroup;
import com.galsario.remote.whiteboard.pen.SeekBarMenuItem;

import java.util.List;

public class TextTool extends PenMenu {

    public TextTool(WhiteboardPresenter whiteboard) {
        super(whiteboard);
    }

    @Override
    protected Shape createTool() {
        return new FilledCircleShape();
    }

    @Override
    protected void initControls() {
        sizeSetting = new SeekBarMenuItem("wb_text_size", 10, 20);
        // Five selectors, one per colour, with no dashed variants, unlike the shape menu's groups.
        colorSetting = new PenToolRadioGroup(whiteboard.getResources(), "wb_text_color", 2) {
            @Override
            protected List<Integer> getToolSelectors() {
                return toList(new int[]{R.drawable.wb_toolbar_text_red_selector,
                        R.drawable.wb_toolbar_text_yellow_selector,
                        R.drawable.wb_toolbar_text_blue_selector,
                        R.drawable.wb_toolbar_text_green_selector,
                        R.drawable.wb_toolbar_text_black_selector});
            }
        };
        toolbarButton = (ImageView) whiteboard.findChildView(R.id.wb_toolbar_text);
    }

    @Override
    protected void inflateMenuView() {
        menuView = whiteboard.inflateLayout(R.layout.wb_menu_text);
        // The layout is inserted at the front of the container, and both controls then bind to the
        // same tool and the shared preview.
        container.addView(menuView, 0);

        RadioGroup colorGroup = (RadioGroup) menuView.findViewById(R.id.wb_menu_color_radio_group);
        colorSetting.bind(colorGroup, tool, menuPreview, this);
        SeekBar seekBar = (SeekBar) menuView.findViewById(R.id.wb_menu_text_sizeBar);
        sizeSetting.bind(seekBar, tool, menuPreview, this);
    }
}
