/*
 * Pen popup menu with a colour group and a size slider, and the base that HighlighterMenu extends.
 * The constructor first calls initControls, which makes both settings and finds the toolbar
 * button. It then calls initTool, which builds the shape and loads the saved size and colour into
 * it. That order matters because initTool uses the settings and setValue uses the toolbar button.
 * Showing refreshes both settings onto the whiteboard, and dismissing through dismissIfShowing
 * saves them to the paint-state preferences.
 */
package com.galsario.remote.whiteboard.menu;

import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.pen.BaseTableRadioGroup;
import com.galsario.remote.whiteboard.pen.PenToolRadioGroup;
import com.galsario.remote.whiteboard.pen.SeekBarMenuItem;
import com.galsario.remote.whiteboard.model.PenShape;
import com.galsario.remote.whiteboard.model.Shape;

public class PenMenu extends BaseMenu {

    protected SeekBarMenuItem sizeSetting;
    protected BaseTableRadioGroup colorSetting;

    public PenMenu(WhiteboardPresenter whiteboard) {
        super(whiteboard);
        initControls();
        initTool();
    }

    protected void initControls() {
        sizeSetting = new SeekBarMenuItem("wb_pen_size", 0, 20);
        colorSetting = new PenToolRadioGroup(whiteboard.getResources(), "wb_pen_color", 0);

        toolbarButton = (ImageView) whiteboard.findChildView(R.id.wb_toolbar_pen);
    }

    /**
     * Overridden by subclasses to swap in a different shape while keeping the same loading and
     * binding flow.
     */
    protected Shape createTool() {
        return new PenShape();
    }

    @Override
    public void initTool() {
        tool = createTool();
        SharedPreferences sharedPreferences = whiteboard.getPaintStatePrefs();
        sizeSetting.load(sharedPreferences, tool);
        colorSetting.load(sharedPreferences, tool);
        setValue(colorSetting.getValue());
    }

    /**
     * Subclasses override this to inflate their own layout. The settings bind against the tool
     * created in initTool, so initTool must have run first.
     */
    protected void inflateMenuView() {
        menuView = whiteboard.inflateLayout(R.layout.wb_menu_pen);
        container.addView(menuView, 0);

        final RadioGroup radioGroup = (RadioGroup) menuView.findViewById(R.id.wb_menu_color_radio_group);
        colorSetting.bind(radioGroup, tool, menuPreview, this);

        final SeekBar seekBar = (SeekBar) menuView.findViewById(R.id.wb_menu_pen_sizeBar);
        sizeSetting.bind(seekBar, tool, menuPreview, this);
    }

    @Override
    public void inflateMenu() {
        super.inflateMenu();
        inflateMenuView();
    }

    @Override
    protected void onDismissed() {
        SharedPreferences sharedPreferences = whiteboard.getPaintStatePrefs();
        sizeSetting.save(sharedPreferences);
        colorSetting.save(sharedPreferences);
    }

    @Override
    protected void applyToWhiteboard() {
        sizeSetting.refresh(this);
        colorSetting.refresh(this);
    }

    @Override
    public int getValue() {
        // colorSetting is null until initControls() has run
        return colorSetting != null ? colorSetting.getValue() : 0;
    }

    /**
     * value is treated as a drawable resource: it becomes both the toolbar button image and the
     * whiteboard's last picked icon, as initTool does with the loaded colour value.
     */
    @Override
    public void setValue(int value) {
        toolbarButton.setImageResource(value);
        whiteboard.setLastPickedIcon(value);
    }
}
