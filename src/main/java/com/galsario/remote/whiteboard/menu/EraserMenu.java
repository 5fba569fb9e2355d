/*
 * Eraser popup menu with a size slider and an erase-all button. The constructor creates the size
 * setting and a GrayCircleShape tool, then loads the saved size into it. The slider is bound once
 * the menu is inflated, and the size is pushed to the whiteboard each time the menu is shown. It
 * is saved back to the paint-state preferences when the menu is dismissed through
 * dismissIfShowing.
 */
package com.galsario.remote.whiteboard.menu;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.pen.SeekBarMenuItem;
import com.galsario.remote.whiteboard.model.GrayCircleShape;

public class EraserMenu extends BaseMenu {
    private SeekBarMenuItem sizeSetting;
    private View eraseAllButton;

    public EraserMenu(WhiteboardPresenter whiteboard) {
        super(whiteboard);
        initViews();
        initTool();
    }

    private void initViews() {
        sizeSetting = new SeekBarMenuItem("wb_eraser_size", 10, 20);
        toolbarButton = (ImageView) whiteboard.findChildView(R.id.wb_toolbar_eraser);
    }

    @Override
    public void initTool() {
        tool = new GrayCircleShape();
        SharedPreferences sharedPreferences = whiteboard.getPaintStatePrefs();
        sizeSetting.load(sharedPreferences, tool);
        // setValue is overridden below to do nothing, so this call leaves the toolbar icon
        // unchanged.
        setValue(0);
    }

    @Override
    public void inflateMenu() {
        super.inflateMenu();

        menuView = whiteboard.inflateLayout(R.layout.wb_menu_eraser);
        container.addView(menuView, 0);

        final SeekBar seekBar = (SeekBar) menuView.findViewById(R.id.wb_menu_eraser_sizeBar);
        sizeSetting.bind(seekBar, tool, menuPreview, this);

        eraseAllButton = menuView.findViewById(R.id.wb_menu_eraser_all);
        eraseAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                whiteboard.requestLiveRefresh();
            }
        });
    }

    @Override
    protected void onDismissed() {
        SharedPreferences sharedPreferences = whiteboard.getPaintStatePrefs();
        sizeSetting.save(sharedPreferences);
    }

    @Override
    protected void applyToWhiteboard() {
        sizeSetting.refresh(this);

        // Unlike the pen menus, the icon is a fixed eraser drawable rather than one taken from a
        // setting; getValue returns the same drawable.
        whiteboard.setLastPickedIcon(R.drawable.wb_eraser_d);
    }

    @Override
    public int getValue() {
        return R.drawable.wb_eraser_d;
    }

    @Override
    public void setValue(int value) {
    }
}
