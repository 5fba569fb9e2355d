/*
 * Shows a rotated seek bar that works as a spring-back scroll control. The distance of the thumb
 * from the centre value 50 becomes a wheel event, scaled by the profile sensitivity.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.SeekBar;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.input.InputUtil;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.view.RotationView;

public class ScrollbarWidgetFactory extends
        AbstractWidget<RotationView, ScrollbarInfo> {
    private float scale;

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Sent on every change, e.g. progress 40 with scale 1 sends 10; the reset to 50 below
            // triggers this callback too and sends 0.
            InputUtil.getInstance().sendWheel(0,
                    (int) ((50 - progress) * scale));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On lift the current offset is sent once more, and the thumb snaps back to 50 so the
            // next drag starts from the centre.
            int dis = 50 - seekBar.getProgress();
            InputUtil.getInstance().sendWheel(0, (int) (dis * scale));
            seekBar.setProgress(50);
        }
    };

    @Override
    public RotationView createView(ScrollbarInfo info) {
        Context context = getHost().getContext();

        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RotationView view =
                (RotationView) inflater.inflate(
                        R.layout.xpad_vscrollbar, null);
        Drawable usingDrawable = getDrawableByName(info.getBackgroundUp());
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setBackgroundDrawable(usingDrawable);
        seekBar.setOnSeekBarChangeListener(seekListener);
        // A non-positive sensitivity falls back to 5, giving a scale of 1.
        scale = (0f >= info.getSensitivity()) ? 5 : info.getSensitivity();
        scale = scale / 5;
        return view;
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
