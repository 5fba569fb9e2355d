/*
 * Wraps the domain list layout, exposing its RecyclerView and a TextView through typed fields.
 * inflate creates the layout unattached and forwards it to bind. bind fetches the two children in
 * order and either builds the holder or throws, naming the first one it could not find.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;

public final class OscDomainBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView noContent;

  @NonNull
  public final RecyclerView recyclerView;

  private OscDomainBinding(@NonNull LinearLayout rootView, @NonNull TextView noContent,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.noContent = noContent;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static OscDomainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the inflated root; parent only supplies layout parameters
    // here, and it must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.osc_domain_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OscDomainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.no_content;
      TextView noContent = (TextView) rootView.findViewById(id);
      if (noContent == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the root itself must be a LinearLayout or the
      // cast throws.
      return new OscDomainBinding((LinearLayout) rootView, noContent, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
