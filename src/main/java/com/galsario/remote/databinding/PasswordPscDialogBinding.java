/*
 * Binds the password_psc_dialog layout's code field and warning text to typed, non-null fields.
 * Bind checks each view and names the first missing one. Only the three-argument inflate exists,
 * so callers always choose the parent and attachment.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.enterprise.R;

public final class PasswordPscDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText personalCodeText;

  @NonNull
  public final TextView warningMsg;

  private PasswordPscDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText personalCodeText, @NonNull TextView warningMsg) {
    this.rootView = rootView;
    this.personalCodeText = personalCodeText;
    this.warningMsg = warningMsg;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswordPscDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached by hand; a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.password_psc_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordPscDialogBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup so the error can name the missing view.
    int id;
    missingId: {
      id = R.id.personalcode_text;
      EditText personalCodeText = rootView.findViewById(id);
      if (personalCodeText == null) {
        break missingId;
      }

      id = R.id.warning_msg;
      TextView warningMsg = rootView.findViewById(id);
      if (warningMsg == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new PasswordPscDialogBinding((LinearLayout) rootView, personalCodeText, warningMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
