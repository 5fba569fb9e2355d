/*
 * Wraps an already inflated progress overlay view tree in typed fields. bind looks up five child
 * views by id in a fixed order and, if all are found, returns a binding that holds them together
 * with the root cast to RelativeLayout. The class has no inflate method, so callers pass in a view
 * they inflated themselves. If a child is absent, bind throws NullPointerException naming the
 * first missing id.
 */
package com.galsario.remote.view.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galsario.remote.enterprise.R;

/**
 * A view binding for a progress overlay layout.
 */
public final class ProgressOverlayBinding {
  private ProgressOverlayBinding(final @NonNull RelativeLayout root,
      final @NonNull Button cancel, final @NonNull ImageView image,
      final @NonNull TextView message, final @NonNull ProgressBar progress,
      final @NonNull TextView waterMark) {
    this.root = root;
    this.cancel = cancel;
    this.image = image;
    this.message = message;
    this.progress = progress;
    this.waterMark = waterMark;
  }

  private final @NonNull RelativeLayout root;

  /**
   * {@code cancel}
   */
  public final @NonNull Button cancel;

  /**
   * {@code image}
   */
  public final @NonNull ImageView image;

  /**
   * {@code message}
   */
  public final @NonNull TextView message;

  /**
   * {@code progress}
   */
  public final @NonNull ProgressBar progress;

  /**
   * {@code water_mark}
   */
  public final @NonNull TextView waterMark;

  /**
   * Bind the progress overlay layout.
   */
  @NonNull
  public static ProgressOverlayBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup first stores its id in id, so after a break id still names the view that failed.
    missingId: {
      id = R.id.cancel;

      final Button cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }
      id = R.id.image;

      final ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }
      id = R.id.message;

      final TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }
      id = R.id.progress;

      final ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }
      id = R.id.water_mark;

      final TextView waterMark = rootView.findViewById(id);
      if (waterMark == null) {
        break missingId;
      }
      // Every child is checked before this cast, so a root of another type surfaces as
      // ClassCastException only when all five children were found.
      return new ProgressOverlayBinding((RelativeLayout) rootView, cancel, image, message, progress, waterMark);
    }
    // getResourceName turns the int id into package:type/name form for the message; for example, a
    // missing water_mark gives "Missing required view with ID: " followed by that resource's full
    // name.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
