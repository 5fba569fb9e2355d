/*
 * Draws a scroll-wheel control as a column or row of repeated tick glyphs laid out in a
 * StaticLayout and shifted by a wrapping scroll offset. measureItems sizes the text and the tick
 * count, and has to run before touches or drawing do anything. onDraw builds the layout lazily and
 * shows shadows and a pressed background while touched. Drags call scrollByDelta directly, or in
 * accelerate mode through a 50 ms timer and scrollHandler. Flings are replayed by flingHandler
 * from a Scroller until it finishes, each delta goes to the changing listener, and scroll start
 * and end go to the visibility listener.
 */
package com.galsario.remote.session.overlay.scrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.galsario.remote.enterprise.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 滚轮控件
 */
public class WheelView extends View {

    /**
     * 停止控制条时的偏移基准
     */
    private final int offsetBase = 0;

    /**
     * Created once in initDrawables, with the textSize current at that moment.
     */
    private TextPaint textPaint;
    private StaticLayout layout;
    /**
     * onDraw sets this on every frame: 0x50000000 when idle and 0x99000000 while touched.
     */
    private int textColor = 0x99000000;
    private float textSize = 15;

    /**
     * Display density read in the constructor. dpToPx multiplies by it, for example 14 dp at
     * density 2 gives 28 px.
     */
    private float density = 1;

    /**
     * GradientDrawable of shadow on top and bottom
     */
    private GradientDrawable topShadow, bottomShadow;

    /**
     * Selects direct drag scrolling or timer-driven accelerate mode, and starts as NORMAL.
     */
    private ScrollMode scrollMode = ScrollMode.NORMAL;
    private GestureDetector gestureDetector;
    private ScrollbarChangingListener changingListener;
    private ScrollbarVisibilityListener scrollingListener;
    /**
     * Wheel orientation,set to Vertical by default
     */
    private int orientation = LinearLayout.VERTICAL;

    /**
     * Text items
     */
    private String items[] = null;
    /**
     * Gradient stops shared by both shadows. One hue fades from alpha 0x80 through 0x40 to fully
     * transparent.
     */
    private static final int[] colors = new int[]{0x8000B9FF,   //top
            0x4000B9FF, //center
            0x0000B9FF};
    /**
     * 用于绘制text时，自动换行，此处是在之前测量控件，得到的可绘制范围
     */
    private int layoutWidth = 0;
    /**
     * 加速模式下每次滚动的步长
     */
    private int step;
    /**
     * This scroller is used for handling fling event of wheel
     */
    private Scroller scroller;
    /**
     * Exists only during a press in accelerate mode. It is created in onDown and cancelled in
     * onTouchEvent.
     */
    private Timer accelerateTimer;
    private TimerTask accelerateTask;

    /**
     * last scroll position
     */
    private int lastScrollPos;

    /**
     * Built in the constructor. Each message advances the fling by one Scroller step.
     */
    private Handler flingHandler;
    /**
     * scroll position
     */
    private int scrollOffset;

    /**
     * TimerTask runs on the Timer's own thread, so it posts here to reach the thread that created
     * this Handler. arg1 carries the step in effect when the task fired.
     */
    private Handler scrollHandler = new Handler() {// 加速上下滑动
        @Override
        public void handleMessage(Message msg) {
            scrollByDelta(msg.arg1);
        }
    };

    /**
     * Number of tick glyphs, set by measureItems. It is also the divisor in getItemSpace.
     */
    private int itemCount = 0;

    /**
     * Set by beginScroll on the first onScroll and cleared by endScroll. onDown uses it to halt a
     * running fling.
     */
    private boolean isScrolling;

    boolean visible = true;

    /**
     * True from onDown until the touch-ending event in onTouchEvent. onDraw switches colors,
     * shadows and background on it.
     */
    private boolean touching = false;

