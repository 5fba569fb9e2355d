package com.galsario.remote;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.databinding.ActivityMainBinding;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.preference.PreferenceViewActivity;
import com.galsario.remote.probe.ProbeRequest;
import com.galsario.remote.probe.ServerItem;
import com.galsario.remote.probe.ServerListViewModel;
import com.galsario.remote.probe.ServerListViewModelFactory;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.service.ClientServiceInterface;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.utils.SystemInfo;

/**
 * The main screen after sign-in: the computer list, the Recent tab and the SOS tab in the bottom
 * navigation. It hosts the menu the list fragment fills and starts the session for a connect.
 */
public class MainActivity extends AppCompatActivity implements ServerListFragment.ServerConnectListener {

    /**
     * Reaches ClientService, bound on the first stop; a stop asked before the bind is replayed once
     * it is bound.
     */
    protected final ClientServiceProxy service = new ClientServiceProxy() {
        @Override
        public void onBound(ClientServiceInterface clientService) {
        }

        @Override
        public void onUnbound(ClientServiceInterface clientService) {
        }

        @Override
        public void onUnbinding(ClientServiceInterface clientService) {
        }
    };
    private boolean bound;

    private ActivityMainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The theme's action bar carries the menu; the layout's toolbar and offline banner stay hidden.
        binding.toolbar.setVisibility(View.GONE);
        binding.layoutOfflineBanner.setVisibility(View.GONE);

        // The list's view model is scoped to this activity: the cloud list of the signed-in account,
        // with LAN discovery, is the foreground request, the local one the background request
        // (whose lane the factory leaves off).
        RemoteApp app = (RemoteApp) getApplication();
        AccountItem account = app.getLoginDataManager().getRecord();
        if (account != null) {
            new ViewModelProvider(this, new ServerListViewModelFactory(getApplicationContext()))
                    .get(ServerListViewModel.class)
                    .setFilterSources(ProbeRequest.forSpid(app.getAppConfig().getClient(), account.account)
                                    .setBroadcast(true).setCacheEnabled(true),
                            ProbeRequest.forSpidLocal(app.getAppConfig().getClient(), account.account));
        }

        Menu tabs = binding.bottomNavView.getMenu();
        tabs.add(Menu.NONE, R.id.tab_computers, Menu.NONE, R.string.computer_list_group);
        tabs.add(Menu.NONE, R.id.tab_recent, Menu.NONE, R.string.tab_recent);
        tabs.add(Menu.NONE, R.id.tab_sos, Menu.NONE, R.string.settings_account_info_sos);
        binding.bottomNavView.setOnNavigationItemSelectedListener(this::showTab);
        if (savedInstanceState == null) {
            showTab(tabs.findItem(R.id.tab_computers));
        }
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            service.unbindClientService(this);
        }
        super.onDestroy();
    }

    private boolean showTab(MenuItem item) {
        Fragment fragment;
        if (item.getItemId() == R.id.tab_recent) {
            fragment = new ServerListFragment2();
        } else if (item.getItemId() == R.id.tab_sos) {
            fragment = new SosFragment();
        } else {
            fragment = new ServerListFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        invalidateOptionsMenu();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_setting:
                startActivity(new Intent(this, PreferenceViewActivity.class));
                return true;
            case R.id.menu_feedback:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new FeedbackFragment()).commit();
                return true;
            case R.id.menu_contact:
                FeedbackMailer.sendFeedbackEmail(this, null, true, null);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void doConnectToServer(ServerItem item, SessionConfig config) {
        if (config.sessionType == Session.SESSION_TYPE.FILE_TRANSFER) {
            FileTransferActivity.start(this, item.getServer(), config);
        } else {
            SessionSingleActivity.start(this, item.getServer(), config);
        }
    }

    /**
     * Connect options for a session of the given type; sos marks a support (shared) connection.
     * The extra tag is this client's name, which the remote computer shows.
     */
    public SessionConfig buildServerInfo(Session.SESSION_TYPE sessionType, boolean sos) {
        return new SessionConfig.SessionConfigBuilder().setSessionType(sessionType).setSos(sos)
                .setExtraTag(SystemInfo.getDeviceName()).build();
    }

    public void finishActivity() {
        finish();
    }

    public void onLoggedOut() {
        finish();
    }

    public void stopSession(Long sessionId) {
        service.stopSession(sessionId);
        if (!bound) {
            bound = true;
            service.bindClientService(this);
        }
    }

    /**
     * tag names the computer of the session; the stop goes by id alone.
     */
    public void stopSessionWithTag(long sessionId, String tag) {
        stopSession(sessionId);
    }
}
