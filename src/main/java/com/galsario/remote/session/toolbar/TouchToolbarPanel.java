/*
 * Shows a popup list of touch modes, with a footer of on-screen toggles and a settings item. The
 * list always has gesture mode, and it has trackpad mode only when isEnabled() is true. Picking a
 * mode stores it in global preferences, posts message 101 with the mode, and hides the popup. Each
 * row's next button opens SensitivityPanel or TouchModeToolbar. Footer toggles flip their check
 * and post their own message codes. setTouchMode and setSessionInfo can be called before the
 * content exists; the saved session info is applied again when the content is built. While the
 * popup is shown, an observer maps hub states 2, 4 and 3 onto footer views.
 */
package com.galsario.remote.session.toolbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galsario.remote.AppEnvironment;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.session.SessionView;
import com.galsario.remote.session.cursor.CursorController;
import com.galsario.remote.session.trackpad.TrackpadSettings;
import com.galsario.remote.utils.PrefsUtils;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.view.R;
import com.galsario.remote.view.binding.ToolbarChoiceListBinding;
import com.galsario.remote.view.binding.ToolbarCursorBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

////////////////////////////////////////////////////////////////////////////////
// TouchToolbarPanel
//
// Toolbar popup for choosing the touch mode and toggling the on-screen
// helpers (scrollbar, arrow keys, remote cursor).
////////////////////////////////////////////////////////////////////////////////
public final class TouchToolbarPanel extends PopupPresenter {
    /**
     * The last info passed to setSessionInfo, kept so createContentView can apply it to a newly
     * built cursor toggle.
     */
    private SessionMessage.SrsSettingsJson sessionInfo;
    public boolean showOnStart = true;
    /**
     * Decides whether the trackpad row, the scrollbar and arrow rows, and the settings item for
     * session type 2 are offered.
     */
    private boolean enabled = true;
    private TrackpadSettings sessionSettings;
    /**
     * Together with isEnabled(), decides whether the settings item is hidden or gets a SendItem.
     */
    private int sessionType;
    private HashMap<String, BasePresenter> settingsMap;
    private SessionView.ViewListener sessionHost;
    private final StatusUpdater.ObservableHub observableHub;

