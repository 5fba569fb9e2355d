/*
 * Wraps an inflated trackpad settings panel, rooted at a NestedScrollView, in typed fields for a
 * show-mouse check item and three SeekBars. bind looks up the four children by id in a fixed
 * order. It builds the binding only if every one is found, and otherwise throws
 * NullPointerException naming the first absent id. The SeekBars are handed back as they are, so
 * their ranges and listeners are set elsewhere.
 */
package com.galsario.remote.view.binding;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.galsario.remote.enterprise.R;

/**
 * A view binding for the trackpad settings layout.
 */
public final class TrackpadSettingsBinding {
  private TrackpadSettingsBinding(final @NonNull NestedScrollView root,
      final @NonNull CheckedTextView showMouse,
      final @NonNull SeekBar trackpadAcceleration, final @NonNull SeekBar trackpadSensitivity,
      final @NonNull SeekBar trackpadTransparency) {
    this.root = root;
    this.showMouse = showMouse;
    this.trackpadAcceleration = trackpadAcceleration;
    this.trackpadSensitivity = trackpadSensitivity;
    this.trackpadTransparency = trackpadTransparency;
  }

  /**
   * Returns the root view.
   */
  public @NonNull NestedScrollView getRoot() {
    return root;
  }

  private final @NonNull NestedScrollView root;

  /**
   * {@code tob_show_mouse}
   */
  public final @NonNull CheckedTextView showMouse;

  /**
   * {@code trackpad_settings_acceleration}
   */
  public final @NonNull SeekBar trackpadAcceleration;

  /**
   * {@code trackpad_settings_sensitivity}
   */
  public final @NonNull SeekBar trackpadSensitivity;

  /**
   * {@code trackpad_settings_transparency}
   */
  public final @NonNull SeekBar trackpadTransparency;

  /**
   * Bind the trackpad settings layout.
   */
  @NonNull
  public static TrackpadSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The label lets each null check jump straight to the error path, and id keeps the id that
    // failed.
    missingId: {
      id = R.id.tob_show_mouse;

      final CheckedTextView showMouse = rootView.findViewById(id);
      if (showMouse == null) {
        break missingId;
      }
      id = R.id.trackpad_settings_acceleration;

      final SeekBar trackpadAcceleration = rootView.findViewById(id);
      if (trackpadAcceleration == null) {
        break missingId;
      }
      id = R.id.trackpad_settings_sensitivity;

      final SeekBar trackpadSensitivity = rootView.findViewById(id);
      if (trackpadSensitivity == null) {
        break missingId;
      }
      id = R.id.trackpad_settings_transparency;

      final SeekBar trackpadTransparency = rootView.findViewById(id);
      if (trackpadTransparency == null) {
        break missingId;
      }
      // The NestedScrollView cast runs only after all four lookups succeed, so a wrong root type
      // shows up as ClassCastException, not as a missing view.
      return new TrackpadSettingsBinding((NestedScrollView) rootView, showMouse, trackpadAcceleration, trackpadSensitivity, trackpadTransparency);
    }
    // For example, with trackpad_settings_sensitivity absent, the message ends with that
    // resource's name, and trackpad_settings_transparency is never looked up.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
