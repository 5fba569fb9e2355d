package com.galsario.zoom;

public interface ZoomFitStrategy {

    /**
     * ZoomModel.fitToSurface calls this only when all four sizes are nonzero.
     */
    void applyFit(final ZoomModel model, final int surfaceWidth, final int surfaceHeight,
                  final int videoWidth, final int videoHeight);

}
