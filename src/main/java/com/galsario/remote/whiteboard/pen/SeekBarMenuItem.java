/*
 * Keeps the pen stroke width in step with a SeekBar. progress is the shared value: load fills it
 * from SharedPreferences, the listener updates it as the bar moves, save writes it back, and
 * refresh pushes it onto the bar. Every change sets the Shape's stroke width and repaints the
 * preview.
 */
package com.galsario.remote.whiteboard.pen;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.menu.BaseMenu;
import com.galsario.remote.whiteboard.model.Shape;

public class SeekBarMenuItem {
    protected int defaultValue;
    protected String prefKey;
    protected int max;

    protected int progress;
    protected SeekBar seekBar;

    public SeekBarMenuItem(String prefKey, int defaultValue, int max) {
        this.prefKey = prefKey;
        this.defaultValue = defaultValue;
        this.max = max;
    }

    public void bind(SeekBar seekBar, Shape menuItem, WBMenuPreview preview, BaseMenu menu) {
        this.seekBar = seekBar;
        if (this.seekBar == null) {
            return;
        }

        this.seekBar.setMax(max);
        this.seekBar.setOnSeekBarChangeListener(new SeekBarMenuItem.SeekBarListener(menuItem, preview) {
            @Override
            public void onProgressChanged(SeekBar seekBarValue, int progressValue, boolean fromUser) {
                // The base listener applies the width and repaints before the value is stored for
                // save.
                super.onProgressChanged(seekBarValue, progressValue, fromUser);

                progress = progressValue;
            }
        });

    }

    /**
     * Saves even if bind has not run, writing the loaded or default progress.
     */
    public void save(SharedPreferences settings) {
        if (settings == null) {
            return;
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(prefKey, progress);
        editor.commit();

    }

    public void refresh(BaseMenu menu) {
        // Needs a bound seekBar. When the value changes, the bar notifies the listener, which
        // reapplies the width and repaints.
        seekBar.setProgress(progress);
    }

    public void load(SharedPreferences settings, Shape menuItem) {
        if (settings == null || menuItem == null) {
            return;
        }

        // Applied directly to the Shape, so the width takes effect before any bar is bound.
        progress = settings.getInt(prefKey, defaultValue);
        menuItem.setStrokeWidth(progress);
    }

    /**
     * Pushes every progress value into the Shape and preview, whether or not the user made the
     * change; the touch callbacks are empty.
     */
    protected class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        private Shape menuItem;
        private WBMenuPreview preview;


        public SeekBarListener(Shape menuItem, WBMenuPreview preview) {
            this.menuItem = menuItem;
            this.preview = preview;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {

            menuItem.setStrokeWidth(progress);
            preview.setPaintState(menuItem);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar1) {
        }

    }
}
