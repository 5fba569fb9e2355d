/*
 * Shows a popup of checkable options for sorting the server list by name, OS or status, in
 * ascending or descending order, with the choice kept in UserPrefs. The constructor inflates the
 * layout, sends every option and the submit button to onClick, then restores the saved choice.
 * Each click first fixes which boxes are checked, then writes the resulting field and order
 * strings back to preferences and notifies the SortListener, so the listener must be set before
 * the popup is shown.
 */
package com.galsario.remote.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galsario.remote.databinding.SortViewBinding;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.preference.UserPrefs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SortPopup2 extends PopupWindow implements View.OnClickListener {

    private final Logger log = LoggerFactory.getLogger("ST-Main");

    private SortViewBinding binding;
    private final UserPrefs preferences;
    private SortListener listener;

    public interface SortListener {
        void onSortChanged();
    }

    public SortPopup2(Context context, UserPrefs userPrefs) {
        preferences = userPrefs;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        binding = SortViewBinding.inflate(layoutInflater, null, false);

        View contentView = binding.getRoot();

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches are passed to the popup and it takes focus, so a tap outside it
        // dismisses it.
        setOutsideTouchable(true);
        setFocusable(true);

        binding.submitBtn.setOnClickListener(this);
        binding.sortByName.setOnClickListener(this);
        binding.sortByOs.setOnClickListener(this);
        binding.sortByStatus.setOnClickListener(this);
        binding.sortByAscending.setOnClickListener(this);
        binding.sortByDescending.setOnClickListener(this);

        // Runs after the click listeners are attached, but it only calls setChecked, so it does
        // not reach onClick or write preferences.
        restoreSelection();
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Option clicks update the boxes first; the submit button falls to default, changes
        // nothing, and only saves and reports the current state again.
        int id = view.getId();
        switch (id) {
            case R.id.sortby_name:
            case R.id.sortby_os:
            case R.id.sortby_status:
                applySortField(fieldFromViewId(id));
                break;
            case R.id.sortby_ascending:
            case R.id.sortby_descending:
                applySortOrder(orderFromViewId(id));
                break;
            default:
                break;
        }

        // The saved values are read back from the checkboxes rather than from the clicked id, so
        // preferences always match what is shown. Example: tapping sortby_os gives field 1, leaves
        // only OS checked, and saves "SORT_BY_COMPUTER_OS" together with whichever order box is
        // checked.
        String sortField = getSortField();
        String sortOrder = getSortOrder();
        preferences.setServersSortType(sortField);
        preferences.setServersSortOrder(sortOrder);

        // Called on every click, submit included, so setListener must have been called before the
        // first click.
        listener.onSortChanged();
    }

    // type: 0 = name, 1 = OS, 2 = status
    private void applySortField(int type) {
        log.trace("type:{}", type);
        // All three boxes are set, so whatever the view's own toggle did, only the requested field
        // stays checked, and tapping a checked option leaves it checked.
        binding.sortByName.setChecked(type == 0);
        binding.sortByOs.setChecked(type == 1);
        binding.sortByStatus.setChecked(type == 2);
    }

    // order: 0 = ascending, 1 = descending
    private void applySortOrder(int order) {
        binding.sortByAscending.setChecked(order == 0);
        binding.sortByDescending.setChecked(order == 1);
    }

    /**
     * Falls back to status when neither name nor OS is checked, so even an all-unchecked state
     * yields one of the three values.
     */
    private String getSortField() {
        if (binding.sortByName.isChecked()) {
            return "SORT_BY_COMPUTER_NAME";
        } else if (binding.sortByOs.isChecked()) {
            return "SORT_BY_COMPUTER_OS";
        } else {
            return "SORT_BY_COMPUTER_STATUS";
        }
    }

    private String getSortOrder() {
        if (binding.sortByAscending.isChecked()) {
            return "SORT_IN_Ascending_ORDER";
        } else {
            return "SORT_IN_Descending_ORDER";
        }
    }

    private void restoreSelection() {
        String sortField = preferences.getServersSortType();
        String sortOrder = preferences.getServersSortOrder();

        // A stored value that matches no case leaves the boxes as the layout defines them.
        switch (sortField) {
            case "SORT_BY_COMPUTER_OS":
                applySortField(1);
                break;
            case "SORT_BY_COMPUTER_STATUS":
                applySortField(2);
                break;
            case "SORT_BY_COMPUTER_NAME":
                applySortField(0);
                break;
        }

        switch (sortOrder) {
            case "SORT_IN_Ascending_ORDER":
                applySortOrder(0);
                break;
            case "SORT_IN_Descending_ORDER":
                applySortOrder(1);
                break;
        }
    }

    private int orderFromViewId(int viewId) {
        // Any id other than sortby_descending maps to ascending.
        return viewId == R.id.sortby_descending ? 1 : 0;
    }

    private int fieldFromViewId(int viewId) {
        switch (viewId) {
            case R.id.sortby_os:
                return 1;
            case R.id.sortby_status:
                return 2;
            case R.id.sortby_name:
            default:
                return 0;
        }
    }
}