    /**
     * Gesture listener handle the gesture of wheel
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            touching = true;
            invalidate();
            if (scrollMode == ScrollMode.ACCELERATE) {
                // A new Timer for each press. onTouchEvent cancels it on ACTION_UP or ACTION_CANCEL.
                accelerateTimer = new Timer();
            }
            // A press during a drag or fling stops the Scroller and drops any queued fling
            // message. Returning true claims the event.
            if (isScrolling) {
                scroller.forceFinished(true);
                cancelFling();
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            beginScroll(); // 正在滚动
            if (scrollMode == ScrollMode.NORMAL) {
                if (orientation == LinearLayout.VERTICAL) {
                    // distanceY is the previous position minus the current one, so it is negated.
                    // Dragging down by 10 px gives distanceY -10 and a delta of +10.
                    scrollByDelta((int) -distanceY);
                } else if (orientation == LinearLayout.HORIZONTAL) {
                    scrollByDelta((int) -distanceX);
                }
            } else if (scrollMode == ScrollMode.ACCELERATE) {
                int moveDistance = 0;
                float moveDistanceF;
                if (orientation == LinearLayout.VERTICAL) {
                    // The distance is measured from the press point, not from the previous event,
                    // so the step grows the farther the finger moves from where it went down.
                    moveDistanceF = e2.getY() - e1.getY();
                    moveDistance = (int) moveDistanceF;
                } else if (orientation == LinearLayout.HORIZONTAL) {
                    moveDistanceF = e2.getX() - e1.getX();
                    moveDistance = (int) moveDistanceF;
                }
                // One px of step per 30 px of displacement, rounded. A 75 px drag gives
                // Math.round(2.5) = 3, and a 10 px drag gives 0.
                step = Math.round(moveDistance / 30f);

                // Only the first scroll of a press schedules the task. Later scrolls only update
                // step, which the task reads on each tick.
                if (accelerateTask == null) {
                    accelerateTask = new TimerTask() {

                        @Override
                        public void run() {
                            Message message = new Message();
                            message.arg1 = step;
                            scrollHandler.sendMessage(message);
                        }
                    };
                    // The task fires at once and then every 50 ms until onTouchEvent cancels it on
                    // release.
                    accelerateTimer.scheduleAtFixedRate(accelerateTask, 0, 50);
                }
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velX,
                               float velY) {
            // The fling starts at 0, so getCurrY is the distance travelled. lastScrollPos is reset
            // to match.
            lastScrollPos = 0;
            if (orientation == LinearLayout.VERTICAL) {
                // Velocity is negated and halved. The bounds span nearly the full int range, so
                // friction ends the fling, not a limit. Both orientations drive the Scroller's Y
                // axis.
                scroller.fling(0, 0, 0, (int) -velY / 2, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
            } else if (orientation == LinearLayout.HORIZONTAL) {
                scroller.fling(0, 0, 0, (int) -velX / 2, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
            }
            // Starts the fling loop with what 0, which is the only value cancelFling removes.
            setNextMessage(0);
            return false;
        }
    };

    public WheelView(Context context) {
        super(context);
        // 驱动惯性滚动，直到 scroller 结束
        flingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each step takes the change since the previous message. A currY moving from -40
                // to -55 gives delta +15, the same sign as a downward drag.
                scroller.computeScrollOffset();
                int currY = scroller.getCurrY();
                int delta = lastScrollPos - currY;
                lastScrollPos = currY;
                if (delta != 0) {
                    scrollByDelta(delta);
                }
                // Within one pixel of the final position the Scroller is forced finished, so the
                // loop stops.
                if (Math.abs(currY - scroller.getFinalY()) < 1) {
                    scroller.getFinalY();
                    scroller.forceFinished(true);
                }
                if (!scroller.isFinished()) {
                    // Re-posts with no delay until the Scroller finishes. endScroll then snaps the
                    // offset back to the base.
                    flingHandler.sendEmptyMessage(msg.what);
                } else {
                    endScroll();
                }
            }
        };
        density = context.getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, gestureListener);
        // A long press would stop GestureDetector from reporting further scrolls, so it is
        // disabled to let a held finger keep scrolling.
        gestureDetector.setIsLongpressEnabled(false);

        scroller = new Scroller(context);
        // Idle background, drawn whenever the wheel is not touched.
        wheelBg = R.drawable.csg_scrollwheel_gray;
    }

    public void setWheelBg(int id){
        // Zero or negative ids are ignored, and the current background is kept.
        if(id>0){
            wheelBg = id;
        }
    }

    private int wheelBg;

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    private boolean canTouch = true;

    public void setCanTouch(boolean t) {
        this.canTouch = t;
    }

    /**
     * Line height in px, rounded up from the font metrics. measureItems divides by it to count how
     * many ticks fit.
     */
    private int measureTextHeight(float textSize) {
        Paint p = new Paint();
        p.setTextSize(textSize);
        Paint.FontMetrics fm = p.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Dropping the layout makes the next onDraw rebuild it from the current items and width.
     */
    private void resetLayout() {
        layout = null;
        scrollOffset = offsetBase;
    }

    /**
     * The shadows take the orientation in effect at their first creation and are never rebuilt
     * afterwards.
     */
    private void initDrawables() {
        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(textSize);
        }
        if(topShadow==null) {
            if (orientation == LinearLayout.VERTICAL) {
                topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            } else if (orientation == LinearLayout.HORIZONTAL) {
                topShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            }
            topShadow.setCornerRadius(15);
        }
        if(bottomShadow==null) {
            if (orientation == LinearLayout.VERTICAL) {
                bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            } else if (orientation == LinearLayout.HORIZONTAL) {
                bottomShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
            }
            bottomShadow.setCornerRadius(15);
        }
        setBackgroundResource(R.drawable.wheel_bg);
    }

