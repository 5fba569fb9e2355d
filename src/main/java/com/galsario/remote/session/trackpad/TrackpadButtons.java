/*
 * Drives the on-screen left and right mouse buttons of the trackpad. Each button view sends its
 * touches to its own gesture detector. A show-press sends a full click, meaning down and then up.
 * A long press sends only down and marks the button as held. A later click or double-tap-up sends
 * the matching up event. Events carry the pointer position read from TrackpadManager. Call attach
 * before touches arrive or before show, hide or releaseButtons run, because those use the views
 * that attach sets.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.gesture.GestureDetector2;
import com.galsario.remote.resources.R;
import com.galsario.remote.session.input.InputUtil;
import com.galsario.remote.session.overlay.KeyLayout;
import com.galsario.remote.session.mouseleft.MouseLeftController;
import com.galsario.remote.session.mouseleft.TrackpadController;
import com.galsario.remote.utils.ViewUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackpadButtons implements View.OnTouchListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Trackpad");
    private ImageView leftButtonView;
    private ImageView rightButtonView;
    private Context context;
    private final RelativeLayout container;
    private TrackpadManager trackpad;
    private float scale = 1.0f;

    private TrackpadController rightButton;
    private MouseLeftController leftButton;
    private GestureDetector2 leftGestures;
    private GestureDetector2 rightGestures;

    // input event codes sent below: 5/6 left button down/up, 8/9 right button down/up
    private boolean leftPressed = false;
    /**
     * Set by a long press and cleared whenever the held button is released. While it is true,
     * lifting the finger leaves the view selected, which marks the button as held.
     */
    private boolean rightPressed = false;
    private MotionEventListener motionListener;
    /**
     * Both are passed unchanged to the two button controllers built in attach.
     */
    private final SharedPreferences prefs, prefsAlt;

    public interface MotionEventListener {
        void onMotionEvent(MotionEvent event);
    }

    public TrackpadButtons(final RelativeLayout container, TrackpadManager trackpad, SharedPreferences prefs, SharedPreferences prefsAlt) {
        this.context = container.getContext();
        this.container = container;
        this.trackpad = trackpad;
        this.prefs = prefs;
        this.prefsAlt = prefsAlt;
        leftGestures = new GestureDetector2(context);
        // Long press holds the left button down, and show-press clicks it.
        leftGestures.setFullGestureListener(new GestureDetector2.FullGestureListenerAdapter() {

            @Override
            public boolean onLongPress(MotionEvent e) {
                onLeftDown();
                return true;
            }

            @Override
            public boolean onShowPress(MotionEvent e) {
                onLeftClick();
                return true;
            }
        });
        // Passes the event to motionListener first, with no null check, so setMotionListener must
        // be called before a double tap. It then releases a held left button with code 6.
        leftGestures.setDoubleTapListener(new GestureDetector2.GestureListenerAdapter() {
            @Override
            public boolean onDoubleTapUp(MotionEvent e) {
                motionListener.onMotionEvent(e);
                if (leftPressed) {
                    leftPressed = false;
                    InputUtil.getInstance().sendPointerEvent(6, new PointF(trackpad.getPointerX(), trackpad.getPointerY()), 0);
                    leftButtonView.setSelected(false);
                }
                return true;
            }
        });
        rightGestures = new GestureDetector2(context);
        rightGestures.setFullGestureListener(new GestureDetector2.FullGestureListenerAdapter() {

            @Override
            public boolean onLongPress(MotionEvent e) {
                onRightDown();
                return true;
            }

            @Override
            public boolean onShowPress(MotionEvent e) {
                onRightClick();
                return true;
            }
        });
        // Unlike the left button, the right button does not forward the event to motionListener;
        // it only releases a held right button.
        rightGestures.setDoubleTapListener(new GestureDetector2.GestureListenerAdapter() {
            @Override
            public boolean onDoubleTapUp(MotionEvent e) {
                if (rightPressed) {
                    rightPressed = false;
                    InputUtil.getInstance().sendPointerEvent(9, new PointF(trackpad.getPointerX(), trackpad.getPointerY()), 0);
                    rightButtonView.setSelected(false);
                }
                return true;
            }
        });
    }

    /**
     * Rebuilds both controllers and restores the views' selected state from the held flags. It
     * reapplies the stored scale, because setScale called before attach only records the value.
     */
    public void attach() {
        leftButton = new MouseLeftController(context, container, prefs, prefsAlt);
        leftButtonView = leftButton.getImageView();
        leftButtonView.setSelected(leftPressed);
        leftButtonView.setOnTouchListener(this);
        rightButton = new TrackpadController(context, container, prefs, prefsAlt);
        rightButtonView = rightButton.getRightButtonView();
        rightButtonView.setSelected(rightPressed);
        rightButtonView.setOnTouchListener(this);
        setScale(scale);
    }

    /**
     * Removes both controllers' views from the container and drops the controllers. The button
     * view fields still point at the removed views.
     */
    public void detach() {
        container.removeView(leftButton.getMouseLeftView());
        container.removeView(rightButton.getPanel());
        leftButton = null;
        rightButton = null;
    }

    public boolean isLeftPressed() {
        return leftPressed;
    }

    /**
     * The scale is used as the buttons' alpha, from 0.1 to 1.0 as computed by TrackpadManager.
     */
    public void setScale(float scale) {
        this.scale = scale;
        if (leftButton != null) {
            leftButton.setMouseLeftAlpha(scale);
        }

        if (rightButton != null) {
            rightButton.setPanelAlpha(scale);
        }
    }

    /**
     * Touches are matched to a button by view id. DOWN selects the view. UP deselects it only when
     * that button is not held. Every touch is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.imageLButton) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setSelected(true);
            } else if (MotionEvent.ACTION_UP == event.getAction() && !leftPressed) {
                v.setSelected(false);
            }
            leftGestures.onTouch(v, event);
        } else if (id == R.id.imageRButton) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setSelected(true);
            } else if (MotionEvent.ACTION_UP == event.getAction() && !rightPressed) {
                v.setSelected(false);
            }
            rightGestures.onTouch(v, event);
        }
        return true;
    }


    /**
     * If the left button is held, this click only releases it (code 6). Otherwise it sends down
     * and up (5 then 6) and records the pointer position through TrackpadManager.
     */
    private void onLeftClick() {
        float px = trackpad.getPointerX();
        float py = trackpad.getPointerY();
        if (leftPressed) {
            // left key is pressed, now release
            leftPressed = false;
            leftButtonView.setSelected(false);
            InputUtil.getInstance().sendPointerEvent(6, new PointF(px, py), 0);
        } else {
            InputUtil.getInstance().sendPointerEvent(5, new PointF(px, py), 0);
            InputUtil.getInstance().sendPointerEvent(6, new PointF(px, py), 0);
            trackpad.sendPointerPosition((int) px, (int) py);
        }
    }

    /**
     * Same pattern as the left click, using codes 8 and 9, but it does not record the pointer
     * position.
     */
    private void onRightClick() {
        float px = trackpad.getPointerX();
        float py = trackpad.getPointerY();
        if (rightPressed) {
            // right key is pressed, now release
            rightPressed = false;
            rightButtonView.setSelected(false);
            InputUtil.getInstance().sendPointerEvent(9, new PointF(px, py), 0);
        } else {
            // right click
            InputUtil.getInstance().sendPointerEvent(8, new PointF(px, py), 0);
            InputUtil.getInstance().sendPointerEvent(9, new PointF(px, py), 0);
        }
    }

    /**
     * Releases any held or selected button before showing, so no down event is left without its
     * up.
     */
    public void show() {
        releaseButtons();
        if (leftButton != null) {
            leftButton.showMouseLeft();
        }
        if (leftButton != null) {
            rightButton.showPanelIfMouseMode();
        }
    }

    public void hide() {
        releaseButtons();
        if (leftButton != null) {
            leftButton.hideMouseLeft();
        }
        if (rightButton != null) {
            rightButton.hidePanel();
        }
    }

    /**
     * Sets the held flag before sending down (code 5). That keeps onTouch from deselecting the
     * view when the finger lifts.
     */
    private void onLeftDown() {
        leftPressed = true;
        float px = trackpad.getPointerX();
        float py = trackpad.getPointerY();
        InputUtil.getInstance().sendPointerEvent(5, new PointF(px, py), 0);
    }

    private void onRightDown() {
        rightPressed = true;
        float px = trackpad.getPointerX();
        float py = trackpad.getPointerY();
        // right down
        InputUtil.getInstance().sendPointerEvent(8, new PointF(px, py), 0);
    }

    /**
     * 50 dp converted to pixels. TrackpadManager reports this as the button height and adds it to
     * the bottom padding.
     */
    public int getButtonSizePx() {
        return ViewUtils.dpToPx(context, 50);
    }

    /**
     * Checks each view's selected state rather than the held flags. A button that is only being
     * touched, selected on DOWN, therefore also gets its up event (6 or 9) and is cleared.
     */
    public void releaseButtons() {
        float px = trackpad.getPointerX();
        float py = trackpad.getPointerY();

        if (leftButtonView.isSelected()) {
            leftPressed = false;
            InputUtil.getInstance().sendPointerEvent(6, new PointF(px, py), 0);
            leftButtonView.setSelected(false);
        }
        if (rightButtonView.isSelected()) {
            rightPressed = false;
            InputUtil.getInstance().sendPointerEvent(9, new PointF(px, py), 0);
            rightButtonView.setSelected(false);
        }
    }

    public MouseLeftController getLeftButton() {
        return leftButton;
    }

    public TrackpadController getRightButton() {
        return rightButton;
    }

    public void setMotionListener(MotionEventListener listener) {
        this.motionListener = listener;
    }

    /**
     * Only MOUSELEFT and MOUSERIGHT move a button; any other key type is ignored.
     */
    public void applyButtonSetting(KeyLayout.KeyType type, int x, int y, SharedPreferences prefs) {
        switch (type) {
            case MOUSELEFT:
                leftButton.updatePosition(x, y, prefs);
                break;
            case MOUSERIGHT:
                rightButton.showAtPosition(x, y, prefs);
                break;
            default:
                break;
        }
    }
}
