/*
 * Builds and drives a toolbar popup whose content is a list with a video-settings header
 * (frame-rate row, orientation-lock row) above one row per display. Display data and server
 * settings arrive through setChoices and applySettings, which post onto uiHandler and update
 * choiceItems and fpsMode. The adapter learns of list changes through choiceObservable.
 * createContentView must run before header, frameHolder and prefs exist; until then fps changes
 * are only stored. While the popup is shown, settingsObserver applies status codes from
 * stateSource to the header rows and turns the display rows on or off, and onHidden detaches it
 * and resets the frame rate to its default.
 */
package com.galsario.remote.session.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsario.remote.bean.SessionMessage.SrsSettingsJson;
import com.galsario.remote.bean.SessionMessage.DisplayMonitorJson;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.ScreenOrientationHelper;
import com.galsario.remote.session.SessionView;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.command.CommandChannelHolder;
import com.galsario.remote.utils.PrefsUtils;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.view.binding.FrameSettingsBinding;
import com.galsario.remote.view.binding.ToolbarChoiceListBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SessionToolbar3 extends PopupPresenter {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");
    /**
     * Supplies a status code per item key; its observable passes the key (0, 1 or 2) as the update
     * argument.
     */
    private final StatusUpdater.LayoutState stateSource;
    /**
     * Backing list shared with ChoiceAdapter; it is changed only inside runnables posted to
     * uiHandler, and each change is then announced through choiceObservable.
     */
    private final List<ChoiceHolder.ChoiceItem> choiceItems = new ArrayList<>();
    private final ChoiceHolder choiceHolder = new ChoiceHolder();
    private final Observer settingsObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            // A null argument carries no item key, so nothing is updated; keys other than 0, 1 or
            // 2 fall through with no effect.
            if (arg == null)
                return;
            int macro = (Integer) arg;
            int state = stateSource.getStatus(macro);
            switch (macro) {
                case 2:
                    // display list
                    StatusUpdater.applyStatus(header.line, state);
                    // The display rows are enabled exactly when StatusUpdater.toVisibility maps the
                    // state to 0. When disabled, the adapter reports zero rows and only the header
                    // stays visible.
                    choiceHolder.setAdapterEnabled(StatusUpdater.toVisibility(state) == 0);
                    break;
                case 0:
                    // frame rate item
                    StatusUpdater.applyStatus(header.frameRate, state);
                    break;
                case 1:
                    // orientation lock item
                    StatusUpdater.applyStatus(header.lockOrientation, state);
                    break;
                default:
            }
        }
    };
    private HashMap<String, BasePresenter> presenters;
    private SessionView.ViewListener sessionHandler;
    private SharedPreferences prefs;
    /**
     * Kept even while no popup content exists, so a newly built FrameViewHolder starts from the
     * latest mode.
     */
    private FrameRateItem.FrameRate fpsMode;
    private FrameViewHolder frameHolder;
    private int displayIndex;
    private FrameSettingsBinding header;
    /**
     * The one source of list-change notices; each new ChoiceAdapter clears its observers and
     * registers itself, so only the latest adapter is notified.
     */
    private final DataSetObservable choiceObservable = new DataSetObservable();


    public SessionToolbar3(View anchorView, Handler uiHandler, Handler backgroundHandler, BasePresenter.DismissCallback dismissCallback,
                           HashMap<String, BasePresenter> presenters, SessionView.ViewListener sessionHandler, int displayIndex, ToolbarControls controls, StatusUpdater.LayoutState stateSource) {
        super(anchorView, uiHandler, backgroundHandler, dismissCallback, sessionHandler, controls);
        this.presenters = presenters;
        this.sessionHandler = sessionHandler;
        this.displayIndex = displayIndex;
        // Picks the default mode for the server type, with HIGH as the fallback; frameHolder is
        // still null here, so the value is only stored.
        setFpsMode(FrameRateItem.FrameRate.fromFps(controls.getServerType(), FrameRateItem.FrameRate.HIGH));
        this.stateSource = stateSource;
    }

    private void setFpsMode(FrameRateItem.FrameRate fpsMode) {
        // A null mode leaves the current one unchanged, so callers can pass fromFps results
        // straight in.
        if (fpsMode == null)
            return;
        // Rebinding only on a real change keeps the FrameRateItem presenter from being reset to
        // the mode it already has.
        if (this.fpsMode != fpsMode) {
            this.fpsMode = fpsMode;
            LOG.trace("setFpsMode:{}", fpsMode);
            if (frameHolder != null) {
                frameHolder.bindFps(fpsMode);
            }
        }
    }

    void applySettings(final SrsSettingsJson settings) {
        LOG.trace("settings:{}", settings);
        // Posted to uiHandler so fpsMode and the bound label change on that handler's thread, in
        // order with the other posted updates.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (settings != null && settings.fps != null) {
                    setFpsMode(FrameRateItem.FrameRate.fromFps(settings.fps, null));
                }
            }
        });
    }

    void setChoices(final List<DisplayMonitorJson> choices) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                choiceItems.clear();
                // An empty or null list yields a single placeholder row marked all; for example
                // null gives 1 row, and three monitors give 3 rows with all=false.
                if (choices == null || choices.size() <= 0) {
                    choiceItems.add(new ChoiceHolder.ChoiceItem(true, null));
                } else {
                    for (DisplayMonitorJson entry : choices) {
                        choiceItems.add(new ChoiceHolder.ChoiceItem(false, entry));
                    }
                }
                // Reaches AdapterObserver.onChanged and then notifyDataSetChanged, so the ListView
                // redraws from the new list.
                choiceObservable.notifyChanged();
            }
        });
    }

    @Override
    public void onClick(View anchorView) {
        togglePopup();
    }

    @Override
    protected View createContentView() {
        Context context = anchorView.getContext();
        prefs = PrefsUtils.getPreferences(context);
        LayoutInflater contentInflator = LayoutInflater.from(context);
        ToolbarChoiceListBinding viewBinding = ToolbarChoiceListBinding.bind(contentInflator.inflate(R.layout.session_toolbar_choice_list, null));
        header = FrameSettingsBinding.bind(contentInflator.inflate(R.layout.session_toolbar_video_header, null));
        // The header is not selectable and shifts every adapter position by one in the ListView;
        // onItemClick and setItemChecked take this into account.
        viewBinding.listView.addHeaderView(header.getLayout(), null, false);
        choiceHolder.bindChoices(context, viewBinding.listView, choiceItems, choiceObservable, uiHandler);
        // Rebuilt each time the content view is created. Its constructor replaces the
        // FrameRateItem entry in presenters.
        frameHolder = new FrameViewHolder(header.frameRate, fpsMode);
        // The lock row needs an Activity to change the screen orientation.
        Activity activity = ViewUtils.getActivity(header.lockOrientation);
        if (activity != null) {
            // Not stored; its constructor applies the saved lock preference to the activity right
            // away.
            new LockOrientationViewHolder(header.lockOrientation, activity);
        } else {
            //hide item if we don't have access to activity
            header.lockOrientation.setVisibility(View.GONE);
        }

        return viewBinding.getRoot();
    }

    @Override
    protected void onShown() {
        super.onShown();
        // settingsObserver is registered only while the popup is shown.
        stateSource.getObservable().addObserver(settingsObserver);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // Resets the frame-rate mode to the server-type default each time the popup hides.
        setFpsMode(FrameRateItem.FrameRate.fromFps(controls.getServerType(), FrameRateItem.FrameRate.HIGH));
        stateSource.getObservable().deleteObserver(settingsObserver);
    }

    private class FrameViewHolder extends ToolbarItem {

        private final FrameRateItem presenter;
        private final TextView frameName;

        public FrameViewHolder(View view, FrameRateItem.FrameRate initialFrameRate) {
            super(view);
            frameName = (TextView) view.findViewById(R.id.frame_name);
            // A fresh FrameRateItem for each content view; putting it under its simple class name
            // replaces any earlier one in presenters.
            presenter = new FrameRateItem(anchorView, uiHandler, backgroundHandler, callback, sessionHandler, controls);
            presenters.put(FrameRateItem.class.getSimpleName(), presenter);
            bindFps(initialFrameRate);
        }

        @Override
        public void onClick(View view) {
            logger.trace("");
            // The toolbar popup is dismissed before the frame-rate presenter handles the click.
            dismissPopup();
            presenter.onClick(view);
        }

        private void bindFps(FrameRateItem.FrameRate fps) {
            if (fps != null) {
                frameName.setText(fps.labelRes);
                presenter.setMode(fps);
            }
        }
    }

    private class LockOrientationViewHolder extends ToolbarItem {

        private final ScreenOrientationHelper orientationLock;
        /**
         * Null until the first setLocked, which forces that first call to apply the lock and write
         * the preference.
         */
        private Boolean lockValue;

        public LockOrientationViewHolder(View view, Activity activity) {
            super(view);
            orientationLock = new ScreenOrientationHelper(activity);
            setLocked(((Boolean) getPayload()).booleanValue());
        }

        void setLocked(boolean lock) {
            // On the first call lockValue is null, so the lock is applied; later calls with the
            // same value do nothing.
            if (lockValue == null || lockValue != lock) {
                lockValue = lock;
                logger.trace("setLockValue to {}", lock);
                if (view != null)
                    ((CheckedTextView) view).setChecked(lock);

                if (lock) {
                    orientationLock.lockCurrentOrientation();
                    // Saved so that getPayload restores the same lock the next time the content is
                    // built.
                    prefs.edit().putBoolean("SP_KEY_LOCK_ORIENTATION", true).apply();
                } else {
                    orientationLock.unlockOrientation();
                    prefs.edit().putBoolean("SP_KEY_LOCK_ORIENTATION", false).apply();
                }
            }
        }

        @Override
        public void onClick(View view) {
            logger.trace("");
            // The new state is the opposite of what the row shows; for example a checked row
            // becomes unlocked and sends 105.
            boolean lock = !((CheckedTextView) view).isChecked();
            setLocked(lock);
            backgroundHandler.sendEmptyMessage(lock ? 104 : 105);
            hide();
        }

        @Override
        public Object getPayload() {
            return prefs.getBoolean("SP_KEY_LOCK_ORIENTATION", false);
        }
    }

    private static class ChoiceHolder {
        private ChoiceAdapter adapter;

        /**
         * Wraps choiceItems and reports zero rows while disabled; enabled starts false, so no
         * display rows show until the observer enables them.
         */
        private static class ChoiceAdapter extends ArrayAdapter<ChoiceItem> {
            private final DataSetObserver observer = new AdapterObserver();
            private boolean enabled;

            private void setEnabled(boolean enable) {
                enabled = enable;
                // Invalidation makes the ListView query getCount again, so toggling hides or
                // restores all rows at once.
                notifyInvalidated();
            }

            private class AdapterObserver extends DataSetObserver {
                @Override
                public void onChanged() {
                    super.onChanged();
                    ChoiceAdapter.this.notifyChanged();
                }

                @Override
                public void onInvalidated() {
                    super.onInvalidated();
                    ChoiceAdapter.this.notifyInvalidated();
                }
            }

            public ChoiceAdapter(Context context, int resource, int textViewResourceId, List<ChoiceItem> objects, DataSetObservable changeObservable) {
                super(context, resource, textViewResourceId, objects);
                if (changeObservable != null) {
                    // unregisterAll drops the adapter observer of any earlier content view before
                    // this one is attached.
                    changeObservable.unregisterAll();
                    changeObservable.registerObserver(observer);
                }
            }

            @Override
            public int getCount() {
                return enabled ? super.getCount() : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                SessionToolbar3.ChoiceHolder.ChoiceItem item = getItem(position);
                Drawable[] drawables = v.getCompoundDrawables();
                // The placeholder row shows the generic switch-monitor label and icon. A real
                // display shows its name and the all-displays icon when isAllDisplays, and its row
                // is checked when it is active.
                if (item.all) {
                    v.setCompoundDrawablesWithIntrinsicBounds(v.getResources().getDrawable(R.drawable.tob_switch_display_selector), drawables[1], drawables[2], drawables[3]);
                    v.setText(v.getResources().getString(R.string.tob_switch_monitor));
                } else {
                    v.setCompoundDrawablesWithIntrinsicBounds(item.entry.isAllDisplays() ? v.getResources().getDrawable(R.drawable.tob_switch_monitor_all_selector) : v.getResources().getDrawable(R.drawable.tob_switch_display_selector), drawables[1], drawables[2], drawables[3]);
                    v.setText(item.entry.name);
                    if (item.entry != null) {
                        ListView parentListView = (ListView) parent;
                        int headerViewsCount = parentListView.getHeaderViewsCount();
                        // ListView positions include the header, so with one header adapter row 0
                        // is ListView position 1.
                        parentListView.setItemChecked(position + headerViewsCount, item.entry.isActive());
                    }
                }
                return v;
            }

            private void notifyChanged() {
                super.notifyDataSetChanged();
            }

            private void notifyInvalidated() {
                super.notifyDataSetInvalidated();
            }
        }

        private void setAdapterEnabled(boolean enabled) {
            if (this.adapter != null)
                this.adapter.setEnabled(enabled);
        }

        private void bindChoices(Context context, ListView listView, List<ChoiceItem> choiceItems, DataSetObservable changeObservable, final Handler uiHandler) {
            if (listView == null)
                return;
            int layoutId = R.layout.session_toolbar_choice_list_item;
            int displayTextViewResourceId = R.id.choice_text;
            listView.setAdapter(this.adapter = new ChoiceAdapter(context, layoutId, displayTextViewResourceId, choiceItems, changeObservable));
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            // Checks only the first placeholder row, offset by the header count; for real displays
            // the checked state is set in getView.
            for (int i = 0; i < choiceItems.size(); i++) {
                ChoiceItem item = choiceItems.get(i);
                if (item != null) {
                    int headerViewsCount = listView.getHeaderViewsCount();
                    if (item.all) {
                        listView.setItemChecked(i + headerViewsCount, true);
                        break;
                    }
                }
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int which, long id) {
                    // the list has one header view
                    ChoiceItem item = adapter.getItem(which - 1);
                    if (item.all) {
                        // The placeholder cycles to the next monitor through a message to
                        // uiHandler. A real display is switched only when it is not already
                        // active, and 104 is sent afterwards.
                        uiHandler.obtainMessage(104, Session.VideoSwitchMode.VIDEO_SWITCH_MONITOR_NEXT).sendToTarget();
                    } else {
                        if (item.entry != null) {
                            if (!item.entry.isActive()) {
                                CommandChannelHolder.getInstance().setDisplay(item.entry.id.intValue());
                                if (uiHandler != null)
                                    uiHandler.sendEmptyMessage(104);
                            }
                        } else
                            LOG.trace("skip, already active");
                    }
                }
            });
            listView.setDivider(null);

        }

        /**
         * all marks the placeholder row created when no display list is known; entry is null in
         * that case.
         */
        private static class ChoiceItem {
            private final boolean all;
            private final DisplayMonitorJson entry;

            private ChoiceItem(boolean all, DisplayMonitorJson entry) {
                this.all = all;
                this.entry = entry;
            }
        }
    }

}
