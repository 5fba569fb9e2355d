/*
 * Binds the settings_send_log layout, rooted in a ScrollView, to eight typed child views covering
 * the log link, two send buttons with their descriptions, and the upload progress and state texts.
 * Callers inflate through the three-argument method, which passes the tree to bind. Bind looks up
 * each view in order and throws with the resource name of the first missing one. Any instance that
 * exists therefore has every field non-null.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.enterprise.R;

public final class SettingsSendLogBinding {
  /**
   * Typed as ScrollView to match the layout root; getRoot returns it for adding to a container.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView openLog;

  @NonNull
  public final Button sendDebugLog;

  @NonNull
  public final TextView sendDebugLogDesc;

  @NonNull
  public final Button sendDebugLogEmail;

  @NonNull
  public final TextView sendDebugLogEmailDesc;

  @NonNull
  public final ProgressBar uploadProgressBar;

  @NonNull
  public final TextView uploadState;

  @NonNull
  public final TextView uploading;

  /**
   * Private, so only bind creates instances, after every view has been found.
   */
  private SettingsSendLogBinding(@NonNull ScrollView rootView, @NonNull TextView openLog,
      @NonNull Button sendDebugLog, @NonNull TextView sendDebugLogDesc,
      @NonNull Button sendDebugLogEmail, @NonNull TextView sendDebugLogEmailDesc,
      @NonNull ProgressBar uploadProgressBar, @NonNull TextView uploadState,
      @NonNull TextView uploading) {
    this.rootView = rootView;
    this.openLog = openLog;
    this.sendDebugLog = sendDebugLog;
    this.sendDebugLogDesc = sendDebugLogDesc;
    this.sendDebugLogEmail = sendDebugLogEmail;
    this.sendDebugLogEmailDesc = sendDebugLogEmailDesc;
    this.uploadProgressBar = uploadProgressBar;
    this.uploadState = uploadState;
    this.uploading = uploading;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsSendLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached even when attaching, then added by hand; a null parent with attachToParent
    // true throws.
    View root = inflater.inflate(R.layout.settings_send_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsSendLogBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it names the view that was missing.
    int id;
    missingId: {
      // findViewById also searches nested children, so views inside the scroll content are found.
      id = R.id.open_log;
      TextView openLog = rootView.findViewById(id);
      if (openLog == null) {
        break missingId;
      }

      id = R.id.send_debug_log;
      Button sendDebugLog = rootView.findViewById(id);
      if (sendDebugLog == null) {
        break missingId;
      }

      id = R.id.send_debug_log_desc;
      TextView sendDebugLogDesc = rootView.findViewById(id);
      if (sendDebugLogDesc == null) {
        break missingId;
      }

      id = R.id.send_debug_log_email;
      Button sendDebugLogEmail = rootView.findViewById(id);
      if (sendDebugLogEmail == null) {
        break missingId;
      }

      id = R.id.send_debug_log_email_desc;
      TextView sendDebugLogEmailDesc = rootView.findViewById(id);
      if (sendDebugLogEmailDesc == null) {
        break missingId;
      }

      id = R.id.upload_progressBar;
      ProgressBar uploadProgressBar = rootView.findViewById(id);
      if (uploadProgressBar == null) {
        break missingId;
      }

      id = R.id.upload_state;
      TextView uploadState = rootView.findViewById(id);
      if (uploadState == null) {
        break missingId;
      }

      id = R.id.uploading;
      TextView uploading = rootView.findViewById(id);
      if (uploading == null) {
        break missingId;
      }

      // The cast requires a ScrollView root; any other root throws ClassCastException.
      return new SettingsSendLogBinding((ScrollView) rootView, openLog, sendDebugLog,
          sendDebugLogDesc, sendDebugLogEmail, sendDebugLogEmailDesc, uploadProgressBar,
          uploadState, uploading);
    }
    // Reached only through a break and turns the id into its package:id/name form for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
