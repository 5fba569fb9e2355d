/*
 * Binds R.layout.sort_view_layout, a ScrollView root with seven children: a plain View, five
 * CheckedTextViews and a Button. inflate builds the tree, attaches it on request, and passes the
 * root to bind. bind looks up the seven IDs in order and either builds the binding or throws
 * naming the first absent ID.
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

public final class SortViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed as plain View, so any view class with this ID is accepted.
   */
  @NonNull
  public final View sortByDivider;

  /**
   * Bound from R.id.sortby_ascending. The five CheckedTextView IDs use the sortby_ prefix while
   * the divider uses sort_by_, so each spelling must match the layout exactly.
   */
  @NonNull
  public final CheckedTextView sortByAscending;

  @NonNull
  public final CheckedTextView sortByDescending;

  @NonNull
  public final CheckedTextView sortByName;

  @NonNull
  public final CheckedTextView sortByOs;

  @NonNull
  public final CheckedTextView sortByStatus;

  @NonNull
  public final Button submitBtn;

  private SortViewBinding(@NonNull ScrollView rootView, @NonNull View sortByDivider,
      @NonNull CheckedTextView sortByAscending, @NonNull CheckedTextView sortByDescending,
      @NonNull CheckedTextView sortByName, @NonNull CheckedTextView sortByOs,
      @NonNull CheckedTextView sortByStatus, @NonNull Button submitBtn) {
    this.rootView = rootView;
    this.sortByDivider = sortByDivider;
    this.sortByAscending = sortByAscending;
    this.sortByDescending = sortByDescending;
    this.sortByName = sortByName;
    this.sortByOs = sortByOs;
    this.sortByStatus = sortByStatus;
    this.submitBtn = submitBtn;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SortViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is the ScrollView root that bind casts.
    // Attaching, when requested, is done by hand below.
    View root = inflater.inflate(R.layout.sort_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SortViewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // sort_by_divider comes first in the alphabetical lookup order. If it and submit_btn are both
    // missing, the message names sort_by_divider.
    missingId: {
      id = R.id.sort_by_divider;
      View sortByDivider = rootView.findViewById(id);
      if (sortByDivider == null) {
        break missingId;
      }

      id = R.id.sortby_ascending;
      CheckedTextView sortByAscending = rootView.findViewById(id);
      if (sortByAscending == null) {
        break missingId;
      }

      id = R.id.sortby_descending;
      CheckedTextView sortByDescending = rootView.findViewById(id);
      if (sortByDescending == null) {
        break missingId;
      }

      id = R.id.sortby_name;
      CheckedTextView sortByName = rootView.findViewById(id);
      if (sortByName == null) {
        break missingId;
      }

      id = R.id.sortby_os;
      CheckedTextView sortByOs = rootView.findViewById(id);
      if (sortByOs == null) {
        break missingId;
      }

      id = R.id.sortby_status;
      CheckedTextView sortByStatus = rootView.findViewById(id);
      if (sortByStatus == null) {
        break missingId;
      }

      id = R.id.submit_btn;
      Button submitBtn = rootView.findViewById(id);
      if (submitBtn == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. A root that is not a ScrollView throws
      // ClassCastException here.
      return new SortViewBinding((ScrollView) rootView, sortByDivider, sortByAscending,
          sortByDescending, sortByName, sortByOs, sortByStatus, submitBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
