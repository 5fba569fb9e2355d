/*
 * Binds R.layout.add_note_dialog, a LinearLayout root holding one EditText, to a typed object.
 * inflate builds the tree, attaches it to the parent only on request, and passes the new root to
 * bind. bind looks up the EditText and throws with its resource name if it is absent.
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

public final class AddNoteDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText addNoteEdittext;

  private AddNoteDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText addNoteEdittext) {
    this.rootView = rootView;
    this.addNoteEdittext = addNoteEdittext;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddNoteDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root, which bind casts to
    // LinearLayout. Attaching is done by hand below.
    View root = inflater.inflate(R.layout.add_note_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddNoteDialogBinding bind(@NonNull View rootView) {
    // The required child is looked up; if missing, it is reported by its ID.
    int id;
    missingId: {
      id = R.id.add_note_edittext;
      EditText addNoteEdittext = rootView.findViewById(id);
      if (addNoteEdittext == null) {
        break missingId;
      }

      // Throws ClassCastException if the supplied root is not a LinearLayout.
      return new AddNoteDialogBinding((LinearLayout) rootView, addNoteEdittext);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
