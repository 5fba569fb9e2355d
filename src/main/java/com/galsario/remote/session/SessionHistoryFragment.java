/*
 * Shows the history list for one session, picked by a uuid and a type read from the fragment
 * arguments, inside a support action mode that offers a clear action. onCreate starts the action
 * mode, then checks the login state and sends the user back to login when there is no usable
 * session. onCreateView reads the arguments and builds the adapter. Clearing from the options menu
 * or from the action-mode item empties FileTaskRegistry for that uuid and type, then refreshes the
 * adapter. When the action mode is destroyed, the callback hides hostView and removes this
 * fragment from its parent manager, so setHostView should be called before then.
 */
package com.galsario.remote.session;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.login2.SessionManager;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.filetask.FileTaskRegistry;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this fragment add for history list showing
 * input param like below:
 * uuid
 * type
 *
 */
public class SessionHistoryFragment extends Fragment {
    /**
     * Shared with ActionModeCallback, which logs failures from removing the fragment through it.
     */
    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");

    /**
     * ==================== private field ====================
     */

    private RecyclerView recyclerView;
    /**
     * Created in onCreateView; both clear paths call refresh on it after the registry is cleared.
     */
    private SessionHistoryAdapter historyAdapter;

    /**
     * actionMode and callback
     */
    private ActionModeCallback actionModeCallback;
    /**
     * Assigned by ActionModeCallback.onCreateActionMode rather than taken from the
     * startSupportActionMode return value.
     */
    private ActionMode actionMode;

    /**
     * item view, to manage it's visibility
     */
    private View hostView;

    // input param
    // uuid and type
    private String sessionUuid;
    /**
     * Both stay null when the fragment has no arguments, and are then passed as null to the
     * adapter and to clearTasks.
     */
    private Session.SESSION_TYPE sessionType;

    /**
     * ==================== public API ====================
     */
    public SessionHistoryFragment() {

    }

    /**
     * The given view is set to GONE when the action mode is destroyed, just before this fragment
     * is removed.
     */
    public void setHostView(View hostView) {
        this.hostView = hostView;
    }

    /**
     * ==================== Override API ====================
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Start action mode
        actionModeCallback = new ActionModeCallback(this);
        ((AppCompatActivity) requireActivity()).startSupportActionMode(actionModeCallback);

        // A logged-in state with a record returns early; an offline state or a null record
        // restarts login and finishes the activity, even though the action mode was already
        // started above.
        SessionManager sessionManager = ((RemoteApp) requireActivity().getApplication()).getLoginDataManager();
        if (!sessionManager.isOffline() && sessionManager.getRecord() != null) {
            return;
        }
        ((RemoteApp) requireActivity().getApplicationContext()).restartLogin(false, true, false);
        requireActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root layout's XML layout params are not applied,
        // and the container argument is not used.
        View view = inflater.inflate(R.layout.session_fragment_event_history_layout, null);
        recyclerView = view.findViewById(R.id.recyclerview);

        // get input param
        Bundle bundle = getArguments();
        if (null != bundle) {
            sessionUuid = bundle.getString("uuid");
            // A missing "type" key falls back to 3, which Session.SESSION_TYPE.get maps to a
            // session type.
            sessionType = Session.SESSION_TYPE.get(bundle.getInt("type", 3));
        }

        // set recyclerView adapter
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        historyAdapter = new SessionHistoryAdapter(requireContext(), sessionUuid, sessionType);
        recyclerView.setAdapter(historyAdapter);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is handled here and consumed by returning true, so super is not consulted.
                requireActivity().onBackPressed();
                return true;

            case R.id.menu_clear:
                // Clears before refresh so the adapter reloads the emptied task list; the case
                // then falls through to super and its result.
                FileTaskRegistry.getInstance().clearTasks(sessionUuid, sessionType);
                historyAdapter.refresh();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static and holding the fragment only weakly, so the action mode does not keep a destroyed
     * fragment alive; every callback skips its work when the reference has been cleared.
     */
    private static class ActionModeCallback implements ActionMode.Callback {

        private WeakReference<SessionHistoryFragment> fragmentRef;

        public ActionModeCallback(SessionHistoryFragment sessionHistoryFragment) {
            this.fragmentRef = new WeakReference<SessionHistoryFragment>(sessionHistoryFragment);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            final SessionHistoryFragment sessionHistoryFragment = fragmentRef.get();
            if (null != sessionHistoryFragment) {
                sessionHistoryFragment.actionMode = mode;
                sessionHistoryFragment.actionMode.setTitle(R.string.event_history);
                // Inflates the history menu into the action mode's menu, which supplies the clear
                // item handled in onActionItemClicked.
                sessionHistoryFragment.requireActivity().getMenuInflater().inflate(R.menu.history_menu, menu);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the action mode that nothing in the menu changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_clear:
                    final SessionHistoryFragment sessionHistoryFragment = fragmentRef.get();
                    if (null != sessionHistoryFragment) {
                        FileTaskRegistry.getInstance().clearTasks(sessionHistoryFragment.sessionUuid, sessionHistoryFragment.sessionType);
                        sessionHistoryFragment.historyAdapter.refresh();
                    }
                // The clear case has no break and continues into default, which only breaks; the
                // method returns false for every item.
                default:
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // The action mode ending is what closes this screen, by hiding the host view and
            // removing the fragment; an exception here, such as a null hostView, is logged and the
            // fragment stays attached.
            final SessionHistoryFragment sessionHistoryFragment = fragmentRef.get();
            if (null != sessionHistoryFragment) {
                try {
                    //set host view visibility
                    sessionHistoryFragment.hostView.setVisibility(View.GONE);

                    //remove current fragment
                    FragmentManager manager = sessionHistoryFragment.getParentFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.remove(sessionHistoryFragment).commit();
                } catch (Exception e) {
                    sessionHistoryFragment.logger.error("onDestroyActionMode remove fragment exception:\n", e);
                }
            }
        }
    }

}
