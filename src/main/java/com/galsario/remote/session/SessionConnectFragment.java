/*
 * Drives the connect screen of a remote session. It reads the target server and session config
 * from its arguments, binds the client service while started, and lets the connector presenter
 * make the connection. If onCreate finds no preference scope, it restarts login, finishes the
 * activity and leaves presenter null, which onBound checks for. On bind, the proxy registers the
 * status listener, applies session options, starts the session manager, and connects only on the
 * first bind of this instance. When the builder reports ready, the session details are bundled for
 * SessionSingleActivity. A STOPPED phase finishes the activity.
 */
package com.galsario.remote.session;

import android.app.Activity;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galsario.remote.AccountItem;
import com.galsario.remote.AppEnvironment;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceInterface;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.SessionConfigurator;
import com.galsario.remote.service.StreamerState;
import com.galsario.remote.session.builder.DesktopSession;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.builder.SessionStatusFlags;
import com.galsario.remote.session.connect.DefaultSessionConnector;
import com.galsario.remote.session.connect.SessionConnector;
import com.galsario.remote.session.connect.SessionHost;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionConnectFragment extends Fragment implements SessionHost {

	private ServerBean serverBean;
	private SessionConfig sessionOption;
	private AccountItem app;

	private final Logger logger = LoggerFactory.getLogger("ST-Remote");

	/**
	 * Stays true until the first bind, so binding again after onStop and onStart does not start a
	 * second connection.
	 */
	private boolean firstAttach = true;

	private SessionConnector presenter;
	private UserPrefs preferences = null;
	/**
	 * The binding proxy. It is also handed to the presenter as its service callback and used to
	 * look up sessions by id.
	 */
	private ServiceConnectionCallback connectionCallback = new ServiceConnectionCallback();
	private BinderCallback serviceCallback = new BinderCallback();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = ((AppEnvironment) getActivity().getApplication()).getPreferenceScope();
		// A null scope restarts login and finishes the activity. The early return leaves presenter
		// and preferences null.
		if (app == null) {
			((RemoteApp) getActivity().getApplicationContext()).restartLogin(false, true, false);
			getActivity().finish();
			return;
		}
		preferences = new UserPrefs(getActivity().getApplicationContext(), app);
		presenter = new DefaultSessionConnector(this, preferences);
		// Arguments are read before saved state, so saved values replace them when present.
		handleIntent(getArguments());

		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
	}

	/**
	 * Keys are the classes' canonical names, the same keys used by onSaveInstanceState and
	 * restoreState. A missing config is only logged, and null then reaches connect.
	 */
	private void handleIntent(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		this.serverBean = (ServerBean) bundle.getSerializable(ServerBean.class.getCanonicalName());
		this.sessionOption = (SessionConfig) bundle.getSerializable(SessionConfig.class.getCanonicalName());
		if (this.sessionOption == null) {
			logger.warn("SessionConnectFragment handleIntent missing SessionBuilderOption");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		logger.trace("");
		connectionCallback.bindClientService(requireContext());
		connectionCallback.startSessionManager();
	}

	@Override
	public void onStop() {
		super.onStop();
		logger.trace("");

		// An IllegalArgumentException from unbinding is caught and printed, so onStop still
		// completes.
		try {
			connectionCallback.unbindClientService(requireContext());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putSerializable(ServerBean.class.getCanonicalName(), serverBean);
			outState.putSerializable(SessionConfig.class.getCanonicalName(), sessionOption);
		}
	}

	public void finishSession() {
		// The progress dialog is dismissed first. A failure while finishing is logged, not thrown.
		dismissDialog("DIALOG_CONNECTION_PROGRESS_TAG");
		try {
			getActivity().finish();
		} catch (Exception e) {
			logger.warn("Exception:\n", e);
		}
	}

	/**
	 * Back while connecting leaves the connect screen, as finishSession does.
	 */
	public void onBackPressed() {
		finishSession();
	}

	private void dismissDialog(String tag) {
		logger.trace("tag:{}", tag);
		try {
			DialogFragment connectDialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
			if (connectDialog != null) {
				connectDialog.dismiss();
				// If the dialog is still added after dismiss, it is removed in its own
				// transaction. commitAllowingStateLoss lets this commit even after state has been
				// saved.
				if (connectDialog.isAdded()) {
					getActivity().getSupportFragmentManager().beginTransaction().remove(connectDialog).commitAllowingStateLoss();
				}
			} else {
				logger.trace("can't find fragment tag:{}", tag);
			}
		} catch (Exception e) {
			logger.error("dismissDialog exception:\n", e);
		}
	}

	private void restoreState(Bundle savedInstanceState) {
		logger.trace("");
		if (savedInstanceState == null) {
			return;
		}
		if (savedInstanceState.containsKey(ServerBean.class.getCanonicalName())) {
			this.serverBean = (ServerBean) savedInstanceState.getSerializable(ServerBean.class.getCanonicalName());
		}
		if (savedInstanceState.containsKey(SessionConfig.class.getCanonicalName())) {
			this.sessionOption = (SessionConfig) savedInstanceState.getSerializable(SessionConfig.class.getCanonicalName());
		}
		// presenter is non-null here, because onCreate returns before restoreState whenever it
		// leaves presenter unset.
		presenter.restoreState(savedInstanceState);
	}

	@Override
	public void onBuilderReady(long key) {
		// The callback can arrive after the fragment is detached. With no activity there is
		// nothing to show.
		if (getActivity() == null) {
			return;
		}
		Bundle bundle = new Bundle();
		Session session = connectionCallback.getSessionById(key);

		ServerInfoBean info;
		ServerBean server;
		SessionStatusFlags status;

		// Any session found is cast to DesktopSession. With no match for the key, empty beans and
		// default flags are sent, so the next screen still gets every key.
		if (session != null) {
			DesktopSession desktopSession = (DesktopSession) session;
			server = desktopSession.server;
			info = desktopSession.serverInfo;
			status = desktopSession.viewSettings;
		} else {
			server = new ServerBean();
			info = new ServerInfoBean();
			status = new SessionStatusFlags.SessionStatusFlagsBuilder().build();
		}

		bundle.putSerializable(ServerInfoBean.class.getCanonicalName(), info);
		bundle.putSerializable(ServerBean.class.getCanonicalName(), server);
		bundle.putSerializable(SessionStatusFlags.class.getCanonicalName(), status);
		bundle.putLong("INTENT_KEY_SESSION_ID", key);
		// The config is forwarded as it stands and can be null if the arguments lacked it.
		bundle.putSerializable(SessionConfig.class.getCanonicalName(), this.sessionOption);

		((SessionSingleActivity) getActivity()).showSession(bundle);
	}

	@Override
	public void onStateChanged(SessionBuilder.SessionPhase state, String message) {
		if (state == SessionBuilder.SessionPhase.STOPPED) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.finish();
			}
		}
	}

	private class ServiceConnectionCallback extends ClientServiceProxy {

		@Override
		public void onBound(ClientServiceInterface service) {
			logger.trace("");
			if (presenter == null) {
				return;
			}

			service.registerClient(serviceCallback);
			presenter.setServiceCallback(connectionCallback);
			presenter.onStart();
			SessionConfigurator.applySessionOptions(requireContext().getApplicationContext(), service);
			service.startSessionManager();
			// serverBean and sessionOption can be null if the fragment had no arguments.
			if (firstAttach) {
				presenter.connect(serverBean, sessionOption, null);
			}
			firstAttach = false;
		}

		@Override
		public void onUnbound(ClientServiceInterface service) {
			logger.trace("");
			if (service != null) {
				service.unregisterClient(serviceCallback);
			}
			// Both unbind callbacks do the same cleanup. The null check covers the case where
			// onCreate returned early.
			if (presenter != null) {
				presenter.onStop();
			}
		}

		@Override
		public void onUnbinding(ClientServiceInterface service) {
			logger.trace("");
			if (service != null) {
				service.unregisterClient(serviceCallback);
			}
			if (presenter != null) {
				presenter.onStop();
			}
		}
	}

	/**
	 * Status listener registered with the service. asBinder returns the same Binder each time,
	 * giving register and unregister one identity. Status changes are ignored.
	 */
	public static class BinderCallback implements ClientService.ServiceStatusListener {

		private final Binder binder = new Binder();

		@Override
		public IBinder asBinder() {
			return binder;
		}

		@Override
		public void onStatusChanged(StreamerState state) {
		}
	}
}
