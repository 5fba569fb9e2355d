/*
 * Holds typed references to the forgot-password screen: an email input wrapper, a submit button, a
 * progress bar, title and content texts, a logo and a nested ConstraintLayout. The one-argument
 * inflate forwards with a null parent and no attaching. The three-argument form inflates
 * unattached, adds the view to parent when asked, and calls bind. bind resolves seven ids in order
 * and returns the holder only when all are present; otherwise it throws, naming the first one
 * missing.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.enterprise.R;

public final class PortalForgotPwdBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final Button forgotButton;

  @NonNull
  public final ConstraintLayout innerConstraint;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView forgotContent;

  @NonNull
  public final TextView forgotTitle;

  @NonNull
  public final ProgressBar progressBar;

  private PortalForgotPwdBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputLayout emailLayout, @NonNull Button forgotButton,
      @NonNull ConstraintLayout innerConstraint, @NonNull ImageView logoImage,
      @NonNull TextView forgotContent, @NonNull TextView forgotTitle,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.emailLayout = emailLayout;
    this.forgotButton = forgotButton;
    this.innerConstraint = innerConstraint;
    this.logoImage = logoImage;
    this.forgotContent = forgotContent;
    this.forgotTitle = forgotTitle;
    this.progressBar = progressBar;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static PortalForgotPwdBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, layout parameters declared on the root are not applied until the view is
    // added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PortalForgotPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the root itself, so bind receives the right view; parent must
    // be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_portal_forgot_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PortalForgotPwdBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before findViewById, so if progress is the only missing view, the six
    // earlier checks pass and id still equals R.id.progress at the break.
    missingId: {
      id = R.id.email_layout;
      TextInputLayout emailLayout = (TextInputLayout) rootView.findViewById(id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.forgot_btn;
      Button forgotButton = (Button) rootView.findViewById(id);
      if (forgotButton == null) {
        break missingId;
      }

      id = R.id.inner_constraint;
      ConstraintLayout innerConstraint = (ConstraintLayout) rootView.findViewById(id);
      if (innerConstraint == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = (ImageView) rootView.findViewById(id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.portal_forgot_content;
      TextView forgotContent = (TextView) rootView.findViewById(id);
      if (forgotContent == null) {
        break missingId;
      }

      id = R.id.portal_forgot_title;
      TextView forgotTitle = (TextView) rootView.findViewById(id);
      if (forgotTitle == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // Reached only when all seven views are found; the root must itself be a ConstraintLayout or
      // this cast throws.
      return new PortalForgotPwdBinding((ConstraintLayout) rootView, emailLayout, forgotButton,
          innerConstraint, logoImage, forgotContent, forgotTitle, progressBar);
    }
    // Converts the recorded id to its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
