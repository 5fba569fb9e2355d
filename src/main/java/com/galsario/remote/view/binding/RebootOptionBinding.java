package com.galsario.remote.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.enterprise.R;

/**
 * A view binding for layout {@code session_toolbar_reboot_option}
 */
public final class RebootOptionBinding {
  /**
   * Private, so instances come only from bind. root and container are always the same object.
   */
  private RebootOptionBinding(final @NonNull LinearLayout root,
      final @NonNull CheckedTextView autoLogin, final @NonNull LinearLayout container,
      final @NonNull TextView rebootNormal, final @NonNull TextView rebootSafe) {
    this.root = root;
    this.autoLogin = autoLogin;
    this.container = container;
    this.rebootNormal = rebootNormal;
    this.rebootSafe = rebootSafe;
  }

  /**
   * Returns the root view.
   */
  public @NonNull LinearLayout getRoot() {
    return root;
  }

  private final @NonNull LinearLayout root;

  /**
   * {@code auto_login}
   */
  public final @NonNull CheckedTextView autoLogin;

  /**
   * The root view itself.
   */
  public final @NonNull LinearLayout container;

  /**
   * {@code reboot_normal}
   */
  public final @NonNull TextView rebootNormal;

  /**
   * {@code reboot_safe}
   */
  public final @NonNull TextView rebootSafe;

  /**
   * Inflate and bind the layout {@code session_toolbar_reboot_option}
   */
  @NonNull
  public static RebootOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root element's layout params are not resolved against any parent, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate and bind the layout {@code session_toolbar_reboot_option}
   * <br>
   * @param root to inflate layout from and to become the parent of the binding root view
   * @param attachToRoot whether this binding root view should be attached to root parameter
   */
  @NonNull
  public static RebootOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing false keeps the returned view the layout's own root, which bind casts. Inflating
    // with true would return the parent instead. root must be non-null when attachToRoot is true.
    final View view = inflater.inflate(R.layout.session_toolbar_reboot_option, root, false);
    if (attachToRoot) {
      root.addView(view);
    }
    return bind(view);
  }

  /**
   * Bind the layout {@code session_toolbar_reboot_option}
   */
  @NonNull
  public static RebootOptionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // auto_login is checked first, then the root is cast, then the two reboot options.
    missingId: {
      id = R.id.auto_login;

      final CheckedTextView autoLogin = rootView.findViewById(id);
      if (autoLogin == null) {
        break missingId;
      }
      // The root is cast only after auto_login is found. With a wrong root type,
      // ClassCastException is thrown before reboot_normal and reboot_safe are checked, so their
      // absence goes unreported.
      final LinearLayout container = (LinearLayout) rootView;
      id = R.id.reboot_normal;

      final TextView rebootNormal = rootView.findViewById(id);
      if (rebootNormal == null) {
        break missingId;
      }
      id = R.id.reboot_safe;

      final TextView rebootSafe = rootView.findViewById(id);
      if (rebootSafe == null) {
        break missingId;
      }
      // The root is cast again for the root field; it is the same object already held in
      // container.
      return new RebootOptionBinding((LinearLayout) rootView, autoLogin, container, rebootNormal, rebootSafe);
    }
    // Turns the numeric id into its resource name for the exception message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
