/*
 * Shows the signed-in user's remote servers in a swipe-refreshable list, with popups for view
 * options, group or schedule selection and sorting, a search box and a dismissible notification
 * banner. User choices are written to a ProbeConfig built from UserPrefs. ServerAdapterSwitcher
 * observes that config, copies its values into FilterFlags and ServerFilterState, and swaps in a
 * schedule, grouped or flat adapter fed by LiveData from the activity-scoped ServerListViewModel.
 * Refresh results, schedule changes, connectivity broadcasts, subscription changes and search all
 * write flags into one RefreshState, and stateObserver pushes those flags into
 * ServerListStateView. onCreate builds the config and view models, onCreateView builds the
 * switcher and popups from them, and onStart attaches the Observable observers that onStop
 * removes.
 */
package com.galsario.remote;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsario.fulong.json.FulongNotificationJson;
import com.galsario.fulong.task.ServersTask;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.subscription.SubscriptionRegistry;
import com.galsario.remote.bean.subscription.Team;
import com.galsario.remote.databinding.GroupSelectBinding;
import com.galsario.remote.databinding.MainRemoteFragmentBinding;
import com.galsario.remote.dialog.SortPopup2;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.login2.SessionManager;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.probe.HandlerScheduler;
import com.galsario.remote.probe.ProbeConfig;
import com.galsario.remote.probe.ProbeGroupList;
import com.galsario.remote.probe.ProbeStrategy;
import com.galsario.remote.probe.RefreshState;
import com.galsario.remote.probe.ServerGroup;
import com.galsario.remote.probe.ServerItem;
import com.galsario.remote.probe.ServerListStateView;
import com.galsario.remote.probe.ServerListViewModel;
import com.galsario.remote.probe.ServerListViewModelFactory;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.adapter.FilterFlags;
import com.galsario.remote.adapter.GroupFilterAdapter;
import com.galsario.remote.adapter.GroupSortState;
import com.galsario.remote.adapter.ItemActionListener;
import com.galsario.remote.adapter.ItemListView;
import com.galsario.remote.adapter.PatternSelectorAdapter;
import com.galsario.remote.adapter.ServerFilterState;
import com.galsario.remote.adapter.ServerListAdapter;
import com.galsario.remote.adapter.ServerListAdapter2;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.ProductUtils;
import com.galsario.remote.view.ViewOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Besides being the screen, the fragment observes notification LiveData through onChanged. It
 * takes adapter callbacks as ItemActionListener and sort choices from SortPopup2 as SortListener.
 */
public class ServerListFragment extends Fragment implements androidx.lifecycle.Observer<List<FulongNotificationJson>>, ItemActionListener, SortPopup2.SortListener {

    /**
     * Static, so the nested ServerAdapterSwitcher logs through the same "ST-Refresh" logger.
     */
    private static final Logger logger = LoggerFactory.getLogger("ST-Refresh");

    private Boolean isLoading = false;

    private UserPrefs preferences;

    /**
     * Observable view settings loaded from UserPrefs in onCreate. The popups and the search box
     * write here, and its observers rebuild both the group-sort state and the adapter state from
     * it.
     */
    private ProbeConfig viewFilterState;

    private PatternSelectorAdapter viewFilterAdapter;

    /**
     * Binding of the group and schedule popup. It stays null until setupSortPopup runs, which is
     * why connectionObserver and setCompactMode check it before use.
     */
    private GroupSelectBinding sortPopupBinding;

    /**
     * Shared by reference with sortAdapter, which is built around this instance in setupSortPopup.
     * viewFilterObserver therefore updates it in place rather than replacing it.
     */
    private GroupSortState serverGroupData;

    private GroupFilterAdapter sortAdapter;

    /**
     * Group and schedule selector popup, opened from serversGroupSelector.
     */
    private PopupWindow viewPopup;

    /**
     * Sort popup, opened from serversSortBy. The choices made in it come back through
     * onSortChanged.
     */
    private SortPopup2 menuPopup;

    /**
     * View options popup, built in setupViewFilterMenu and opened from serversDisplayPattern.
     */
    private PopupWindow filterPopup;

    private MainRemoteFragmentBinding binding;

    /**
     * Chooses among the list, empty, error, no-network, schedule-empty and search-empty views. It
     * is driven by stateObserver, resourceObserver and scheduleObserver.
     */
    private ServerListStateView progressController;

    private SearchView searchView;

    /**
     * Id of the notification the banner currently shows. dismissNotificationPermanently stores
     * this id, not the id of the notification passed to it.
     */
    private String lastNotificationId;

    /**
     * Server whose row was touched last, set by the recycler touch listener before onViewClick
     * acts on it. It is null until a row is touched.
     */
    private ServerItem selectedServer;

    /**
     * Set only when the host activity implements ServerConnectListener, and cleared again in
     * onDetach.
     */
    private ServerConnectListener connectListener;

    private SessionManager appInfo;

    private ServerListViewModel refreshViewModel;

    private NotificationViewModel notificationViewModel;

    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The swipe gesture and the refresh button both end here. A zero delay asks the view
            // model to refresh now instead of waiting for its schedule.
            refreshViewModel.setTimeout(0, TimeUnit.MILLISECONDS);
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so connectivity changes are only handled
     * while the fragment is resumed.
     */
    private final NetworkRefreshReceiver networkReceiver = new NetworkRefreshReceiver();

    /**
     * Observable flags describing the list state. The network receiver, the refresh observers,
     * search and view-mode changes write here, and stateObserver reads the flags back.
     */
    private final RefreshState serverListState = new RefreshState();

