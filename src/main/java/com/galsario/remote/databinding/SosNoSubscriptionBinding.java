/*
 * Binds a two-view layout, a TextView and a learn-more Button, to typed fields. inflate creates
 * the layout unattached, adds it to the parent on request and passes it to bind. bind requires
 * both views and throws, naming the first one that is absent.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.enterprise.R;

public final class SosNoSubscriptionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView subscriptionInvalid;

  @NonNull
  public final Button learnMoreButton;

  private SosNoSubscriptionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView subscriptionInvalid, @NonNull Button learnMoreButton) {
    this.rootView = rootView;
    this.subscriptionInvalid = subscriptionInvalid;
    this.learnMoreButton = learnMoreButton;
  }

  /**
   * Returns the LinearLayout root given to bind; this class names it getRoot, where several other
   * bindings here use getRootView.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SosNoSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation makes the call return the root itself; parent must be non-null if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_main_sos_no_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SosNoSubscriptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.sos_subscription_invalid;
      TextView subscriptionInvalid = (TextView) rootView.findViewById(id);
      if (subscriptionInvalid == null) {
        break missingId;
      }

      id = R.id.sos_subscription_learn_more;
      Button learnMoreButton = (Button) rootView.findViewById(id);
      if (learnMoreButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new SosNoSubscriptionBinding((LinearLayout) rootView, subscriptionInvalid,
          learnMoreButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
