/*
 * Fades a view out and hides it; STATE_HIDDEN is the only state, and a null view does nothing.
 */
package com.galsario.remote.utils;

import android.view.View;

/**
 * Animates a view into a visibility state.
 */
public class ViewAnimator {
    public enum State {
        STATE_HIDDEN
    }

    /**
     * STATE_HIDDEN fades the view out over durationMs, then makes it invisible and restores its
     * alpha, so a later setVisibility(View.VISIBLE) shows it fully again.
     */
    public static void animate(final View view, State state, long durationMs) {
        // A null state fails this comparison too, so it returns here as well.
        if (view == null || state != State.STATE_HIDDEN) {
            return;
        }
        // The end action runs only after the fade, so visibility changes once the view is fully
        // transparent.
        view.animate().alpha(0f).setDuration(durationMs).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
                view.setAlpha(1f);
            }
        });
    }
}
