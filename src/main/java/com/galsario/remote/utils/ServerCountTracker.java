/*
 * Keeps one count per integer key and passes their sum to the wrapped zoom controller as bottom
 * padding, through the inherited setPaddingBottom.
 */
package com.galsario.remote.utils;

import android.util.SparseIntArray;

import com.galsario.zoom.ForwardingZoomController;
import com.galsario.zoom.ZoomController;

public class ServerCountTracker extends ForwardingZoomController {

    private final SparseIntArray countsByKey = new SparseIntArray();

    public ServerCountTracker(ZoomController zoomController) {
        super(zoomController);
    }

    public void setCount(int key, int count) {
        // An unknown key reads as 0, so a first count of 0 changes nothing. The sum is recomputed
        // and pushed only when a count really changes.
        if (countsByKey.get(key) != count) {
            countsByKey.put(key, count);
            setPaddingBottom(sumCounts());
        }
    }

    private int sumCounts() {
        int sum = 0;
        for (int i = 0; i < countsByKey.size(); i++) {
            sum += countsByKey.get(countsByKey.keyAt(i));
        }
        return sum;
    }
}
