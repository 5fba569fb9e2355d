/*
 * Holds the shared state and helpers for option tables that a RadioGroup selects from. Subclasses
 * keep a selected index into resource arrays, persist it under prefKey, and map it back to a
 * checked radio button by matching tags. The list helpers return the first element instead of
 * throwing when a stored index no longer fits a table, so a stale preference falls back to the
 * first entry. Subclass refresh methods use the bound group without a null check, so bind has to
 * run before refresh.
 */
package com.galsario.remote.whiteboard.pen;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.menu.BaseMenu;
import com.galsario.remote.whiteboard.model.Shape;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTableRadioGroup {
    private final static Logger LOG = LoggerFactory.getLogger("ST-WB");
    protected Resources resources;
    protected String prefKey;
    /**
     * Index used when no preference is stored, or when isIndexOutOfBounds rejects the stored one.
     */
    protected int defaultIndex = 0;

    /**
     * Position in the subclass's name table. It is written by the checked-change listeners and by
     * load, and read by save, refresh and getValue.
     */
    protected int selectedIndex;
    protected RadioGroup radioGroup;

    public BaseTableRadioGroup(Resources resources, String prefKey, int defaultIndex) {
        this.resources = resources;
        this.prefKey = prefKey;
        this.defaultIndex = defaultIndex;
    }

    /**
     * Depth-first search for the first RadioButton whose tag string equals tagValue, descending
     * into nested ViewGroups. It returns that button's id, or 0 when the group is null, the tag is
     * empty or nothing matches.
     */
    protected int findRadioIdByTag(ViewGroup group, String tagValue) {
        int result = 0;

        if (group == null || TextUtils.isEmpty(tagValue)) {
            return result;
        }

        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof RadioButton) {
                if (view.getTag() != null && tagValue.equals(view.getTag().toString())) {
                    result = view.getId();
                    break;
                }
            } else if (view instanceof ViewGroup) {
                result = findRadioIdByTag((ViewGroup) view, tagValue);
                // Only a positive id counts as a hit, so a nested group that finds nothing lets
                // the scan go on to later siblings.
                if (result > 0) {
                    break;
                }
            }
        }

        // This logs at every nested level that finds nothing, not only in the outermost call.
        if (result == 0) {
            LOG.info("PenMenu::getRadioBtnIdByTag failed, maybe groupView has another ViewGroup");
        }

        return result;
    }

    /**
     * Wraps the array in a read-only List view that reads the array directly. A position outside
     * the array returns ids[0] instead of throwing.
     */
    public List<Integer> toList(final int[] ids) {
        return new AbstractList<Integer>() {

            @Override
            public Integer get(int position) {

                return valueAt(position);

            }

            @Override
            public int size() {
                return ids.length;
            }

            public Integer valueAt(int position) {
                Integer value = 0;
                try {
                    // Reading ids[0] first makes it the fallback. For ids {7, 9}, get(5) throws on
                    // ids[5] and returns 7. With an empty array the first read throws and the
                    // result stays 0.
                    value = ids[0];
                    value = ids[position];
                } catch (Exception e) {
                    // fall back to the first value when the index is invalid
                    LOG.warn("BaseTableRadioGroup:: upgrade? GetList:" + e.toString());
                }
                return value;
            }
        };
    }

    /**
     * A copy of a collection whose get returns element 0 for a bad position, or null when the list
     * is empty.
     */
    public class SafeArrayList<E> extends ArrayList<E> {

        public SafeArrayList(Collection<? extends E> collection) {
            super(collection);
        }

        @Override
        public E get(int position) {
            E e = null;

            try {
                e = super.get(0); //default value
                e = super.get(position);
            } catch (IndexOutOfBoundsException iobe) {
                LOG.warn("BaseTableRadioGroup:: upgrade? GetList:" + iobe.toString());
            } catch (Exception ex) {
                LOG.warn("BaseTableRadioGroup:: GetList:" + ex.toString());
            }

            return e;
        }
    }

    /**
     * Flags a length of zero or less, a negative index, or an index greater than length; callers
     * then reset to a default index.
     */
    protected boolean isIndexOutOfBounds(int length, int index) {
        boolean isOutofBounds = false;
        if (length <= 0) {
            isOutofBounds = true;
        }
        if (index > length || index < 0) {
            isOutofBounds = true;
        }

        if (isOutofBounds) {
            LOG.debug("BaseTableRadioGroup:: index upgrade? isIndexOutOfBounds");
        }
        return isOutofBounds;
    }

    public abstract void bind(RadioGroup group, Shape menuItem, WBMenuPreview preview, BaseMenu menu);
    /**
     * The base value is 0; subclasses return the drawable resource for the current selection.
     */
    public int getValue() {
        return 0;
    }
    public abstract void save(SharedPreferences settings);
    public abstract void load(SharedPreferences settings, Shape menuItem);
    public abstract void refresh(BaseMenu menu);

    /**
     * Holds the item and preview but does nothing on a change. Subclasses override
     * onCheckedChanged in anonymous classes that use the bind arguments directly.
     */
    protected class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {

        private Shape menuItem;
        private WBMenuPreview preview;


        public RadioGroupListener(Shape menuItem, WBMenuPreview preview) {
            this.menuItem = menuItem;
            this.preview = preview;
        }

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkId) {

        }

    }
}
