package com.galsario.remote.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.enterprise.R;

/**
 * A view binding for layout {@code session_toolbar_choice_list}
 */
public final class ToolbarChoiceListBinding {
  /**
   * Private, so instances come only from bind. root and container are always the same object.
   */
  private ToolbarChoiceListBinding(final @NonNull LinearLayout root,
      final @NonNull LinearLayout container, final @NonNull ListView listView) {
    this.root = root;
    this.container = container;
    this.listView = listView;
  }

  /**
   * Returns the root view.
   */
  public @NonNull LinearLayout getRoot() {
    return root;
  }

  private final @NonNull LinearLayout root;

  /**
   * The root view itself.
   */
  public final @NonNull LinearLayout container;

  /**
   * {@code listView}
   */
  public final @NonNull ListView listView;

  /**
   * Inflate and bind the layout {@code session_toolbar_choice_list}
   */
  @NonNull
  public static ToolbarChoiceListBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root element's layout params are not resolved against any parent, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate and bind the layout {@code session_toolbar_choice_list}
   * <br>
   * @param root to inflate layout from and to become the parent of the binding root view
   * @param attachToRoot whether this binding root view should be attached to root parameter
   */
  @NonNull
  public static ToolbarChoiceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing false keeps the returned view the layout's own root, which bind casts. Inflating
    // with true would return the parent instead. root must be non-null when attachToRoot is true.
    final View view = inflater.inflate(R.layout.session_toolbar_choice_list, root, false);
    if (attachToRoot) {
      root.addView(view);
    }
    return bind(view);
  }

  /**
   * Bind the layout {@code session_toolbar_choice_list}
   */
  @NonNull
  public static ToolbarChoiceListBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup. A root that is not a LinearLayout throws ClassCastException
    // even when listView is missing.
    final LinearLayout container = (LinearLayout) rootView;
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.listView;

      // The id name is listView, so this is not the android.R list id.
      final ListView listView = rootView.findViewById(id);
      if (listView == null) {
        break missingId;
      }
      return new ToolbarChoiceListBinding((LinearLayout) rootView, container, listView);
    }
    // Turns the numeric id into its resource name for the exception message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
