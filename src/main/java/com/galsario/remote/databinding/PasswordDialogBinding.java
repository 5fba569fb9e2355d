/*
 * Gives typed access to the five views of the password dialog layout: a password field, three
 * texts and a checked text toggle. inflate creates the layout without attaching it, adds it to the
 * parent on request and hands it to bind. bind resolves each id in order; the first null result
 * ends the lookups and raises an exception carrying that id's resource name.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.enterprise.R;

public final class PasswordDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText pwdEdit;

  @NonNull
  public final TextView pwdHints;

  @NonNull
  public final TextView reconnectMessage;

  @NonNull
  public final CheckedTextView saveSwitch;

  @NonNull
  public final TextView warningMessage;

  private PasswordDialogBinding(@NonNull LinearLayout rootView, @NonNull EditText pwdEdit,
      @NonNull TextView pwdHints, @NonNull TextView reconnectMessage,
      @NonNull CheckedTextView saveSwitch, @NonNull TextView warningMessage) {
    this.rootView = rootView;
    this.pwdEdit = pwdEdit;
    this.pwdHints = pwdHints;
    this.reconnectMessage = reconnectMessage;
    this.saveSwitch = saveSwitch;
    this.warningMessage = warningMessage;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static PasswordDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so the method gets the layout root back rather than parent;
    // when attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.password_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pwd_edit;
      EditText pwdEdit = (EditText) rootView.findViewById(id);
      if (pwdEdit == null) {
        break missingId;
      }

      id = R.id.pwd_hints;
      TextView pwdHints = (TextView) rootView.findViewById(id);
      if (pwdHints == null) {
        break missingId;
      }

      id = R.id.reconnect_message;
      TextView reconnectMessage = (TextView) rootView.findViewById(id);
      if (reconnectMessage == null) {
        break missingId;
      }

      id = R.id.save_switch;
      // A CheckedTextView holds a checked state but does not flip it on click by itself, so
      // callers must read and toggle it.
      CheckedTextView saveSwitch = (CheckedTextView) rootView.findViewById(id);
      if (saveSwitch == null) {
        break missingId;
      }

      id = R.id.warning_msg;
      TextView warningMessage = (TextView) rootView.findViewById(id);
      if (warningMessage == null) {
        break missingId;
      }

      return new PasswordDialogBinding((LinearLayout) rootView, pwdEdit, pwdHints, reconnectMessage,
          saveSwitch, warningMessage);
    }
    // Only a break leads here, so id names the failed lookup; for example, a layout lacking
    // save_switch reports that name after pwd_edit, pwd_hints and reconnect_message were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