    /**
     * Joins the ticks with no separators. The StaticLayout wraps them into lines at layoutWidth.
     */
    private String buildText() {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < itemCount; i++) {
            ret.append(items[i]);
        }
        return ret.toString();
    }

    /**
     * Layout extent divided by itemCount. A 300 px tall layout with 20 ticks gives 15. A null
     * layout is caught and yields 0.
     */
    private int getItemSpace() {// 每项所占空间（由布局尺寸除以项数得到）
        try {
            if (orientation == LinearLayout.VERTICAL) {
                return layout.getHeight() / itemCount;
            } else if (orientation == LinearLayout.HORIZONTAL) {
                return layout.getWidth() / itemCount;
            }
        } catch (NullPointerException e) {
        }
        return 0;
    }

    private void createLayout(int w) {
        // Rebuilt only when missing or wider than w. A larger w keeps the existing layout.
        if (layout == null || layout.getWidth() > w) {
            layout = new StaticLayout(buildText(), textPaint, w,
                    Layout.Alignment.ALIGN_NORMAL, .38f, 0, false);// .38f,缩小数值的目的是压缩上下的空间
        }
    }

    private float dpToPx(int dp) {
        return dp * density;
    }

    public void measureItems(int widthMeasureSpec,
                             int heightMeasureSpec) {

        if (orientation == LinearLayout.VERTICAL) {
            textSize = dpToPx(14);
            // The measure values are used as plain dp sizes, minus margins, before conversion to
            // px.
            layoutWidth = Math.round(dpToPx(widthMeasureSpec - 14));
            //根据View可绘制的高度，以及字体的大小，计算得到可绘制的items的个数,其中.38f是步距
            itemCount = (int) ((dpToPx(heightMeasureSpec - 16)) / (measureTextHeight(textSize) * .38f));
        } else if (orientation == LinearLayout.HORIZONTAL) {
            textSize = dpToPx(10);
            layoutWidth = Math.round(dpToPx(widthMeasureSpec - 16));
            // Spacing uses the height of 14 dp text even though the ticks are drawn at 10 dp.
            itemCount = (int) ((layoutWidth) / (measureTextHeight(dpToPx(14)) * .38f));
        }
        // The previous items are replaced. Because resetLayout drops the layout, the next draw
        // lays out the new ticks.
        items = new String[itemCount];
        for (int i = 0; i < itemCount; i++) {
            if (orientation == LinearLayout.VERTICAL) {
                items[i] = "一";
            } else if (orientation == LinearLayout.HORIZONTAL) {
                items[i] = "│";
            }
        }
        resetLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layout == null) {
            initDrawables();
            createLayout(layoutWidth);
        }

        // The background resource is reapplied on every draw, so the idle and pressed looks follow
        // touching directly.
        if (!touching) {
            textColor = 0x50000000;
            topShadow.setAlpha(0);
            bottomShadow.setAlpha(0);
            setBackgroundResource(wheelBg);
        } else {
            textColor = 0x99000000;
            topShadow.setAlpha(255);
            bottomShadow.setAlpha(255);
            setBackgroundResource(R.drawable.wheel_bg);
        }

        // Nothing is drawn until measureItems has set a positive width.
        if (layoutWidth > 0) {
            canvas.save();
            if (orientation == LinearLayout.VERTICAL) {
                // Insets the text from the edges, slightly differently for each orientation.
                canvas.translate(dpToPx(8), dpToPx(6));
            } else if (orientation == LinearLayout.HORIZONTAL) {
                canvas.translate(dpToPx(11), dpToPx(9));
            }
            drawText(canvas);
            canvas.restore();
        }

        if (touching) {
            drawShadows(canvas);
        }
    }

    /**
     * Draws shadows on top and bottom of control
     *
     * @param canvas the canvas for drawing
     */
    private void drawShadows(Canvas canvas) {
        // Each shadow covers an outer third of the view inside the padding, which leaves the
        // middle third clear.
        if (orientation == LinearLayout.VERTICAL) {
            int leftRightPadding = Math.round(dpToPx(7));
            int topBottomPadding = Math.round(dpToPx(6));
            topShadow.setBounds(leftRightPadding, topBottomPadding, getWidth() - leftRightPadding, getHeight() / 3);
            bottomShadow.setBounds(leftRightPadding, getHeight() / 3 * 2, getWidth() - leftRightPadding, getHeight() - topBottomPadding);
        } else if (orientation == LinearLayout.HORIZONTAL) {
            int leftRightPadding = Math.round(dpToPx(6));
            int topBottomPadding = Math.round(dpToPx(7));
            topShadow.setBounds(leftRightPadding, topBottomPadding, getWidth() / 3, getHeight() - topBottomPadding);
            bottomShadow.setBounds(getWidth() / 3 * 2, topBottomPadding, getWidth() - leftRightPadding, getHeight() - topBottomPadding);
        }
        topShadow.draw(canvas);
        bottomShadow.draw(canvas);
    }


    private void drawText(Canvas canvas) {
        canvas.save();
        if (orientation == LinearLayout.VERTICAL) {
            // Only the text moves with scrollOffset. The shadows stay fixed.
            canvas.translate(0, scrollOffset);
        } else if (orientation == LinearLayout.HORIZONTAL) {
            canvas.translate(scrollOffset, 0);
        }
        textPaint.setColor(textColor);
        textPaint.drawableState = getDrawableState();
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled the event is declined. Before measureItems, events are consumed but
        // ignored.
        if (!canTouch) return false;
        if (items == null) return true;
        // The touch ends on an ACTION_UP that the detector did not consume, or on ACTION_CANCEL.
        // The accelerate timer is released here.
        boolean handled = gestureDetector.onTouchEvent(event);
        if ((!handled && event.getAction() == MotionEvent.ACTION_UP)
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
            invalidate();
            // Without a running fling, the scroll ends with the touch.
            if (scroller.isFinished()) {
                endScroll();
            }
            if (scrollMode == ScrollMode.ACCELERATE) {
                if (accelerateTask != null) {
                    accelerateTask.cancel();
                    accelerateTask = null;
                }
                if (accelerateTimer != null) {
                    accelerateTimer.cancel();
                    accelerateTimer = null;
                }
            }
        }
        // Every event is consumed, so the detector sees the whole gesture.
        return true;
    }

    /**
     * Scroll the wheel，通过位移重画文本，使刻度随手指移动
     *
     * @param delta the scrolling value 显示文本块移动的距离
     */
    private void scrollByDelta(int delta) {
        try {
            // The offset wraps at one item space, so the ticks appear to move endlessly. With a
            // space of 15, an offset of 10 plus a delta of 8 becomes 3, and -20 becomes -5. A zero
            // space throws ArithmeticException, which is swallowed, and the delta is dropped
            // before any listener is told.
            scrollOffset = (scrollOffset + delta) % getItemSpace();
            // Listeners are called after the offset update and before the range check.
            notifyChanged(delta);
            invalidate();
            int layoutHeight = 0;
            //限制偏移范围
            if (orientation == LinearLayout.VERTICAL) {
                layoutHeight = getHeight() - Math.round(dpToPx(6)) * 2;
            } else if (orientation == LinearLayout.HORIZONTAL) {
                layoutHeight = getWidth() - Math.round(dpToPx(6)) * 2;
            }
            if (scrollOffset > layoutHeight) {
                scrollOffset = scrollOffset % layoutHeight + layoutHeight;
            }
        }catch (ArithmeticException ae){
        }
    }

    private void setNextMessage(int message) {
        // Pending fling messages are cleared first, so only one loop runs at a time.
        cancelFling();
        flingHandler.sendEmptyMessage(message);
    }

    private void cancelFling() {
        flingHandler.removeMessages(0);
    }

    private void beginScroll() {
        // The visibility listener is told once per scroll, however many onScroll calls follow.
        if (!isScrolling) {
            isScrolling = true;
            notifyScrollStart();
        }
    }

    /**
     * Ends scrolling
     */
    void endScroll() {
        if (isScrolling) {
            notifyScrollEnd();
            isScrolling = false;
        }
        // Runs even when no scroll was active, so every release or fling end snaps the ticks back
        // to the base offset.
        resetLayout();
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        // Stops the current Scroller before replacing it. Later flings use the new interpolator.
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
    }

    private enum ScrollMode {
        NORMAL, ACCELERATE
    }

    public void setChangingListener(ScrollbarChangingListener listener) {
        changingListener = listener;
    }

    /**
     * Called for every delta from drags, accelerate ticks and fling steps.
     */
    protected void notifyChanged(int delta) {
        if (changingListener != null) {
            changingListener.onScrollChanged(this, delta);
        }
    }

    public void setScrollingListener(ScrollbarVisibilityListener listener) {
        scrollingListener = listener;
    }

    /**
     * A scroll start shows the panel through the visibility listener, and endScroll hides it
     * again.
     */
    protected void notifyScrollStart() {
        if (scrollingListener != null) {
            scrollingListener.onPanelShown(this);
        }
    }

    protected void notifyScrollEnd() {
        if (scrollingListener != null) {
            scrollingListener.onPanelHidden(this);
        }
    }
}
