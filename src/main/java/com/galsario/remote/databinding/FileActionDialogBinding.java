/*
 * Gives typed access to a dialog layout with a name entry field and an error text beneath it. Both
 * inflate overloads create the layout and end in bind, which resolves the two children once and
 * either returns a complete binding or throws.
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

public final class FileActionDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText nameInput;

  @NonNull
  public final TextView nameError;

  private FileActionDialogBinding(@NonNull LinearLayout rootView, @NonNull EditText nameInput,
      @NonNull TextView nameError) {
    this.rootView = rootView;
    this.nameInput = nameInput;
    this.nameError = nameError;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileActionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so no container supplies layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileActionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so it can supply layout params, and attaching is left
    // to addView below. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.file_action_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileActionDialogBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing leaves the block with its id.
    int id;
    missingId: {
      id = R.id.file_new_name;
      EditText nameInput = (EditText) rootView.findViewById(id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.name_error;
      TextView nameError = (TextView) rootView.findViewById(id);
      if (nameError == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws ClassCastException even though
      // both children were found.
      return new FileActionDialogBinding((LinearLayout) rootView, nameInput, nameError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
