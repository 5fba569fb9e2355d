/*
 * Holds typed references to the nine views of R.layout.activity_main: its RelativeLayout root and
 * eight children. inflate builds the view tree from that layout, attaches it to a parent only on
 * request, and hands the new root to bind. bind finds each child by ID and builds the binding, or
 * throws naming the first ID it could not find. The fields are final and set once, so a binding
 * keeps the views it was bound to and does not follow later changes to the tree.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.galsario.remote.enterprise.R;

/**
 * The constructor is private, so instances come only from bind, either directly or through
 * inflate. Once built, every public field is final and non-null.
 */
public final class ActivityMainBinding {
  /**
   * Kept private and exposed through getRoot. It is the same object passed to bind, cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final RelativeLayout layoutOfflineBanner;

  @NonNull
  public final RecyclerView navRecyclerView;

  @NonNull
  public final Button offlineReconnect;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull BottomNavigationView bottomNavView, @NonNull FrameLayout content,
      @NonNull DrawerLayout drawerLayout, @NonNull FrameLayout fragmentContainer,
      @NonNull RelativeLayout layoutOfflineBanner, @NonNull RecyclerView navRecyclerView,
      @NonNull Button offlineReconnect, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bottomNavView = bottomNavView;
    this.content = content;
    this.drawerLayout = drawerLayout;
    this.fragmentContainer = fragmentContainer;
    this.layoutOfflineBanner = layoutOfflineBanner;
    this.navRecyclerView = navRecyclerView;
    this.offlineReconnect = offlineReconnect;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not turned into layout parameters, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is requested. With true, inflate would return the
    // parent instead of the layout root, and bind's cast to RelativeLayout would then apply to the
    // parent. The parent is still passed so the root receives layout parameters that suit it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true, because a null parent
      // throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // The labelled block lets every failed lookup jump to the shared error path with id still
    // holding the ID that failed. For example, if drawer_layout is absent, id equals
    // R.id.drawer_layout when control lands after the block.
    missingId: {
      id = R.id.bottom_nav_view;
      // findViewById is generic, so a view with this ID that is not a BottomNavigationView throws
      // ClassCastException here instead of being reported as missing.
      BottomNavigationView bottomNavView = rootView.findViewById(id);
      if (bottomNavView == null) {
        break missingId;
      }

      id = R.id.content;
      FrameLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = rootView.findViewById(id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.layout_offline_banner;
      RelativeLayout layoutOfflineBanner = rootView.findViewById(id);
      if (layoutOfflineBanner == null) {
        break missingId;
      }

      id = R.id.nav_recycler_view;
      RecyclerView navRecyclerView = rootView.findViewById(id);
      if (navRecyclerView == null) {
        break missingId;
      }

      id = R.id.offline_reconnect;
      Button offlineReconnect = rootView.findViewById(id);
      if (offlineReconnect == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. The cast throws ClassCastException if the
      // given root is not a RelativeLayout.
      return new ActivityMainBinding((RelativeLayout) rootView, bottomNavView, content, drawerLayout,
          fragmentContainer, layoutOfflineBanner, navRecyclerView, offlineReconnect, toolbar);
    }
    // getResourceName turns the numeric ID into its full resource name for the message. The
    // failure is thrown as NullPointerException, so callers that catch missing views must catch
    // that type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
