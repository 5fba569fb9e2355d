/*
 * Shows a gamepad profile's title in a toast: show takes the profile's info and puts its title
 * into a white 32sp text view centered on a rounded background, then displays that layout centered
 * horizontally.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.xpad.bar.ProfileManager;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

/**
 * This class is used to show a toast with the title of a gamepad profile.
 */
public class GamepadToast {
    private final Toast toast;
    private final RelativeLayout container, detailContainer;
    private ImageView icon;
    private TextView titleView;

    public GamepadToast(Context context) {
        // One params object centers a child in its container and is reused for both children.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container = new RelativeLayout(context);
        container.setBackgroundResource(R.drawable.gamepad_toast_bg);
        detailContainer = new RelativeLayout(context);
        detailContainer.setBackgroundResource(R.drawable.gamepad_toast_bg);
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        icon = new ImageView(context);
        container.addView(icon, layoutParams);
        titleView = new TextView(context);
        detailContainer.addView(titleView, layoutParams);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(32);
    }

    public void show(ProfileManager.Profile profile) {
        showProfile(profile.getInfo());
    }

    private void showProfile(ProfileInfo selected) {
        // A profile without info shows nothing.
        if (selected == null) return;
        titleView.setText(selected.getTitle());
        // The same toast and text view are reused; the view is set again on each call before
        // showing.
        toast.setView(detailContainer);
        toast.show();
    }
}