    public TouchToolbarPanel(View anchor, Handler uiHandler, Handler backgroundHandler,
                             BasePresenter.DismissCallback callback, TrackpadSettings sessionSettings,
                             HashMap<String, BasePresenter> settingsMap, SessionView.ViewListener sessionHost, ToolbarControls controls, StatusUpdater.ObservableHub observableHub) {
        super(anchor, uiHandler, backgroundHandler, callback, sessionHost, controls);
        this.sessionSettings = sessionSettings;
        this.settingsMap = settingsMap;
        this.sessionHost = sessionHost;
        this.observableHub = observableHub;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * Called by TrackpadToggle on every click, so it has to be set before the cursor toggle can be
     * used.
     */
    private CursorController sessionListener;
    public final void setSessionListener(CursorController l) {
        sessionListener = l;
    }

    private TouchModeMenu touchModeMenu;
    private SharedPreferences userPrefs, globalPrefs;
    private ToolbarCursorBinding footerBinding;
    private ScrollbarToggle scrollbarToggle;
    private TrackpadToggle trackpadToggle;
    private ArrowKeyToggle arrowKeyToggle;

    private final Observer stateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (footerBinding == null) {
                return;
            }
            if (data != null) {
                final int state = Integer.class.cast(data);

                // The status is read for every state, but only states 2, 4 and 3 are applied: to
                // the cursor toggle, the scrollbar row and the arrow row. Other states are
                // ignored.
                final int status = observableHub.getStatus(state);

                switch (state) {
                    case 2:
                        StatusUpdater.applyStatus(footerBinding.hideRemoteCursor, status);
                        break;
                    case 4:
                        StatusUpdater.applyStatus(footerBinding.onscreenScrollbarLayout, status);
                        break;
                    case 3:
                        StatusUpdater.applyStatus(footerBinding.onscreenArrowLayout, status);
                        break;
                }
            }
        }
    };

    ////////////////////////////////////////////////////////////////////////////////
    // onClick()
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        togglePopup();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // createContentView()
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    protected View createContentView() {
        log.trace("");
        Context appCtx = anchorView.getContext();
        LayoutInflater inflater = LayoutInflater.from(appCtx);
        AppEnvironment env = AppEnvironment.class.cast(appCtx.getApplicationContext());
        userPrefs = PrefsUtils.getUserPreferences(appCtx, env.getPreferenceScope());
        globalPrefs = PrefsUtils.getGlobalPreferences(appCtx);

        ToolbarChoiceListBinding wrapper = ToolbarChoiceListBinding.bind(inflater.inflate(R.layout.session_toolbar_choice_list, null)
        );

        ListView choiceList = wrapper.listView;
        // The menu may already exist because setTouchMode created it, but bindListView then
        // replaces its mode with the saved preference.
        if (touchModeMenu == null) {
            touchModeMenu = new TouchModeMenu();
        }
        touchModeMenu.bindListView(choiceList);

        ////////////////////////////////////////////////////////////////////////////////
        // footer buttons
        ////////////////////////////////////////////////////////////////////////////////
        SharedPreferences prefs = AppEnvironment.class.cast(appCtx.getApplicationContext())
                .createSettings(null)
                .getPreferences();

        footerBinding = ToolbarCursorBinding.bind(
                inflater.inflate(R.layout.session_toolbar_onscreen_footer, null)
        );
        LinearLayout footer = footerBinding.getRoot();
        // The footer is added as a non-selectable row before the adapter is set, so item-click
        // positions match menuItems.
        choiceList.addFooterView(footer, null, false);

        // scrollbar
        {
            CheckedTextView view = footerBinding.onscreenScrollbar;
            final boolean checked =
                    prefs.getBoolean("SP_KEY_SHOW_SCROLLBAR", false);
            // A stored false leaves the check state from the layout unchanged; only a stored true
            // sets it.
            if (checked)
                view.setChecked(true);
            scrollbarToggle = new ScrollbarToggle(view);

            View typingIndicatorNext = footerBinding.onscreenScrollbarNext;
            new SendAndHideItem(typingIndicatorNext);
        }
        // arrow key
        {
            CheckedTextView view = footerBinding.onscreenArrow;
            final boolean checked =
                    prefs.getBoolean("ARROW_KEY_INFO_SHOW", false);
            if (checked)
                view.setChecked(true);
            arrowKeyToggle = new ArrowKeyToggle(view);

            View typingIndicatorNext = footerBinding.onscreenArrowNext;
            new SendAndHideItem(typingIndicatorNext);
        }

        {
            // When disabled, the scrollbar and arrow rows are hidden, matching the trackpad row
            // being left out of the menu.
            if(!isEnabled())
            {
                footerBinding.onscreenScrollbarLayout.setVisibility(View.GONE);
                footerBinding.onscreenArrowLayout.setVisibility(View.GONE);
            }
        }

        {
            CheckedTextView view = footerBinding.hideRemoteCursor;
            trackpadToggle = new TrackpadToggle(view);
        }

        {
            View settings = footerBinding.settingsHintHelp;
            // Hidden for session types 0 and 1, and for type 2 when not enabled; any other case
            // gets a SendItem. For example, type 2 when enabled or type 5 both post message 100 on
            // click.
            if (sessionType == 0
                    || (sessionType == 2
                        && !isEnabled()))
                settings.setVisibility(View.GONE);
            else if (sessionType == 1)
                settings.setVisibility(View.GONE);
            else
                new SendItem(settings);
        }

        // choice list
        final TouchModeAdapter touchModeAdapter =
                new TouchModeAdapter(appCtx,
                        R.layout.session_toolbar_choice_list_item_next,
                        R.id.choice_text, touchModeMenu.menuItems
                );

        choiceList.setAdapter(touchModeAdapter);

        choiceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                log.trace("position:{}", position);
                touchModeMenu.selectItem(view, position);
            }
        });

        choiceList.setDivider(null);
        // restore checked
        if (touchModeMenu.touchMode != TouchMode.UNDEFINED_MODE && touchModeMenu.touchMode != TouchMode.VIEWER_MODE) {
            for (int i = 0; i < touchModeMenu.menuItems.size(); i++) {
                if (touchModeMenu.menuItems.get(i).mode == touchModeMenu.touchMode) {
                    choiceList.setItemChecked(i, true);
                    break;
                }
            }
        }

        // Applies the stored info to the cursor toggle that was just created.
        setSessionInfo(sessionInfo);

        return wrapper.getRoot();
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        observableHub.getObservable().deleteObserver(stateObserver);
    }

    @Override
    protected void onShown() {
        super.onShown();
        observableHub.getObservable().addObserver(stateObserver);
    }

    public boolean isEnabled() {
        return enabled;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // setTouchMode()
    ////////////////////////////////////////////////////////////////////////////////
    public void setTouchMode(TouchMode touchMode) {
        // Three cases. If the menu exists and the mode differs, the field changes and the matching
        // row is checked. If the mode is the same, nothing happens. If there is no menu yet, one
        // is created to hold the mode. Before binding, menuItems is empty, so the loop only leaves
        // the field changed.
        if (touchModeMenu != null && touchMode != touchModeMenu.touchMode) {
            touchModeMenu.touchMode = touchMode;

            for (int i = 0; i < touchModeMenu.menuItems.size(); i++) {
                if (touchModeMenu.menuItems.get(i).mode == touchModeMenu.touchMode) {
                    touchModeMenu.listView.setItemChecked(i, true);
                    break;
                }
            }

        } else if (touchModeMenu == null) {
            // touchMode may be changed before panel is ever shown
            touchModeMenu = new TouchModeMenu();
            touchModeMenu.touchMode = touchMode;
        }
    }

    /**
     * The view work is posted to uiHandler, and nothing happens if the toggle has not been built
     * yet. A non-null showCursor shows the toggle, checked when the value is above 0: 1 checks it
     * and 0 clears it. A null info or null showCursor hides it.
     */
    void setSessionInfo(final SessionMessage.SrsSettingsJson info) {
        sessionInfo = info;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (trackpadToggle != null) {
                    if (info != null && info.showCursor != null) {
                        trackpadToggle.view.setVisibility(View.VISIBLE);
                        boolean value = (info.showCursor.intValue() > 0);
                        ((CheckedTextView) trackpadToggle.view).setChecked(value);
                    } else {
                        trackpadToggle.view.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////
    // TouchModeMenu
    ////////////////////////////////////////////////////////////////////////////////
    private class TouchModeMenu extends ToolbarItem {

        private final String prefKey = "SAVED_TOUCH_MODE";
        TouchMode touchMode = TouchMode.GESTURE_MODE;
        ListView listView;

        private TouchModeMenu() {
        }

        final List<TouchModeItem> menuItems = new ArrayList<>();

        public void bindListView(View view) {
            // Reads the saved mode. A value still held in user preferences wins; it is copied to
            // global preferences and removed from the user ones.
            String value = globalPrefs.getString(prefKey, "TOUCH_MODE");
            if (userPrefs.contains(prefKey)) {
                value = userPrefs.getString(prefKey, "TOUCH_MODE");
                // move to global setting, remove the old one
                globalPrefs.edit().putString(prefKey, value).apply();
                userPrefs.edit().remove(prefKey).apply();
            }

            // Only "MOUSE_MODE" maps to trackpad; any other value, including the default
            // "TOUCH_MODE", maps to gesture.
            touchMode = (value.equals("MOUSE_MODE")) ?
                    TouchMode.TRACKPAD_MODE : TouchMode.GESTURE_MODE;

            listView = ListView.class.cast(view);
            buildMenuItems(view.getContext());
        }

        synchronized private void buildMenuItems(Context context)
        {
            // The list is cleared first, so rebinding does not duplicate entries. Gesture is
            // always at position 0 and trackpad, when present, at position 1.
            menuItems.clear();
            menuItems.add(new TouchModeItem(
                    R.drawable.tob_onscreen_gesture_selector,
                    context.getString(R.string.gesture_mode),
                    TouchMode.GESTURE_MODE));

            if (isEnabled()) {
                menuItems.add(new TouchModeItem(
                        R.drawable.tob_onscreen_mouse_selector,
                        context.getString(R.string.gesture_mode_trackpad),
                        TouchMode.TRACKPAD_MODE));
            }
        }


        @Override
        public void onClick(View sender) {
            logger.trace("");
        }

        public void selectItem(View view, int position) {
            logger.trace("");
            touchMode = menuItems.get(position).mode;
            // Message 101 carries arg1 1, arg2 0 and the chosen mode as its object.
            uiHandler.obtainMessage(
                    101,
                    1,
                    0, touchMode
            ).sendToTarget();

            // The stored strings are the ones bindListView maps back, so the choice survives the
            // next build.
            switch (touchMode) {
                case TRACKPAD_MODE:
                    globalPrefs.edit().putString(prefKey, "MOUSE_MODE").apply();
                    break;
                default:
                    globalPrefs.edit().putString(prefKey, "TOUCH_MODE").apply();
                    break;
            }

            hide();
        }
    } // TouchModeMenu

    private static class TouchModeItem {
        public TouchModeItem(int iconRes, String label, TouchMode mode) {
            this.iconRes = iconRes;
            this.label = label;
            this.mode = mode;
        }

        public int iconRes;
        public String label;
        public TouchMode mode;
    }

    private class TouchModeAdapter extends ArrayAdapter {

        public TouchModeAdapter(Context context, int resource, int textViewResourceId, List objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            // The width is set only on newly inflated rows, as the popup width minus 32dp;
            // recycled rows already have it.
            if (convertView == null) {
                view.setLayoutParams(new AbsListView.LayoutParams(
                        getPopupWidth() - ViewUtils.dpToPx(view.getContext(), 32),
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            CheckedTextView choice = CheckedTextView.class.cast(view.findViewById(R.id.choice_text));
            final TouchModeItem item = (TouchModeItem) getItem(position);
            Drawable[] compoundDrawables = choice.getCompoundDrawables();
            // Only the left drawable is replaced with the item icon; the top, right and bottom
            // drawables are kept.
            choice.setCompoundDrawablesWithIntrinsicBounds(
                    choice.getResources().getDrawable(item.iconRes),
                    compoundDrawables[1],
                    compoundDrawables[2],
                    compoundDrawables[3]
            );

            choice.setText(item.label);

            // The check is recomputed on every bind because a recycled row may carry another row's
            // state.
            if (item.mode == touchModeMenu.touchMode) {
                choice.setChecked(true);
            } else {
                choice.setChecked(false);
            }

            View nextButton = view.findViewById(R.id.next);
            // The listener is attached again on each bind so it captures this row's item. Each
            // click builds a new panel, toggles it open, then dismisses this popup.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (item.mode) {
                        case TRACKPAD_MODE: // Gesture Trackpad
                            new SensitivityPanel(
                                    anchorView,
                                    uiHandler,
                                    backgroundHandler,
                                    callback,
                                    sessionSettings,
                                    sessionHost,
                                    controls,
                                    observableHub).onClick(view);
                            dismissPopup();
                            break;
                        case GESTURE_MODE:
                            new TouchModeToolbar(
                                    anchorView,
                                    uiHandler,
                                    backgroundHandler,
                                    callback,
                                    sessionHost,
                                    controls,
                                    observableHub).onClick(view);
                            dismissPopup();
                            break;
                        default:
                            break;
                    }
                }
            });

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // ScrollbarToggle
    ////////////////////////////////////////////////////////////////////////////////
    private class ScrollbarToggle extends ToolbarItem {

        private ScrollbarToggle(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            logger.trace("");
            CheckedTextView view = CheckedTextView.class.cast(v);
            boolean checked = view.isChecked();
            // Flips the check, posts message 613, and then hides the popup.
            view.setChecked(!checked);

            // send message to Sender
            uiHandler.sendEmptyMessage(613);

            // close the popup
            hide();
        }

        @Override
        public Object getPayload() {
            CheckedTextView view = (CheckedTextView) this.view;
            return view.isChecked();
        }
    } // ScrollbarToggle

    ////////////////////////////////////////////////////////////////////////////////
    // ArrowKeyToggle
    ////////////////////////////////////////////////////////////////////////////////
    private class ArrowKeyToggle extends ToolbarItem {

        public ArrowKeyToggle(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            CheckedTextView view = (CheckedTextView) v;
            boolean checked = view.isChecked();
            // Flips the check, posts message 610, and then hides the popup.
            view.setChecked(!checked);

            // send message to Sender
            uiHandler.sendEmptyMessage(610);

            // close the toolbar
            hide();
        }

        @Override
        public Object getPayload() {
            CheckedTextView view = (CheckedTextView) this.view;
            return view.isChecked();
        }
    } // ArrowKeyToggle

    ////////////////////////////////////////////////////////////////////////////////
    // TrackpadToggle
    ////////////////////////////////////////////////////////////////////////////////
    private class TrackpadToggle extends ToolbarItem {

        public TrackpadToggle(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            logger.trace("");

            CheckedTextView view = (CheckedTextView) v;
            boolean checked = view.isChecked();
            // checked holds the state before the flip. Going from unchecked to checked calls
            // show(), the reverse calls hide(), and setDismissed receives the new checked state.
            view.setChecked(!checked);

            // send message to Sender
            if (!checked)
                sessionListener.show();
            else
                sessionListener.hide();

            controls.setDismissed(!checked);

            // close the toolbar
            dismissPopup();
        }

        @Override
        public Object getPayload() {
            CheckedTextView view = (CheckedTextView) this.view;
            return view.isChecked();
        }
    } // TrackpadToggle

    ////////////////////////////////////////////////////////////////////////////////
    // SendItem
    ////////////////////////////////////////////////////////////////////////////////
    private class SendItem extends ToolbarItem {

        public SendItem(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            logger.trace("");

            if (uiHandler != null) {
                // Message 100 is posted only when a handler is present; the popup hides either
                // way.
                uiHandler.sendEmptyMessage(100);
            }
            hide();
        }
    } // SendItem

    ////////////////////////////////////////////////////////////////////////////////
    // SendAndHideItem
    ////////////////////////////////////////////////////////////////////////////////
    private class SendAndHideItem extends ToolbarItem {

        public SendAndHideItem(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            logger.trace("");
            // Both next items in the footer post the same message 611 and then dismiss the popup.
            uiHandler.sendEmptyMessage(611);
            dismissPopup();
        }
    } // SendAndHideItem

}
