/*
 * Radio-button picker for the stamp tool. Stamp names come from a string-array resource, and
 * initInfos pairs each name with the entries at the same index in three fixed id lists.
 * selectedIndex is a position in that name list. load reads the index from preferences and applies
 * the drawable and size to the shape's ShapeType, bind attaches one check listener to every radio
 * button, refresh re-checks the stored choice, and save writes the index back.
 */
package com.galsario.remote.whiteboard.pen;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.WBProtocol;
import com.galsario.remote.whiteboard.menu.BaseMenu;
import com.galsario.remote.whiteboard.model.Shape;
import com.galsario.remote.whiteboard.model.StampShape;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class StampPicker extends BaseTableRadioGroup {

    /**
     * Maps each name to its StampInfo and is filled once by the constructor. An unknown name makes
     * findInfo return null, so getValue, load and the listener throw on it.
     */
    protected HashMap<String, StampInfo> stampInfos;
    private StampCheckListener checkListener;

    public StampPicker(Resources resources, String preferenceKey, int defaultIndex) {
        super(resources, preferenceKey, defaultIndex);
        initInfos();
    }

    @Override
    public void bind(RadioGroup radioGroup, Shape shape, WBMenuPreview menuPreview, BaseMenu menu) {
        this.radioGroup = radioGroup;
        if (null == this.radioGroup) {
            return;
        }
        // The shape is cast to StampShape, so binding any other Shape throws ClassCastException.
        checkListener = new StampCheckListener((StampShape) shape, menuPreview, menu);
        bindListener(this.radioGroup, checkListener);

    }

    /**
     * Recurses so buttons inside nested layouts get the listener too. The listener unchecks the
     * previous button itself.
     */
    private void bindListener(View view, StampCheckListener listener) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(listener);
        } else if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                bindListener(parent.getChildAt(i), listener);
            }
        }
    }

    @Override
    public void refresh(BaseMenu listener) {
        // Uses radioGroup without a null check, so bind must run first. Checking the button can
        // fire its listener, which then updates the shape.
        final int id = findRadioIdByTag(radioGroup, stampNames().get(selectedIndex));
        radioGroup.check(id);
        RadioButton button = (RadioButton) radioGroup.findViewById(id);
        if (null != button) {
            button.setChecked(true);
        }
        listener.setValue(getValue());
    }

    @Override
    public void save(SharedPreferences preferences) {
        if (null == radioGroup || null == preferences) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // Only the index is stored, so reordering the name array changes what a saved index
        // selects.
        editor.putInt(prefKey, selectedIndex);
        editor.commit();

    }

    @Override
    public void load(SharedPreferences preferences, Shape shape) {
        if (null == preferences || null == shape) {
            return;
        }
        selectedIndex = preferences.getInt(prefKey, defaultIndex);
        if (isIndexOutOfBounds(stampNames().size(), selectedIndex)) {
            selectedIndex = defaultIndex;
        }

        StampInfo info = findInfo(stampNames().get(selectedIndex));
        final Drawable drawable = resources.getDrawable(info.iconRes);

        StampShape stampShape = (StampShape) shape;
        // ShapeType is an enum, since StampShape switches on its constants, so this drawable and
        // size land on a shared constant that every StampShape of that type sees.
        stampShape.getStampType().setDrawable(drawable);
        stampShape.getStampType().setSize(info.menuRes);
    }

    /**
     * These lists run parallel to wb_stamp_name_table: entry i belongs to the name at index i, so
     * their order must match the array.
     */
    protected List<Integer> shapeTypeIds() {
        return toList(new int[]{
                WBProtocol.DrawSubType.DRAW_SUBTYPE_STAMP_HEART.ordinal(),
                WBProtocol.DrawSubType.DRAW_SUBTYPE_STAMP_STAR.ordinal(),
                WBProtocol.DrawSubType.DRAW_SUBTYPE_STAMP_CHECK.ordinal(),
                WBProtocol.DrawSubType.DRAW_SUBTYPE_STAMP_X.ordinal(),
                WBProtocol.DrawSubType.DRAW_SUBTYPE_STAMP_SMILE.ordinal(),
                WBProtocol.DrawSubType.DRAW_SUBTYPE_STAMP_POINTER.ordinal()});
    }

    private List<String> stampNames() {
        // Reads the resource array anew on each call, so a loop that calls it rebuilds the list
        // every time.
        String[] items = resources.getStringArray(R.array.wb_stamp_name_table);
        return new SafeArrayList<String>(Arrays.asList(items));
    }

    private List<Integer> shapeIconIds(){
        return toList(new int[]{R.drawable.wb_shape_icon_heart_selector,
                R.drawable.wb_shape_icon_star_selector,
                R.drawable.wb_shape_icon_check_selector,
                R.drawable.wb_shape_icon_x_selector,
                R.drawable.wb_shape_icon_smile_selector,
                R.drawable.wb_shape_icon_point_selector});
    }

    private List<Integer> menuIconIds(){
        return toList(new int[]{R.drawable.wb_menu_shape_heart,
                R.drawable.wb_menu_shape_star,
                R.drawable.wb_menu_shape_check,
                R.drawable.wb_menu_shape_delete,
                R.drawable.wb_menu_shape_smile,
                R.drawable.wb_menu_shape_arrow});
    }

    public class StampInfo {
        public int type;
        public int iconRes;
        public int menuRes;

        /**
         * initInfos passes the shape-icon id as type, the menu-icon id as iconRes and the subtype
         * ordinal as menuRes.
         */
        public StampInfo(int type, int iconRes, int menuRes) {
            this.type = type;
            this.iconRes = iconRes;
            this.menuRes = menuRes;
        }
    }

    private StampInfo findInfo(String name) {
        if (null != stampInfos) return stampInfos.get(name);
        return null;
    }

    @Override
    public int getValue() {
        return findInfo(stampNames().get(selectedIndex)).type;
    }

    private void initInfos() {
        if (null == this.stampInfos) {
            this.stampInfos = new HashMap<String, StampPicker.StampInfo>();
            for (String name : stampNames()) {
                // indexOf returns the first match, so a duplicated name gets the ids of its first
                // position and a single map entry.
                int index = stampNames().indexOf(name);
                this.stampInfos.put(name, new StampInfo(shapeIconIds().get(index), menuIconIds().get(index), shapeTypeIds().get(index)));
            }
        }
    }

    private class StampCheckListener implements CompoundButton.OnCheckedChangeListener {
        private StampShape shape;
        private WBMenuPreview preview;
        private CompoundButton checkedButton;
        private BaseMenu listener;

        public StampCheckListener(StampShape shape, WBMenuPreview preview, BaseMenu listener) {
            this.shape = shape;
            this.preview = preview;
            this.listener = listener;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            // Uncheck events and repeated checks of the same button are ignored. This also stops
            // the setChecked(false) below from recursing, because that event arrives with checked
            // false.
            if (!checked || checkedButton == button) {
                return;
            }
            if (null != checkedButton) {
                checkedButton.setChecked(false);
            }
            checkedButton = button;

            // A button without a tag becomes the checked one but changes neither the index nor the
            // shape.
            if (null != checkedButton.getTag()) {
                String tag = checkedButton.getTag().toString();
                selectedIndex = stampNames().indexOf(tag);
                StampInfo info = findInfo(tag);

                final Drawable drawable = checkedButton.getResources().getDrawable(info.iconRes);
                shape.getStampType().setDrawable(drawable);
                shape.getStampType().setSize(info.menuRes);
                listener.setValue(info.type);

                preview.setPaintState(shape);
            }
        }
    }

}
