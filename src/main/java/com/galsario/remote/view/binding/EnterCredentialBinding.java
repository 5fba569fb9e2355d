package com.galsario.remote.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.enterprise.R;

/**
 * A view binding for layout {@code session_enter_credential_option_dialog}
 */
public final class EnterCredentialBinding {
  /**
   * Private, so instances come only from bind, which passes only non-null views.
   */
  private EnterCredentialBinding(final @NonNull LinearLayout root,
      final @NonNull Button enterByRemote, final @NonNull Button enterByTech) {
    this.root = root;
    this.enterByRemote = enterByRemote;
    this.enterByTech = enterByTech;
  }

  /**
   * Returns the root view.
   */
  public @NonNull LinearLayout getRoot() {
    return root;
  }

  private final @NonNull LinearLayout root;

  /**
   * {@code enter_credential_by_remote}
   */
  public final @NonNull Button enterByRemote;

  /**
   * {@code enter_credential_by_tech}
   */
  public final @NonNull Button enterByTech;

  /**
   * Inflate and bind the layout {@code session_enter_credential_option_dialog}
   */
  @NonNull
  public static EnterCredentialBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root element's layout params are not resolved against any parent, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate and bind the layout {@code session_enter_credential_option_dialog}
   * <br>
   * @param root to inflate layout from and to become the parent of the binding root view
   * @param attachToRoot whether this binding root view should be attached to root parameter
   */
  @NonNull
  public static EnterCredentialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing false keeps the returned view the layout's own root, which bind casts. Inflating
    // with true would return the parent instead. root must be non-null when attachToRoot is true.
    final View view = inflater.inflate(R.layout.session_enter_credential_option_dialog, root, false);
    if (attachToRoot) {
      root.addView(view);
    }
    return bind(view);
  }

  /**
   * Bind the layout {@code session_enter_credential_option_dialog}
   */
  @NonNull
  public static EnterCredentialBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup is checked in field order, so the exception reports only the first missing id.
    missingId: {
      id = R.id.enter_credential_by_remote;

      final Button enterByRemote = rootView.findViewById(id);
      if (enterByRemote == null) {
        break missingId;
      }
      id = R.id.enter_credential_by_tech;

      final Button enterByTech = rootView.findViewById(id);
      if (enterByTech == null) {
        break missingId;
      }
      // If both buttons exist but the root is not a LinearLayout, this throws ClassCastException.
      return new EnterCredentialBinding((LinearLayout) rootView, enterByRemote, enterByTech);
    }
    // Turns the numeric id into its resource name for the exception message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
