/*
 * Wraps an inflated toolbar cursor panel, rooted at a LinearLayout, in typed fields for eight
 * child views. bind fetches them by id in a fixed order, beginning with tob_hide_remote_cursor and
 * ending with tob_settings_hint_help. On the first null result it throws NullPointerException
 * carrying that id's resource name. Only a tree with every id present yields a binding.
 */
package com.galsario.remote.view.binding;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galsario.remote.enterprise.R;

/**
 * A view binding for the toolbar cursor layout.
 */
public final class ToolbarCursorBinding {
  /**
   * Only bind calls this constructor, after every argument has been checked for null.
   */
  private ToolbarCursorBinding(final @NonNull LinearLayout root,
      final @NonNull CheckedTextView hideRemoteCursor,
      final @NonNull CheckedTextView onscreenArrow,
      final @NonNull LinearLayout onscreenArrowLayout, final @NonNull ImageView onscreenArrowNext,
      final @NonNull CheckedTextView onscreenScrollbar,
      final @NonNull LinearLayout onscreenScrollbarLayout,
      final @NonNull ImageView onscreenScrollbarNext, final @NonNull TextView settingsHintHelp) {
    this.root = root;
    this.hideRemoteCursor = hideRemoteCursor;
    this.onscreenArrow = onscreenArrow;
    this.onscreenArrowLayout = onscreenArrowLayout;
    this.onscreenArrowNext = onscreenArrowNext;
    this.onscreenScrollbar = onscreenScrollbar;
    this.onscreenScrollbarLayout = onscreenScrollbarLayout;
    this.onscreenScrollbarNext = onscreenScrollbarNext;
    this.settingsHintHelp = settingsHintHelp;
  }

  /**
   * Returns the root view.
   */
  public @NonNull LinearLayout getRoot() {
    return root;
  }

  /**
   * Kept private and exposed through getRoot; it is the rootView that was passed to bind, cast to
   * LinearLayout.
   */
  private final @NonNull LinearLayout root;

  /**
   * {@code tob_hide_remote_cursor}
   */
  public final @NonNull CheckedTextView hideRemoteCursor;

  /**
   * {@code tob_onscreen_arrow}
   */
  public final @NonNull CheckedTextView onscreenArrow;

  /**
   * {@code tob_onscreen_arrow_layout}
   */
  public final @NonNull LinearLayout onscreenArrowLayout;

  /**
   * {@code tob_onscreen_arrow_next}
   */
  public final @NonNull ImageView onscreenArrowNext;

  /**
   * {@code tob_onscreen_scrollbar}
   */
  public final @NonNull CheckedTextView onscreenScrollbar;

  /**
   * {@code tob_onscreen_scrollbar_layout}
   */
  public final @NonNull LinearLayout onscreenScrollbarLayout;

  /**
   * {@code tob_onscreen_scrollbar_next}
   */
  public final @NonNull ImageView onscreenScrollbarNext;

  /**
   * {@code tob_settings_hint_help}
   */
  public final @NonNull TextView settingsHintHelp;

  /**
   * Bind the toolbar cursor layout.
   */
  @NonNull
  public static ToolbarCursorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id tracks the current lookup, so a break at any step leaves the matching id ready for the
    // error message.
    missingId: {
      id = R.id.tob_hide_remote_cursor;

      final CheckedTextView hideRemoteCursor = rootView.findViewById(id);
      if (hideRemoteCursor == null) {
        break missingId;
      }
      id = R.id.tob_onscreen_arrow;

      final CheckedTextView onscreenArrow = rootView.findViewById(id);
      if (onscreenArrow == null) {
        break missingId;
      }
      id = R.id.tob_onscreen_arrow_layout;

      // Each row layout is looked up separately from its check item and next arrow, so all three
      // ids must be present in the tree.
      final LinearLayout onscreenArrowLayout = rootView.findViewById(id);
      if (onscreenArrowLayout == null) {
        break missingId;
      }
      id = R.id.tob_onscreen_arrow_next;

      final ImageView onscreenArrowNext = rootView.findViewById(id);
      if (onscreenArrowNext == null) {
        break missingId;
      }
      id = R.id.tob_onscreen_scrollbar;

      final CheckedTextView onscreenScrollbar = rootView.findViewById(id);
      if (onscreenScrollbar == null) {
        break missingId;
      }
      id = R.id.tob_onscreen_scrollbar_layout;

      final LinearLayout onscreenScrollbarLayout = rootView.findViewById(id);
      if (onscreenScrollbarLayout == null) {
        break missingId;
      }
      id = R.id.tob_onscreen_scrollbar_next;

      final ImageView onscreenScrollbarNext = rootView.findViewById(id);
      if (onscreenScrollbarNext == null) {
        break missingId;
      }
      id = R.id.tob_settings_hint_help;

      final TextView settingsHintHelp = rootView.findViewById(id);
      if (settingsHintHelp == null) {
        break missingId;
      }
      // The LinearLayout cast runs only after all eight lookups succeed, so a root of another type
      // throws ClassCastException instead of the missing-view error.
      return new ToolbarCursorBinding((LinearLayout) rootView, hideRemoteCursor, onscreenArrow, onscreenArrowLayout, onscreenArrowNext, onscreenScrollbar, onscreenScrollbarLayout, onscreenScrollbarNext, settingsHintHelp);
    }
    // For example, with tob_onscreen_scrollbar_next absent, the first six lookups pass, the
    // seventh breaks, and the message names tob_onscreen_scrollbar_next.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
