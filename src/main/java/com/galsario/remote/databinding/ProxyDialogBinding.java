/*
 * Binds the proxy_dialog layout's two edit fields, nameEdit and pwdEdit, to typed fields. Bind
 * checks that each view exists and names the first missing one.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.enterprise.R;

public final class ProxyDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final EditText pwdEdit;

  private ProxyDialogBinding(@NonNull LinearLayout rootView, @NonNull EditText nameEdit,
      @NonNull EditText pwdEdit) {
    this.rootView = rootView;
    this.nameEdit = nameEdit;
    this.pwdEdit = pwdEdit;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProxyDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout params come from a container, and the root stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProxyDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; a null parent with attachToParent true throws on the next step.
    View root = inflater.inflate(R.layout.proxy_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProxyDialogBinding bind(@NonNull View rootView) {
    // Set before each lookup so a failure reports the right id.
    int id;
    missingId: {
      id = R.id.name_edit;
      EditText nameEdit = rootView.findViewById(id);
      if (nameEdit == null) {
        break missingId;
      }

      id = R.id.pwd_edit;
      EditText pwdEdit = rootView.findViewById(id);
      if (pwdEdit == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ProxyDialogBinding((LinearLayout) rootView, nameEdit, pwdEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
