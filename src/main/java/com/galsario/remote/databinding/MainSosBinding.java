/*
 * Collects typed references to the views of the SOS connect screen: a join code field with its
 * wrapper, connection and credential radio choices, an admin checkbox, buttons, texts, an image
 * and two layout guidelines. inflate builds the layout without attaching it, optionally adds it to
 * the parent, then passes it to bind. bind looks up twelve required views in a fixed order and
 * stops at the first one missing, throwing with its resource name. The two guidelines are looked
 * up but not checked, so their fields may hold null.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.enterprise.R;

public final class MainSosBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bottomBanner;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final Button joinButton;

  @NonNull
  public final CheckBox adminCheckbox;

  @NonNull
  public final TextInputEditText codeText;

  @NonNull
  public final RadioGroup connectOption;

  @NonNull
  public final TextInputLayout editWrapper;

  /**
   * This field and guidelineStart are null when the inflated layout lacks them, so callers must
   * check before using either one.
   */
  @Nullable
  public final Guideline guidelineEnd;

  @Nullable
  public final Guideline guidelineStart;

  @NonNull
  public final TextView helpLink;

  @NonNull
  public final ImageView imageContent;

  @NonNull
  public final RadioButton credentialByTechnician;

  @NonNull
  public final RadioButton credentialByUser;

  @NonNull
  public final TextView textTitle;

  private MainSosBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bottomBanner,
      @NonNull ImageView closeButton, @NonNull Button joinButton, @NonNull CheckBox adminCheckbox,
      @NonNull TextInputEditText codeText, @NonNull RadioGroup connectOption,
      @NonNull TextInputLayout editWrapper, @Nullable Guideline guidelineEnd,
      @Nullable Guideline guidelineStart, @NonNull TextView helpLink,
      @NonNull ImageView imageContent, @NonNull RadioButton credentialByTechnician,
      @NonNull RadioButton credentialByUser, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.bottomBanner = bottomBanner;
    this.closeButton = closeButton;
    this.joinButton = joinButton;
    this.adminCheckbox = adminCheckbox;
    this.codeText = codeText;
    this.connectOption = connectOption;
    this.editWrapper = editWrapper;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.helpLink = helpLink;
    this.imageContent = imageContent;
    this.credentialByTechnician = credentialByTechnician;
    this.credentialByUser = credentialByUser;
    this.textTitle = textTitle;
  }

  /**
   * Returns the same root view that was passed to bind, already cast to ConstraintLayout.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainSosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the new root itself instead of the
    // parent, yet parent still supplies its layout parameters; with attachToParent true the parent
    // must be non-null or addView fails.
    View root = inflater.inflate(R.layout.fragment_main_sos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainSosBinding bind(@NonNull View rootView) {
    int id;
    // id records each required lookup before it is tried, so after a break it still names the
    // absent view; for example, if sos_button_join is missing, the first two lookups pass and the
    // message names the join button's resource.
    missingId: {
      id = R.id.sos_bottom_banner;
      TextView bottomBanner = (TextView) rootView.findViewById(id);
      if (bottomBanner == null) {
        break missingId;
      }

      id = R.id.sos_button_close;
      ImageView closeButton = (ImageView) rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.sos_button_join;
      Button joinButton = (Button) rootView.findViewById(id);
      if (joinButton == null) {
        break missingId;
      }

      id = R.id.sos_checkbox_admin;
      CheckBox adminCheckbox = (CheckBox) rootView.findViewById(id);
      if (adminCheckbox == null) {
        break missingId;
      }

      id = R.id.sos_code_text;
      TextInputEditText codeText = (TextInputEditText) rootView.findViewById(id);
      if (codeText == null) {
        break missingId;
      }

      id = R.id.sos_connect_option;
      RadioGroup connectOption = (RadioGroup) rootView.findViewById(id);
      if (connectOption == null) {
        break missingId;
      }

      id = R.id.sos_edit_wrapper;
      TextInputLayout editWrapper = (TextInputLayout) rootView.findViewById(id);
      if (editWrapper == null) {
        break missingId;
      }

      // The guidelines are optional and may be absent from some layout variants.
      Guideline guidelineEnd = (Guideline) rootView.findViewById(R.id.sos_guideline_end);
      Guideline guidelineStart = (Guideline) rootView.findViewById(R.id.sos_guideline_start);

      id = R.id.sos_help_link;
      TextView helpLink = (TextView) rootView.findViewById(id);
      if (helpLink == null) {
        break missingId;
      }

      id = R.id.sos_image_content;
      ImageView imageContent = (ImageView) rootView.findViewById(id);
      if (imageContent == null) {
        break missingId;
      }

      id = R.id.sos_rb_credential_by_technician;
      RadioButton credentialByTechnician = (RadioButton) rootView.findViewById(id);
      if (credentialByTechnician == null) {
        break missingId;
      }

      id = R.id.sos_rb_credential_by_user;
      RadioButton credentialByUser = (RadioButton) rootView.findViewById(id);
      if (credentialByUser == null) {
        break missingId;
      }

      id = R.id.sos_text_title;
      TextView textTitle = (TextView) rootView.findViewById(id);
      if (textTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type throws ClassCastException here,
      // after every lookup has passed.
      return new MainSosBinding((ConstraintLayout) rootView, bottomBanner, closeButton, joinButton,
          adminCheckbox, codeText, connectOption, editWrapper, guidelineEnd, guidelineStart,
          helpLink, imageContent, credentialByTechnician, credentialByUser, textTitle);
    }
    // Only a break reaches this line; getResourceName turns the numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
