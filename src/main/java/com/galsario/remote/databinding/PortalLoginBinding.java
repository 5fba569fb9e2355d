/*
 * Gives typed access to the portal login screen: email, password and gateway inputs, each with its
 * input wrapper, plus a login button, a stay-logged-in checkbox, several link and label texts and
 * a title image. The one-argument inflate uses no parent. The three-argument form inflates
 * unattached, attaches on request and calls bind. bind looks up fourteen views in a fixed order
 * and either returns the filled holder or throws on the first one that is absent, naming its
 * resource.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.enterprise.R;

public final class PortalLoginBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The EditText and its TextInputLayout wrapper are separate fields: text is read from emailEdit,
   * while wrapper-level state such as an error message belongs to emailLayout.
   */
  @NonNull
  public final EditText emailEdit;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextView forgotPassword;

  @NonNull
  public final EditText gatewayEdit;

  @NonNull
  public final TextInputLayout gatewayLayout;

  @NonNull
  public final ConstraintLayout innerConstraint;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final TextView loginMode;

  @NonNull
  public final EditText pwdEdit;

  @NonNull
  public final TextInputLayout pwdLayout;

  @NonNull
  public final TextView signUp;

  @NonNull
  public final CheckBox stayLoginCheckbox;

  /**
   * Bound from R.id.title as an ImageView, so it holds an image, not a text title.
   */
  @NonNull
  public final ImageView titleImage;

  @NonNull
  public final TextView trialLabel;

  private PortalLoginBinding(@NonNull ConstraintLayout rootView, @NonNull EditText emailEdit,
      @NonNull TextInputLayout emailLayout, @NonNull TextView forgotPassword,
      @NonNull EditText gatewayEdit, @NonNull TextInputLayout gatewayLayout,
      @NonNull ConstraintLayout innerConstraint, @NonNull Button loginButton,
      @NonNull TextView loginMode, @NonNull EditText pwdEdit, @NonNull TextInputLayout pwdLayout,
      @NonNull TextView signUp, @NonNull CheckBox stayLoginCheckbox, @NonNull ImageView titleImage,
      @NonNull TextView trialLabel) {
    this.rootView = rootView;
    this.emailEdit = emailEdit;
    this.emailLayout = emailLayout;
    this.forgotPassword = forgotPassword;
    this.gatewayEdit = gatewayEdit;
    this.gatewayLayout = gatewayLayout;
    this.innerConstraint = innerConstraint;
    this.loginButton = loginButton;
    this.loginMode = loginMode;
    this.pwdEdit = pwdEdit;
    this.pwdLayout = pwdLayout;
    this.signUp = signUp;
    this.stayLoginCheckbox = stayLoginCheckbox;
    this.titleImage = titleImage;
    this.trialLabel = trialLabel;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static PortalLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root's layout_ attributes are not applied until the
    // view is placed in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PortalLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the new root rather than parent; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_portal_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PortalLoginBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress; for example, if only signup is missing, ten lookups
    // succeed, the eleventh breaks out with id equal to R.id.signup, and the message names it.
    missingId: {
      id = R.id.email_edit;
      EditText emailEdit = (EditText) rootView.findViewById(id);
      if (emailEdit == null) {
        break missingId;
      }

      id = R.id.email_layout;
      TextInputLayout emailLayout = (TextInputLayout) rootView.findViewById(id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.forgot_pwd;
      TextView forgotPassword = (TextView) rootView.findViewById(id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.gateway_edit;
      EditText gatewayEdit = (EditText) rootView.findViewById(id);
      if (gatewayEdit == null) {
        break missingId;
      }

      id = R.id.gateway_layout;
      TextInputLayout gatewayLayout = (TextInputLayout) rootView.findViewById(id);
      if (gatewayLayout == null) {
        break missingId;
      }

      id = R.id.inner_constraint;
      ConstraintLayout innerConstraint = (ConstraintLayout) rootView.findViewById(id);
      if (innerConstraint == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = (Button) rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_mode;
      TextView loginMode = (TextView) rootView.findViewById(id);
      if (loginMode == null) {
        break missingId;
      }

      // PasswordDialogBinding also uses R.id.pwd_edit; no clash arises, because each binding
      // searches only under its own root.
      id = R.id.pwd_edit;
      EditText pwdEdit = (EditText) rootView.findViewById(id);
      if (pwdEdit == null) {
        break missingId;
      }

      id = R.id.pwd_layout;
      TextInputLayout pwdLayout = (TextInputLayout) rootView.findViewById(id);
      if (pwdLayout == null) {
        break missingId;
      }

      id = R.id.signup;
      TextView signUp = (TextView) rootView.findViewById(id);
      if (signUp == null) {
        break missingId;
      }

      id = R.id.stay_login_chkbox;
      CheckBox stayLoginCheckbox = (CheckBox) rootView.findViewById(id);
      if (stayLoginCheckbox == null) {
        break missingId;
      }

      id = R.id.title;
      ImageView titleImage = (ImageView) rootView.findViewById(id);
      if (titleImage == null) {
        break missingId;
      }

      id = R.id.trial;
      TextView trialLabel = (TextView) rootView.findViewById(id);
      if (trialLabel == null) {
        break missingId;
      }

      // Reached only when all fourteen views are found; the root itself must be a ConstraintLayout
      // for this cast.
      return new PortalLoginBinding((ConstraintLayout) rootView, emailEdit, emailLayout,
          forgotPassword, gatewayEdit, gatewayLayout, innerConstraint, loginButton, loginMode,
          pwdEdit, pwdLayout, signUp, stayLoginCheckbox, titleImage, trialLabel);
    }
    // Runs only after a break, converting the recorded id into its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
