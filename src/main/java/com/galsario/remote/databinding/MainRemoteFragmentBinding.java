/*
 * Binds a screen whose swipe-to-refresh root contains four image buttons, a RecyclerView, a
 * refreshing hint, a search-empty text, a notification strip of six views, and five included
 * panels. Each included panel is wrapped in its own binding class instead of being exposed as a
 * raw view. inflate creates the layout and calls bind. bind walks every id in a fixed order and
 * returns a binding only when all are present; otherwise it throws naming the first missing id.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsario.remote.enterprise.R;

public final class MainRemoteFragmentBinding {
  /**
   * Same object as refreshLayout. getRoot returns it typed as SwipeRefreshLayout.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  /**
   * Typed as View, so whatever widget carries divider_line satisfies bind.
   */
  @NonNull
  public final View dividerLine;

  @NonNull
  public final ConstraintLayout filterToolbarLayout;

  /**
   * Holds a nested binding over the view found at fulong_timeout_error_view, not the view itself.
   * noNetworkView, noSubscriptionView, remoteEmptyView and scheduleEmptyView follow the same
   * pattern.
   */
  @NonNull
  public final TimeoutErrorBinding fulongTimeoutErrorView;

  @NonNull
  public final NoNetworkBinding noNetworkView;

  @NonNull
  public final NoSubscriptionBinding noSubscriptionView;

  @NonNull
  public final TextView refreshingHint;

  @NonNull
  public final RemoteEmptyBinding remoteEmptyView;

  @NonNull
  public final RecyclerView remoteRecyclerView;

  /**
   * Duplicates rootView. bind assigns it from the root cast, not from an id lookup, so it can
   * never be reported missing.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final ScrollRootBinding scheduleEmptyView;

  @NonNull
  public final TextView searchEmptyView;

  @NonNull
  public final ImageButton serversDisplayPattern;

  @NonNull
  public final ImageButton serversGroupSelector;

  @NonNull
  public final ImageButton serversRefresh;

  @NonNull
  public final ImageButton serversSortBy;

  @NonNull
  public final TextView smcLink;

  @NonNull
  public final TextView smcNeverRemind;

  @NonNull
  public final FrameLayout smcNotificationContentLayout;

  @NonNull
  public final TextView smcNotificationContentMore;

  @NonNull
  public final TextView smcNotificationContentView;

  @NonNull
  public final TextView smcOk;

  @NonNull
  public final ConstraintLayout smcView;

  private MainRemoteFragmentBinding(@NonNull SwipeRefreshLayout rootView, @NonNull View dividerLine,
      @NonNull ConstraintLayout filterToolbarLayout,
      @NonNull TimeoutErrorBinding fulongTimeoutErrorView, @NonNull NoNetworkBinding noNetworkView,
      @NonNull NoSubscriptionBinding noSubscriptionView, @NonNull TextView refreshingHint,
      @NonNull RemoteEmptyBinding remoteEmptyView, @NonNull RecyclerView remoteRecyclerView,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull ScrollRootBinding scheduleEmptyView,
      @NonNull TextView searchEmptyView, @NonNull ImageButton serversDisplayPattern,
      @NonNull ImageButton serversGroupSelector, @NonNull ImageButton serversRefresh,
      @NonNull ImageButton serversSortBy, @NonNull TextView smcLink,
      @NonNull TextView smcNeverRemind, @NonNull FrameLayout smcNotificationContentLayout,
      @NonNull TextView smcNotificationContentMore,
      @NonNull TextView smcNotificationContentView, @NonNull TextView smcOk,
      @NonNull ConstraintLayout smcView) {
    this.rootView = rootView;
    this.dividerLine = dividerLine;
    this.filterToolbarLayout = filterToolbarLayout;
    this.fulongTimeoutErrorView = fulongTimeoutErrorView;
    this.noNetworkView = noNetworkView;
    this.noSubscriptionView = noSubscriptionView;
    this.refreshingHint = refreshingHint;
    this.remoteEmptyView = remoteEmptyView;
    this.remoteRecyclerView = remoteRecyclerView;
    this.refreshLayout = refreshLayout;
    this.scheduleEmptyView = scheduleEmptyView;
    this.searchEmptyView = searchEmptyView;
    this.serversDisplayPattern = serversDisplayPattern;
    this.serversGroupSelector = serversGroupSelector;
    this.serversRefresh = serversRefresh;
    this.serversSortBy = serversSortBy;
    this.smcLink = smcLink;
    this.smcNeverRemind = smcNeverRemind;
    this.smcNotificationContentLayout = smcNotificationContentLayout;
    this.smcNotificationContentMore = smcNotificationContentMore;
    this.smcNotificationContentView = smcNotificationContentView;
    this.smcOk = smcOk;
    this.smcView = smcView;
  }

  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainRemoteFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params to the inflater. The addView below attaches when
    // asked and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_main_remote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainRemoteFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing leaves the block with its id.
    int id;
    // Lookups follow the statement order below, which is alphabetical by id name. With both smc_ok
    // and divider_line absent, the message names divider_line because its check runs first.
    missingId: {
      id = R.id.divider_line;
      View dividerLine = rootView.findViewById(id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.filter_toolbar_layout;
      ConstraintLayout filterToolbarLayout = (ConstraintLayout) rootView.findViewById(id);
      if (filterToolbarLayout == null) {
        break missingId;
      }

      id = R.id.fulong_timeout_error_view;
      // Found as a plain View, then passed to TimeoutErrorBinding.bind. If that nested call
      // throws, none of the later outer lookups run.
      View fulongTimeoutErrorView = rootView.findViewById(id);
      if (fulongTimeoutErrorView == null) {
        break missingId;
      }
      // The constructor receives this nested binding, not the raw view. The same wrap step repeats
      // for the four other included panels.
      TimeoutErrorBinding binding_fulongTimeoutErrorView = TimeoutErrorBinding.bind(fulongTimeoutErrorView);

      id = R.id.no_network_view;
      View noNetworkView = rootView.findViewById(id);
      if (noNetworkView == null) {
        break missingId;
      }
      NoNetworkBinding binding_noNetworkView = NoNetworkBinding.bind(noNetworkView);

      id = R.id.no_subscription_view;
      View noSubscriptionView = rootView.findViewById(id);
      if (noSubscriptionView == null) {
        break missingId;
      }
      NoSubscriptionBinding binding_noSubscriptionView = NoSubscriptionBinding.bind(noSubscriptionView);

      id = R.id.refreshing_hint;
      TextView refreshingHint = (TextView) rootView.findViewById(id);
      if (refreshingHint == null) {
        break missingId;
      }

      id = R.id.remote_empty;
      View remoteEmptyView = rootView.findViewById(id);
      if (remoteEmptyView == null) {
        break missingId;
      }
      RemoteEmptyBinding binding_remoteEmptyView = RemoteEmptyBinding.bind(remoteEmptyView);

      id = R.id.remote_recycler_view;
      RecyclerView remoteRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (remoteRecyclerView == null) {
        break missingId;
      }

      // The root doubles as refreshLayout and needs no null check. A root that is not a
      // SwipeRefreshLayout still throws ClassCastException here, after the earlier lookups
      // succeeded.
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

      id = R.id.schedule_empty_view;
      View scheduleEmptyView = rootView.findViewById(id);
      if (scheduleEmptyView == null) {
        break missingId;
      }
      ScrollRootBinding binding_scheduleEmptyView = ScrollRootBinding.bind(scheduleEmptyView);

      id = R.id.search_empty_view;
      TextView searchEmptyView = (TextView) rootView.findViewById(id);
      if (searchEmptyView == null) {
        break missingId;
      }

      id = R.id.servers_display_pattern;
      ImageButton serversDisplayPattern = (ImageButton) rootView.findViewById(id);
      if (serversDisplayPattern == null) {
        break missingId;
      }

      id = R.id.servers_group_selector;
      ImageButton serversGroupSelector = (ImageButton) rootView.findViewById(id);
      if (serversGroupSelector == null) {
        break missingId;
      }

      id = R.id.servers_refresh;
      ImageButton serversRefresh = (ImageButton) rootView.findViewById(id);
      if (serversRefresh == null) {
        break missingId;
      }

      id = R.id.servers_sort_by;
      ImageButton serversSortBy = (ImageButton) rootView.findViewById(id);
      if (serversSortBy == null) {
        break missingId;
      }

      // The six smc_ lookups that follow are as mandatory as every other child, so dropping any of
      // them from the layout makes bind throw.
      id = R.id.smc_link;
      TextView smcLink = (TextView) rootView.findViewById(id);
      if (smcLink == null) {
        break missingId;
      }

      id = R.id.smc_never_remind;
      TextView smcNeverRemind = (TextView) rootView.findViewById(id);
      if (smcNeverRemind == null) {
        break missingId;
      }

      id = R.id.smc_notification_content_layout;
      FrameLayout smcNotificationContentLayout = (FrameLayout) rootView.findViewById(id);
      if (smcNotificationContentLayout == null) {
        break missingId;
      }

      id = R.id.smc_notification_content_more;
      TextView smcNotificationContentMore = (TextView) rootView.findViewById(id);
      if (smcNotificationContentMore == null) {
        break missingId;
      }

      id = R.id.smc_notification_content_view;
      TextView smcNotificationContentView = (TextView) rootView.findViewById(id);
      if (smcNotificationContentView == null) {
        break missingId;
      }

      id = R.id.smc_ok;
      TextView smcOk = (TextView) rootView.findViewById(id);
      if (smcOk == null) {
        break missingId;
      }

      id = R.id.smc_view;
      ConstraintLayout smcView = (ConstraintLayout) rootView.findViewById(id);
      if (smcView == null) {
        break missingId;
      }

      // Arguments must match the constructor's parameter order exactly. Many share a type, such as
      // the TextViews, so a swapped pair would still compile and bind the wrong views.
      return new MainRemoteFragmentBinding((SwipeRefreshLayout) rootView, dividerLine,
          filterToolbarLayout, binding_fulongTimeoutErrorView, binding_noNetworkView,
          binding_noSubscriptionView, refreshingHint, binding_remoteEmptyView, remoteRecyclerView,
          refreshLayout, binding_scheduleEmptyView, searchEmptyView, serversDisplayPattern,
          serversGroupSelector, serversRefresh, serversSortBy, smcLink, smcNeverRemind,
          smcNotificationContentLayout, smcNotificationContentMore, smcNotificationContentView,
          smcOk, smcView);
    }
    // getResourceName converts the int id into package:type/entry form, so the message ends in
    // id/smc_view instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