    private final Observer stateObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // Each RefreshState flag drives the view setter it is paired with here. cancelled,
            // which is set for background refreshes, feeds setHasData. running, which is set when
            // the network drops, feeds setLoading. done feeds setError, offline (the schedule
            // selection) feeds setFiltered, refreshing plus message (the search state) feed
            // setSearch, progress (the group or item count) feeds setCount, and errorCode (the
            // adapter item count) feeds setItemCount.
            progressController
                    .setHasData(serverListState.isCancelled())
                    .setLoading(serverListState.isRunning())
                    .setError(serverListState.isDone())
                    .setOffline(serverListState.isIdle())
                    .setFiltered(serverListState.isOffline())
                    .setSearch(serverListState.isRefreshing(), serverListState.getMessage())
                    .setCount(serverListState.getProgress())
                    .setItemCount(serverListState.getErrorCode());
        }
    };

    /**
     * Registered with observeForever in onStart, so only the removeObserver call in onStop stops
     * it.
     */
    private final androidx.lifecycle.Observer<SubscriptionRegistry> connectionObserver = new androidx.lifecycle.Observer<SubscriptionRegistry>() {

        @Override
        public void onChanged(SubscriptionRegistry registry) {
            handleSubscription(registry);
        }

        public void handleSubscription(SubscriptionRegistry registry) {
            if (null == registry) {
                return;
            }

            final boolean hasSchedule = registry.hasBusinessAccessSchedule();
            // Acts only when schedule access differs from what the config already holds, so
            // repeated emissions of the same registry cause no popup change or mode reset.
            if (hasSchedule != viewFilterState.getAutoProbe()) {
                viewFilterState.setAutoProbe(hasSchedule);
                if (sortPopupBinding != null) {
                    sortPopupBinding.scheduleFilterLayout.setVisibility(hasSchedule ? View.VISIBLE : View.GONE);
                }
                // Losing schedule access while the schedule view is selected switches back to
                // interval 0 with no pin. The schedule view is interval 3, which toServerType maps
                // to SCHEDULE. applyViewMode also clears the schedule flag in RefreshState.
                if (!hasSchedule && 3 == viewFilterState.getPollInterval()) {
                    applyViewMode(0, null);
                }
            }

            final Team team = registry.getTeam("business_team");
            // Users who are not in business_team, or who lack its MEMBER role, get active = true.
            // createServerGroupData uses this flag as the ascending setting, and buildDataState
            // uses it as show-pinned.
            final boolean readonly = team == null || !team.hasRole(Team.TeamRole.MEMBER);
            viewFilterState.setActive(readonly);
        }
    };

    /**
     * Receives the group list that fills the group selector popup, and checks that the current
     * group selection still exists.
     */
    private final androidx.lifecycle.Observer<List<ProbeGroupList.ProbeGroup>> serverListObserver = new androidx.lifecycle.Observer<List<ProbeGroupList.ProbeGroup>>() {
        @Override
        public void onChanged(List<ProbeGroupList.ProbeGroup> tags) {
            handleGroups(tags);
        }

        public void handleGroups(List<ProbeGroupList.ProbeGroup> tags) {
            if (null == tags) {
                return;
            }

            // Sorts the delivered list in place before handing it to sortAdapter. sortAdapter
            // exists already because setupRecyclerViews runs before this observer is attached in
            // onCreateView.
            Collections.sort(tags, new ProbeGroupList.ProbeGroupComparator());
            sortAdapter.setTags(tags);

            // In schedule mode the selection is not a group, so there is nothing to check.
            // Otherwise, if the pinned group and interval match no delivered group (for example
            // the group was removed), the view falls back to interval 0 with no pin.
            if (!serverListState.isOffline()) {
                boolean match = false;
                for (ProbeGroupList.ProbeGroup group : tags) {
                    if (group.matches(viewFilterState.getPin(), viewFilterState.getPollInterval())) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    return;
                }

                applyViewMode(0, null);
            }
        }
    };

    /**
     * Maps each refresh result to the loading overlay and to the cancelled and done flags.
     */
    private final androidx.lifecycle.Observer<Resource<ProbeStrategy.ProbeResult>> resourceObserver = new androidx.lifecycle.Observer<Resource<ProbeStrategy.ProbeResult>>() {
        @Override
        public void onChanged(final Resource<ProbeStrategy.ProbeResult> itemList) {
            handleResource(itemList);
        }

        public void handleResource(final Resource<ProbeStrategy.ProbeResult> resource) {
            logger.trace("refreshResourceObs, resource:{}", resource);
            // Set before the status switch, so every status, LOADING included, records whether the
            // request was a background one.
            serverListState.setCancelled(resource.data.request.isBackground());
            switch (resource.status) {
                case SUCCESS:
                    // Only foreground successes reset the clock that the five-minute check in
                    // NetworkRefreshReceiver compares against.
                    if (!resource.data.request.isBackground()) {
                        networkReceiver.markRefreshTime();
                    }
                    progressController.setLoadingOverlay(false);
                    // A success clears any earlier error flag, so the error view goes away after a
                    // good refresh.
                    serverListState.setDone(false);
                    break;

                case ERROR:
                    progressController.setLoadingOverlay(false);
                    // Only error type 1 sets done, which stateObserver shows through setError.
                    // Other errors just drop the overlay and keep the current list.
                    if (resource.data.type == 1) {
                        serverListState.setDone(true);
                    }
                    break;

                case CANCEL:
                    progressController.setLoadingOverlay(false);
                    break;

                case LOADING:
                    progressController.setLoadingOverlay(true);
                    break;
            }
        }
    };

    /**
     * Controls the swipe spinner from the view model's refresh schedule.
     */
    private final androidx.lifecycle.Observer<HandlerScheduler.RefreshSchedule> scheduleObserver = new androidx.lifecycle.Observer<HandlerScheduler.RefreshSchedule>() {
        @Override
        public void onChanged(HandlerScheduler.RefreshSchedule refreshSchedule) {
            handleRefreshSchedule(refreshSchedule);
        }

        public void handleRefreshSchedule(HandlerScheduler.RefreshSchedule refreshSchedule) {
            if (null == refreshSchedule) {
                return;
            }
            // Background schedules never touch the spinner, so periodic refreshes run silently.
            if (refreshSchedule.background) {
                return;
            }

            logger.trace("RefreshSchedule, resource:{}", refreshSchedule.state);
            switch (refreshSchedule.state) {
                // PENDING shows the spinner and every other state hides it, including a spinner
                // that onRefreshClick turned on.
                case PENDING:
                    progressController.setRefreshing(true);
                    break;

                default:
                    progressController.setRefreshing(false);
                    break;
            }
        }
    };

    private final Observer viewFilterObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if (observable instanceof ProbeConfig) {
                // Rebuilds group, mode and order from the config. The first result is kept as is;
                // later ones are copied into the existing object, because sortAdapter holds that
                // same instance.
                final GroupSortState newGroupSortState = createServerGroupData(viewFilterState);
                if (serverGroupData == null) {
                    serverGroupData = newGroupSortState;
                } else {
                    serverGroupData.setGroupAndMode(newGroupSortState.getGroupId(), newGroupSortState.getSortMode())
                            .setAscending(newGroupSortState.getAscending());
                }
            }
        }
    };
    /**
     * Built in onCreateView. onStart registers it with viewFilterState, which works because the
     * Fragment lifecycle always runs onCreateView before onStart.
     */
    private ServerAdapterSwitcher serverAdapterSwitcher;

    /**
     * Starts as UNKNOWN, so the first connectivity broadcast cannot take the delayed
     * offline-recovery path in onReceive.
     */
    private enum NetworkStatus {
        NT_STATUS_UNKNOWN,
        NT_STATUS_TRUE,
        NT_STATUS_FALSE,
    }

    /**
     * Turns connectivity changes and the app's refresh broadcast into refresh requests and offline
     * handling.
     */
    private class NetworkRefreshReceiver extends BroadcastReceiver {

        private NetworkStatus networkStatus = NetworkStatus.NT_STATUS_UNKNOWN;

        /**
         * Zero until the first foreground success. The first time the network is reported
         * available, the five-minute test therefore passes and a refresh starts at once.
         */
        private long lastRefreshTime = 0;

        public void markRefreshTime() {
            this.lastRefreshTime = new Date().getTime();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logger.trace("intent.action:{}", action);
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    final boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
                    if (networkAvailable) {
                        serverListState.setRunning(false);
                        // Example: lastRefreshTime 1,000,000 ms and a broadcast at 1,400,000 ms
                        // give 400,000 ms. That is above the 300,000 ms of five minutes, so
                        // abort_long is true.
                        final boolean abort_long = (new Date().getTime() - lastRefreshTime > TimeUnit.MINUTES.toMillis(5));
                        logger.debug("mNetworkStatus:{}, stoppedTooLong:{}", networkStatus, abort_long);
                        // Coming back from a reported outage waits three seconds before
                        // refreshing. A network that flaps up and down then does not trigger a
                        // burst of refreshes.
                        if (networkStatus == NetworkStatus.NT_STATUS_FALSE) {
                            logger.trace("switch from OFFLINE mode, resume foreground refresh after some delay to avoid Network status jitter");
                            refreshViewModel.setTimeout(3, TimeUnit.SECONDS);
                        } else {
                            // If the network was already up or unknown, a refresh is forced only
                            // when the last foreground success is over five minutes old. Otherwise
                            // the regular schedule carries on.
                            if (abort_long) {
                                refreshViewModel.setTimeout(0, TimeUnit.MILLISECONDS);
                            }
                        }
                        networkStatus = NetworkStatus.NT_STATUS_TRUE;
                    } else {
                        logger.warn("network is not available, flush serverlist and abort refresh agent");
                        // Losing the network sets the running flag, which stateObserver shows as
                        // loading. It also empties the list, stops refreshing and closes every
                        // popup, so no action runs on stale rows.
                        serverListState.setRunning(true);
                        serverAdapterSwitcher.getServerAdapter().resetItems(true);
                        refreshViewModel.stopRefresh();
                        dismissPopups();
                        networkStatus = NetworkStatus.NT_STATUS_FALSE;
                    }
                    return;

                // App-wide request to refresh now. It is accepted only while the receiver is
                // registered, that is between onResume and onPause.
                case "COM_GALSARIO_REMOTE_REFRESH_SERVERLIST_BROADCAST":
                    refreshViewModel.setTimeout(0, TimeUnit.MILLISECONDS);
                    return;
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        logger.trace("");
        appInfo = ((RemoteApp) requireActivity()
                .getApplication()).getLoginDataManager();
        // Without a live login record the fragment hands control back to login and builds nothing.
        // preferences, viewFilterState and both view models then stay null.
        if ((appInfo.isOffline()) || (appInfo.getRecord() == null)) {
            ((RemoteApp) requireActivity().getApplicationContext()).restartLogin(false, true, false);
            ((MainActivity) requireActivity()).onLoggedOut();
        } else {
            preferences = new UserPrefs(requireActivity().getApplicationContext(), appInfo.getRecord());

            viewFilterState = new ProbeConfig(preferences);
            // The initial active flag comes from the current feature snapshot. connectionObserver
            // keeps it up to date afterwards with the same role test.
            Team business = FeatureViewModel.getInstance().getCurrentFeatures().getTeam("business_team");
            viewFilterState.setActive(business == null || !business.hasRole(Team.TeamRole.MEMBER));
            // Interval 3 is the schedule selection. RefreshState's offline flag mirrors it so that
            // stateObserver and setCompactMode can react.
            boolean offline = (3 == viewFilterState.getPollInterval());
            serverListState.setOffline(offline);

            notificationViewModel = new ViewModelProvider(this).get(NotificationViewModel.class);
            // The notification model is scoped to this fragment, but the refresh model is scoped
            // to the activity. The refresh model's schedule and data therefore outlive this
            // fragment's view.
            refreshViewModel = new ViewModelProvider(requireActivity(), new ServerListViewModelFactory(requireActivity().getApplicationContext())).get(ServerListViewModel.class);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement ServerConnectListener leave connectListener null.
        if (context instanceof ServerConnectListener) {
            connectListener = (ServerConnectListener) context;
        }
    }

    @Override
    public void onDetach() {
        connectListener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();

        logger.trace("");
        FeatureViewModel.getInstance().getFeatures().observeForever(connectionObserver);

        serverListState.addObserver(stateObserver);
        // Order matters little here, but both config observers must be added after onCreateView
        // has built serverAdapterSwitcher.
        viewFilterState.addObserver(serverAdapterSwitcher);
        viewFilterState.addObserver(viewFilterObserver);
    }

    @Override
    public void onStop() {
        super.onStop();

        FeatureViewModel.getInstance().getFeatures().removeObserver(connectionObserver);

        serverListState.deleteObserver(stateObserver);
        viewFilterState.deleteObserver(serverAdapterSwitcher);
        viewFilterState.deleteObserver(viewFilterObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.trace("");
        registerNetworkReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        logger.trace("");
        unregisterNetworkReceiver();
        // Refreshing stops whenever the fragment leaves the foreground, in addition to the
        // receiver being removed.
        refreshViewModel.stopRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup vg, Bundle bundle) {
        logger.trace("");

        // Returns no view while the activity is finishing, which skips all of the setup below.
        if (requireActivity().isFinishing()) {
            return null;
        }

        binding = MainRemoteFragmentBinding.inflate(li, vg, false);

        View actView = binding.getRoot();
        binding.noSubscriptionView.learnMore.setOnClickListener(this::openLearnLink);

        binding.refreshLayout.setColorSchemeResources(R.color.colorPrimaryDark,
                R.color.colorPrimaryDark);
        binding.refreshLayout.setOnRefreshListener(refreshListener);
        binding.refreshingHint.setVisibility(View.GONE);

        // Every state view starts hidden. ServerListStateView shows the right one once state
        // arrives through the observers.
        binding.searchEmptyView.setVisibility(View.GONE);
        binding.remoteEmptyView.root.setVisibility(View.GONE);
        binding.fulongTimeoutErrorView.root.setVisibility(View.GONE);
        binding.noSubscriptionView.root.setVisibility(View.GONE);
        binding.noNetworkView.root.setVisibility(View.GONE);

        TextView helpLink = (TextView) binding.remoteEmptyView.root.findViewById(R.id.stb_help_link);
        if (null != helpLink) {
            // Lets links embedded in the empty-list help text respond to taps.
            helpLink.setMovementMethod(LinkMovementMethod.getInstance());
        }

        progressController = new ServerListStateView(
                binding.remoteEmptyView.root,
                binding.refreshingHint,
                binding.remoteRecyclerView,
                binding.searchEmptyView,
                binding.noSubscriptionView.root,
                binding.noNetworkView.root,
                binding.fulongTimeoutErrorView.root,
                binding.scheduleEmptyView.root,
                binding.refreshLayout);
        // The GroupStateStore keeps expanded and collapsed group ids in UserPrefs. Grouped
        // adapters rebuilt by the switcher then restore what the user opened or closed.
        serverAdapterSwitcher = ServerAdapterSwitcher.create(this,
                viewFilterState,
                new ServerListAdapter.GroupStateStore() {
                    @Override
                    public Set<String> getExpandedKeys() {
                        return preferences.getExpandedGroupsTagId();
                    }

                    @Override
                    public void setExpandedKeys(Set<String> groupIds) {
                        preferences.setExpandedGroupsTagId(groupIds);
                    }

                    @Override
                    public Set<String> getCollapsedKeys() {
                        return preferences.getCollapsedGroupsTagId();
                    }

                    @Override
                    public void setCollapsedKeys(Set<String> groupIds) {
                        preferences.setCollapsedGroupsTagId(groupIds);
                    }
                });
        // After this call, changes to FilterFlags reach the switcher, and those changes are what
        // swap the adapter.
        serverAdapterSwitcher.bindObservers();

        binding.remoteRecyclerView.setFocusable(false);
        // Builds all three popups. This must run before setCompactMode, which needs
        // viewFilterAdapter, and before serverListObserver is attached, since it needs
        // sortAdapter.
        setupRecyclerViews();
        // Requests a refresh at once whenever a view is created.
        refreshViewModel.setTimeout(0, TimeUnit.MILLISECONDS);
        setHasOptionsMenu(true);
        // These observers are tied to the view lifecycle, so they detach on their own when the
        // view is destroyed.
        notificationViewModel.getNotifications().observe(getViewLifecycleOwner(), this);
        refreshViewModel.getGroupCounters().observe(getViewLifecycleOwner(), serverListObserver);
        refreshViewModel.getResultStatus().observe(getViewLifecycleOwner(), resourceObserver);
        refreshViewModel.getCommand().observe(getViewLifecycleOwner(), scheduleObserver);
        // Syncs the selector icon, the schedule radio and the view options adapter with the
        // schedule flag restored in onCreate.
        setCompactMode(serverListState.isOffline());
        return actView;
    }

    private void openLearnLink(View view) {
        // Opens the learn-more page in a browser. NO_HISTORY keeps that activity off the back
        // stack, and a missing browser only prints the trace.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getResources().getString(R.string.sba_learn_link)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        logger.trace("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        logger.trace("");
        // Unregisters again in case onPause did not run first. The second unregister throws, and
        // unregisterNetworkReceiver swallows that.
        unregisterNetworkReceiver();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Popups are sized from the display at build time (setupSortPopup uses half its width), so
        // they are closed rather than left at a stale size after rotation.
        if (viewPopup != null && viewPopup.isShowing()) {
            viewPopup.dismiss();
        }
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Associate searchable configuration with the SearchView
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The menu may lack a search item, in which case no search is set up.
        if (searchItem != null) {
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // RefreshState's refreshing flag here means search is open. stateObserver
                    // passes it with the query text to setSearch.
                    serverListState.setRefreshing(true);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    serverListState.setRefreshing(false);
                    return true;
                }

            });

            SearchManager searchManager =
                    (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) searchItem.getActionView();
            try {
                // If attaching the searchable info fails, it is only logged. Filtering still works
                // through the query listener below.
                searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
            } catch (Exception e) {
                logger.error("mSearchView setSearchableInfo error:\n", e);
            }
            searchView.setIconifiedByDefault(true);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Returning true tells SearchView that the close was handled, so its default
                    // clearing and collapsing does not run.
                    return true;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(final String query) {
                    // Submitting only hides the keyboard, since each keystroke already filters.
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each keystroke filters the list. The text goes to RefreshState for the
                    // search-empty view and to the config, where empty text turns the filter off.
                    // The switcher then copies both values into ServerFilterState.
                    serverListState.setMessage(newText);
                    viewFilterState.setCustomCode(!TextUtils.isEmpty(newText), newText);
                    return true;
                }
            });


            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Hides the other menu items so the search field has room while it is open.
                    serverListState.setRefreshing(true);
                    menu.findItem(R.id.menu_notification).setVisible(false);
                    menu.findItem(R.id.menu_feedback).setVisible(false);
                    menu.findItem(R.id.menu_setting).setVisible(false);
                    menu.findItem(R.id.menu_contact).setVisible(false);
                    menu.findItem(R.id.menu_test).setVisible(false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Rebuilds the menu, then clears the search from both RefreshState and the
                    // config, so the full list returns.
                    requireActivity().invalidateOptionsMenu();
                    serverListState.setRefreshing(false);
                    serverListState.setMessage(null);
                    viewFilterState.setCustomCode(false, null);
                    // The notification item comes back only when a notification is active or the
                    // login is offline.
                    if (NotificationHelper.hasActiveNotification(true) || appInfo.isOffline()) {
                        menu.findItem(R.id.menu_notification).setVisible(true);
                    }
                    menu.findItem(R.id.menu_feedback).setVisible(true);
                    menu.findItem(R.id.menu_setting).setVisible(true);
                    return true;
                }
            });

        }

    }

    @Override
    public void onViewClick(View view) {
        // Routes through connectToServer, so a missing selection is logged instead of being
        // forwarded.
        ServerConnectListener listener = this::connectToServer;
        switch (view.getId()) {
            case R.id.action_detail:
                if (selectedServer != null) {
                    showServerDetail(selectedServer);
                } else {
                    logger.warn("onServerClick currentSelectedServerItem null exception");
                }
                break;

            case R.id.action_connect:
            // A tap on the row body, the icon or the connect action all open a desktop session
            // with the selected server.
            case R.id.item_content_container:
            case R.id.item_icon:
                listener.doConnectToServer(this.selectedServer, ((MainActivity) requireActivity()).buildServerInfo(Session.SESSION_TYPE.DESKTOP, false));
                break;

            case R.id.action_file_transfer:
                listener.doConnectToServer(this.selectedServer, ((MainActivity) requireActivity()).buildServerInfo(Session.SESSION_TYPE.FILE_TRANSFER, false));
                break;

            case R.id.action_camera:
                listener.doConnectToServer(this.selectedServer, ((MainActivity) requireActivity()).buildServerInfo(Session.SESSION_TYPE.CAMERA, false));
                break;
        }
    }

    private void connectToServer(ServerItem serverItem, SessionConfig sessionConfig) {
        if (serverItem != null) {
            connectListener.doConnectToServer(serverItem, sessionConfig);
        } else {
            logger.warn("onServerClick currentSelectedServerItem null exception");
        }
    }

    @Override
    public void onItemAction(final int type, final String text) {
        // Passes the adapter's empty-text request straight back to the current adapter.
        serverAdapterSwitcher.getServerAdapter().setEmptyText(type, text);
    }

    private void dismissPopups() {
        //あらゆるコンテキストポップアップを終了
        if (viewPopup != null) {
            viewPopup.dismiss();
        }
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
        if (filterPopup != null) {
            filterPopup.dismiss();
        }
    }

    private void registerNetworkReceiver() {
        logger.trace("");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("COM_GALSARIO_REMOTE_REFRESH_SERVERLIST_BROADCAST");
        // One receiver handles both the connectivity action and the app's refresh broadcast.
        requireActivity().registerReceiver(networkReceiver, intentFilter);
    }

    private void unregisterNetworkReceiver() {
        logger.trace("");
        try {
            // unregisterReceiver throws when the receiver is not registered, which happens on the
            // second call from onDestroy. The exception is ignored.
            requireActivity().unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }
    }

    private void showServerDetail(ServerItem item) {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        Bundle arg = new Bundle();
        // The detail dialog receives the row as a Serializable under "ServerListItem".
        arg.putSerializable("ServerListItem", item);
        ServerDetailFragment fragment = new ServerDetailFragment();
        fragment.setArguments(arg);
        try {
            // If the dialog cannot be shown in the current fragment state, the failure is logged
            // and nothing else happens.
            fragment.show(fm, "MainFragmentDetail");
        } catch (Exception e) {
            logger.error("show mainFragmentDetail error:\n", e);
        }
    }

    @Override
    public void onSortChanged() {
        // Reads the sort saved in UserPrefs and applies it to the current adapter when the sort
        // popup reports a change.
        String sortType = preferences.getServersSortType();
        String sortOrder = preferences.getServersSortOrder();
        serverAdapterSwitcher.getServerAdapter().applySortKey(sortType, sortOrder);
    }

    private void loadServerList() {
        // Sets the saved sort on an adapter the switcher has just built, before any data reaches
        // it.
        String sortType = preferences.getServersSortType();
        String sortOrder = preferences.getServersSortOrder();
        serverAdapterSwitcher.getServerAdapter().setSortKey(sortType, sortOrder);
    }

    private void applyViewMode(int interval, Integer pin) {
        // Example: applyViewMode(3, null) selects the schedule view and sets RefreshState offline
        // to true. applyViewMode(2, groupId) pins a group and sets it to false.
        viewFilterState.setPinAndInterval(pin, interval);
        serverListState.setOffline(3 == viewFilterState.getPollInterval());
    }

    private void setupViewFilterMenu() {
        // The mode for id 2 falls back to SIMPLE when COMPACT lacks capability 14. Only COMPACT
        // adds the logon-user option below.
        ServersTask.Mode startMode = ProductUtils.findModeById(2);
        if (ServersTask.Mode.COMPACT == startMode && !NotificationHelper.hasCapability14()) {
            startMode = ServersTask.Mode.SIMPLE;
        }
        final boolean compact = ServersTask.Mode.COMPACT == startMode;

        List<ViewOptions> optionsList = new ArrayList<>();
        // Each option's checked state is read from the config when the popup is built.
        // applyViewType keeps the checks in step after clicks.
        optionsList.add(new ViewOptions(ViewOptions.ViewMode.VP_COMPUTER, R.string.view_filter_computer_view)
                .setExpanded(viewFilterState.getProbeMode() == ViewOptions.ViewMode.VP_COMPUTER));
        optionsList.add(new ViewOptions(ViewOptions.ViewMode.VP_GROUP, R.string.view_filter_group_view)
                .setExpanded(viewFilterState.getProbeMode() == ViewOptions.ViewMode.VP_GROUP));

        optionsList.add(new ViewOptions(ViewOptions.ViewMode.VP_COMPACT, R.string.view_filter_compact_view)
                .setExpanded(viewFilterState.getDiscoverable()));
        optionsList.add(new ViewOptions(ViewOptions.ViewMode.VP_SHOW_OFFLINE, R.string.view_filter_show_offline)
                .setExpanded(viewFilterState.getProbeEnabled()));
        optionsList.add(new ViewOptions(ViewOptions.ViewMode.VP_SHOW_DEVICE_NAME, R.string.view_filter_show_device_name)
                .setExpanded(viewFilterState.getCloudEnabled()));
        if (compact) {
            optionsList.add(new ViewOptions(ViewOptions.ViewMode.VP_SHOW_LOGON_USER, R.string.view_filter_show_logon_user)
                    .setExpanded(viewFilterState.getLanEnabled()));
        }

        optionsList.add(new ViewOptions(ViewOptions.ViewMode.VP_COLLAPSE_ALL, R.string.view_filter_collpase_all));

        optionsList.add(new ViewOptions(ViewOptions.ViewMode.VP_EXPAND_ALL, R.string.view_filter_expand_all));
        viewFilterAdapter = new PatternSelectorAdapter(requireContext(), optionsList);
        final View contentView = LayoutInflater.from(requireContext()).inflate(R.layout.view_pattern_select_layout, null, false);
        filterPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        filterPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window));
        if (Build.VERSION.SDK_INT >= 21) {
            filterPopup.setElevation(40f);
        }

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.view_selector_recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(viewFilterAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(requireContext(), recyclerView, new RecyclerItemClickListener.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                ViewOptions options = (ViewOptions) view.getTag();
                // Options the adapter has disabled show a tip instead of changing anything.
                if (!options.getVisible()) {
                    Toast.makeText(requireActivity(), R.string.view_filter_on_disabled_tip, Toast.LENGTH_SHORT).show();
                    return;
                }

                final ViewOptions.ViewMode viewMode = options.getMode();
                switch (viewMode) {
                    case VP_COMPUTER:
                        viewFilterState.setProbeMode(ViewOptions.ViewMode.VP_COMPUTER);
                        break;

                    case VP_GROUP:
                        viewFilterState.setProbeMode(ViewOptions.ViewMode.VP_GROUP);
                        break;

                    case VP_COMPACT:
                        // Toggling a config flag notifies the switcher. The new header flag can
                        // then swap the adapter.
                        boolean discoverable = !viewFilterState.getDiscoverable();
                        ServerListFragment.this.viewFilterState.setDiscoverable(discoverable);
                        break;

                    case VP_SHOW_OFFLINE:
                        boolean enabled = !viewFilterState.getProbeEnabled();
                        viewFilterState.setProbeEnabled(enabled);
                        break;

                    case VP_SHOW_DEVICE_NAME:
                        boolean cloud = !viewFilterState.getCloudEnabled();
                        ServerListFragment.this.viewFilterState.setCloudEnabled(cloud);
                        // Device name and logon user only change how rows are drawn, so the
                        // current adapter is redrawn directly.
                        serverAdapterSwitcher.getAdapter().notifyDataSetChanged();
                        break;

                    case VP_SHOW_LOGON_USER:
                        boolean detail = !ServerListFragment.this.viewFilterState.getLanEnabled();
                        ServerListFragment.this.viewFilterState.setLanEnabled(detail);
                        serverAdapterSwitcher.getAdapter().notifyDataSetChanged();
                        break;

                    case VP_COLLAPSE_ALL:
                        // Collapse-all and expand-all act on the current adapter, not on the
                        // config, so nothing is saved to UserPrefs.
                        serverAdapterSwitcher.getServerAdapter().setMultiSelect(true).setSelectable(false);
                        serverAdapterSwitcher.getAdapter().notifyDataSetChanged();
                        break;

                    case VP_EXPAND_ALL:
                        serverAdapterSwitcher.getServerAdapter().setMultiSelect(false).setSelectable(true);
                        serverAdapterSwitcher.getAdapter().notifyDataSetChanged();
                        break;
                }
                // Collapse-all and expand-all are one-shot actions, so they are never marked as
                // the selected view type.
                if (viewMode != ViewOptions.ViewMode.VP_COLLAPSE_ALL && viewMode != ViewOptions.ViewMode.VP_EXPAND_ALL) {
                    viewFilterAdapter.applyViewType(viewMode);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

        }));
    }

    private void setCompactMode(boolean compact) {
        // True means the schedule view is selected. The view options adapter's enabled state, the
        // selector icon (calendar or computer) and the schedule radio all follow it.
        viewFilterAdapter.setEnabled(compact);
        binding.serversGroupSelector.setImageResource(compact ? R.drawable.ic_calendar_default : R.drawable.ic_computer_default);
        if (sortPopupBinding != null) {
            sortPopupBinding.scheduleFilterRadio.setChecked(compact);
        }
    }

    private void setupSortPopup() {
        // Example: on a 1080 by 1920 display the popup is 540 wide and its group list is at most
        // 960 tall.
        int width = requireActivity().getWindowManager().getDefaultDisplay().getWidth() / 2;
        int height = requireActivity().getWindowManager().getDefaultDisplay().getHeight() / 2;

        sortPopupBinding = GroupSelectBinding.inflate(LayoutInflater.from(requireContext()), null, false);
        final View contentView = sortPopupBinding.getRootView();
        viewPopup = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        viewPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window));
        if (Build.VERSION.SDK_INT >= 21) {
            viewPopup.setElevation(40f);
        }
        sortPopupBinding.scheduleFilterLayout.setOnClickListener(this::onSelectComputerClick);
        // The schedule row is shown only while the subscription has schedule access;
        // connectionObserver updates it later.
        sortPopupBinding.scheduleFilterLayout.setVisibility(viewFilterState.getAutoProbe() ? View.VISIBLE : View.GONE);
        this.serverGroupData = createServerGroupData(viewFilterState);
        sortAdapter = new GroupFilterAdapter(requireContext(), this.serverGroupData);
        sortPopupBinding.groupRecyclerView.setMaxHeight(height);
        sortPopupBinding.groupRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        sortPopupBinding.groupRecyclerView.setAdapter(sortAdapter);
        // Picking a group leaves schedule mode and pins that group's type and id.
        sortAdapter.setCheckListener(this::onGroupSelected);

    }

    /**
     * Selecting the schedule row switches to interval 3, the schedule view.
     */
    private void onSelectComputerClick(View view) {
        setCompactMode(true);
        applyViewMode(3, null);
    }

    private void onGroupSelected(ProbeGroupList.ProbeGroup group) {
        setCompactMode(false);
        applyViewMode(group.type, group.groupId);
    }

    @Override
    public void onChanged(List<FulongNotificationJson> fulongNotificationJsons) {
        showNotifications(fulongNotificationJsons);
    }

    public void showNotifications(List<FulongNotificationJson> notifications) {
        // Only the first notification in the list is shown. The next one appears after
        // removeNotification updates the list.
        if (notifications != null && notifications.size() > 0) {
            showNotification(notifications.get(0));
        }
    }

    private void showNotification(final FulongNotificationJson notification) {
        // Without capability 16 no banner is shown at all.
        if (!NotificationHelper.hasCapability16()) {
            return;
        }
        if (notification == null) {
            return;
        }
        String notificationId = Integer.toString(notification.getId());
        // Notifications the user silenced are removed from the model without being shown, which
        // lets the next one through.
        if (preferences.getNeverRemindSmcNotificationSet().contains(notificationId)) {
            notificationViewModel.removeNotification(notification);
            return;
        }

        lastNotificationId = notificationId;
        binding.smcView.setVisibility(View.VISIBLE);
        binding.smcNotificationContentView.setText(notification.getText());
        // Link text and underline are set only when the notification has a link.
        // setNotificationExpanded hides the link when the text is empty.
        if (notification.getLink() != null) {
            binding.smcLink.setText(notification.getLink());
            binding.smcLink.setPaintFlags(binding.smcLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        // Posted so that the line count is measured after layout, when getLineCount is valid.
        binding.smcNotificationContentView.post(() -> updateTextExpandState());

        binding.smcNotificationContentView.setOnClickListener(v -> expandNotificationText(v));
        binding.smcNeverRemind.setOnClickListener(v -> dismissNotificationPermanently(notification, v));
        binding.smcOk.setOnClickListener(v -> dismissNotification(notification, v));
        binding.smcLink.setOnClickListener(this::openNotificationLink);
    }

    private void updateTextExpandState() {
        // Shows the summary controls while the text has more lines than it may display.
        boolean collapsed = binding.smcNotificationContentView.getLineCount() >
               androidx.core.widget.TextViewCompat.getMaxLines(binding.smcNotificationContentView);
        setNotificationExpanded(collapsed);
    }

    private void expandNotificationText(View view) {
        // Animates maxLines up to 500 over 100 ms. Once all lines fit, the check in onAnimationEnd
        // hides the summary controls and shows the action buttons.
        ObjectAnimator anim = ObjectAnimator.ofInt(binding.smcNotificationContentView, "maxLines", 500);
        anim.setDuration(100).start();

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                boolean collapsed = binding.smcNotificationContentView.getLineCount() >
                        androidx.core.widget.TextViewCompat.getMaxLines(binding.smcNotificationContentView);
                setNotificationExpanded(collapsed);
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void dismissNotificationPermanently(final FulongNotificationJson notification, View view) {
        Set<String> neverRemindList = preferences.getNeverRemindSmcNotificationSet();
        // Adds the id of the banner currently shown, so that showNotification skips it from then
        // on, and saves the set back to UserPrefs.
        HashSet<String> updateList = (HashSet<String>) neverRemindList;
        updateList.add(lastNotificationId);
        preferences.setNeverRemindSmcNotificationSet(updateList);
        binding.smcView.setVisibility(View.GONE);
        notificationViewModel.removeNotification(notification);
    }

    private void dismissNotification(final FulongNotificationJson notification, View view) {
        binding.smcView.setVisibility(View.GONE);
        notificationViewModel.removeNotification(notification);
    }

    private void openNotificationLink(View view) {
        if (TextUtils.isEmpty(binding.smcLink.getText())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(binding.smcLink.getText().toString()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    private void setNotificationExpanded(boolean showSummary) {
        // showSummary true shows the "more" hint and hides OK, never-remind and the link. False
        // shows OK and never-remind, and shows the link only when it has text.
        binding.smcNotificationContentMore.setVisibility(showSummary ? View.VISIBLE : View.GONE);
        binding.smcOk.setVisibility(showSummary ? View.GONE : View.VISIBLE);
        binding.smcLink.setVisibility(showSummary || TextUtils.isEmpty(binding.smcLink.getText()) ? View.GONE : View.VISIBLE);
        binding.smcNeverRemind.setVisibility(showSummary ? View.GONE : View.VISIBLE);
    }

    private void setupMenuPopups() {
        // The sort popup gets the same UserPrefs that onSortChanged and loadServerList read the
        // sort from.
        menuPopup = new SortPopup2(requireActivity(), preferences);
        menuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window));
        if (Build.VERSION.SDK_INT >= 21) {
            menuPopup.setElevation(40f);
        }
        menuPopup.setListener(this);
        binding.serversSortBy.setOnClickListener(this::showServerMenu);
        binding.serversDisplayPattern.setOnClickListener(this::showFilterMenu);
        binding.serversGroupSelector.setOnClickListener(this::showSortMenu);
    }

    private void showServerMenu(View view) {
        menuPopup.showAsDropDown(binding.serversSortBy);
    }

    private void showFilterMenu(View view) {
        filterPopup.showAsDropDown(binding.serversDisplayPattern);
    }

    private void showSortMenu(View view) {
        viewPopup.showAsDropDown(binding.serversGroupSelector);
    }

    private void setupRecyclerViews() {

        // The popups are built before the list is set up because onCreateView reads their adapters
        // right afterwards.
        setupViewFilterMenu();
        setupSortPopup();
        setupMenuPopups();

        binding.remoteRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        binding.remoteRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(requireContext(), binding.remoteRecyclerView, new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // The touch listener stores the row's tag before the adapter's click reaches
                // onViewClick, which then uses selectedServer.
                selectedServer = (ServerItem) view.getTag();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        serverAdapterSwitcher.getServerAdapter().attachClickHandler(this);

        binding.serversRefresh.setOnClickListener(this::onRefreshClick);
    }

    private void onRefreshClick(View view) {
        // Ignores taps while a refresh spinner is already showing, so one press cannot queue
        // several refreshes.
        if (!binding.refreshLayout.isRefreshing()) {
            binding.refreshLayout.setRefreshing(true);
            refreshListener.onRefresh();
        }
    }

    private GroupSortState createServerGroupData(ProbeConfig viewState) {
        // Example: a null viewState gives ascending true. Otherwise ascending follows the config's
        // active flag.
        GroupSortState serverGroupData = new GroupSortState().setAscending(viewState == null ? true : viewState.getActive())
                .setGroupAndMode(viewFilterState.getPin(), viewFilterState.getPollInterval());
        return serverGroupData;
    }

    /**
     * Static nested class that keeps an explicit reference to the fragment. It picks and feeds the
     * list adapter from the view settings.
     */
    private static class ServerAdapterSwitcher implements Observer {

        private static ServerAdapterSwitcher create(ServerListFragment fragment,
                                                    ProbeConfig viewState,
                                                    ServerListAdapter.GroupStateStore factory) {
            return new ServerAdapterSwitcher(fragment, buildViewMode(viewState), buildDataState(viewState), factory);
        }

        /**
         * Maps the poll interval to a group type: 1 is DEFAULT_GROUP, 2 is GROUP and 3 is
         * SCHEDULE. Any other value, 0 included, gives null, which means no group filter.
         */
        private static ServerGroup.GroupType toServerType(int type) {
            switch (type) {
                case 1:
                    return ServerGroup.GroupType.DEFAULT_GROUP;

                case 2:
                    return ServerGroup.GroupType.GROUP;

                case 3:
                    return ServerGroup.GroupType.SCHEDULE;

            }
            return null;
        }

        /**
         * Example: group mode with interval 3 gives subtitle true and detail true. update checks
         * detail first, so the schedule adapter wins.
         */
        private static FilterFlags buildViewMode(ProbeConfig viewState) {
            if (viewState == null) {
                return null;
            }
            return new FilterFlags()
                    .setShowHeader(viewState.getDiscoverable())
                    .setShowSubtitle(ViewOptions.ViewMode.VP_GROUP == viewState.getProbeMode())
                    .setShowDetail(3 == viewState.getPollInterval());
        }

        /**
         * Builds the filter that the adapters read: account, address, status, all-servers, group
         * and sort, search, and pinned.
         */
        private static ServerFilterState buildDataState(ProbeConfig viewState) {
            if (null == viewState) {
                return null;
            }
            return new ServerFilterState(viewState.getAccount())
                    .setShowAddress(viewState.getCloudEnabled())
                    .setShowStatus(viewState.getLanEnabled())
                    .setAllServers(viewState.getProbeEnabled())
                    .setGroupAndSort(viewState.getPin(), toServerType(viewState.getPollInterval()))
                    .setSearch(viewState.getCustomCodeEnabled(), viewState.getCustomCode())
                    .setShowPinned(viewState.getActive());
        }

        private final FilterFlags viewMode;

        private final ServerFilterState dataState;

        private final ServerListFragment fragment;

        private final ServerListAdapter.GroupStateStore adapterFactory;

        /**
         * Null until the first FilterFlags notification builds an adapter.
         */
        private RecyclerView.Adapter currentAdapter;

        private final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (currentAdapter == null) {
                    return;
                }
                // Writes the adapter's item count to RefreshState after full data changes.
                // stateObserver shows it through setItemCount.
                fragment.serverListState.setErrorCode(currentAdapter.getItemCount());
            }
        };

        private ServerAdapterSwitcher(ServerListFragment fragment,
                                      FilterFlags viewMode,
                                      ServerFilterState dataState,
                                      ServerListAdapter.GroupStateStore adapterFactory) {
            this.fragment = fragment;
            this.viewMode = viewMode;
            this.dataState = dataState;
            this.adapterFactory = adapterFactory;
        }

        private void bindObservers() {
            this.viewMode.addObserver(this);
            this.dataState.addObserver(this);
        }

        public RecyclerView.Adapter getAdapter() {
            return this.currentAdapter;
        }

        public ItemListView getServerAdapter() {
            // Every adapter built in update is used through ItemListView for sort, reset and click
            // wiring.
            return (ItemListView) currentAdapter;
        }

        @Override
        public void update(Observable observable, Object arg) {
            if (observable instanceof FilterFlags) {
                if (currentAdapter != null) {
                    // Detaches the count observer from the old adapter first, so only the new
                    // adapter reports counts.
                    currentAdapter.unregisterAdapterDataObserver(adapterDataObserver);
                }
                // Schedule mode takes precedence over group mode, and a flat ServerListAdapter2 is
                // used only when neither applies.
                if (viewMode.getShowDetail()) {
                    final ServerListAdapter adapter = (ServerListAdapter) (currentAdapter = new ServerListAdapter(fragment.requireContext(),
                            viewMode.getShowHeader(), true,
                            adapterFactory,
                            dataState));
                    adapter.setListener(fragment);
                    fragment.loadServerList();
                    // Each adapter is fed by its own LiveData stream: schedule groups, groups or
                    // plain server items.
                    fragment.refreshViewModel.getScheduleGroups().observe(fragment.getViewLifecycleOwner(),
                            groups -> updateGroupedList(adapter, groups)
                    );
                } else {
                    if (viewMode.getShowSubtitle()) {
                        final ServerListAdapter adapter = (ServerListAdapter) (currentAdapter = new ServerListAdapter(fragment.requireContext(),
                                viewMode.getShowHeader(),
                                adapterFactory,
                                dataState));
                        adapter.setListener(fragment);
                        fragment.loadServerList();
                        fragment.refreshViewModel.getGroups().observe(fragment.getViewLifecycleOwner(),
                                groups -> updateList(adapter, groups)
                        );
                    } else {
                        final ServerListAdapter2 adapter = (ServerListAdapter2) (currentAdapter = new ServerListAdapter2(fragment.requireContext(),
                                viewMode.getShowHeader(),
                                dataState));
                        adapter.setClickHandler(fragment);
                        fragment.loadServerList();
                        fragment.refreshViewModel.getServerItems().observe(fragment.getViewLifecycleOwner(),
                                items -> updateCollection(adapter, items)
                        );
                    }
                }
                logger.trace("change server adapter to {}, isSchedule:{}, isCompact:{}, isGroup:{}", currentAdapter, viewMode.getShowDetail(), viewMode.getShowHeader(), viewMode.getShowSubtitle());
                fragment.binding.remoteRecyclerView.setAdapter(this.currentAdapter);
                // Registers the count observer, then forces a full change so the count for the new
                // adapter is reported at once.
                currentAdapter.registerAdapterDataObserver(adapterDataObserver);
                currentAdapter.notifyDataSetChanged();
            } else if (observable instanceof ProbeConfig) {
                // Copies values into the existing FilterFlags and ServerFilterState instead of
                // replacing them. The switcher observes those instances, and the live adapter was
                // built around dataState.
                ProbeConfig viewState = (ProbeConfig) observable;
                FilterFlags tmp = buildViewMode(viewState);
                if (tmp != null) {
                    viewMode.setShowHeader(tmp.getShowHeader())
                            .setShowSubtitle(tmp.getShowSubtitle())
                            .setShowDetail(tmp.getShowDetail());
                }
                ServerFilterState tmpData = buildDataState(viewState);
                if (tmpData != null) {
                    dataState.setShowAddress(tmpData.getShowAddress())
                            .setShowStatus(tmpData.getShowStatus())
                            .setAllServers(tmpData.getAllServers())
                            .setGroupAndSort(tmpData.getGroupId(), tmpData.getSortType())
                            .setSearch(tmpData.getSearching(), tmpData.getKeyword());
                }
            }
        }

        private void updateGroupedList(ServerListAdapter adapter, List groups) {
            adapter.setAllGroups(groups);
            // The group count goes to RefreshState progress, which stateObserver shows through
            // setCount.
            fragment.serverListState.setProgress(groups.size());
        }

        private void updateList(ServerListAdapter adapter, List groups) {
            adapter.setAllGroups(groups);
            fragment.serverListState.setProgress(groups.size());
        }

        private void updateCollection(ServerListAdapter2 adapter, Collection items) {
            adapter.setItems(items);
            // For the flat list, progress counts servers rather than groups.
            fragment.serverListState.setProgress(items.size());
        }

    }

    /**
     * Implemented by the host activity. onViewClick sends the selected server and its session
     * settings here to start a connection.
     */
    public interface ServerConnectListener {
        void doConnectToServer(ServerItem item, SessionConfig config);
    }

}
