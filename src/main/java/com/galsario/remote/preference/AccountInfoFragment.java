/*
 * Shows the signed-in account in a list: a header with the user name, account and gateway host,
 * followed by one row per team the server returns. onCreate checks the session and, when offline
 * or without a record, restarts login and closes the activity. Otherwise onActivityCreated builds
 * the header, restores any saved rows and, when there are none, loadTeams starts a TeamsTask
 * behind a non-cancelable progress dialog. The task's listener dismisses the dialog and posts the
 * row rebuild to a Handler, refilling the same list object the adapter was given.
 */
package com.galsario.remote.preference;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsario.fulong.json.FulongTeamJson;
import com.galsario.fulong.json.FulongTeamsJson;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.task.ApiResult;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.TeamsTask;
import com.galsario.remote.ApiClientProvider;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.command.CommandQueue;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.login2.SessionManager;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountInfoFragment extends Fragment {
	final private static Logger logger = LoggerFactory.getLogger("ST-Main");

	private ApiClientProvider fulongManager;
	
	private FulongTask fulongTask = null;
	
	private ProgressDialog progressDialog;
	
	private ListView listView = null;

	/**
	 * Backing list for the adapter; the task listener clears and refills this same object in
	 * place, so rows update only while the adapter still holds it.
	 */
	private List<TeamItem> teams = new ArrayList<TeamItem>();
	
	private TeamAccountAdapter adapter;
	
	private Handler handler;
	private TextView webLinkView;
	private SessionManager session;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = ((RemoteApp)getActivity().getApplication()).getLoginDataManager();
		// Setup continues only when online with a login record; onActivityCreated relies on
		// getRecord() again to skip the rest of setup.
		if( !session.isOffline() && session.getRecord() != null ) {
			return;
		}
		((RemoteApp)getActivity().getApplicationContext()).restartLogin(false, true, false);
		getActivity().finish();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_account_info, container, false);
		listView = (ListView) view.findViewById(R.id.list_view);
		webLinkView = (TextView) view.findViewById(R.id.web_link);
		webLinkView.setText(String.format(getString(R.string.settings_account_info_web_link), getString(R.string.default_web_pcp)));
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreate has already restarted login when there is no record to show.
		if (session.getRecord() == null) {
			return;
		}
		
		// Created on the lifecycle thread, so the team update posted through it changes the list
		// on that thread.
		handler = new Handler();
		
		fulongManager = ((RemoteApp)getActivity().getApplicationContext()).getAppConfig();
		
	
		View view = getActivity().getLayoutInflater().inflate(R.layout.settings_account_info_header, listView, false);
		// The header is added before setAdapter and stays at list position 0, so team rows start
		// at position 1.
		listView.addHeaderView(view, null, true);
		
		TextView accountText = (TextView)view.findViewById(R.id.account_text);
		TextView nameText = (TextView)view.findViewById(R.id.name_text);
		if(session.getUser() != null) {
			nameText.setText(session.getUser().getName());
		}
		accountText.setText(((RemoteApp)getActivity().getApplicationContext()).getPreferenceScope().account);		
		view.findViewById(R.id.gateway).setVisibility(View.VISIBLE);
		TextView gateway = (TextView)view.findViewById(R.id.gateway_text);
		// Only the host of the client's server URL is shown; a null URL leaves the gateway text
		// unset and logs a warning.
		URL url = fulongManager.getClient().getServerUrl();
		if(url != null) {
			gateway.setText(url.getHost());
		} else {
			logger.warn("Url NullPointerException");
		}

		webLinkView.setVisibility(View.GONE);
		if(savedInstanceState != null) {
			// A restored non-empty list skips the network request below, so a recreated fragment
			// does not refetch its teams.
			teams = (List<TeamItem>) savedInstanceState.getSerializable("mTeamList");
		}
		
		adapter = new TeamAccountAdapter(getActivity(), R.layout.settings_account_info_table, teams);
		listView.setAdapter(adapter);
		if(teams == null || teams.size() == 0) {
			loadTeams();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A showing dialog is closed before state is saved; the listener's later dismiss then
		// finds nothing showing and does nothing.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		outState.putSerializable("mTeamList", (Serializable)teams);
		super.onSaveInstanceState(outState);
	}
	
	
	private FulongTask.TaskListener taskCallback = new FulongTask.TaskListener() {

		@Override
		public void onTaskResult(FulongTask task,
				int status, boolean success) {
			
			// Runs for every result, successful or not, so any result closes the dialog.
			dismissProgressDialog();
			
			if(success) {
				CommandQueue cmdQ = CommandQueue.getInstance();
				switch(status) {
				// Status 2 is the only value given extra handling; other successful statuses go
				// straight to the CommandQueue update below.
				case 2:
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// The fragment may have been detached by the time this runs, and
							// getString below needs an attached activity.
							if( getActivity() == null ) {
								return;
							}
							FulongVerifyJson.FulongUserJson user = session.getUser();
							FulongTeamsJson teamsJson = ((TeamsTask)task).getTeams();
							teams.clear();
							if(teamsJson != null ) {
								FulongTeamJson businessTeam = teamsJson.getBusinessTeam();
								if(businessTeam != null) {
									// At most two rows result: the business team with the user's
									// getStbAlias value and the support team with getSosAlias,
									// each alias null when no user is cached.
									teams.add(new TeamItem(getString(R.string.settings_account_info), user != null ? user.getStbAlias() : null, businessTeam));
								}
								FulongTeamJson sosTeam = teamsJson.getSupportTeam();
								if(sosTeam != null) {
									teams.add(new TeamItem(getString(R.string.settings_account_info_sos), user != null ? user.getSosAlias() : null, sosTeam));
								}
								adapter.notifyDataSetChanged();
							}
						}
					});
					break;
				}
				
				ApiResult record = task.getTaskRecord();
				// Every successful task, status 2 included, reports its record's message (an empty
				// string when there is no record) and its result to the shared CommandQueue.
				cmdQ.setError(record == null ? "" : record.getMessage());
			    cmdQ.setState(task.getTaskResult());			
			}
		}
    };
    
    
    private void loadTeams() {
    	// Only one TeamsTask is kept; any earlier task is cancelled before its replacement starts.
    	if(fulongTask != null ){
    		fulongTask.cancel();
    	}
    	fulongTask = new TeamsTask(fulongManager.getClient(), null);
		fulongTask.setListener(taskCallback);
		fulongTask.execute();
		showProgressDialog();
    }
    
    private void showProgressDialog() {
    	// A new dialog per request; it cannot be cancelled and its cancel listener is empty, so
    	// only dismissProgressDialog or onSaveInstanceState closes it.
    	progressDialog  = new ProgressDialog(getActivity(),R.style.TransparentDialog);
    	progressDialog.setIndeterminate(true);
    	progressDialog.setCancelable(false);
    	progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
    	progressDialog.show();
    }
    
    private void dismissProgressDialog() {
    	if(progressDialog != null && progressDialog.isShowing()) {
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    }
	
	@Override
	public void onStop() {
		super.onStop();
		if(handler != null) {
			// Any team update still queued when the fragment stops is discarded here.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
