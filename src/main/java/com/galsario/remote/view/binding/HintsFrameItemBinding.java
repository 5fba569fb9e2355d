package com.galsario.remote.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.enterprise.R;

/**
 * A view binding for layout {@code session_hints_frame_item}
 */
public final class HintsFrameItemBinding {
  /**
   * Private, so instances come only from bind, which passes only non-null views.
   */
  private HintsFrameItemBinding(final @NonNull LinearLayout root,
      final @NonNull FrameLayout frameItemContainer, final @NonNull TextView frameItemTitle) {
    this.root = root;
    this.frameItemContainer = frameItemContainer;
    this.frameItemTitle = frameItemTitle;
  }

  /**
   * Returns the root view.
   */
  public @NonNull LinearLayout getRoot() {
    return root;
  }

  private final @NonNull LinearLayout root;

  /**
   * {@code frame_item_container}
   */
  public final @NonNull FrameLayout frameItemContainer;

  /**
   * {@code frame_item_title}
   */
  public final @NonNull TextView frameItemTitle;

  /**
   * Inflate and bind the layout {@code session_hints_frame_item}
   */
  @NonNull
  public static HintsFrameItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root element's layout params are not resolved against any parent, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate and bind the layout {@code session_hints_frame_item}
   * <br>
   * @param root to inflate layout from and to become the parent of the binding root view
   * @param attachToRoot whether this binding root view should be attached to root parameter
   */
  @NonNull
  public static HintsFrameItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing false keeps the returned view the layout's own root, which bind casts. Inflating
    // with true would return the parent instead. root must be non-null when attachToRoot is true.
    final View view = inflater.inflate(R.layout.session_hints_frame_item, root, false);
    if (attachToRoot) {
      root.addView(view);
    }
    return bind(view);
  }

  /**
   * Bind the layout {@code session_hints_frame_item}
   */
  @NonNull
  public static HintsFrameItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The container is checked before the title, so when both are missing the container's id is
    // the one reported.
    missingId: {
      id = R.id.frame_item_container;

      // Assigning to FrameLayout throws ClassCastException if the view with this id has another
      // type.
      final FrameLayout frameItemContainer = rootView.findViewById(id);
      if (frameItemContainer == null) {
        break missingId;
      }
      id = R.id.frame_item_title;

      final TextView frameItemTitle = rootView.findViewById(id);
      if (frameItemTitle == null) {
        break missingId;
      }
      // Reached only when both children exist. A root other than a LinearLayout then fails with
      // ClassCastException.
      return new HintsFrameItemBinding((LinearLayout) rootView, frameItemContainer, frameItemTitle);
    }
    // Turns the numeric id into its resource name for the exception message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
