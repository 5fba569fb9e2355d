/*
 * Shows a vertical wheel control in a frame and converts its scroll changes into mouse wheel
 * events scaled by the profile sensitivity.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;

import com.galsario.remote.session.input.InputUtil;
import com.galsario.remote.session.overlay.scrollbar.ScrollbarChangingListener;
import com.galsario.remote.session.overlay.scrollbar.WheelView;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;

public class ScrollWheelWidgetFactory extends AbstractWidget<View, ScrollWheelInfo> {
    private float scale;

    private ScrollbarChangingListener changeListener = new ScrollbarChangingListener() {
        @Override
        public void onScrollChanged(WheelView view, int distance) {
            // The scaled amount is truncated toward zero, e.g. sensitivity 2 gives scale 0.4, so a
            // distance of 3 sends 1.
            InputUtil.getInstance().sendWheel(0, (int) (distance * scale));
        }
    };

    @Override
    public View createView(ScrollWheelInfo info) {
        Context context = getHost().getContext();

        FrameLayout layout = new FrameLayout(context);
        // The wheel is 30 by 100 dp, centred in the frame.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(dpToPx(30), dpToPx(100));
        params.gravity = Gravity.CENTER;

        final WheelView wheel = new WheelView(context);
        wheel.setWheelBg(resolver.getDrawableId(info.getBackgroundUp()));
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
        wheel.measureItems(30, 100);
        wheel.setChangingListener(changeListener);
        // A sensitivity of zero or less falls back to 5, so the scale is sensitivity / 5, with 1
        // as the default.
        scale = (0f >= info.getSensitivity()) ? 5 : info.getSensitivity();
        scale = scale / 5;
        layout.addView(wheel, params);
        // Every touch on the frame, including one outside the wheel, is passed to the wheel and
        // consumed.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                wheel.dispatchTouchEvent(event);
                return true;
            }
        });

        return layout;
    }

    @Override
    protected void onUnbound() {

    }

    @Override
    protected void onAttached() {

    }

    @Override
    protected void onDetached() {

    }
}
