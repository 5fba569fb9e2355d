/*
 * Wraps an inflated toolbar command panel, whose root must be a NestedScrollView, in typed fields
 * for its thirteen child views. bind finds each child by id, from content through
 * tob_widgets_layout, and stops at the first one that is null. Only when all are present does it
 * cast the root and build the binding. Otherwise it throws NullPointerException naming the missing
 * id. Callers then work with the public final fields instead of repeating findViewById calls.
 */
package com.galsario.remote.view.binding;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.galsario.remote.enterprise.R;

/**
 * A view binding for the toolbar commands layout.
 */
public final class ToolbarCommandsBinding {
  /**
   * Private, so bind is the only way to build an instance, and every field it sets is known to be
   * non-null.
   */
  private ToolbarCommandsBinding(final @NonNull NestedScrollView root,
      final @NonNull LinearLayout content, final @NonNull ImageView next,
      final @NonNull CheckedTextView blankScreen, final @NonNull TextView cadel,
      final @NonNull TextView chat, final @NonNull TextView coEsc,
      final @NonNull CheckedTextView lockKbdMouse, final @NonNull TextView pasteClipboard,
      final @NonNull View line, final @NonNull CheckedTextView lockToolbar,
      final @NonNull CheckedTextView muteAudio, final @NonNull CheckedTextView viewOnly,
      final @NonNull LinearLayout widgetsLayout) {
    this.root = root;
    this.content = content;
    this.next = next;
    this.blankScreen = blankScreen;
    this.cadel = cadel;
    this.chat = chat;
    this.coEsc = coEsc;
    this.lockKbdMouse = lockKbdMouse;
    this.pasteClipboard = pasteClipboard;
    this.line = line;
    this.lockToolbar = lockToolbar;
    this.muteAudio = muteAudio;
    this.viewOnly = viewOnly;
    this.widgetsLayout = widgetsLayout;
  }

  /**
   * Returns the root view.
   */
  public @NonNull NestedScrollView getRoot() {
    return root;
  }

  /**
   * Holds the same object that bind received; getRoot returns it with the NestedScrollView type
   * already applied.
   */
  private final @NonNull NestedScrollView root;

  /**
   * {@code content}
   */
  public final @NonNull LinearLayout content;

  /**
   * {@code next}
   */
  public final @NonNull ImageView next;

  /**
   * {@code tob_cmd_blank_screen}
   */
  public final @NonNull CheckedTextView blankScreen;

  /**
   * {@code tob_cmd_cadel}
   */
  public final @NonNull TextView cadel;

  /**
   * {@code tob_cmd_chat}
   */
  public final @NonNull TextView chat;

  /**
   * {@code tob_cmd_coesc}
   */
  public final @NonNull TextView coEsc;

  /**
   * {@code tob_cmd_lock_kbd_mouse}
   */
  public final @NonNull CheckedTextView lockKbdMouse;

  /**
   * {@code tob_cmd_paste_clipboard}
   */
  public final @NonNull TextView pasteClipboard;

  /**
   * {@code tob_line}
   */
  public final @NonNull View line;

  /**
   * {@code tob_lock_toolbar}
   */
  public final @NonNull CheckedTextView lockToolbar;

  /**
   * {@code tob_mute_audio}
   */
  public final @NonNull CheckedTextView muteAudio;

  /**
   * {@code tob_view_only}
   */
  public final @NonNull CheckedTextView viewOnly;

  /**
   * {@code tob_widgets_layout}
   */
  public final @NonNull LinearLayout widgetsLayout;

  /**
   * Bind the toolbar commands layout.
   */
  @NonNull
  public static ToolbarCommandsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The labeled block gives bind one exit for every failed lookup: break jumps to the throw,
    // while a full success returns from inside the block.
    missingId: {
      // findViewById searches the whole subtree, including rootView itself, so if several views in
      // the tree share an id, the first match is taken.
      id = R.id.content;

      final LinearLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }
      id = R.id.next;

      final ImageView next = rootView.findViewById(id);
      if (next == null) {
        break missingId;
      }
      id = R.id.tob_cmd_blank_screen;

      final CheckedTextView blankScreen = rootView.findViewById(id);
      if (blankScreen == null) {
        break missingId;
      }
      id = R.id.tob_cmd_cadel;

      final TextView cadel = rootView.findViewById(id);
      if (cadel == null) {
        break missingId;
      }
      id = R.id.tob_cmd_chat;

      final TextView chat = rootView.findViewById(id);
      if (chat == null) {
        break missingId;
      }
      id = R.id.tob_cmd_coesc;

      final TextView coEsc = rootView.findViewById(id);
      if (coEsc == null) {
        break missingId;
      }
      id = R.id.tob_cmd_lock_kbd_mouse;

      final CheckedTextView lockKbdMouse = rootView.findViewById(id);
      if (lockKbdMouse == null) {
        break missingId;
      }
      id = R.id.tob_cmd_paste_clipboard;

      final TextView pasteClipboard = rootView.findViewById(id);
      if (pasteClipboard == null) {
        break missingId;
      }
      id = R.id.tob_line;

      // Looked up as a plain View, so any widget type carrying tob_line binds here without a cast
      // failure.
      final View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }
      id = R.id.tob_lock_toolbar;

      final CheckedTextView lockToolbar = rootView.findViewById(id);
      if (lockToolbar == null) {
        break missingId;
      }
      id = R.id.tob_mute_audio;

      final CheckedTextView muteAudio = rootView.findViewById(id);
      if (muteAudio == null) {
        break missingId;
      }
      id = R.id.tob_view_only;

      final CheckedTextView viewOnly = rootView.findViewById(id);
      if (viewOnly == null) {
        break missingId;
      }
      id = R.id.tob_widgets_layout;

      final LinearLayout widgetsLayout = rootView.findViewById(id);
      if (widgetsLayout == null) {
        break missingId;
      }
      // The cast comes after all lookups succeed, so a missing child is reported before a wrong
      // root type would be.
      return new ToolbarCommandsBinding((NestedScrollView) rootView, content, next, blankScreen, cadel, chat, coEsc, lockKbdMouse, pasteClipboard, line, lockToolbar, muteAudio, viewOnly, widgetsLayout);
    }
    // For example, if tob_cmd_chat is absent, id still holds R.id.tob_cmd_chat when the break
    // runs, and the message ends with that resource's name.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
