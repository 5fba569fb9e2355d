/*
 * Screen-effects popup with two buttons, each of which starts a whiteboard mode and then closes
 * the popup. inflateMenu replaces the base frame entirely and never calls the base version, so
 * menuPreview stays null and no tool or value is set.
 */
package com.galsario.remote.whiteboard.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.whiteboard.WhiteboardPresenter;

public class ScreenEffectsMenu extends BaseMenu {

    private ImageView maskButton;
    private ImageView spotlightButton;

    public ScreenEffectsMenu(WhiteboardPresenter whiteboard) {
        super(whiteboard);
    }

    @Override
    public void inflateMenu() {
        container = (ViewGroup) whiteboard.inflateLayout(R.layout.wb_menu_screen_effects);

        maskButton = (ImageView) this.container.findViewById(R.id.wb_tool_se_mask);
        maskButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                whiteboard.startPreview();
                // Closing through dismissIfShowing also runs onDismissed, which stays empty here
                // as in BaseMenu.
                dismissIfShowing();
            }
        });

        spotlightButton = (ImageView) this.container.findViewById(R.id.wb_tool_se_spotlight);
        spotlightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                whiteboard.startPan();
                dismissIfShowing();
            }
        });

    }
}
