/*
 * Gives typed access to a transfer dialog made of a cancel button, a progress bar and a
 * RecyclerView. inflate builds the layout and hands it to bind, which looks up the three children
 * and either returns a complete binding or throws naming the first id it could not find.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;

public final class FileTransferDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView sendRecyclerView;

  private FileTransferDialogBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView sendRecyclerView) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.progressBar = progressBar;
    this.sendRecyclerView = sendRecyclerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileTransferDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The addView below attaches the view when
    // attachToParent is true, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.filetransfer_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileTransferDialogBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing leaves the block with its id.
    int id;
    // Checks run cancel_btn, progress, send_recycler_view. With both progress and
    // send_recycler_view absent, only progress appears in the message.
    missingId: {
      id = R.id.cancel_btn;
      Button cancelButton = (Button) rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.send_recycler_view;
      RecyclerView sendRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (sendRecyclerView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, even after all three
      // children were found.
      return new FileTransferDialogBinding((LinearLayout) rootView, cancelButton, progressBar,
          sendRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
