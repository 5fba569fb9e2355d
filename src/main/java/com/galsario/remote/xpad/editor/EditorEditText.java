/*
 * An EditText that applies the shared input filters, gives up focus when Back is pressed, and
 * refuses drag-and-drop.
 */
package com.galsario.remote.xpad.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.galsario.remote.xpad.WidgetUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditorEditText extends EditText implements View.OnKeyListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-XPad");

    public EditorEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setFilters(WidgetUtils.createInputFilters());
        setOnKeyListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && v.hasFocus()) {
            v.clearFocus();
        }
        // Returning false lets Back still reach normal handling after focus is cleared.
        return false;
    }

    @Override
    public boolean dispatchDragEvent(DragEvent event) {
        switch(event.getAction()) {
            // Declining ACTION_DRAG_STARTED means this view receives no further events for that
            // drag, so dragged content is never dropped into the field.
            case DragEvent.ACTION_DRAG_STARTED:
                return false;
        }

        return super.dispatchDragEvent(event);
    }
}
