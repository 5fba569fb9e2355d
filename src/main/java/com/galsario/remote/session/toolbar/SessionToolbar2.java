/*
 * Shows a popup listing session nodes, with a header of account and reboot actions and a footer of
 * disconnect and minimize actions, and turns each tap into a numbered message on the UI handler.
 * setItems copies a node list into the shared items list on the UI handler's thread and fires
 * adapterObservable, which the ChoiceAdapter listens to so it can redraw. createContentView
 * inflates the views and wires every action. onShown registers three observers on status sources
 * and onHidden removes them, so the header and footer track state only while the popup is visible.
 * Credential flows go through showCredentialDialog, and the dialog's positive or negative answer
 * picks message 204, 205 or 208 by dialog type.
 */
package com.galsario.remote.session.toolbar;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsario.remote.bean.SessionMessage.SessionsInfoJson.SessionNodeJson;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.SessionView;
import com.galsario.remote.session.command.CommandChannelHolder;
import com.galsario.remote.session.dialog.BottomDialogFragment;
import com.galsario.remote.session.toolbar.BasePresenter.DismissCallback;
import com.galsario.remote.view.binding.SessionFooterBinding;
import com.galsario.remote.view.binding.SessionHeaderBinding;
import com.galsario.remote.view.binding.ToolbarChoiceListBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public final class SessionToolbar2 extends PopupPresenter {
    /**
     * Link between the data changes (setItems, node taps) and the adapter. ChoiceAdapter's
     * constructor unregisters every earlier observer before adding its own, so only the adapter
     * built by the latest createContentView call gets notified.
     */
    private DataSetObservable adapterObservable = new DataSetObservable();
    /**
     * Backing list handed to ChoiceAdapter by reference, so edits made here appear in the list
     * once adapterObservable fires.
     */
    private final        List<SessionNodeJson> items          = new ArrayList<>();

    private SessionHeaderBinding header;
    private SessionFooterBinding footer;

    private SessionView.ViewListener sessionListener;


    private final StatusUpdater.StatusProvider statusProvider;
    private final ToolbarStates    sessionInfo;
    private final String userName;

    private CursorPanel credentialHelper;
    /**
     * autoLogin and normalReboot are set by credentialCallback just before dialog type 3 opens,
     * and are read when its answer builds message 208. The tablet reboot path also reads
     * normalReboot, which is false until the first toggle callback.
     */
    private boolean autoLogin;
    private boolean normalReboot;

    public SessionToolbar2(View anchorView,
                           Handler uiHandler,
                           Handler backgroundHandler,
                           DismissCallback dismissCallback,
                           SessionView.ViewListener sessionListener,
                           ToolbarControls controls,
                           StatusUpdater.StatusProvider statusProvider,
                           ToolbarStates newSessionInfo,
                           String userName) {
        super(anchorView, uiHandler, backgroundHandler, dismissCallback, sessionListener, controls);
        this.sessionListener = sessionListener;
        // Kept for showCredentialDialog, which casts it to FragmentActivity, so the anchor view
        // must belong to one.
        this.context = anchorView.getContext();
        this.statusProvider = statusProvider;
        this.sessionInfo = newSessionInfo;
        this.userName = userName;
    }

    private Context context;

    /**
     * Safe to call from any thread because the copy is posted to uiHandler. The caller's list is
     * read only when the Runnable runs, so any change made to it before then is what gets copied.
     */
    public void setItems(final List<SessionNodeJson> items) {
        uiHandler.post(new Runnable() {
            public void run() {
                SessionToolbar2.this.items.clear();
                SessionToolbar2.this.items.addAll(items);
                // The option line shows only when there is at least one node. Before
                // createContentView the footer is null, so createContentView sets this visibility
                // itself from the same list.
                if (items != null && items.size() > 0) {
                    if (footer != null) {
                        footer.optionLine.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (footer != null) {
                        footer.optionLine.setVisibility(View.GONE);
                    }
                }
                // Reaches ChoiceAdapter's AdapterObserver, which calls notifyDataSetChanged so the
                // rows rebind.
                adapterObservable.notifyChanged();
            }
        });

    }

    @Override
    public void onClick(View v) {
        log.trace("");
        togglePopup();

    }

    @Override
    protected View createContentView() {
        log.trace("");
        Context context = anchorView.getContext();
        // Header and footer are kept in fields because setItems and the observers update them
        // after creation. The observers' null checks on header cover the time before the first
        // creation.
        header = SessionHeaderBinding.inflate(LayoutInflater.from(context));
        footer = SessionFooterBinding.inflate(LayoutInflater.from(context));

        ToolbarChoiceListBinding listBinding = ToolbarChoiceListBinding.inflate(LayoutInflater.from(context));
        // Passing false makes the header and footer non-selectable rows. They still shift adapter
        // positions by one, which is why the click handler subtracts one and getView adds
        // getHeaderViewsCount.
        listBinding.listView.addHeaderView(header.getLayout(), null, false);
        listBinding.listView.addFooterView( footer.getLayout(), null, false);

        if (items != null && items.size() > 0) {
            footer.optionLine.setVisibility(View.VISIBLE);
        } else {
            footer.optionLine.setVisibility(View.GONE);
        }

        final ChoiceAdapter adapter = new ChoiceAdapter(context, R.layout.session_toolbar_choice_list_item, R.id.choice_text, this.items, adapterObservable);

        listBinding.listView.setAdapter(adapter);
        // Single choice mode lets getView's setItemChecked show exactly one node as checked.
        listBinding.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listBinding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list position counts the header view
                SessionNodeJson item = (SessionNodeJson) adapter.getItem(position - 1);
                // Tapping the already-checked node only closes the popup. Otherwise every node's
                // flag is recomputed against the tapped id: with ids 3 (checked) and 7, tapping 7
                // sets 3 false and 7 true. The new id then goes to the command channel.
                if (item != null && !item.checked) {
                    log.trace("");
                    for (SessionNodeJson i : items) {
                        i.checked = (item.id == i.id);
                    }
                    adapterObservable.notifyChanged();
                    CommandChannelHolder.getInstance().setSessionId(item.id);
                }
                SessionToolbar2.this.dismissPopup();
            }
        });

        listBinding.listView.setDivider(null);

        // The label gets an admin suffix only when the pause state reports the menu as visible.
        if (sessionInfo.onPause().isMenuVisible()) {
            header.name.setText(userName + " (admin)");
        } else {
            header.name.setText(userName);
        }

        // The item object is not kept in a field. Disconnect posts message 105 when a handler
        // exists and then closes the popup.
        new ToolbarItem(footer.disconnect) {
            @Override
            public void onClick(View v) {
                logger.trace("");
                if (uiHandler != null)
                    uiHandler.sendEmptyMessage(105);
                dismissPopup();
            }
        };

        new ToolbarItem(footer.minimize) {
            @Override
            public void onClick(View v) {
                logger.trace("");
                if (uiHandler != null){
                    uiHandler.sendEmptyMessage(202);
                }
                dismissPopup();
            }
        };

        // Built with the same handlers and state as this popup. The reboot button forwards its
        // click here for server type 5, and the toggle callback then opens dialog type 3.
        credentialHelper = new CursorPanel(anchorView, uiHandler, backgroundHandler, callback, sessionListener, controls, sessionInfo);
        credentialHelper.setListener(credentialCallback);

        new ToolbarItem(header.switchUser) {
            @Override
            public void onClick(View v) {
                // The checks run in order. Not multi-window sends 206. Not widescreen sends 207.
                // Menu hidden with server type 5 opens dialog type 2. Anything else sends 205 with
                // isAdmin true. Every path closes the popup.
                if (!sessionInfo.onPause().isMultiWindow()) {
                    uiHandler.sendEmptyMessage(206);
                    dismissPopup();
                    return;
                }

                if (!sessionInfo.onPause().isWidescreen()) {
                    uiHandler.sendEmptyMessage(207);
                    dismissPopup();
                    return;
                }

                // With the menu hidden and a server type of 5, credentials are asked for
                // first. Either answer ends in message 205 with isAdmin false.
                if (!sessionInfo.onPause().isMenuVisible() && sessionInfo.onPause().getServerType() == 5) {
                    showCredentialDialog(2);
                    dismissPopup();
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("isAdmin", true);

                uiHandler.sendMessage(uiHandler.obtainMessage(205, bundle));
                dismissPopup();
            }
        };

        new ToolbarItem(header.reconnectAdmin) {
            @Override
            public void onClick(View v) {
                // While the pause state is not dismissed, this sends 211 and leaves the popup
                // open. Otherwise dialog type 1 opens, and its answer sends 204 carrying TRUE or
                // FALSE.
                if (!sessionInfo.onPause().isDismissed()) {
                    uiHandler.sendEmptyMessage(211);
                    return;
                }
                showCredentialDialog(1);
                dismissPopup();
            }
        };

        new ToolbarItem(header.reboot) {
            @Override
            public void onClick(View v) {
                // Not multi-window sends 209 and stops here.
                if (!sessionInfo.onPause().isMultiWindow()) {
                    uiHandler.sendEmptyMessage(209);
                    dismissPopup();
                    return;
                }

                // On a non-tablet, server types 0 and 1 always get 212. Other types get 210 only
                // when fullscreen, so type 3 fullscreen sends 210 and type 3 windowed sends 212.
                if (!sessionInfo.onPause().isTablet()) {
                    int multiWindowValue = sessionInfo.onPause().getServerType();
                    if (multiWindowValue == 1 || multiWindowValue == 0) {
                        uiHandler.sendEmptyMessage(212);
                    } else if (!sessionInfo.onPause().isFullscreen()) {
                        uiHandler.sendEmptyMessage(212);
                    } else {
                        uiHandler.sendEmptyMessage(210);
                    }
                    dismissPopup();
                    return;
                }

                // On a tablet, server type 5 hands off to credentialHelper. Any other type sends
                // 208 directly, with clientEnterCredential false and the current normalReboot.
                if (sessionInfo.onPause().getServerType() == 5) {
                    credentialHelper.onClick(v);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAdmin", true);
                    bundle.putBoolean("isNormalReboot", normalReboot);
                    bundle.putBoolean("clientEnterCredential", false);
                    uiHandler.sendMessage(uiHandler.obtainMessage(208, bundle));
                }
                dismissPopup();
            }
        };

        //Set initial states
        StatusUpdater.applyStatus(header.reboot, sessionInfo.onConnected().getValue(0));
        // Index map: 0 reboot, 1 reconnectAdmin, 2 switchUser, 3 sosOptionLine. iconObserver uses
        // the same map, so the initial state and later updates agree.
        StatusUpdater.applyStatus(header.reconnectAdmin, sessionInfo.onConnected().getValue(1));
        StatusUpdater.applyStatus(header.sosOptionLine, sessionInfo.onConnected().getValue(3));
        StatusUpdater.applyStatus(header.switchUser, sessionInfo.onConnected().getValue(2));

        // Compound drawables come in left, top, right, bottom order. Passing null at index 2 drops
        // only the reboot button's right drawable.
        Drawable[] compoundDrawables = header.reboot.getCompoundDrawables();
        header.reboot.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], null, compoundDrawables[3]);
        return listBinding.getRoot();
    }

    @Override
    protected void onShown() {
        super.onShown();

        // Registration here pairs with removal in onHidden, so the views are updated only while
        // the popup is shown.
        statusProvider.getObservable().addObserver(statusObserver);
        sessionInfo.onConnected().asObservable().addObserver(iconObserver);
        sessionInfo.onPause().asObservable().addObserver(adminObserver);
        // The pause state does not replay to a new observer, so the name label is synced here.
        adminObserver.update(null, 1);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        statusProvider.getObservable().deleteObserver(statusObserver);
        sessionInfo.onConnected().asObservable().deleteObserver(iconObserver);
        sessionInfo.onPause().asObservable().deleteObserver(adminObserver);
    }

    /**
     * The notification argument is an Integer id: 0 updates the name, 1 disconnect, 2 minimize.
     * Null and other ids are ignored. The value is read from the provider, not from the
     * notification.
     */
    private final Observer statusObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if (header == null) {
                return;
            }

            if (o != null) {
                Integer id = (Integer) o;
                int statusValue = statusProvider.getStatus(id);
                switch (id) {
                    case 0:
                        StatusUpdater.applyStatus(header.name, statusValue);
                        break;
                    case 1:
                        StatusUpdater.applyStatus(footer.disconnect, statusValue);
                        break;
                    case 2:
                        StatusUpdater.applyStatus(footer.minimize, statusValue);
                        break;
                }
            }
        }
    };

    /**
     * Same id map as the initial states. The value is re-read from the connected state for each
     * id.
     */
    private final Observer iconObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if (header == null) {
                return;
            }
            if (o != null) {
                Integer id = (Integer) o;
                int statusValue = sessionInfo.onConnected().getValue(id);
                switch (id) {
                    case 0:
                        StatusUpdater.applyStatus(header.reboot, statusValue);
                        break;
                    case 1:
                        StatusUpdater.applyStatus(header.reconnectAdmin, statusValue);
                        break;
                    case 2:
                        StatusUpdater.applyStatus(header.switchUser, statusValue);
                        break;
                    case 3:
                        StatusUpdater.applyStatus(header.sosOptionLine, statusValue);
                        break;
                }
            }
        }
    };

    /**
     * Reacts only to status 1. It re-reads menu visibility and rewrites the name label to match.
     */
    private final Observer adminObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if (o != null && header != null) {
                Integer status = (Integer) o;
                if (status == 1) {
                    if (sessionInfo.onPause().isMenuVisible()) {
                        header.name.setText(userName + "(admin)");
                    } else {
                        header.name.setText(userName);
                    }
                }
            }
        }
    };

    /**
     * The tag lookup stops a second dialog from opening while one is registered.
     * executePendingTransactions commits the show at once, so a fast second call already finds the
     * tag. The type travels in the arguments and comes back through the listener.
     */
    private void showCredentialDialog(int type) {
        androidx.fragment.app.FragmentManager fm = ((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager();
        if (fm.findFragmentByTag("CredentialChooseDialog") != null) {
            return;
        }

        androidx.fragment.app.DialogFragment dialog = new BottomDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        dialog.setArguments(args);
        dialog.setCancelable(true);
        ((BottomDialogFragment)dialog).setListener(credentialChooseListener);
        dialog.show(fm, "CredentialChooseDialog");
        fm.executePendingTransactions();
    }

    /**
     * A positive answer maps to the variant where the client enters credentials. A negative answer
     * maps to the plain variant.
     */
    private BottomDialogFragment.OnActionListener credentialChooseListener = new BottomDialogFragment.OnActionListener() {
        @Override
        public void onPositive(int type) {
            sendConnectWithCredentialMessage(type);
        }

        @Override
        public void onNegative(int type) {
            sendConnectMessage(type);
        }
    };

    /**
     * Type 1 sends 204 with FALSE. Type 2 sends 205 with isAdmin false. Type 3 sends 208 with menu
     * visibility as isAdmin plus the stored autoLogin and normalReboot. Every bundle carries
     * clientEnterCredential false, and any other type sends nothing.
     */
    private void sendConnectMessage(int type) {
        switch (type) {
            case 1:
                uiHandler.sendMessage(uiHandler.obtainMessage(204, Boolean.FALSE));
                break;
            case 2:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAdmin", false);
                bundle.putBoolean("clientEnterCredential", false);
                uiHandler.sendMessage(uiHandler.obtainMessage(205, bundle));
                break;
            case 3:
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("isAdmin", sessionInfo.onPause().isMenuVisible());
                bundle1.putBoolean("isAutoLogin", autoLogin);
                bundle1.putBoolean("isNormalReboot", normalReboot);
                bundle1.putBoolean("clientEnterCredential", false);

                uiHandler.sendMessage(uiHandler.obtainMessage(208, bundle1));
                break;
        }
    }

    /**
     * Mirrors sendConnectMessage with the same types and messages, but 204 carries TRUE and every
     * bundle has clientEnterCredential true.
     */
    private void sendConnectWithCredentialMessage(int type) {
        Bundle bundle;
        switch (type) {
            case 1:
                uiHandler.sendMessage(uiHandler.obtainMessage(204, Boolean.TRUE));
                break;
            case 2:
                    bundle = new Bundle();
                    bundle.putBoolean("isAdmin", false);
                    bundle.putBoolean("clientEnterCredential", true);
                    uiHandler.sendMessage(uiHandler.obtainMessage(205, bundle));
                break;
            case 3:
                    bundle = new Bundle();
                    bundle.putBoolean("isAdmin", sessionInfo.onPause().isMenuVisible());
                    bundle.putBoolean("isAutoLogin", autoLogin);
                    bundle.putBoolean("isNormalReboot", normalReboot);
                    bundle.putBoolean("clientEnterCredential", true);
                    uiHandler.sendMessage(uiHandler.obtainMessage(208, bundle));
                break;
        }
    }

    /**
     * Both toggle directions store the checkbox value as autoLogin. On sets normalReboot true and
     * off sets it false, and then dialog type 3 opens.
     */
    private CursorPanel.ToggleListener credentialCallback = new CursorPanel.ToggleListener() {
        @Override
        public void onToggledOn(boolean isChecked) {
            autoLogin = isChecked;
            normalReboot = true;
            showCredentialDialog(3);
        }

        @Override
        public void onToggledOff(boolean isChecked) {
            autoLogin = isChecked;
            normalReboot = false;
            showCredentialDialog(3);
        }
    };

    /**
     * Raw ArrayAdapter over the shared items list. Each row is the choice_text TextView, filled
     * from the node's name.
     */
    private static class ChoiceAdapter extends ArrayAdapter {
        private final DataSetObserver observer;

        {
            // The instance initializer runs before the constructor body, so the observer already
            // exists when it is registered.
            observer = new AdapterObserver();
        }

        /**
         * unregisterAll drops observers of adapters from earlier createContentView calls.
         */
        public ChoiceAdapter(Context context, int resource, int textViewResourceId, List objects, DataSetObservable observable) {
            super(context, resource, textViewResourceId, objects);
            if (observable != null) {
                observable.unregisterAll();
                observable.registerObserver(observer);
            }
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        /**
         * getView binds the name, then syncs the ListView's checked state. The row position is
         * offset by the header count because the ListView counts header rows in its checked
         * positions.
         */
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final TextView view = (TextView) super.getView(position, convertView, parent);
            SessionNodeJson item = (SessionNodeJson) getItem(position);
            view.setText(item.name);

            ListView listView = (ListView) parent;
            listView.setItemChecked(position + listView.getHeaderViewsCount(), item.checked);

            return view;
        }

        /**
         * These wrappers let the inner AdapterObserver reach the adapter's notify methods.
         */
        private void notifyItemsChanged() {
            super.notifyDataSetChanged();
        }

        private void notifyItemsInvalidated() {
            super.notifyDataSetInvalidated();
        }

        private class AdapterObserver extends DataSetObserver {

            @Override
            public void onChanged() {
                super.onChanged();
                notifyItemsChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                notifyItemsInvalidated();
            }
        }
    }
    
}
