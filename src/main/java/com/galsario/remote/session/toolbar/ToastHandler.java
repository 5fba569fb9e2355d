/*
 * Shows centred image toasts in response to message codes. Codes 100 and 102 each show a first
 * image and, 500 ms later, swap in a second image through the follow-up code 101 or 103, which
 * gives a two-frame transition. Codes 104 to 107 each show a single image. Unknown codes are
 * ignored.
 */
package com.galsario.remote.session.toolbar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.ToastHelper;

public final class ToastHandler extends Handler {

    private final Context context;
    /**
     * Together with imageView, holds the most recent toast; updateImage changes that view, so a
     * delayed 101 or 103 updates whichever toast was shown last.
     */
    private Toast toast = null;
    private ImageView imageView;

    public ToastHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                showToastImage(R.drawable.toast_sharp_to_smooth_01);
                // Waits 500 ms before showing the second frame on the same ImageView.
                this.sendEmptyMessageDelayed(101, 500);
                break;

            case 101:
                updateImage(R.drawable.toast_sharp_to_smooth_02);
                break;

            case 102:
                showToastImage(R.drawable.toast_smooth_to_sharp_01);
                this.sendEmptyMessageDelayed(103, 500);
                break;

            case 103:
                updateImage(R.drawable.toast_smooth_to_sharp_02);
                break;

            case 104:
                showToastImage(R.drawable.toast_switchto_lock_orientation);
                break;

            case 105:
                showToastImage(R.drawable.toast_switchto_unlock_orientation);
                break;

            case 106:
                // Mute and unmute toasts go through ToastHelper with a background drawable instead
                // of this class's own Toast.
                new ToastHelper(context)
                .showImage(R.drawable.toast_audio_mute,
                            R.drawable.session_toast_bg);
                break;

            case 107:
                new ToastHelper(context)
                        .showImage(R.drawable.toast_audio_unmute,
                                   R.drawable.session_toast_bg);
                break;
        }
    }

    /**
     * Creates a new ImageView and Toast on each call, replacing the stored ones.
     */
    private void showToastImage(int resId) {
        imageView = new ImageView(context);
        imageView.setImageResource(resId);
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setView(imageView);
        toast.show();
    }

    /**
     * Depends on an earlier showToastImage call, which sets imageView.
     */
    private void updateImage(int resId) {
        imageView.setImageResource(resId);
    }

}
