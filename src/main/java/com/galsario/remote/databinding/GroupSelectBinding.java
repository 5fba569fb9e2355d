/*
 * Holds typed references to the three views of the group selection layout: a filter list, a
 * schedule filter row and its radio button. inflate builds the layout and hands it to bind. bind
 * finds each child by id and either returns a filled holder or throws, naming the first view it
 * could not find.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.widget.GroupFilterRecyclerView;

public final class GroupSelectBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GroupFilterRecyclerView groupRecyclerView;

  @NonNull
  public final LinearLayout scheduleFilterLayout;

  @NonNull
  public final RadioButton scheduleFilterRadio;

  private GroupSelectBinding(@NonNull LinearLayout rootView,
      @NonNull GroupFilterRecyclerView groupRecyclerView,
      @NonNull LinearLayout scheduleFilterLayout, @NonNull RadioButton scheduleFilterRadio) {
    this.rootView = rootView;
    this.groupRecyclerView = groupRecyclerView;
    this.scheduleFilterLayout = scheduleFilterLayout;
    this.scheduleFilterRadio = scheduleFilterRadio;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static GroupSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching, so the call returns the inflated root
    // rather than the parent, while parent still supplies layout parameters; attachToParent may
    // only be true with a non-null parent.
    View root = inflater.inflate(R.layout.group_select_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupSelectBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned just before each lookup, so breaking out of this block leaves it on the view
    // that was null, and the code below names that view.
    missingId: {
      id = R.id.recycler_view;
      GroupFilterRecyclerView groupRecyclerView =
          (GroupFilterRecyclerView) rootView.findViewById(id);
      if (groupRecyclerView == null) {
        break missingId;
      }

      id = R.id.schedule_filter_layout;
      LinearLayout scheduleFilterLayout = (LinearLayout) rootView.findViewById(id);
      if (scheduleFilterLayout == null) {
        break missingId;
      }

      id = R.id.schedule_filter_rb;
      RadioButton scheduleFilterRadio = (RadioButton) rootView.findViewById(id);
      if (scheduleFilterRadio == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws a
      // ClassCastException here.
      return new GroupSelectBinding((LinearLayout) rootView, groupRecyclerView,
          scheduleFilterLayout, scheduleFilterRadio);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
