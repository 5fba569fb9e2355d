/*
 * Turns mouse input from Android MotionEvents into remote pointer messages sent through InputUtil:
 * wheel scrolls, moves, and button presses and releases. One lazily created instance is shared by
 * GenericMotionHandler, which calls onMotionEvent for hover and scroll, and StylusTouchListener,
 * which calls onTouchEvent for pressed drags. Both paths feed dispatchButtons, which diffs each
 * event's button mask against buttonState so that each transition is reported once. Events without
 * a mouse source or mouse tool type are returned unhandled without sending anything.
 */
package com.galsario.remote.session.touch2;

import android.graphics.PointF;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.galsario.remote.session.input.ControlMessages;
import com.galsario.remote.session.input.InputUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PointerEventDispatcher {
    private static PointerEventDispatcher instance = null;

    /**
     * Synchronized so that concurrent first calls create a single instance; after reset() the next
     * call builds a fresh one with no buttons down.
     */
    public static synchronized PointerEventDispatcher getInstance() {
        if (instance == null) {
            instance = new PointerEventDispatcher();
        }
        return instance;
    }
    public static synchronized void reset() {
        instance = null;
    }

    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * Button mask seen on the previous event given to dispatchButtons; it starts at 0, meaning no
     * buttons are held.
     */
    private int buttonState;

    private PointerEventDispatcher() {

    }

    public boolean onMotionEvent(MotionEvent e) {
        boolean handled = false;

        boolean useHoverEvents = InputUtil.hasFlag(e.getSource(), InputDevice.SOURCE_MOUSE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On API 14 and above, a mouse tool type on the event also qualifies, even without the
            // mouse source flag.
            useHoverEvents |= InputUtil.hasToolType(e, MotionEvent.TOOL_TYPE_MOUSE);
        }
        if (!useHoverEvents) {
            return handled;
        }

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_SCROLL: {
                // scroll event
                handled = true;

                // Scale the scroll axis values and negate them to invert scrolling.
                final float DENT_MULTIPLIER = -20f;

                // Example: one wheel notch with AXIS_VSCROLL -1.0 gives scrollY 20, and -1.0 × -20
                // is exactly that.
                float scrollY = e.getAxisValue(MotionEvent.AXIS_VSCROLL) * DENT_MULTIPLIER;
                float scrollX = e.getAxisValue(MotionEvent.AXIS_HSCROLL) * DENT_MULTIPLIER;

                // Math.round rounds halves up, so a tiny axis value of 0.025 gives -0.5 and is
                // sent as 0.
                int scrollAmountY = Math.round(scrollY);
                int scrollAmountX = Math.round(scrollX);

                InputUtil.getInstance().sendWheel(scrollAmountX, scrollAmountY);
            }
            break;
            case MotionEvent.ACTION_HOVER_MOVE: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Diffing buttons on hover moves lets button changes carried by a hover event
                    // update buttonState and send their press or release.
                    dispatchButtons(e, false);
                }

                // A stylus hover returns false and sends no move, although buttons were already
                // diffed above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && InputUtil.hasFlag(e.getSource(), InputDevice.SOURCE_STYLUS)) {
                    logger.warn("ignore stylus device hover move");
                    return handled;
                }
                handled = true;

                // Samples batched into this event are sent oldest first, before the current
                // position, so the remote pointer follows the whole path with the same type 10
                // used in onTouchEvent.
                for (int i = 0; i < e.getHistorySize(); i++) {
                    InputUtil.getInstance().sendPointerEvent(10, new PointF(e.getHistoricalX(i), e.getHistoricalY(i)), 0);
                }
                InputUtil.getInstance().sendPointerEvent(10, new PointF(e.getX(), e.getY()), 0);
            }
            break;

            // These are consumed without sending anything; button changes are sent by
            // dispatchButtons on hover moves and touch events.
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_BUTTON_PRESS:
            case MotionEvent.ACTION_BUTTON_RELEASE:
                handled = true;
                break;
        }

        return handled;
    }

    /**
     * Handles mouse drags that arrive as touch events; the same mouse source or tool type check as
     * onMotionEvent decides eligibility.
     */
    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = false;
        boolean useStylusEvents = InputUtil.hasFlag(e.getSource(), InputDevice.SOURCE_MOUSE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            useStylusEvents |= InputUtil.hasToolType(e, MotionEvent.TOOL_TYPE_MOUSE);
        }
        if (!useStylusEvents) {
            return false;
        }

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Every touch action first diffs buttons, so DOWN sends the press and UP or CANCEL
                // the release at the event position; only MOVE also sends move messages.
                dispatchButtons(e, true);
                if (MotionEvent.ACTION_MOVE == e.getActionMasked()) {
                    for (int i = 0; i < e.getHistorySize(); i++) {
                        InputUtil.getInstance().sendPointerEvent(10, new PointF(e.getHistoricalX(i), e.getHistoricalY(i)), 0);
                    }
                    InputUtil.getInstance().sendPointerEvent(10, new PointF(e.getX(), e.getY()), 0);
                }
                handled = true;
            }
            break;
        }
        return handled;
    }

    /**
     * Returns true when a message was sent; at most one pointer message goes out per call.
     */
    private boolean dispatchButtons(MotionEvent e, boolean isTouchEvent) {
        boolean handled = false;

        int state = e.getButtonState();

        // Example: previous state 0 and new state PRIMARY give press PRIMARY and up 0; a next
        // state of PRIMARY|SECONDARY gives press SECONDARY only.
        int press = ~buttonState & state;
        int up = buttonState & ~state;

        // Stored before sending, so the same transition is not reported again by a later event
        // with an unchanged mask.
        buttonState = state;

        // Later checks take precedence; the back button is sent like the secondary button
        int type = (press & MotionEvent.BUTTON_PRIMARY) != 0 ? 5 : -1;
        if ((press & MotionEvent.BUTTON_TERTIARY) != 0) {
            type = 14;
        }
        if ((press & MotionEvent.BUTTON_SECONDARY) != 0) {
            type = 8;
        }
        if ((press & MotionEvent.BUTTON_BACK) != 0) {
            type = 8;
        }
        // Release checks run after press checks and the last match wins, so an event that presses
        // SECONDARY and releases PRIMARY sends only type 6.
        if ((up & MotionEvent.BUTTON_PRIMARY) != 0) {
            type = 6;
        }
        if ((up & MotionEvent.BUTTON_TERTIARY) != 0) {
            type = 15;
        }
        if ((up & MotionEvent.BUTTON_SECONDARY) != 0) {
            type = 9;
        }
        if ((up & MotionEvent.BUTTON_BACK) != 0) {
            type = 9;
        }
        if (type != -1) {
            handled = true;
            logger.trace("type:{}({})", ControlMessages.name(type), type);
            InputUtil.getInstance().sendPointerEvent(type, new PointF(e.getX(), e.getY()), 0);
        }
        return handled;
    }
}
