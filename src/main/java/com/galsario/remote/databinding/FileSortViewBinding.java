/*
 * Holds typed references to a scrollable sort panel: a divider, six checkable options for sort
 * field and direction, and a submit button. Callers get an instance from inflate, which creates
 * the layout and delegates to bind, or from bind on a view they already have. bind resolves all
 * eight children in a fixed order, so every public field is non-null once construction succeeds.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.enterprise.R;

public final class FileSortViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final CheckedTextView sortByAscending;

  @NonNull
  public final CheckedTextView sortByDate;

  @NonNull
  public final CheckedTextView sortByDescending;

  @NonNull
  public final CheckedTextView sortByName;

  @NonNull
  public final CheckedTextView sortBySize;

  @NonNull
  public final CheckedTextView sortByType;

  @NonNull
  public final Button submitButton;

  private FileSortViewBinding(@NonNull ScrollView rootView, @NonNull View divider,
      @NonNull CheckedTextView sortByAscending, @NonNull CheckedTextView sortByDate,
      @NonNull CheckedTextView sortByDescending, @NonNull CheckedTextView sortByName,
      @NonNull CheckedTextView sortBySize, @NonNull CheckedTextView sortByType,
      @NonNull Button submitButton) {
    this.rootView = rootView;
    this.divider = divider;
    this.sortByAscending = sortByAscending;
    this.sortByDate = sortByDate;
    this.sortByDescending = sortByDescending;
    this.sortByName = sortByName;
    this.sortBySize = sortBySize;
    this.sortByType = sortByType;
    this.submitButton = submitButton;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FileSortViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. The parent only lends layout params, and the
    // explicit addView attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.file_sort_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileSortViewBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing leaves the block with its id.
    int id;
    // Checks run in the order written, so only the first absent id is reported. If both
    // sortby_date and submit_btn are missing, the message names sortby_date.
    missingId: {
      id = R.id.sort_by_divider;
      // Fetched as a plain View, so any widget type carrying this id passes the check.
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.sortby_ascending;
      CheckedTextView sortByAscending = (CheckedTextView) rootView.findViewById(id);
      if (sortByAscending == null) {
        break missingId;
      }

      id = R.id.sortby_date;
      CheckedTextView sortByDate = (CheckedTextView) rootView.findViewById(id);
      if (sortByDate == null) {
        break missingId;
      }

      id = R.id.sortby_descending;
      CheckedTextView sortByDescending = (CheckedTextView) rootView.findViewById(id);
      if (sortByDescending == null) {
        break missingId;
      }

      id = R.id.sortby_name;
      CheckedTextView sortByName = (CheckedTextView) rootView.findViewById(id);
      if (sortByName == null) {
        break missingId;
      }

      id = R.id.sortby_size;
      CheckedTextView sortBySize = (CheckedTextView) rootView.findViewById(id);
      if (sortBySize == null) {
        break missingId;
      }

      id = R.id.sortby_type;
      CheckedTextView sortByType = (CheckedTextView) rootView.findViewById(id);
      if (sortByType == null) {
        break missingId;
      }

      id = R.id.submit_btn;
      Button submitButton = (Button) rootView.findViewById(id);
      if (submitButton == null) {
        break missingId;
      }

      // The root is cast to ScrollView, so binding any other root type throws ClassCastException
      // after all lookups have succeeded.
      return new FileSortViewBinding((ScrollView) rootView, divider, sortByAscending, sortByDate,
          sortByDescending, sortByName, sortBySize, sortByType, submitButton);
    }
    // getResourceName turns the int id into the package:type/entry form, so the message ends in
    // id/submit_btn rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
