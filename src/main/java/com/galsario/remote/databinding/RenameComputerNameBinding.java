/*
 * Binds the rename_computer_name layout's edit field and its two rule texts to typed, non-null
 * fields. Bind checks the views in order and fails on the first missing one.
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

public final class RenameComputerNameBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText renameEditText;

  @NonNull
  public final TextView signRule1;

  @NonNull
  public final TextView signRule2;

  private RenameComputerNameBinding(@NonNull LinearLayout rootView,
      @NonNull EditText renameEditText, @NonNull TextView signRule1, @NonNull TextView signRule2) {
    this.rootView = rootView;
    this.renameEditText = renameEditText;
    this.signRule1 = signRule1;
    this.signRule2 = signRule2;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenameComputerNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached by hand afterwards; a null parent with attachToParent true
    // throws.
    View root = inflater.inflate(R.layout.rename_computer_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenameComputerNameBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so the thrown message names the view that was not found.
    int id;
    missingId: {
      id = R.id.rename_edittext;
      EditText renameEditText = rootView.findViewById(id);
      if (renameEditText == null) {
        break missingId;
      }

      // Both rule views are required; a layout lacking either fails here, not later at first use.
      id = R.id.sign_rule1;
      TextView signRule1 = rootView.findViewById(id);
      if (signRule1 == null) {
        break missingId;
      }

      id = R.id.sign_rule2;
      TextView signRule2 = rootView.findViewById(id);
      if (signRule2 == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, or ClassCastException is thrown.
      return new RenameComputerNameBinding((LinearLayout) rootView, renameEditText, signRule1,
          signRule2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
