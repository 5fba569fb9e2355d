/*
 * Gives typed access to the three views of the fragment_main_live layout and to its LinearLayout
 * root. inflate builds the view tree and hands it to bind. bind looks up each child by id once and
 * keeps the references in final fields, so callers need no repeated findViewById calls. A binding
 * belongs only to the view tree it was built from.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;

/**
 * Holds the views of fragment_main_live. bind either fills every field or throws.
 */
public final class FragmentMainLiveBinding {
  /**
   * Private and exposed through getRoot, the view to hand to a fragment or add to a parent.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView liveRecyclerView;

  @NonNull
  public final LinearLayout recentEmpty;

  @NonNull
  public final TextView stbHelpLink;

  private FragmentMainLiveBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView liveRecyclerView, @NonNull LinearLayout recentEmpty,
      @NonNull TextView stbHelpLink) {
    this.rootView = rootView;
    this.liveRecyclerView = liveRecyclerView;
    this.recentEmpty = recentEmpty;
    this.stbHelpLink = stbHelpLink;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so root stays the layout root, which the LinearLayout cast in
    // bind relies on.
    View root = inflater.inflate(R.layout.fragment_main_live, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainLiveBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing leaves the block with its id.
    int id;
    missingId: {
      id = R.id.live_recycler_view;
      // findViewById searches rootView and all its descendants, so the view may sit at any depth
      // of the layout.
      RecyclerView liveRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (liveRecyclerView == null) {
        break missingId;
      }

      id = R.id.recent_empty;
      // recent_empty must stay a LinearLayout in the layout. Another type throws
      // ClassCastException here instead of the missing-view error.
      LinearLayout recentEmpty = (LinearLayout) rootView.findViewById(id);
      if (recentEmpty == null) {
        break missingId;
      }

      id = R.id.stb_help_link;
      TextView stbHelpLink = (TextView) rootView.findViewById(id);
      if (stbHelpLink == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, only after all
      // lookups succeeded.
      return new FragmentMainLiveBinding((LinearLayout) rootView, liveRecyclerView, recentEmpty,
          stbHelpLink);
    }
    // id still holds the last id tried, so the message names the first missing view. For example,
    // a layout without stb_help_link reports that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
