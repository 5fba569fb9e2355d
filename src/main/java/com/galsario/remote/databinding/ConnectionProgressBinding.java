/*
 * Binds R.layout.connection_progress, whose RelativeLayout root holds a Button, a TextView and a
 * ProgressBar. inflate builds the tree, attaches it only on request, and passes the new root to
 * bind. bind resolves the three children by ID and returns the binding, or throws naming the first
 * absent ID. The root is stored twice, as the private root and as the public container field, so
 * both refer to the same view.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.enterprise.R;

public final class ConnectionProgressBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancel;

  @NonNull
  public final TextView message;

  /**
   * This is the same object that getRoot returns, and bind never looks it up by ID.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ProgressBar progress;

  private ConnectionProgressBinding(@NonNull RelativeLayout rootView, @NonNull Button cancel,
      @NonNull TextView message, @NonNull RelativeLayout container, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.message = message;
    this.container = container;
    this.progress = progress;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectionProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.connection_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectionProgressBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.cancel;
      Button cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      // The root itself serves as the container view.
      RelativeLayout container = (RelativeLayout) rootView;

      // The root has already been cast by this point. A root that is not a RelativeLayout
      // therefore fails with ClassCastException after cancel and message are found but before
      // progress is checked.
      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      return new ConnectionProgressBinding(container, cancel, message, container, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
