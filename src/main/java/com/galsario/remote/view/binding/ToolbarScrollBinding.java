/*
 * Wraps an inflated scrolling toolbar, whose root must be a SizeObserverableLinearLayout, in typed
 * fields for its buttons, shadows, detail frame and scroll panel. bind finds eleven children by
 * id, in a fixed order, and casts the root twice: once partway through the lookups, to fill
 * container, and once at the end. The binding therefore exposes the root both through getRoot and
 * through the container field. A missing child throws NullPointerException naming the first absent
 * id.
 */
package com.galsario.remote.view.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.galsario.remote.session.SizeObserverableLinearLayout;
import com.galsario.remote.enterprise.R;

/**
 * A view binding for the scrolling toolbar layout.
 */
public final class ToolbarScrollBinding {
  /**
   * container and root receive the same object from bind, so code may use either one.
   */
  private ToolbarScrollBinding(final @NonNull SizeObserverableLinearLayout root,
      final @NonNull HorizontalScrollView scrollPanel,
      final @NonNull ImageView scrollPanelNextShadow,
      final @NonNull ImageView scrollPanelPreviousShadow, final @NonNull FrameLayout toolbarDetail,
      final @NonNull ImageView toolbarExpand, final @NonNull ImageView toolbarFunction,
      final @NonNull ImageView toolbarGesture, final @NonNull ImageView toolbarKeyboard,
      final @NonNull SizeObserverableLinearLayout container,
      final @NonNull ImageView toolbarSession, final @NonNull ImageView toolbarSettings,
      final @NonNull ImageView toolbarVideo) {
    this.root = root;
    this.scrollPanel = scrollPanel;
    this.scrollPanelNextShadow = scrollPanelNextShadow;
    this.scrollPanelPreviousShadow = scrollPanelPreviousShadow;
    this.toolbarDetail = toolbarDetail;
    this.toolbarExpand = toolbarExpand;
    this.toolbarFunction = toolbarFunction;
    this.toolbarGesture = toolbarGesture;
    this.toolbarKeyboard = toolbarKeyboard;
    // container and root always refer to the same view, so layout or size listeners attached
    // through one apply to the other.
    this.container = container;
    this.toolbarSession = toolbarSession;
    this.toolbarSettings = toolbarSettings;
    this.toolbarVideo = toolbarVideo;
  }

  /**
   * Returns the root view.
   */
  public @NonNull SizeObserverableLinearLayout getRoot() {
    return root;
  }

  /**
   * Private; getRoot returns it typed as SizeObserverableLinearLayout.
   */
  private final @NonNull SizeObserverableLinearLayout root;

  /**
   * {@code scrollpanel}
   */
  public final @NonNull HorizontalScrollView scrollPanel;

  /**
   * {@code scrollpanel_next_shadow}
   */
  public final @NonNull ImageView scrollPanelNextShadow;

  /**
   * {@code scrollpanel_previous_shadow}
   */
  public final @NonNull ImageView scrollPanelPreviousShadow;

  /**
   * {@code toolbar_detail}
   */
  public final @NonNull FrameLayout toolbarDetail;

  /**
   * {@code toolbar_expand}
   */
  public final @NonNull ImageView toolbarExpand;

  /**
   * {@code toolbar_function}
   */
  public final @NonNull ImageView toolbarFunction;

  /**
   * {@code toolbar_gesture}
   */
  public final @NonNull ImageView toolbarGesture;

  /**
   * {@code toolbar_kbd}
   */
  public final @NonNull ImageView toolbarKeyboard;

  /**
   * The root view itself.
   */
  public final @NonNull SizeObserverableLinearLayout container;

  /**
   * {@code toolbar_session}
   */
  public final @NonNull ImageView toolbarSession;

  /**
   * {@code toolbar_settings}
   */
  public final @NonNull ImageView toolbarSettings;

  /**
   * {@code toolbar_video}
   */
  public final @NonNull ImageView toolbarVideo;

  /**
   * Bind the scrolling toolbar layout.
   */
  @NonNull
  public static ToolbarScrollBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Failed lookups break to the throw after the block, with id still set to the view just
    // searched for.
    missingId: {
      id = R.id.scrollpanel;

      final HorizontalScrollView scrollPanel = rootView.findViewById(id);
      if (scrollPanel == null) {
        break missingId;
      }
      id = R.id.scrollpanel_next_shadow;

      final ImageView scrollPanelNextShadow = rootView.findViewById(id);
      if (scrollPanelNextShadow == null) {
        break missingId;
      }
      id = R.id.scrollpanel_previous_shadow;

      final ImageView scrollPanelPreviousShadow = rootView.findViewById(id);
      if (scrollPanelPreviousShadow == null) {
        break missingId;
      }
      id = R.id.toolbar_detail;

      final FrameLayout toolbarDetail = rootView.findViewById(id);
      if (toolbarDetail == null) {
        break missingId;
      }
      id = R.id.toolbar_expand;

      final ImageView toolbarExpand = rootView.findViewById(id);
      if (toolbarExpand == null) {
        break missingId;
      }
      id = R.id.toolbar_function;

      final ImageView toolbarFunction = rootView.findViewById(id);
      if (toolbarFunction == null) {
        break missingId;
      }
      id = R.id.toolbar_gesture;

      final ImageView toolbarGesture = rootView.findViewById(id);
      if (toolbarGesture == null) {
        break missingId;
      }
      id = R.id.toolbar_kbd;

      final ImageView toolbarKeyboard = rootView.findViewById(id);
      if (toolbarKeyboard == null) {
        break missingId;
      }
      // This cast runs partway through the lookups, so a root of the wrong type throws
      // ClassCastException here only when the first eight children were all found; a missing
      // earlier child is reported first, and a missing later child is never reached.
      final SizeObserverableLinearLayout container = (SizeObserverableLinearLayout) rootView;
      id = R.id.toolbar_session;

      final ImageView toolbarSession = rootView.findViewById(id);
      if (toolbarSession == null) {
        break missingId;
      }
      id = R.id.toolbar_settings;

      final ImageView toolbarSettings = rootView.findViewById(id);
      if (toolbarSettings == null) {
        break missingId;
      }
      id = R.id.toolbar_video;

      final ImageView toolbarVideo = rootView.findViewById(id);
      if (toolbarVideo == null) {
        break missingId;
      }
      // The second cast of the same rootView cannot fail here, because the first cast has already
      // succeeded.
      return new ToolbarScrollBinding((SizeObserverableLinearLayout) rootView, scrollPanel, scrollPanelNextShadow, scrollPanelPreviousShadow, toolbarDetail, toolbarExpand, toolbarFunction, toolbarGesture, toolbarKeyboard, container, toolbarSession, toolbarSettings, toolbarVideo);
    }
    // For example, a tree lacking toolbar_video passes ten lookups and the container cast, then
    // breaks, and the message names toolbar_video.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
