/*
 * Holds typed references to the file-transfer layout, a LinearLayout root with thirteen required
 * child views. Both inflate methods build the view tree and pass it to bind. Bind looks up each
 * view by id and fails with the resource name of the first one it cannot find. Because that check
 * runs first, every field of a constructed instance is non-null.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.galsario.remote.enterprise.R;

public final class FileTransferBinding {
  /**
   * Private and exposed through getRoot, typed as the layout's LinearLayout root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final LinearLayout fragmentContainer;

  @NonNull
  public final LinearLayout noPermissionViewContainer;

  @NonNull
  public final ProgressBar outsideProgressBar;

  @NonNull
  public final Button permissionGrantButton;

  @NonNull
  public final TextView permissionHintView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout transferActionContainer;

  @NonNull
  public final Button transferCancelButton;

  @NonNull
  public final Button transferStartButton;

  @NonNull
  public final Button transferToButton;

  @NonNull
  public final LinearLayout transferToButtonContainer;

  /**
   * Private, so instances come only from bind, after every reference has been found.
   */
  private FileTransferBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout content,
      @NonNull LinearLayout fragmentContainer, @NonNull LinearLayout noPermissionViewContainer,
      @NonNull ProgressBar outsideProgressBar, @NonNull Button permissionGrantButton,
      @NonNull TextView permissionHintView, @NonNull TabLayout tabLayout,
      @NonNull Toolbar toolbar, @NonNull LinearLayout transferActionContainer,
      @NonNull Button transferCancelButton, @NonNull Button transferStartButton,
      @NonNull Button transferToButton, @NonNull LinearLayout transferToButtonContainer) {
    this.rootView = rootView;
    this.content = content;
    this.fragmentContainer = fragmentContainer;
    this.noPermissionViewContainer = noPermissionViewContainer;
    this.outsideProgressBar = outsideProgressBar;
    this.permissionGrantButton = permissionGrantButton;
    this.permissionHintView = permissionHintView;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.transferActionContainer = transferActionContainer;
    this.transferCancelButton = transferCancelButton;
    this.transferStartButton = transferStartButton;
    this.transferToButton = transferToButton;
    this.transferToButtonContainer = transferToButtonContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileTransferBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build the root's layout params from, and
    // the root stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached so the tree can be bound even with no parent; attaching is done by
    // hand next.
    View root = inflater.inflate(R.layout.activity_file_transfer, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileTransferBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a failed lookup, it holds the id of the missing view.
    int id;
    // Each break leaves the block at the first missing view; reaching the return inside means all
    // thirteen were found.
    missingId: {
      id = R.id.content;
      // findViewById searches the root and its descendants, so a view nested at any depth is
      // found.
      FrameLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      LinearLayout fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.no_permission_view_container;
      LinearLayout noPermissionViewContainer = rootView.findViewById(id);
      if (noPermissionViewContainer == null) {
        break missingId;
      }

      id = R.id.outside_progress_bar;
      ProgressBar outsideProgressBar = rootView.findViewById(id);
      if (outsideProgressBar == null) {
        break missingId;
      }

      id = R.id.permission_grant_button;
      Button permissionGrantButton = rootView.findViewById(id);
      if (permissionGrantButton == null) {
        break missingId;
      }

      id = R.id.permission_hint_view;
      TextView permissionHintView = rootView.findViewById(id);
      if (permissionHintView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.transfer_action_container;
      LinearLayout transferActionContainer = rootView.findViewById(id);
      if (transferActionContainer == null) {
        break missingId;
      }

      id = R.id.transfer_cancel_button;
      Button transferCancelButton = rootView.findViewById(id);
      if (transferCancelButton == null) {
        break missingId;
      }

      id = R.id.transfer_start_button;
      Button transferStartButton = rootView.findViewById(id);
      if (transferStartButton == null) {
        break missingId;
      }

      id = R.id.transfer_to_button;
      Button transferToButton = rootView.findViewById(id);
      if (transferToButton == null) {
        break missingId;
      }

      id = R.id.transfer_to_button_container;
      LinearLayout transferToButtonContainer = rootView.findViewById(id);
      if (transferToButtonContainer == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException.
      return new FileTransferBinding((LinearLayout) rootView, content, fragmentContainer,
          noPermissionViewContainer, outsideProgressBar, permissionGrantButton, permissionHintView,
          tabLayout, toolbar, transferActionContainer, transferCancelButton, transferStartButton,
          transferToButton, transferToButtonContainer);
    }
    // Turns the failing id into its resource name, in package:id/name form, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so no half-bound instance is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
