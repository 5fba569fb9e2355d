/*
 * Contract for a container that supplies a Context and adds or removes a video display.
 */
package com.galsario.remote.session.video;

import android.content.Context;

import androidx.annotation.NonNull;

public interface VideoHost {
    @NonNull
    Context getContext();

    void attach(@NonNull VideoDisplay videoDisplay);

    void detach(@NonNull VideoDisplay videoDisplay);
}
