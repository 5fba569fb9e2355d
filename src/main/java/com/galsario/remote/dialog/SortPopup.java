/*
 * Shows a popup of sort choices for a file list: one field out of name, date, size and type, plus
 * ascending or descending order. The constructor inflates the view, routes every option and the
 * submit button to onClick, and restores the checks from UserPrefs. Each click updates the checks,
 * writes the checked field and order back to the preferences as enum ordinals, and calls the
 * listener's onSortChanged, so the listener must be set before any click.
 */
package com.galsario.remote.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galsario.remote.databinding.FileSortViewBinding;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.utils.FileSortComparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SortPopup extends PopupWindow implements View.OnClickListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    public interface SortListener {
        void onSortChanged();
    }

    private FileSortViewBinding binding;

    private SortListener listener;
    private final UserPrefs preferences;

    public SortPopup(Context context, UserPrefs preferences) {
        this.preferences = preferences;
        // 初始化 view 視圖
        binding = FileSortViewBinding.inflate(LayoutInflater.from(context),null,false);
        setContentView(binding.getRoot());

        // 設定 PopupWindow 大小
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 設定 PopupWindow 屬性
        setOutsideTouchable(true);
        // Focusable with outside touches enabled, so a tap outside the popup dismisses it.
        setFocusable(true);

        // 設定事件監聽
        binding.submitButton.setOnClickListener(this);

        binding.sortByName.setOnClickListener(this);
        binding.sortByDate.setOnClickListener(this);
        binding.sortByType.setOnClickListener(this);
        binding.sortBySize.setOnClickListener(this);
        binding.sortByAscending.setOnClickListener(this);
        binding.sortByDescending.setOnClickListener(this);

        applyPreferences();
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    /**
     * Maps an order option id to its enum; any other id gives ascending.
     */
    private FileSortComparator.SortOrder sortOrderForId(int viewId) {
        switch (viewId) {
            case R.id.sortby_ascending:
                return FileSortComparator.SortOrder.ASCENDING_ORDER;
            case R.id.sortby_descending:
                return FileSortComparator.SortOrder.DESCENDING_ORDER;
        }
        return FileSortComparator.SortOrder.ASCENDING_ORDER;
    }

    /**
     * Maps a field option id to its enum; any other id falls back to name.
     */
    private FileSortComparator.SortType sortFieldForId(int viewId) {
        switch (viewId) {
            case R.id.sortby_name:
                return FileSortComparator.SortType.SORT_BY_FILE_NAME;
            case R.id.sortby_date:
                return FileSortComparator.SortType.SORT_BY_FILE_DATE;
            case R.id.sortby_size:
                return FileSortComparator.SortType.SORT_BY_FILE_SIZE;
            case R.id.sortby_type:
                return FileSortComparator.SortType.SORT_BY_FILE_TYPE;
        }
        return FileSortComparator.SortType.SORT_BY_FILE_NAME;
    }

    /**
     * Acts as a manual radio group: for a non-null type exactly one of the four field options ends
     * up checked, and a null type unchecks all four.
     */
    private void updateFieldChecks(FileSortComparator.SortType type) {
        logger.trace("type:{}", type);
        boolean v;
        v = (type == FileSortComparator.SortType.SORT_BY_FILE_NAME);
        binding.sortByName.setChecked(v);
        v = (type == FileSortComparator.SortType.SORT_BY_FILE_DATE);
        binding.sortByDate.setChecked(v);
        v = (type == FileSortComparator.SortType.SORT_BY_FILE_SIZE);
        binding.sortBySize.setChecked(v);
        v = (type == FileSortComparator.SortType.SORT_BY_FILE_TYPE);
        binding.sortByType.setChecked(v);
    }

    /**
     * Same radio-group handling for the two order options.
     */
    private void updateOrderChecks(FileSortComparator.SortOrder order) {
        boolean v;
        v = (order == FileSortComparator.SortOrder.ASCENDING_ORDER);
        binding.sortByAscending.setChecked(v);
        v = (order == FileSortComparator.SortOrder.DESCENDING_ORDER);
        binding.sortByDescending.setChecked(v);
    }

    @Override
    public void onClick(View v) {
        // Field and order clicks update only their own group; any other id skips straight to
        // saving and notifying.
        final int vid = v.getId();
        switch (vid) {
            case R.id.sortby_name:
            case R.id.sortby_date:
            case R.id.sortby_size:
            case R.id.sortby_type:
                updateFieldChecks(sortFieldForId(vid));
                break;
            case R.id.sortby_ascending:
            case R.id.sortby_descending:
                updateOrderChecks(sortOrderForId(vid));
            default:
                break;
        }

        // Values are stored as ordinals, so their meaning depends on the declaration order of the
        // FileSortComparator enums.
        int field = getSortFieldOrdinal();
        int order = getSortOrderOrdinal();
        preferences.setFileSortType(field);
        preferences.setFileSortOrder(order);
        listener.onSortChanged();
    }

    /**
     * Checks run in the order name, date, type; when none of those is checked the result is size.
     */
    private int getSortFieldOrdinal() {
        if (binding.sortByName.isChecked()) {
            return FileSortComparator.SortType.SORT_BY_FILE_NAME.ordinal();
        }else if (binding.sortByDate.isChecked()) {
            return FileSortComparator.SortType.SORT_BY_FILE_DATE.ordinal();
        }else if (binding.sortByType.isChecked()) {
            return FileSortComparator.SortType.SORT_BY_FILE_TYPE.ordinal();
        }else {
            return FileSortComparator.SortType.SORT_BY_FILE_SIZE.ordinal();
        }
    }

    /**
     * Anything other than a checked ascending option counts as descending.
     */
    private int getSortOrderOrdinal() {
        if (binding.sortByAscending.isChecked()) {
            return FileSortComparator.SortOrder.ASCENDING_ORDER.ordinal();
        }
        else {
            return FileSortComparator.SortOrder.DESCENDING_ORDER.ordinal();
        }
    }

    /**
     * Does nothing without preferences, leaving every option unchecked; otherwise checks the
     * stored field and order.
     */
    private void applyPreferences() {
        if (preferences == null) {
            return;
        }
        final FileSortComparator.SortType sortField = preferences.getFileSortType();
        final FileSortComparator.SortOrder sortOrder = preferences.getFileSortOrder();

        switch (sortField) {
            case SORT_BY_FILE_NAME:
                updateFieldChecks(FileSortComparator.SortType.SORT_BY_FILE_NAME);
                break;
            case SORT_BY_FILE_DATE:
                updateFieldChecks(FileSortComparator.SortType.SORT_BY_FILE_DATE);
                break;
            case SORT_BY_FILE_SIZE:
                updateFieldChecks(FileSortComparator.SortType.SORT_BY_FILE_SIZE);
                break;
            case SORT_BY_FILE_TYPE:
                updateFieldChecks(FileSortComparator.SortType.SORT_BY_FILE_TYPE);
                break;
        }

        switch (sortOrder) {
            case ASCENDING_ORDER:
                updateOrderChecks(FileSortComparator.SortOrder.ASCENDING_ORDER);
                break;
            case DESCENDING_ORDER:
                updateOrderChecks(FileSortComparator.SortOrder.DESCENDING_ORDER);
                break;
        }
    }
}
