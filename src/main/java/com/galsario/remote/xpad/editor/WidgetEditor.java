/*
 * Wraps a live profile widget in a bordered frame that swallows all touches, so in the editor a
 * widget can be moved and edited but not used. onTouch feeds events to a gesture detector. A press
 * records the finger offset, a scroll starts a system drag carrying this WidgetEditor, and a long
 * press asks ProfileEditor to open the edit wizard. ProfileEditor's drag listener then calls hide
 * and placeAt, and moveTo offsets, clamps and grid-snaps the margins before writing them back
 * through updateInfo.
 */
package com.galsario.remote.xpad.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.xpad.AbstractWidget;
import com.galsario.remote.xpad.WidgetUtils;
import com.galsario.remote.xpad.XPadHost;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetEditor extends AbstractWidget {
	private static final Logger LOGGER = LoggerFactory.getLogger("ST-XPad");
	
    /**
     * One MATCH_PARENT params object, reused on each build so the inner widget fills the bordered
     * frame.
     */
    private final FrameLayout.LayoutParams fullSizeParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private AbstractWidget<?, ?> widgetView;

    /**
     * Finger position inside the frame at the last onDown, in pixels; null before the first press.
     */
    private PointF touchOffset;

    private final GestureDetector.OnGestureListener gestureListener = new WidgetGestureListener();

    private GestureDetector gestureDetector;

    private final ProfileEditor editor;

    public WidgetEditor(ProfileEditor editor, RelativeLayout contentLayout) {
        this.editor = editor;
    }

    @Override
    protected View createView(WidgetInfo source) {
        return createWidgetView(source);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Each call makes a new gesture detector and a new inner widget. The widget is wrapped in a
     * TouchBlockingFrameLayout with the border as its foreground.
     */
    protected FrameLayout createWidgetView(WidgetInfo source) {
        XPadHost xpadHost = getHost();
        gestureDetector = new GestureDetector(xpadHost.getContext(), gestureListener);
        widgetView = (AbstractWidget<?, ?>) WidgetUtils.createWidget(xpadHost, source);
        FrameLayout container = new TouchBlockingFrameLayout(xpadHost.getContext());
        container.setForeground(xpadHost.getContext().getResources().getDrawable(
                        R.drawable.gamepad_editor_widget_border));
        container.addView(widgetView.getView(), fullSizeParams);
        return container;
    }

    @Override
    public void setLayoutParams(RelativeLayout.LayoutParams pos) {
        widgetView.setLayoutParams(pos);
    }

    /**
     * Reads the frame's current margins and writes them into the bound info before a save.
     */
    public void commitPosition() {
        FrameLayout view = (FrameLayout) getView();
        RelativeLayout.LayoutParams pos = (RelativeLayout.LayoutParams) view.getLayoutParams();
        updateInfo(pos);
    }

    /**
     * Keeps the frame inside parentView. With a 1000 px parent and a 200 px widget, left margin
     * 900 becomes 800 and -20 becomes 0.
     */
    public void clampToParent(RelativeLayout.LayoutParams pos, View parentView) {
        pos.leftMargin = mapX(pos.leftMargin, 0, parentView.getWidth() - pos.width);
        pos.topMargin = mapX(pos.topMargin, 0, parentView.getHeight() - pos.height);
    }

    /**
     * x and y are in the parent's coordinates, and subtracting touchOffset keeps the widget under
     * the finger where it was held. After the clamp, integer division floors each margin to the
     * grid, so 130 with 60 px cells becomes 120. Because flooring comes last, a widget clamped to
     * 800 ends at 780.
     */
    private void moveTo(float x, float y) {
        FrameLayout container = (FrameLayout) getView();
        View containerParent = (View) container.getParent();
        RelativeLayout.LayoutParams pos = (RelativeLayout.LayoutParams) container.getLayoutParams();
        
        if (touchOffset != null) {
            x -= touchOffset.x;
            y -= touchOffset.y;
        }
        
        pos.leftMargin = (int) x;
        pos.topMargin  = (int) y;

        /* Snap */
        clampToParent(pos, containerParent);
        int cellSize = editor.getGridSize();
        if (cellSize != 0) {
            pos.leftMargin = pos.leftMargin / cellSize * cellSize;
            pos.topMargin = pos.topMargin / cellSize * cellSize;
        }

        container.setLayoutParams(pos);
        updateInfo(pos);
    }

    @Override
    protected void onUnbound() {}

    public void hide() {
        ((FrameLayout)getView()).setVisibility(View.GONE);
    }

    /**
     * Moves first, then shows again the frame that hide made invisible when the drag entered.
     */
    public void placeAt(float x, float y) {
        moveTo(x, y);
        ((FrameLayout)getView()).setVisibility(View.VISIBLE);
    }

    private class WidgetGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            touchOffset = new PointF(e.getX(), e.getY());
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        /**
         * Any scroll starts a drag whose local state is this WidgetEditor, which ProfileEditor's
         * drag listeners require.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            FrameLayout widget = (FrameLayout) WidgetEditor.this.getView();
            widget.startDrag(null, new WidgetDragShadow(widget), WidgetEditor.this, 0);
            return true;
        }

        /**
         * A long press opens the edit wizard through ProfileEditor.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            editor.editWidget(WidgetEditor.this);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Places the shadow's touch point at the pressed spot, so the shadow and the drop position
     * moveTo computes both line up with the finger.
     */
    private class WidgetDragShadow extends View.DragShadowBuilder {
        public WidgetDragShadow(View view) {
            super(view);
        }

        @Override
        public void onProvideShadowMetrics(Point out_shadowSize, Point out_shadowTouchPoint) {
            super.onProvideShadowMetrics(out_shadowSize, out_shadowTouchPoint);
            if (touchOffset != null) {
                out_shadowTouchPoint.set((int)touchOffset.x, (int)touchOffset.y);
            }
        }
    }

    /**
     * Intercepting every event keeps the inner widget from reacting in the editor; the events go
     * to the frame's own touch handling instead.
     */
    private static final class TouchBlockingFrameLayout extends FrameLayout {
        public TouchBlockingFrameLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }
    }

    /**
     * Switches the border foreground; ProfileEditor turns it off around its snapshot.
     */
    public void setHighlight(boolean highlight) {
        Resources res = getHost().getContext().getResources();
        ((FrameLayout)getView()).setForeground(
                highlight?res.getDrawable(R.drawable.gamepad_editor_widget_border):null);
    }

    /**
     * Clamps x to minVal..maxVal, checking minVal first. Both axes use it.
     */
    static int mapX(int x, int minVal, int maxVal) {
        if (x < minVal) return minVal;
        if (x > maxVal) return maxVal;
        return x;
    }

    @Override
    protected void onAttached() {
    }

    @Override
    protected void onDetached() {
    }
}
