/*
 * Contract for a video output that exposes its Android view and accepts a zoom controller.
 */
package com.galsario.remote.session.video;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.zoom.ZoomController;

public interface VideoDisplay {

    @Nullable
    View getView();

    void setSession(@NonNull ZoomController controller);
}
