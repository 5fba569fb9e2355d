package com.galsario.remote.xpad;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

/**
 * <p>
 * Base implementation of {@link XPadWidget}.
 * 
 * <p>Type parameters are <i>view</i> type and <i>configuration</i> type.
 */
abstract public class AbstractWidget<T extends View, V extends WidgetInfo> implements View.OnTouchListener, XPadWidget {
    protected DrawableResolver resolver;

    private XPadHost host;
    private V info;
    private T view;

    /**
     * Only press-type events are tested against the view bounds. Moves, ACTION_UP and
     * ACTION_CANCEL always pass through, so a gesture that began inside still gets its release
     * after the finger leaves the widget.
     */
    final private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getActionMasked();
            switch (action) {
                default:
                    return AbstractWidget.this.onTouch(v, event);

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Uses the index of the pointer that changed, not pointer 0, so a second
                    // finger landing outside the widget is filtered even while the first finger is
                    // inside.
                    final int id = event.getActionIndex();
                    final float x = event.getX(id);
                    final float y = event.getY(id);
                    // Returning false for an outside press leaves the event unconsumed, so it can
                    // reach other views.
                    return isInside(x, y) ? AbstractWidget.this.onTouch(v, event) : false;
                }
            }
        }
    };

    protected AbstractWidget() {
    }

    /**
     * Called when the widget is about to bind its info.
     * 
     * @param info info of the widget
     * @return the view
     */
    abstract protected T createView(V info);

    /**
     * Optional callback. Called when the widget is about to unbind.
     * 
     * <p>By default it does nothing.
     */
    protected void onUnbound() {
    }

    /**
     * Optional callback. Called when the widget is attached to the host
     * 
     * <p>By default it does nothing; opposite to {@link #onDetached}.
     */
    protected void onAttached() {
    }

    /**
     * Optional callback. Called when the widget is detached from the host
     * 
     * <p>By default it does nothing; opposite to {@link #onAttached}.
     */
    protected void onDetached() {
    }

    /**
     * Called when a widget is touched
     * 
     * <p>Never called when the <i>ACTION_DOWN</i> event happens outside the
     * bound of the view.
     * 
     * @param v the view
     * @param event the touch event
     * @return always return <tt>false</tt>
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * @return the view
     */
    @Override
    public final T getView() {
        return view;
    }

    /**
     * @return the info
     */
    public final V getInfo() {
        return info;
    }

    /**
     * Called by {@link XPadHost}. Bind the widget to {@code info}.
     */
    public final void bind(XPadHost host, DeviceInfo info) {
        // A widget binds once. Binding again throws until unbind() clears info.
        if (null != this.info)
            throw new IllegalStateException();

        this.host = host;
        // The cast is unchecked. A DeviceInfo of the wrong subtype only fails where the subclass
        // uses it as V.
        @SuppressWarnings("unchecked")
        final V value = (V) info;
        this.info = value;
        // The resolver outlives unbind() and is reused on rebind. Creating it needs a non-null
        // host.
        if (null == resolver)
            resolver = new DrawableResolver(this.host.getContext());
        // createView runs after host, info and resolver are set, so subclasses may call getHost(),
        // getInfo() and the drawable helpers from it.
        this.view = createView(value);

        this.view.setOnTouchListener(touchListener);
    }

    /**
     * Called by {@link XPadHost}. Unbind the widget.
     */
    public final void unbind() {
        // The callback runs before the fields are cleared, so subclasses can still reach the view
        // and info.
        onUnbound();
        this.info = null;
        this.host = null;
        this.view = null;
    }

    /**
     * Called by {@link XPadHost}. Attach the widget.
     */
    @Override
    public final void attach(XPadHost host) {
        onAttached();
    }

    /**
     * Called by {@link XPadHost}. Detach the widget.
     */
    @Override
    public final void detach(XPadHost host) {
        onDetached();
    }

    /**
     * @deprecated
     * @return the host
     */
    @Deprecated
    protected XPadHost getHost() {
        return host;
    }

    protected final int dpToPx(float value) {
        DisplayMetrics metrics = resolver.getResources().getDisplayMetrics();
        // The result is truncated, not rounded. For example, 10.5 dp at density 1.5 gives 15.75,
        // which becomes 15.
        return (int) (value * metrics.density);
    }

    protected final int pxToDp(float value) {
        DisplayMetrics metrics = resolver.getResources().getDisplayMetrics();
        return (int) (value / metrics.density);
    }

    /**
     * srcMin and dstMin are ignored, so this is a pure ratio. Multiplying first keeps a single
     * truncation. For example, 100 with a 400-wide profile on 1080 px gives 100*1080/400 = 270.
     */
    private final int mapValue(int value, int srcMin, int dstMin, int srcMax, int dstMax) {
        return value * (dstMax - dstMin) / (srcMax - srcMin);
    }

    /**
     * This is the inverse ratio: 270*400/1080 = 100. After truncation, a round trip through both
     * can drift by one.
     */
    private final int mapValueInverse(int value, int srcMin, int dstMin, int srcMax, int dstMax) {
        return value * (srcMax - srcMin) / (dstMax - dstMin);
    }

    private final int mapX(int value, int srcMin, int dstMin) {
        DisplayMetrics metrics = resolver.getResources().getDisplayMetrics();
        int windowWidth = host.getProfile().getWidth();
        // A zero profile width falls back to the screen width in dp, so the mapping reduces to
        // multiplying by density. For example, 1080 px at density 3 gives 360, and 100 maps to
        // 300.
        if (0 == windowWidth)
            windowWidth = (int) (metrics.widthPixels / metrics.density);
        return mapValue(value, srcMin, dstMin, windowWidth, metrics.widthPixels);
    }

    private final int mapY(int value, int srcMin, int dstMin) {
        DisplayMetrics metrics = resolver.getResources().getDisplayMetrics();
        int windowHeight = host.getProfile().getHeight();
        if (0 == windowHeight)
            windowHeight = (int) (metrics.heightPixels / metrics.density);
        return mapValue(value, srcMin, dstMin, windowHeight, metrics.heightPixels);
    }

    private final int unmapX(int value, int srcMin, int dstMin) {
        DisplayMetrics metrics = resolver.getResources().getDisplayMetrics();
        int windowWidth = host.getProfile().getWidth();
        if (0 == windowWidth)
            windowWidth = (int) (metrics.widthPixels / metrics.density);
        return mapValueInverse(value, srcMin, dstMin, windowWidth, metrics.widthPixels);
    }

    private final int unmapY(int value, int srcMin, int dstMin) {
        DisplayMetrics metrics = resolver.getResources().getDisplayMetrics();
        int windowHeight = host.getProfile().getHeight();
        if (0 == windowHeight)
            windowHeight = (int) (metrics.heightPixels / metrics.density);
        return mapValueInverse(value, srcMin, dstMin, windowHeight, metrics.heightPixels);
    }

    /**
     * This method should only be called by the host. This lays out the widget
     * inside the host (service window). The width, height, and left-top
     * position are represented in density-pixel.
     * 
     * @param lp The Layout Parameters used by the service
     */
    @Override
    public void setLayoutParams(RelativeLayout.LayoutParams lp) {
        int width = info.getWidth();
        int height = info.getHeight();
        // The size is scaled by density only, while the margins are scaled by the
        // profile-to-screen ratio.
        lp.width = dpToPx(width);
        lp.height = dpToPx(height);
        lp.leftMargin = mapX(info.getMarginLeft(), width, lp.width);
        // -1 is RelativeLayout.TRUE. Both margins are measured from the parent's left and top
        // edges.
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        lp.topMargin = mapY(info.getMarginTop(), height, lp.height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
    }

    /**
     * This method should only be called by the host.
     * 
     * <p>After the host completes laying out the widget based on the
     * constraints calculated from service window's width, this method update
     * config info of the widget according to the laid out width/height to
     * restore coordinates in config data.
     *
     * @see #setLayoutParams(RelativeLayout.LayoutParams)
     * @param lp Layout parameters after being laid out by Android SDK
     */
    public void updateInfo(RelativeLayout.LayoutParams lp) {
        int width = pxToDp(lp.width);
        int height = pxToDp(lp.height);
        // Gravity is forced to LEFT_TOP because the stored position comes from left and top
        // margins.
        info.setGravity(LayoutGravity.LEFT_TOP);
        info.setSize(width, height);

        int x = unmapX(lp.leftMargin, width, lp.width);
        int y = unmapY(lp.topMargin, height, lp.height);
        info.setPosition(x, y);
    }

    /**
     * Resolves the icon id, falling back to the empty icon when not found.
     */
    protected final int resolveId(String iconName) {
        int resId = lookupId(iconName);
        // An id of 0 means not found and falls back to the empty icon.
        if (0 == resId)
            resId = resolver.getEmptyIconId();
        return resId;
    }

    protected final int lookupId(String iconName) {
        int resId = resolver.getDrawableId(iconName);
        return resId;
    }

    protected final Drawable getDrawable2(int resId) {
        Drawable drawable = resolver.getResources().getDrawable(resId);
        return drawable;
    }

    protected final Drawable getDrawableByName(String iconName) {
        int resId = resolver.getDrawableId(iconName);
        // Unlike resolveId(), there is no fallback to the empty icon here.
        Drawable drawable = resolver.getResources().getDrawable(resId);
        return drawable;
    }

    /**
     * Checks whether the point (x, y) is contained by the widget.
     * 
     * @param x the X coordination
     * @param y the Y coordination
     * @return if (x, y) is contained by the widget, return <tt>true</tt>;
     *         otherwise <tt>false</tt>
     */
    protected boolean isInside(float x, float y) {
        int width = view.getWidth();
        int height = view.getHeight();

        // Coordinates are view-local. The right and bottom edges are exclusive.
        return x >= 0 && y >= 0 && x < width && y < height;
    }
}
