/*
 * Builds the whiteboard toolbar by finding each button view under root and creating a tool for it.
 * Each tool is both the view's click listener and an entry in a map keyed by view id.
 * getButton(int) reads that map directly, and getButton(String) first turns one of six names into
 * an id through a second map. The view found by wb_toolbar_eraser gets extra touch handling: a
 * GestureDetector2 consumes its touches and sets the pressed state itself. On that view,
 * show-press becomes a click and double tap-up becomes a live refresh request on the presenter.
 * Both maps are built once, in the constructor.
 */
package com.galsario.remote.whiteboard;

import android.view.MotionEvent;
import android.view.View;

import com.galsario.gesture.GestureDetector2;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.whiteboard.tool.AbstractTool;
import com.galsario.remote.whiteboard.tool.ClearAllTool;
import com.galsario.remote.whiteboard.tool.ClearTool;
import com.galsario.remote.whiteboard.tool.EraserTool;
import com.galsario.remote.whiteboard.tool.ExitTool;
import com.galsario.remote.whiteboard.tool.FillTool;
import com.galsario.remote.whiteboard.tool.HandlerTextTool;
import com.galsario.remote.whiteboard.tool.HighlightTool;
import com.galsario.remote.whiteboard.tool.LaserTool;
import com.galsario.remote.whiteboard.tool.LockTool;
import com.galsario.remote.whiteboard.tool.MessageTool;
import com.galsario.remote.whiteboard.tool.PenTool;
import com.galsario.remote.whiteboard.tool.RecordTool;
import com.galsario.remote.whiteboard.tool.RedoTool;
import com.galsario.remote.whiteboard.tool.ResetTool;
import com.galsario.remote.whiteboard.tool.ResetViewTool;
import com.galsario.remote.whiteboard.tool.SaveTool;
import com.galsario.remote.whiteboard.tool.ShapeTool;
import com.galsario.remote.whiteboard.tool.ShowHideTool;
import com.galsario.remote.whiteboard.tool.StampTool;
import com.galsario.remote.whiteboard.tool.TextTool;
import com.galsario.remote.whiteboard.tool.ToggleStyleOffTool;
import com.galsario.remote.whiteboard.tool.ToggleStyleTool;
import com.galsario.remote.whiteboard.tool.UndoTool;

import java.util.HashMap;

public class WhiteboardToolbar {

    /**
     * View id to tool; filled once by initButtons and the only map getButton returns tools from.
     */
    private HashMap<Integer, AbstractTool> toolbarButtons;
    /**
     * Six names mapped to view ids; getButton(String) goes through it before reading
     * toolbarButtons.
     */
    private HashMap<String, Integer>       buttonIdsByName;
    
    public WhiteboardToolbar(View root, final WhiteboardPresenter presenter) {
        initButtons(root, presenter);
        initButtonIds();
    }

    public AbstractTool getButton(int id) {
        return toolbarButtons.get(id);
    }

    public AbstractTool getButton(String name) {
        // Only the six names put in initButtonIds work: any other name gets null from the map, and
        // unboxing that into int throws NullPointerException. The id is used as is, so "pen"
        // returns the HighlightTool stored for the view found by wb_toolbar_pen.
        int id = buttonIdsByName .get(name);
        return toolbarButtons.get(id);
    }

    private void initButtonIds() {
        // Returns early if the map already exists, so a second call keeps the first map.
        if (null != buttonIdsByName)
            return;
        
        buttonIdsByName = new HashMap<String, Integer>();
        buttonIdsByName.put("pen", R.id.wb_toolbar_pen);
        buttonIdsByName.put("highlighter", R.id.wb_toolbar_highlighter);
        buttonIdsByName.put("shapes", R.id.wb_toolbar_shape);
        buttonIdsByName.put("text", R.id.wb_toolbar_text);
        buttonIdsByName.put("eraser", R.id.wb_toolbar_eraser);
        buttonIdsByName.put("laser", R.id.wb_toolbar_laser);
    }
    
