/*
 * Wraps an inflated toolbar shop panel, rooted at a NestedScrollView, in typed fields for its
 * content layout and three entries. bind looks up the four children in a fixed order, casts the
 * root only after all are found, and otherwise throws NullPointerException naming the first
 * missing id.
 */
package com.galsario.remote.view.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.galsario.remote.enterprise.R;

/**
 * A view binding for the toolbar shop layout.
 */
public final class ToolbarShopBinding {
  private ToolbarShopBinding(final @NonNull NestedScrollView root,
      final @NonNull LinearLayout content, final @NonNull TextView fileTransfer,
      final @NonNull TextView shopWb, final @NonNull TextView shopXpad) {
    this.root = root;
    this.content = content;
    this.fileTransfer = fileTransfer;
    this.shopWb = shopWb;
    this.shopXpad = shopXpad;
  }

  /**
   * Returns the root view.
   */
  public @NonNull NestedScrollView getRoot() {
    return root;
  }

  private final @NonNull NestedScrollView root;

  /**
   * {@code content}
   */
  public final @NonNull LinearLayout content;

  /**
   * {@code tob_file_transfer}
   */
  public final @NonNull TextView fileTransfer;

  /**
   * {@code tob_shop_wb}
   */
  public final @NonNull TextView shopWb;

  /**
   * {@code tob_shop_xpad}
   */
  public final @NonNull TextView shopXpad;

  /**
   * Bind the toolbar shop layout.
   */
  @NonNull
  public static ToolbarShopBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Uses the same content id as ToolbarCommandsBinding; findViewById returns the first match
      // in the subtree, so each binding expects its own tree.
      id = R.id.content;

      final LinearLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }
      id = R.id.tob_file_transfer;

      final TextView fileTransfer = rootView.findViewById(id);
      if (fileTransfer == null) {
        break missingId;
      }
      id = R.id.tob_shop_wb;

      final TextView shopWb = rootView.findViewById(id);
      if (shopWb == null) {
        break missingId;
      }
      id = R.id.tob_shop_xpad;

      final TextView shopXpad = rootView.findViewById(id);
      if (shopXpad == null) {
        break missingId;
      }
      // A root that is not a NestedScrollView fails at this cast with ClassCastException, after
      // every child has been found.
      return new ToolbarShopBinding((NestedScrollView) rootView, content, fileTransfer, shopWb, shopXpad);
    }
    // For example, if tob_shop_wb is missing, content and tob_file_transfer are found, the third
    // lookup breaks, and the message names tob_shop_wb.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
