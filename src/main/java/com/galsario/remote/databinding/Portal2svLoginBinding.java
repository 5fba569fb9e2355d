/*
 * Binds the two-step verification login layout to typed fields for its code input, login button,
 * trust-device checkbox and surrounding texts and images. The one-argument inflate delegates to
 * the three-argument form with no parent. That form inflates unattached, optionally adds the view
 * to the parent, and passes it to bind. bind checks the seven children in order and throws on the
 * first one that is absent, naming its resource.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.enterprise.R;

public final class Portal2svLoginBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputLayout codeLayout;

  @NonNull
  public final ConstraintLayout innerConstraint;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView message2sv;

  @NonNull
  public final TextView portalLoginTitle;

  @NonNull
  public final CheckBox trustDeviceCheckbox;

  private Portal2svLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputLayout codeLayout, @NonNull ConstraintLayout innerConstraint,
      @NonNull Button loginButton, @NonNull ImageView logoImage, @NonNull TextView message2sv,
      @NonNull TextView portalLoginTitle, @NonNull CheckBox trustDeviceCheckbox) {
    this.rootView = rootView;
    this.codeLayout = codeLayout;
    this.innerConstraint = innerConstraint;
    this.loginButton = loginButton;
    this.logoImage = logoImage;
    this.message2sv = message2sv;
    this.portalLoginTitle = portalLoginTitle;
    this.trustDeviceCheckbox = trustDeviceCheckbox;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static Portal2svLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout parameters from, so the root's
    // own layout_ attributes are dropped and whatever adds the view later must supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Portal2svLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the root is returned instead of parent; attaching is left to the
    // check below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_portal_2sv_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Portal2svLoginBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so a break leaves it on the view that was null, ready for the
    // message below.
    missingId: {
      id = R.id.code_layout;
      TextInputLayout codeLayout = (TextInputLayout) rootView.findViewById(id);
      if (codeLayout == null) {
        break missingId;
      }

      id = R.id.inner_constraint;
      ConstraintLayout innerConstraint = (ConstraintLayout) rootView.findViewById(id);
      if (innerConstraint == null) {
        break missingId;
      }

      id = R.id.login_btn;
      Button loginButton = (Button) rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = (ImageView) rootView.findViewById(id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.message_2sv;
      TextView message2sv = (TextView) rootView.findViewById(id);
      if (message2sv == null) {
        break missingId;
      }

      id = R.id.portal_login_2sv_title;
      TextView portalLoginTitle = (TextView) rootView.findViewById(id);
      if (portalLoginTitle == null) {
        break missingId;
      }

      id = R.id.trust_device_cb;
      CheckBox trustDeviceCheckbox = (CheckBox) rootView.findViewById(id);
      if (trustDeviceCheckbox == null) {
        break missingId;
      }

      // The outer layout must be a ConstraintLayout for this cast; innerConstraint is a separate,
      // nested view found by its own id.
      return new Portal2svLoginBinding((ConstraintLayout) rootView, codeLayout, innerConstraint,
          loginButton, logoImage, message2sv, portalLoginTitle, trustDeviceCheckbox);
    }
    // getResourceName expands the int id to its full package, type and entry name, which makes the
    // exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
