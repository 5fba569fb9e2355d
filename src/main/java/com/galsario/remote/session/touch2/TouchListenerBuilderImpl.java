/*
 * Collects touch configuration through chained setters, and build() turns it into a Result. Mouse
 * mode returns no listener. The single-touch, one-finger-pan and view-only cases return a
 * GestureDetector2 with gesture listeners attached, and the multi-touch case returns a
 * TouchPointListener around a MetroTouchListener. equals and hashCode compare the whole
 * configuration, and each build call creates new listener objects.
 */
package com.galsario.remote.session.touch2;

import android.content.Context;

import com.galsario.gesture.GestureDetector2;
import com.galsario.remote.session.gesture.MetroTouchListener;
import com.galsario.remote.session.gesture.TouchModeGestureListener;
import com.galsario.remote.session.gesture.ViewGestureListener;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.zoom.ZoomController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TouchListenerBuilderImpl implements TouchListenerBuilder {
    private final Logger logger = LoggerFactory.getLogger("ST-Touch");

    private ZoomController regionProvider;
    private boolean multiTouch=false;
    /**
     * With these defaults, a builder with no setters called builds mode 2, the view-only detector.
     */
    private boolean noControl=true;
    private int serverType;
    private boolean oneFingerPan;
    private boolean remotePinch;
    private boolean mouseMode;

    public TouchListenerBuilderImpl setRegionProvider(ZoomController regionProvider) {
        this.regionProvider = regionProvider;
        return this;
    }

    public TouchListenerBuilderImpl setMultiTouch(boolean multiTouch) {
        this.multiTouch = multiTouch;
        return this;
    }

    public TouchListenerBuilderImpl setNoControl(boolean noControl) {
        this.noControl = noControl;
        return this;
    }


    public TouchListenerBuilderImpl setServerType(int serverType) {
        this.serverType = serverType;
        return this;
    }

    public TouchListenerBuilderImpl setOneFingerPan(boolean oneFingerPan) {
        this.oneFingerPan = oneFingerPan;
        return this;
    }

    public TouchListenerBuilderImpl setRemotePinch(boolean remotePinch) {
        this.remotePinch = remotePinch;
        return this;
    }

    public TouchListenerBuilderImpl setMouseMode(boolean mouseMode) {
        this.mouseMode = mouseMode;
        return this;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TouchListenerBuilderImpl that = (TouchListenerBuilderImpl) o;
        return serverType == that.serverType &&
                multiTouch == that.multiTouch &&
                noControl == that.noControl &&
                oneFingerPan == that.oneFingerPan &&
                remotePinch == that.remotePinch &&
                mouseMode == that.mouseMode &&
                ObjectUtils.equalsCompat(regionProvider, that.regionProvider);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal builders get equal hash
        // codes.
        return ObjectUtils.deepHashCode(serverType, multiTouch, noControl, oneFingerPan, remotePinch, regionProvider, mouseMode);
    }

    @Override
    public String toString() {
        // regionProvider is left out of the string even though equals compares it.
        return "TouchListenerBuilderImpl{" +
                ", serverType=" + serverType +
                ", multiTouch=" + multiTouch +
                ", noControl=" + noControl +
                ", oneFingerPan=" + oneFingerPan +
                ", remotePinch=" + remotePinch +
                ", mouseMode=" + mouseMode +
                '}';
    }

    /**
     * mouseMode takes precedence over every other flag; no listener is built for it.
     */
    public Result build(final Context context) {
        logger.trace("config:{}", this);

        // Result modes: 0 touch, 1 multi touch, 2 no control, 3 mouse
        if (mouseMode) {
            return new Result(3, null);
        } else {
            // Example: multiTouch true with oneFingerPan true still takes the detector path and
            // yields mode 0 or 2, not 1.
            if (!multiTouch || oneFingerPan) {
                GestureDetector2 gDetector = new GestureDetector2(context);
                gDetector.setLongPressEnabled(true);
                gDetector.setAllowEdgeScroll(false);
                gDetector.setFlingEnabled(true);

                if (noControl) {
                    new ViewGestureListener(this.regionProvider).attachGestures(gDetector);
                    // Cleared after attachGestures, so any double-tap listener attached there is
                    // removed in view-only mode.
                    gDetector.setDoubleTapListener(null);
                    return new Result(2, gDetector);
                } else {
                    new TouchModeGestureListener(context, this.serverType, oneFingerPan, this.regionProvider).attachGestures(gDetector);
                    return new Result(0, gDetector);
                }
            } else {
                // The multi-touch path ignores noControl and serverType; only regionProvider and
                // remotePinch are used.
                MetroTouchListener listener = new MetroTouchListener(context, this.regionProvider, this.remotePinch);
                return new Result(1, new TouchPointListener(listener, this.regionProvider));
            }
        }
    }

}