    private void initButtons(View root, final WhiteboardPresenter presenter) {
        if (null != toolbarButtons)
            return;
        
        // Every id looked up below must exist under root, because getId is called on each
        // findViewById result without a null check; a missing view makes construction throw.
        toolbarButtons = new HashMap<Integer, AbstractTool>();

        // Each button follows three steps: find the view, wrap it in a tool bound to the
        // presenter, then store the tool and attach it as the click listener, so the map entry and
        // the listener are the same instance.
        View v_minimize = root.findViewById(R.id.wb_toolbar_minimize);
        RedoTool btn_minimize = new RedoTool(presenter, v_minimize);
        // The key is the view's own id, which equals the resource id it was found by, so
        // getButton(R.id...) returns this tool.
        toolbarButtons.put(v_minimize.getId(), btn_minimize);
        v_minimize.setOnClickListener(btn_minimize);

        View v_flipchart = root.findViewById(R.id.wb_toolbar_flipchart);
        ToggleStyleTool btn_flipchart = new ToggleStyleTool(presenter, v_flipchart);
        toolbarButtons.put(v_flipchart.getId(), btn_flipchart);
        v_flipchart.setOnClickListener(btn_flipchart);

        View v_snapshot = root.findViewById(R.id.wb_toolbar_snapshot);
        ClearAllTool btn_snapshot = new ClearAllTool(presenter, v_snapshot);
        toolbarButtons.put(v_snapshot.getId(), btn_snapshot);
        v_snapshot.setOnClickListener(btn_snapshot);

        View v_gallery_edit_close = root.findViewById(R.id.wb_toolbar_close_gallery_edit);
        ToggleStyleOffTool btn_gallery_edit_close = new ToggleStyleOffTool(presenter, v_gallery_edit_close);
        toolbarButtons.put(v_gallery_edit_close.getId(), btn_gallery_edit_close);
        v_gallery_edit_close.setOnClickListener(btn_gallery_edit_close);

        View v_gallery_edit_save = root.findViewById(R.id.wb_toolbar_save_gallery_edit);
        ResetTool btn_gallery_edit_save = new ResetTool(presenter, v_gallery_edit_save);
        toolbarButtons.put(v_gallery_edit_save.getId(), btn_gallery_edit_save);
        v_gallery_edit_save.setOnClickListener(btn_gallery_edit_save);

        View v_gallery_edit = root.findViewById(R.id.wb_toolbar_gallery);
        LockTool btn_gallery_edit = new LockTool(presenter, v_gallery_edit);
        toolbarButtons.put(v_gallery_edit.getId(), btn_gallery_edit);
        v_gallery_edit.setOnClickListener(btn_gallery_edit);

        View v_recording = root.findViewById(R.id.wb_toolbar_rec);
        AbstractTool btn_recording = new RecordTool(presenter, v_recording);
        // The record tool receives the presenter's server info right after construction, before it
        // is stored and attached.
        btn_recording.setServerInfo(presenter.getServerInfo());
        toolbarButtons.put(v_recording.getId(), btn_recording);
        v_recording.setOnClickListener(btn_recording);

        View v_highlight = root.findViewById(R.id.wb_toolbar_pen);
        HighlightTool btn_highlight = new HighlightTool(presenter, v_highlight);
        toolbarButtons.put(v_highlight.getId(), btn_highlight);
        v_highlight.setOnClickListener(btn_highlight);

        View v_eraser = root.findViewById(R.id.wb_toolbar_highlighter);
        EraserTool btn_eraser = new EraserTool(presenter, v_eraser);
        toolbarButtons.put(v_eraser.getId(), btn_eraser);
        v_eraser.setOnClickListener(btn_eraser);

        View v_shape = root.findViewById(R.id.wb_toolbar_shape);
        ShapeTool btn_shape = new ShapeTool(presenter, v_shape);
        toolbarButtons.put(v_shape.getId(), btn_shape);
        v_shape.setOnClickListener(btn_shape);

        View v_text = root.findViewById(R.id.wb_toolbar_text);
        StampTool btn_text = new StampTool(presenter, v_text);
        toolbarButtons.put(v_text.getId(), btn_text);
        v_text.setOnClickListener(btn_text);

        View v_pen = root.findViewById(R.id.wb_toolbar_eraser);
        PenTool btn_pen = new PenTool(presenter, v_pen);
        toolbarButtons.put(v_pen.getId(), btn_pen);
        v_pen.setOnClickListener(btn_pen);

        // Created with this view's context; the touch listener below passes every event of the
        // view to it.
        final GestureDetector2 gesture = new GestureDetector2(v_pen.getContext());
        gesture.setDoubleTapListener(new GestureDetector2.GestureListenerAdapter() {
            @Override
            public boolean onDoubleTapUp(MotionEvent e) {
                // A double tap-up asks the presenter for a live refresh; this is skipped when no
                // presenter was given.
                if (null != presenter)
                    presenter.requestLiveRefresh();

                return true;
            }
        });
        gesture.setFullGestureListener(new GestureDetector2.FullGestureListenerAdapter() {
            @Override
            public boolean onShowPress(MotionEvent e) {
                // Show-press fires the view's click, which reaches the PenTool set as click
                // listener above; the touch listener below consumes every event, so this is how
                // touches on this view produce a click.
                v_pen.performClick();
                return true;
            }
        });
        // Returning true consumes every event, so the view's own touch handling does not run. The
        // pressed state is set here by hand on down and cleared on up or cancel, and clicks come
        // only from performClick in the show-press callback.
        v_pen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gesture.onTouch(v, event);

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        break;

                }
                return true;
            }
        });

        View v_laser = root.findViewById(R.id.wb_toolbar_laser);
        AbstractTool btn_laser = new LaserTool(presenter, v_laser);
        // Server info is set before isAvailable is queried. If the tool reports itself
        // unavailable, the view is disabled, but the listener stays attached and the tool stays in
        // the map.
        btn_laser.setServerInfo(presenter.getServerInfo());
        toolbarButtons.put(v_laser.getId(), btn_laser);
        v_laser.setOnClickListener(btn_laser);
        if (!btn_laser.isAvailable())
            v_laser.setEnabled(false);

        View v_reset = root.findViewById(R.id.wb_toolbar_undo);
        ResetViewTool btn_reset = new ResetViewTool(presenter, v_reset);
        toolbarButtons.put(v_reset.getId(), btn_reset);
        v_reset.setOnClickListener(btn_reset);

        View v_hide = root.findViewById(R.id.wb_toolbar_redo);
        ShowHideTool btn_hide = new ShowHideTool(presenter, v_hide);
        toolbarButtons.put(v_hide.getId(), btn_hide);
        v_hide.setOnClickListener(btn_hide);

        View v_exit = root.findViewById(R.id.wb_toolbar_pageNavigation);
        ExitTool btn_exit = new ExitTool(presenter, v_exit);
        toolbarButtons.put(v_exit.getId(), btn_exit);
        v_exit.setOnClickListener(btn_exit);

        View v_color = root.findViewById(R.id.wb_toolbar_screenEffect);
        TextTool btn_color = new TextTool(presenter, v_color);
        toolbarButtons.put(v_color.getId(), btn_color);
        v_color.setOnClickListener(btn_color);

        View v_shortcut = root.findViewById(R.id.wb_toolbar_setting);
        // This tool and the MessageTool below are the two that WhiteboardManager.setHandler
        // fetches by id and casts, so their classes must stay HandlerTextTool and MessageTool.
        HandlerTextTool btn_shortcut = new HandlerTextTool(presenter, v_shortcut);
        toolbarButtons.put(v_shortcut.getId(), btn_shortcut);
        v_shortcut.setOnClickListener(btn_shortcut);

        View v_closePlugin = root.findViewById(R.id.wb_toolbar_exit);
        MessageTool btn_closePlugin = new MessageTool(presenter, v_closePlugin);
        toolbarButtons.put(v_closePlugin.getId(), btn_closePlugin);
        v_closePlugin.setOnClickListener(btn_closePlugin);

        View v_maximize = root.findViewById(R.id.wb_minimizedToolbar_maximize);
        UndoTool btn_maximize = new UndoTool(presenter, v_maximize);
        toolbarButtons.put(v_maximize.getId(), btn_maximize);
        v_maximize.setOnClickListener(btn_maximize);

        // other option buttons
        View v_flipchart_list_switch = root.findViewById(R.id.wb_flipchart_list_switch);
        // The flipchart list switch and the two page navigation views go into the same map as the
        // toolbar buttons, so getButton finds them by id as well.
        FillTool fillTool = new FillTool(presenter, v_flipchart_list_switch);
        toolbarButtons.put(v_flipchart_list_switch.getId(), fillTool);
        v_flipchart_list_switch.setOnClickListener(fillTool);

        View v_prev_page = root.findViewById(R.id.wb_nav_pre_page);
        SaveTool saveTool = new SaveTool(presenter, v_prev_page);
        toolbarButtons.put(v_prev_page.getId(), saveTool);
        v_prev_page.setOnClickListener(saveTool);

        View v_next_page = root.findViewById(R.id.wb_nav_next_page);
        ClearTool clearTool = new ClearTool(presenter, v_next_page);
        toolbarButtons.put(v_next_page.getId(), clearTool);
        v_next_page.setOnClickListener(clearTool);

        View v_gallery_readonly_close = root.findViewById(R.id.wb_gallery_readonly_exit);
        // The read-only gallery views get their own instances of the tool classes used for the
        // editable gallery buttons, one instance per view.
        ToggleStyleOffTool btn_gallery_readonly_close = new ToggleStyleOffTool(presenter, v_gallery_readonly_close);
        toolbarButtons.put(v_gallery_readonly_close.getId(), btn_gallery_readonly_close);
        v_gallery_readonly_close.setOnClickListener(btn_gallery_readonly_close);

        View v_gallery_readonly_snapshot = root.findViewById(R.id.wb_gallery_readonly_snapshot);
        ClearAllTool btn_gallery_readonly_snapshot = new ClearAllTool(presenter, v_gallery_readonly_snapshot);
        toolbarButtons.put(v_gallery_readonly_snapshot.getId(), btn_gallery_readonly_snapshot);
        v_gallery_readonly_snapshot.setOnClickListener(btn_gallery_readonly_snapshot);

        View v_gallery_readonly = root.findViewById(R.id.wb_gallery_readonly_gallery);
        LockTool btn_gallery_readonly = new LockTool(presenter, v_gallery_readonly);
        toolbarButtons.put(v_gallery_readonly.getId(), btn_gallery_readonly);
        v_gallery_readonly.setOnClickListener(btn_gallery_readonly);
    }
}
