/*
 * Lets the user rearrange on-screen control keys (arrow pad, scroll wheel, left and right mouse
 * buttons) on a full-screen editor layer, and remembers where each one was dropped. The
 * constructor inflates the layer into the given parent and hides it; callers then add one view per
 * KeyLayout with addKeyView and call show. A long press starts a platform drag, and the layer's
 * drag listener calls moveDragged, which centres the view on the drop point and stores its
 * "top-left" margins in SharedPreferences under a key chosen by type and orientation. Closing
 * sends the final positions to the handler and empties the layer, so keys must be added again
 * before the next show.
 */
package com.galsario.remote.session.overlay;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.overlay.KeyLayout.KeyType;
import com.galsario.remote.session.arrowkey.ArrowKeyView;
import com.galsario.remote.session.mouseleft.MouseLeftView;
import com.galsario.remote.session.mouseleft.MouseRightPanel;
import com.galsario.remote.session.overlay.scrollbar.WheelView;
import com.galsario.remote.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyOverlayEditor implements View.OnClickListener {

    private static final Logger logger = LoggerFactory.getLogger("ST-Session");

    private RelativeLayout parentLayout;
    private RelativeLayout editorContent;
    private FrameLayout editorLayout;

    /**
     * Views added by addKeyView, in the order added; onClick reads them to report positions and
     * then clears the list, and reloadPositions repositions them.
     */
    private List<View> keyViews = new ArrayList<>();

    /**
     * Receives the message with what 612 carrying the list of KeyLayout positions when the editor
     * is closed.
     */
    private Handler handler;
    private final Context context;
    private SharedPreferences preferences;

    /**
     * Drag start point minus half the dragged view's size, set on ACTION_DRAG_STARTED; moveDragged
     * adds the pointer's travel to it so the view ends up centred under the pointer.
     */
    private float dragOffsetX;
    private float dragOffsetY;

    /**
     * The view whose long press started the current drag; the drag listener and moveDragged act on
     * it, so it must be set before any drag event arrives.
     */
    View draggedView;

    public KeyOverlayEditor(Context paramContext, RelativeLayout paramRelativeLayout, Handler paramHandler, SharedPreferences paramsharedPreferences) {
        this.context = paramContext;
        this.parentLayout = paramRelativeLayout;
        this.handler = paramHandler;
        this.preferences = paramsharedPreferences;

        // Inflated with the parent only for its layout parameters (attach false), then added
        // explicitly below with those same parameters.
        editorLayout = (FrameLayout) ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.view_editor, this.parentLayout, false);
        editorContent = (RelativeLayout) editorLayout.findViewById(R.id.widget_editor_content);

        // Drops are handled on the outer frame, while touches on the inner content area are
        // consumed by contentTouchListener.
        editorLayout.setOnDragListener(dragListener);
        editorContent.setOnTouchListener(contentTouchListener);

        this.parentLayout.addView(editorLayout, editorLayout.getLayoutParams());

        // Starts hidden until show is called.
        hide();
        editorLayout.findViewById(R.id.close).setOnClickListener(this);
    }

    /**
     * Creates the view for one key type, fixes its size, and gives it either its default placement
     * (left of -1) or top and left margins from keyLayout. It then tags the view with its type and
     * adds it to the content area; onClick, reloadPositions and moveDragged use that tag to tell
     * the kinds apart.
     */
    public void addKeyView(KeyLayout keyLayout) {
        View view = null;
        RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        switch (keyLayout.getType()) {
            case ARROWKEY:
                view = new ArrowKeyView(context);
                ((ArrowKeyView) view).enableClicks();
                keyViews.add(view);

                // A left of -1 means no saved position, so the arrow pad falls back to the
                // bottom-left corner.
                if(keyLayout.getLeft() == -1) {// default position
                    layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                break;

            case SCOLLBAR:
                // The wheel sits centred inside a 60x120 dp wrapper, and the wrapper is the view
                // that is tagged, long-pressed and dragged, so its area is larger than the 30x100
                // dp wheel.
                view = new RelativeLayout(context);
                WheelView wheelView = new WheelView(context);
                wheelView.measureItems(30, 100);
                wheelView.setCanTouch(false);
                RelativeLayout.LayoutParams layout_sprl_params = new RelativeLayout.LayoutParams(toPx(context, 30), toPx(context, 100));
                layout_sprl_params.addRule(RelativeLayout.CENTER_IN_PARENT);
                layout_params = new RelativeLayout.LayoutParams(toPx(context, 60), toPx(context, 120));
                ((RelativeLayout) view).addView(wheelView, layout_sprl_params);
                keyViews.add(view);

                if(keyLayout.getLeft() == -1) {// default position
                    layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layout_params.addRule(RelativeLayout.CENTER_VERTICAL);
                }

                break;
            case MOUSELEFT:
                view = new MouseLeftView(context);
                ((MouseLeftView) view).enableClick();
                keyViews.add(view);
                // Measuring with UNSPECIFIED specs gives the button's natural size, which is then
                // fixed in the layout parameters; positionMouseLeft also needs this measured width
                // and height for its centre offsets.
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                layout_params = new RelativeLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight());
                if(keyLayout.getLeft() == -1) {// default position
                    positionMouseLeft(view, layout_params);
                }
                break;
            case MOUSERIGHT:
                view = new MouseRightPanel(context);
                ((MouseRightPanel) view).disableButtonClick();
                keyViews.add(view);
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                layout_params = new RelativeLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight());
                if(keyLayout.getLeft() == -1) {// default position
                    positionMouseRight(view, layout_params);
                }
                break;
        }

        // A long press passes the view itself as the drag's local state, hides the original so
        // only the shadow is seen, and records it in draggedView for the drag listener;
        // moveDragged makes it visible again.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipData clipData = null;
                DragShadowBuilder shadowBuilder = new DragShadowBuilder(v);
                int flags = 0;
                v.startDrag(clipData, shadowBuilder, v, flags);
                v.setVisibility(View.INVISIBLE);
                draggedView = v;
                return false;
            }
        });
        // A saved position replaces any default rule: margins are measured from the top-left of
        // the content area.
        if(keyLayout.getLeft() != -1) {
            layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Float offsets are truncated to whole pixels, e.g. 120.7 becomes 120.
            layout_params.topMargin = (int) keyLayout.getTop();
            layout_params.leftMargin = (int) keyLayout.getLeft();
        }
        view.setTag(keyLayout.getType());
        this.editorContent.addView(view, layout_params);
    }

    @Override
    public void onClick(View v) {
        // Positions are read before removeAllViews and keyViews.clear below; clearing first would
        // send an empty list.
        if(v.getId() == R.id.close) {
            logger.debug("onClick CLOSE");
            hide();
            RelativeLayout.LayoutParams params;
            List<KeyLayout> keyLayouts = new ArrayList<>();
            KeyLayout keyLayout;
            for (View view : keyViews) {
                params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                keyLayout = new KeyLayout();
                keyLayout.setType((KeyType) view.getTag());
                // getLeft and getTop give the view's current laid-out position inside the content
                // area, in pixels.
                keyLayout.setLeft(view.getLeft());
                keyLayout.setTop(view.getTop());
                keyLayouts.add(keyLayout);
            }

            // The freshly built list travels as the message object with what 612; this class keeps
            // no reference to it.
            Message message = handler.obtainMessage(612, 0, 0, keyLayouts);
            message.sendToTarget();

            editorContent.removeAllViews();
            keyViews.clear();

        }
    }

    /**
     * Closes through the close button's click so the same report-and-clear path runs; returns
     * whether the editor was showing.
     */
    public boolean dismissIfShown() {
        if(isEditorShown()) {
            editorLayout.findViewById(R.id.close).performClick();
            return true;
        } else {
            return false;
        }
    }

    private View.OnTouchListener contentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
           // Returning true consumes every touch on the empty content area, so it does not fall
           // through to views beneath the editor layer.
           editorContent.requestFocus();
            return true;
        }
    };

    public void show() {
        editorLayout.setVisibility(View.VISIBLE);
        editorContent.requestFocus();
        // bringToFront moves the layer to the top of the parent's z-order, so it draws over the
        // other children and gets touches before them.
        editorLayout.bringToFront();
    }

    public void hide() {
        editorLayout.setVisibility(View.GONE);
    }

    public boolean isEditorShown() {
        // isShown is true only if this layer and every ancestor are visible.
        return editorLayout.isShown();
    }

    /**
     * Tracks the pointer during a drag and moves draggedView when the drop happens or the pointer
     * leaves the layer. Returning true for every action, including ACTION_DRAG_STARTED, keeps the
     * platform delivering later drag events to this view.
     */
    private final View.OnDragListener dragListener = new View.OnDragListener() {
        // -1 marks that no location has been seen since the pointer entered the layer.
        private float lastX = -1;
        private float lastY = -1;
        float startX;
        float startY;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    startX = event.getX();
                    startY   = event.getY();
                    // Example: a drag starting at (300, 200) on a 100x80 view gives offsets (250,
                    // 160); dropping at (500, 400) then yields margins (450, 360), which centres
                    // the view on the drop point.
                    dragOffsetY = startY - draggedView.getHeight()/2;
                    dragOffsetX = startX - draggedView.getWidth() /2;
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    lastX = -1;
                    lastY = -1;
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    // Leaving the layer after a known location commits the move there, so a drag
                    // that ends outside still lands at the last point seen inside.
                    if(lastX != -1 && lastY != -1) {
                        moveDragged(lastX, lastY, startX, startY);
                    }
                    break;

                case DragEvent.ACTION_DRAG_LOCATION:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    // Do nothing
                    break;

                case DragEvent.ACTION_DROP:
                    // Uses the last ACTION_DRAG_LOCATION coordinates rather than the drop event's
                    // own.
                    moveDragged(lastX, lastY, startX, startY);
                    break;
                default:
                    break;
            }

            return true;
        }
    };

    /**
     * Keeps the view inside its container: left within 0 to the container width minus the view
     * width. Example: container 1080 px, view 200 px, leftMargin 950 becomes 880 and -30 becomes
     * 0. This needs parms.width and height to be pixel sizes, as moveDragged sets them.
     */
    public void clampMargins(RelativeLayout.LayoutParams parms, View view) {
        parms.leftMargin = clamp(parms.leftMargin, 0, view.getWidth() - parms.width);
        parms.topMargin = clamp(parms.topMargin, 0, view.getHeight() - parms.height);
    }

    /**
     * The lower bound is checked first, so when max is below min (a view larger than its
     * container) values below min give min and all others give max.
     */
    static int clamp(int val, int min, int max) {
        if (val < min) {
            return min;
        }
        else if (val > max) {
            return max;
        }
        else {
            return val;
        }
    }

    /**
     * Converts dp to px, rounded to nearest: 30 dp at density 2.625 is 78.75 + 0.5, truncated to
     * 79 px.
     */
    private int toPx(Context paramContext, int paramInt) {
        return (int) (paramInt * paramContext.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Re-applies saved positions, or the defaults, for the given orientation to the views already
     * in the editor, and does nothing while it is hidden. Each case builds fresh layout
     * parameters, so rules from the previous orientation do not carry over.
     */
    public void reloadPositions(int orientation) {
        if(!isEditorShown()) {
            return;
        }
        KeyLayout keyLayout;
        String preferenceKey = "";
        for (View view : keyViews) {
            RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            switch ((KeyType) view.getTag()) {
                case ARROWKEY:
                    // Landscape uses the suffixed key; any other orientation value uses the plain
                    // key.
                    preferenceKey = (orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                            "ARROW_KEY_INFO_ORIENTATION_LANDSCAPE" : "ARROW_KEY_INFO";
                    keyLayout = loadKeyInfo(preferences,preferenceKey, (KeyType) view.getTag());
                    // Nothing saved (or an empty value): use the same default placement as
                    // addKeyView, and continue skips the shared setLayoutParams below.
                    if(keyLayout == null) {
                        layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        view.setLayoutParams(layout_params);
                        continue;
                    }
                    layout_params.topMargin = (int)keyLayout.getTop();
                    layout_params.leftMargin = (int)keyLayout.getLeft();
                    layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    view.setLayoutParams(layout_params);
                    break;

                case SCOLLBAR:
                    preferenceKey = (orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                            "SP_KEY_SHOW_SCROLLBAR_INFO_ORIENTATION_LANDSCAPE" : "SP_KEY_SHOW_SCROLLBAR_INFO";
                    // Same 60x120 dp wrapper size as in addKeyView.
                    layout_params = new RelativeLayout.LayoutParams(toPx(context, 60), toPx(context, 120));
                    keyLayout = loadKeyInfo(preferences,preferenceKey, (KeyType) view.getTag());

                    if(keyLayout == null) {
                        layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layout_params.addRule(RelativeLayout.CENTER_VERTICAL);
                        view.setLayoutParams(layout_params);
                        continue;
                    }
                    layout_params.topMargin = (int)keyLayout.getTop();
                    layout_params.leftMargin = (int)keyLayout.getLeft();
                    layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    view.setLayoutParams(layout_params);

                    break;
                case MOUSELEFT:
                    preferenceKey = (orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                            "MOUSE_LEFT_KEY_INFO_ORIENTATION_LANDSCAPE" : "MOUSE_LEFT_KEY_INFO";
                    // Re-measured so the fixed size and the default centre offsets reflect the
                    // current configuration.
                    view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    layout_params = new RelativeLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight());
                    keyLayout = loadKeyInfo(preferences,preferenceKey, (KeyType) view.getTag());

                    if(keyLayout == null) {
                        positionMouseLeft(view, layout_params);
                        view.setLayoutParams(layout_params);
                        continue;
                    }
                    layout_params.topMargin = (int)keyLayout.getTop();
                    layout_params.leftMargin = (int)keyLayout.getLeft();
                    layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    view.setLayoutParams(layout_params);
                    break;

                case MOUSERIGHT:
                    preferenceKey = (orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                            "MOUSE_RIGHT_KEY_INFO_ORIENTATION_LANDSCAPE" : "MOUSE_RIGHT_KEY_INFO";
                    view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    layout_params = new RelativeLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight());
                    keyLayout = loadKeyInfo(preferences,preferenceKey, (KeyType) view.getTag());

                    if(keyLayout == null) {
                        positionMouseRight(view, layout_params);
                        view.setLayoutParams(layout_params);
                        continue;
                    }
                    layout_params.topMargin = (int)keyLayout.getTop();
                    layout_params.leftMargin = (int)keyLayout.getLeft();
                    layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    view.setLayoutParams(layout_params);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Parses a "top-left" string such as "120-340" into top 120 and left 340; a missing or empty
     * value returns null. Parse errors are swallowed, and because the object is created before
     * parsing, an error after that point returns it with later fields unset, e.g. "abc" gives top
     * 0, left 0 and no type.
     */
    private KeyLayout loadKeyInfo(SharedPreferences preferences, String key, KeyType keyType) {
        String raw = preferences.getString(key, null);
        KeyLayout keyLayout = null;
        if (!TextUtils.isEmpty(raw)) {
            try {
                String[] items = raw.split("-");
                keyLayout = new KeyLayout();
                keyLayout.setTop(Integer.valueOf(items[0]));
                keyLayout.setLeft(Integer.valueOf(items[1]));
                keyLayout.setType(keyType);
            } catch (Exception e) {
                // XXX just in case of bad raw format
            }
        }
        return keyLayout;
    }

    private void moveDragged(float x, float y, float startX, float startY) {
        // The dragged view's parent is the content area, whose size bounds the clamp.
        View droppedView = (View) draggedView.getParent();

        // Fresh parameters at the view's current pixel size drop earlier rules such as
        // ALIGN_PARENT_BOTTOM or CENTER_VERTICAL, so only the margins position it.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(draggedView.getWidth(), draggedView.getHeight());
        // Pointer travel since the drag started plus the offset set at ACTION_DRAG_STARTED.
        parms.leftMargin = (int) ((int) (x - startX) + dragOffsetX);
        parms.topMargin = (int) ((int) (y - startY) + dragOffsetY);
        clampMargins(parms, droppedView);
        draggedView.setLayoutParams(parms);
        // Added after setLayoutParams to the same object the view now holds, so the rule still
        // applies at the next layout.
        parms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        draggedView.setVisibility(View.VISIBLE);

        String preferenceKey = "";
        // The key is chosen from the type tag and the current orientation, matching the keys
        // reloadPositions reads.
        switch ((KeyType) draggedView.getTag()) {
            case ARROWKEY:
                preferenceKey = (context.getResources()
                        .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                        "ARROW_KEY_INFO_ORIENTATION_LANDSCAPE" : "ARROW_KEY_INFO";
                break;
            case SCOLLBAR:
                preferenceKey = (context.getResources()
                        .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                        "SP_KEY_SHOW_SCROLLBAR_INFO_ORIENTATION_LANDSCAPE" : "SP_KEY_SHOW_SCROLLBAR_INFO";
                break;
            case MOUSELEFT:
                preferenceKey = (context.getResources()
                        .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                        "MOUSE_LEFT_KEY_INFO_ORIENTATION_LANDSCAPE" : "MOUSE_LEFT_KEY_INFO";
                break;
            case MOUSERIGHT:
                preferenceKey = (context.getResources()
                        .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                        "MOUSE_RIGHT_KEY_INFO_ORIENTATION_LANDSCAPE" : "MOUSE_RIGHT_KEY_INFO";
                break;
        }

        // Stored as "top-left" using the clamped margins, the format loadKeyInfo parses; commit
        // writes synchronously.
        preferences.edit().putString(preferenceKey,  parms.topMargin + "-"+parms.leftMargin).commit();
    }

    /**
     * Default placement of the left mouse button, chosen by the SP_KEY_TRACKPAD_MOUSE_LAYOUT
     * preference (0 when unset); an unknown mode adds no rule, which leaves it top-left. The view
     * must already be measured, since the offsets use its measured size.
     */
    private void positionMouseLeft(View view, RelativeLayout.LayoutParams layout_params) {
        int mouseMode = preferences.getInt("SP_KEY_TRACKPAD_MOUSE_LAYOUT", 0);
        switch (mouseMode) {
            case 0:
                layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Puts the right edge one padding left of the screen's horizontal centre: width
                // 1080, button 200, padding 16 give 540 − 200 − 16 = 324, so the right edge is at
                // 524. The cast requires the context to be an Activity.
                int leftPadding = ViewUtils.getScreenWidth((Activity) context, false, 0) / 2 - (view.getMeasuredWidth());
                layout_params.leftMargin = leftPadding - (int)context.getResources()
                        .getDimension(R.dimen.mouse_button_padding);
                break;
            case 1:
                layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 2:
                layout_params.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case 3:
                // Modes 3 and 4 put the bottom edge one padding above the vertical centre, on the
                // left edge (3) or the right edge (4).
                int topPadding = ViewUtils.getScreenHeight((Activity) context, false, 0) / 2 - (view.getMeasuredHeight());
                layout_params.topMargin = topPadding - (int)context.getResources()
                        .getDimension(R.dimen.mouse_button_padding);
                break;
            case 4:
                topPadding = ViewUtils.getScreenHeight((Activity) context, false, 0) / 2 - (view.getMeasuredHeight());
                layout_params.topMargin = topPadding - (int)context.getResources()
                        .getDimension(R.dimen.mouse_button_padding);
                layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors positionMouseLeft with the same modes, but places this button on the other side of
     * the centre, so the two buttons sit symmetric around it.
     */
    private void positionMouseRight(View view, RelativeLayout.LayoutParams layout_params) {
        int mouseMode = preferences.getInt("SP_KEY_TRACKPAD_MOUSE_LAYOUT", 0);
        switch (mouseMode) {
            case 0:
                layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Left edge one padding right of centre: 540 + 16 = 556 with the figures used for
                // the left button.
                int leftPadding = ViewUtils.getScreenWidth((Activity) context, false, 0) / 2;
                layout_params.leftMargin = leftPadding + (int)context.getResources()
                        .getDimension(R.dimen.mouse_button_padding);
                break;
            case 1:
                // ALIGN_PARENT_END is the right edge in a left-to-right layout.
                layout_params.addRule(RelativeLayout.ALIGN_PARENT_END);
                layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 2:
                layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layout_params.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case 3:
                // Modes 3 and 4 put the top edge one padding below the vertical centre.
                int topPadding = ViewUtils.getScreenHeight((Activity) context, false, 0) / 2;
                layout_params.topMargin = topPadding + (int)context.getResources()
                        .getDimension(R.dimen.mouse_button_padding);
                break;
            case 4:
                topPadding = ViewUtils.getScreenHeight((Activity) context, false, 0) / 2;
                layout_params.topMargin = topPadding + (int)context.getResources()
                        .getDimension(R.dimen.mouse_button_padding);
                layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            default:
                break;
        }
    }

}
