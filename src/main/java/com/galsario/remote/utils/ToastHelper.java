/*
 * Shows a centered toast holding either a single image or large white text, reusing one Toast and
 * two prebuilt containers across calls. Each show method updates its view, sets the container
 * background, swaps that container into the toast and shows it, so the latest call decides what
 * appears.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastHelper {

    private final Toast toast;
    private final RelativeLayout textContainer;
    private final RelativeLayout imageContainer;

    private TextView textView;
    private ImageView imageView;

    public ToastHelper(Context context) {
        // One params object serves both children, centering each inside its own wrap-content
        // container.
        final RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageContainer = new RelativeLayout(context);
        textContainer = new RelativeLayout(context);

        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);

        imageView = new ImageView(context);
        imageContainer.addView(imageView, params);

        textView = new TextView(context);
        textContainer.addView(textView, params);
        textView.setTextColor(Color.WHITE);
        // Size 32 is in scaled pixels, the default unit of TextView.setTextSize.
        textView.setTextSize(32);
    }

    public void showImage(int resId, int bgResId) {
        imageView.setImageResource(resId);
        // A resource id of 0 or less means no background; the container is then shown with its
        // background cleared.
        if (bgResId > 0) {
            imageContainer.setBackgroundResource(bgResId);
            toast.setView(imageContainer);
        } else {
            imageContainer.setBackgroundResource(0);
            toast.setView(imageContainer);
        }
        toast.show();
    }

    public void showText(String value, int bgResId) {
        textView.setText(value);
        // Same background rule as showImage: a positive resource id sets it, anything else clears
        // it.
        if (bgResId > 0) {
            textContainer.setBackgroundResource(bgResId);
            toast.setView(textContainer);
        } else {
            textContainer.setBackgroundResource(0);
            toast.setView(textContainer);
        }
        toast.show();
    }


}
