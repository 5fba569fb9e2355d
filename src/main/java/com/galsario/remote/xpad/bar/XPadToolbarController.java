/*
 * Runs the controls around the gamepad overlay. It inflates a root layout into the given parent
 * and wires the toolbar, the collapsed indicator strip, a horizontal profile list and three popup
 * menus, with a profile editor sharing the same frame. Toolbar clicks come in through onClick, and
 * the indicator controller posts numbered requests to ToolbarHandler; both paths end in the same
 * toggle and visibility methods. The selected profile is the shared state read by the widget
 * layer, title, share button, editor and save logic. The root starts hidden until show(); hide()
 * and release() undo it.
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.res.R;
import com.galsario.remote.utils.PrefsUtils;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.xpad.GamepadLayout;
import com.galsario.remote.xpad.GamepadToast;
import com.galsario.remote.xpad.WidgetUtils;
import com.galsario.remote.xpad.bar.ProfileAdapter.OnProfileSelectedListener;
import com.galsario.remote.xpad.bar.ProfileManager.Profile;
import com.galsario.remote.xpad.editor.ProfileEditor;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles clicks for every view bound by bindToolbarButtons; bindIndicatorButtons only records
 * indicator views and attaches nothing to them.
 */
public class XPadToolbarController implements View.OnClickListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    /**
     * Toolbar views keyed by their own id; setToolbarEnabled walks this map to grey out or restore
     * each entry.
     */
    private final SparseArray<View> toolbarButtons = new SparseArray<View>();
    /**
     * Indicator strip views keyed by id, read only by setToolbarEnabled.
     */
    private final SparseArray<View> indicatorButtons = new SparseArray<View>();
    private final LinearLayout toolbarScrollPanel;

    /**
     * Gets requests from IndicatorController and the delayed deletion-hint request posted by
     * toggleProfileBar, handled on the looper of the thread that builds this object.
     */
    private ToolbarHandler toolbarHandler = new ToolbarHandler();
    private final RelativeLayout rootView;
    private final LinearLayout toolbarView;
    private final LinearLayout profileBarView;

    private final ProfileEditor profileEditor;

    private final IndicatorController indicatorController;
    private ProfileAdapter profileListAdapter;
    private HorizontalListView profileListView;
    /**
     * The ProfileManager handed to profileListAdapter during setup; onSave reaches a manager
     * through profileListAdapter.getManager() instead of through this field.
     */
    private ProfileManager profileAdapter;

    private final FrameLayout gamepadFrame;
    /**
     * Widget layer for the selected profile; its visibility is the all-keys state, and start/stop
     * bracket editing.
     */
    private final GamepadLayout widgetOverlay;

    private final GamepadToast overlayLayer;

    private final Context context;
    private final Handler uiHandler;

    /**
     * Optional host listener; it gets background touches only when the down press was not used to
     * leave delete mode or close the profile bar.
     */
    private View.OnTouchListener touchListener;
    /**
     * Null after show() until a profile is picked; setToolbarEnabled, the edit button and the
     * share popup check for null before using it.
     */
    private Profile selectedProfile;
    private List<String> helpMenuItems;
    /**
     * Each popup is built on its first toggle and then reused, so its contents reflect the state
     * at build time unless updated by its listeners.
     */
    private PopupWindow helpPopup;
    private PopupWindow sharePopup;
    private PopupWindow settingPopup;

    private final SharedPreferences prefs;
    private final RelativeLayout parentLayout;

    private ServerInfoBean serverInfo;

    /**
     * Builds the full view tree and adds it to parent right away but leaves it GONE, so callers
     * must call show() to display it. serverBean's type() is passed to both the profile adapter
     * and the editor.
     */
    public XPadToolbarController(Context ctx, RelativeLayout parent, Handler uiHandler, ServerInfoBean serverBean) {
        this.context = ctx;
        this.parentLayout = parent;
        this.uiHandler = uiHandler;
        this.serverInfo = serverBean;

        overlayLayer = new GamepadToast(ctx);

        final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false so the parent only supplies layout params; the view is added to
        // parentLayout explicitly a few lines down.
        rootView = (RelativeLayout) inflater.inflate(R.layout.xpad_root, parentLayout, false);
        // On a down press this first leaves delete mode, else closes an open profile bar,
        // consuming the touch either way. It relies on profileListAdapter, which setupProfileList
        // assigns later in this constructor.
        rootView.findViewById(R.id.gamepad_widget_container_bg).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    if (profileListAdapter.isDeleteEnabled()) {
                        profileListAdapter.setDeleteEnabled(false);
                        return true;
                    } else if (profileBarView.isShown()) {
                        setProfileBarVisible(View.GONE, true);
                        return true;
                    }
                }

                // Only ACTION_DOWN is filtered, so the move and up events of a gesture whose down
                // was consumed still reach touchListener.
                if (touchListener != null) {
                    touchListener.onTouch(v, event);
                }
                // Returning true for every event keeps the whole gesture on the background view.
                return true;

            }
        });
        parentLayout.addView(rootView);

        gamepadFrame = (FrameLayout) rootView.findViewById(R.id.gamepad_frame);

        // Built before bindIndicatorButtons, which reads views from it; it is given toolbarHandler
        // so that indicator taps come back here.
        indicatorController = new IndicatorController(ctx, rootView, toolbarHandler);

        toolbarView = (LinearLayout) gamepadFrame.findViewById(R.id.xpad_toolbar);
        profileBarView = (LinearLayout) gamepadFrame.findViewById(R.id.xpad_profile_list_bar);

        toolbarScrollPanel = (LinearLayout) gamepadFrame.findViewById(R.id.xpad_toolbar_scrollpanel);
        // Same down-press rule as the background, but returns false otherwise so the panel's
        // children still get normal touches.
        toolbarScrollPanel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    if (profileListAdapter.isDeleteEnabled()) {
                        profileListAdapter.setDeleteEnabled(false);
                        return true;
                    } else if (profileBarView.isShown()) {
                        setProfileBarVisible(View.GONE, true);
                        return true;
                    }
                }
                return false;
            }
        });
        // Both button maps must be filled before any visibility change, because the
        // setProfileBarVisible and setToolbarVisible paths call setToolbarEnabled, which iterates
        // them.
        bindToolbarButtons(toolbarView);

        bindIndicatorButtons(indicatorController);

        // Creates profileListAdapter, which the touch listeners above, show() and hide() depend
        // on.
        setupProfileList(ctx, this.serverInfo.type());

        prefs = PrefsUtils.getPreferences(ctx);

        widgetOverlay = new GamepadLayout(gamepadFrame);

        // editorCallback is a field initializer, so it already exists here even though it is
        // declared further down the class.
        profileEditor = new ProfileEditor(ctx, gamepadFrame, this.editorCallback, uiHandler, this.serverInfo.type());

        rootView.setVisibility(View.GONE);
    }

    /**
     * Looks up each known id in the given toolbar, skips ids the layout lacks, sets this as click
     * listener and stores the view by id. Clearing first keeps a second bind from leaving stale
     * entries.
     */
    private void bindToolbarButtons(ViewGroup toolbarView) {
        toolbarButtons.clear();
        int[] index = { 
                R.id.xpad_browseprofiles, 
                R.id.xpad_addnewprofile, 
                R.id.xpad_edit, 
                R.id.xpad_share, 
                R.id.xpad_allKeys, 
                R.id.xpad_config, 
                R.id.xpad_help, 
                R.id.xpad_exit, 
                R.id.xpad_toolbar_fold };

        for (int id : index) {
            View v = toolbarView.findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
                toolbarButtons.put(v.getId(), v);
            }
        }
    }

    /**
     * Collects the three indicator views from the controller by id; ids it returns null for are
     * skipped.
     */
    private void bindIndicatorButtons(IndicatorController indicatorController) {
        indicatorButtons.clear();
        int[] index = {
                R.id.xpad_toolbar_indicator,
                R.id.xpad_toolbar_allkeys,
                R.id.xpad_toolbar_browseprofiles };
        for (int id : index) {
            View v = indicatorController.getView(id);
            if (v != null) {
                indicatorButtons.put(v.getId(), v);
            }
        }
    }

    /**
     * Sets alpha 0.5 and disables every stored button except the two browse-profiles ones, so the
     * profile bar can still be closed while the rest are off. On re-enable, share is then narrowed
     * to non-builtin profiles; with no selection it stays enabled like the others.
     */
    private void setToolbarEnabled(boolean enabled) {
        for (int i = 0; i < toolbarButtons.size(); i++) {
            View v = toolbarButtons.valueAt(i);
            if (R.id.xpad_browseprofiles == v.getId()) {
                continue;
            }
            v.setEnabled(enabled);
            v.setClickable(enabled);
            v.setAlpha(enabled ? 1.0f : 0.5f);
        }

        for (int i = 0; i < indicatorButtons.size(); i++) {
            View v = indicatorButtons.valueAt(i);
            if (R.id.xpad_toolbar_browseprofiles == v.getId()) {
                continue;
            }
            v.setEnabled(enabled);
            v.setClickable(enabled);
            v.setAlpha(enabled ? 1.0f : 0.5f);
        }

        if (selectedProfile != null && enabled) {
            setShareEnabled(!selectedProfile.builtin);
        }
    }

    /**
     * Looks the share view up in the toolbar directly and applies the same 1.0 / 0.5 alpha
     * convention as setToolbarEnabled.
     */
    private void setShareEnabled(boolean enabled) {
        View v = toolbarView.findViewById(R.id.xpad_share);
        v.setEnabled(enabled);
        v.setClickable(enabled);
        v.setAlpha(enabled ? 1.00f : 0.5f);
    }

    /**
     * Posts message 510 once when hints are allowed, the XPAD_NEVERSHOW_ICON_UPDATE preference is
     * unset, and the selected profile has a BUTTON widget whose up foreground is csg_icon_empty,
     * compared case-insensitively; the break stops after the first match.
     */
    private void showIconUpdateHint(boolean showHint) {
        if (!showHint) {
            return;
        }

        if (prefs.getBoolean("XPAD_NEVERSHOW_ICON_UPDATE", false)) {
            return;
        }

        // selectedProfile is non-null here because selectProfile assigns it before calling this
        // method.
        List<WidgetInfo> widgetList = selectedProfile.getInfo().getWidgetList();
        for (WidgetInfo widget : widgetList) {
            if (DeviceInfo.DeviceType.BUTTON == widget.getDeviceType()
                    && "csg_icon_empty".equalsIgnoreCase(widget.getForegroundUp())) {
                uiHandler.obtainMessage(510).sendToTarget();
                break;
            }
        }
    }

    /**
     * Builds the manager and adapter, attaches the adapter to the horizontal list, and installs
     * long-press, tap and scroll-arrow listeners.
     */
    private void setupProfileList(Context ctx, int serverType) {
        profileListView = (HorizontalListView) profileBarView.findViewById(R.id.profile_list_view);
        profileAdapter = new ProfileManager(ctx);
        profileListAdapter = new ProfileAdapter(ctx, profileAdapter, serverType);
        profileListView.setAdapter(profileListAdapter);

        profileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on any item switches the adapter into delete mode; the background,
                // scroll panel or a tap turn it off again.
                profileListAdapter.setDeleteEnabled(true);
                return true;
            }
        });

        profileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap while delete mode is on only leaves that mode and selects nothing.
                if (profileListAdapter.isDeleteEnabled()) {
                    profileListAdapter.setDeleteEnabled(false);
                } else {
                    selectProfile((Profile) profileListAdapter.getItem(position));
                    setProfileBarVisible(View.GONE, false);
                    // XPAD_FIRST_INIT defaults to true, so the very first selection ever shows the
                    // toolbar and clears the flag; later selections hide it, which brings back the
                    // indicator strip.
                    if (prefs.getBoolean("XPAD_FIRST_INIT", true)) {
                        prefs.edit().putBoolean("XPAD_FIRST_INIT", false).apply();
                        setToolbarVisible(View.VISIBLE, false);
                    } else {
                        setToolbarVisible(View.GONE, false);
                    }
                }
            }
        });

        // The arrow views are found once when this listener is built. Example: state 3 shows both
        // arrows, state 1 only the left; INVISIBLE keeps their space so the list does not shift.
        profileListView.setOnAuxiliaryStateChangeListener(new HorizontalListView.AuxiliaryStateChangeListener() {
            private View leftIndicator = profileBarView.findViewById(R.id.scroll_left_indicator);
            private View rightIndicator = profileBarView.findViewById(R.id.scroll_right_indicator);

            @Override
            public void onAuxiliaryStateChanged(int state) {
                // bit 1: more items to the left, bit 2: more items to the right
                leftIndicator.setVisibility((state & 1) > 0 ? View.VISIBLE : View.INVISIBLE);
                rightIndicator.setVisibility((state & 2) > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

    }

    /**
     * Detaches the root from its parent and drops the list, indicator, scroll panel and editor
     * wiring. profileListView is nulled here, so selectProfile and the editor callbacks that use
     * it only work before this call.
     */
    public void release() {
        rootView.setOnTouchListener(null);
        parentLayout.removeView(rootView);

        profileListView.setAdapter(null);
        profileListView.setOnItemClickListener(null);
        profileListView.setOnAuxiliaryStateChangeListener(null);
        profileListView = null;

        // The adapter's profiles are cleared after it is detached from the list.
        profileListAdapter.clearProfiles();

        indicatorController.release();

        toolbarScrollPanel.setOnTouchListener(null);

        profileEditor.release();

        System.gc();
    }

    /**
     * Registered on the adapter by show() and removed by hide(), so adapter-side selections only
     * arrive while the gamepad is shown.
     */
    OnProfileSelectedListener profileSelectListener = new ProfileAdapter.OnProfileSelectedListener() {

        @Override
        public void onProfileSelected(Profile profile) {
            selectProfile(profile);
        }
    };

    /**
     * Empties the widget layer first, then loads the new profile into the layer and the title,
     * shows the overlay, moves the list selection to its index and gates share and the icon hint
     * on builtin; builtin profiles never post the icon hint.
     */
    private void selectProfile(Profile profile) {
        clearWidgetAlpha();
        selectedProfile = profile;
        refreshProfileTitle();
        overlayLayer.show(selectedProfile);

        profileListAdapter.setSelectedProfile(selectedProfile);
        profileListView.setSelection(profileListAdapter.indexOfProfile(selectedProfile));
        setShareEnabled(!selectedProfile.builtin);
        showIconUpdateHint(!selectedProfile.builtin);
    }

    private void refreshProfileTitle() {
        ProfileInfo info = selectedProfile.getInfo();
        // Base alpha is 0.9 minus the stored percentage: a stored 30 gives 0.9 - 0.30 = 0.6, and
        // the default 0 gives 0.9.
        float base = 0.9f 
                - prefs.getInt("PREFS_WIDGET_ALPHA", 0)
                / 100.0f;

        widgetOverlay.setProfile(info, base);

        TextView profileNameView = (TextView) toolbarView.findViewById(R.id.profile_name);
        profileNameView.setText(info.getTitle());
    }

    /**
     * Passes a null profile with the current alpha to empty the layer before selectProfile loads a
     * new one.
     */
    private void clearWidgetAlpha() {
        float base = 0.9f 
                - prefs.getInt("PREFS_WIDGET_ALPHA", 0) / 100.0f;
        widgetOverlay.setProfile(null, base);
    }

    /**
     * Dispatches by view id; an id not listed here does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.xpad_toolbar_indicator) {
            toggleToolbar();

        } else if (id == R.id.xpad_toolbar_allkeys) {
            toggleAllKeys();

        } else if (id == R.id.xpad_toolbar_fold) {
            // With the profile bar open, fold only closes the bar and re-enables the toolbar; a
            // second fold then collapses the toolbar to the indicator.
            if (profileBarView.isShown()) {
                setProfileBarVisible(View.GONE, true);
            } else {
                toggleToolbar();
            }

        } else if (id == R.id.xpad_browseprofiles) {
            toggleProfileBar();

        } else if (id == R.id.xpad_allKeys) {
            LOG.debug("SHOW HIDE ALL KEYS");
            toggleAllKeys();

        } else if (id == R.id.xpad_help) {
            toggleHelpMenu(v);

        } else if (id == R.id.xpad_config) {
            toggleSettingMenu(v);

        } else if (id == R.id.xpad_addnewprofile) {
            // The new profile is sized to the screen in dp from the display metrics at the moment
            // of the click.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = ViewUtils.pxToDp(metrics, metrics.widthPixels);
            int height = ViewUtils.pxToDp(metrics, metrics.heightPixels);
            // Passes the builtin flag of the current selection, or false when nothing is selected.
            profileEditor.bindProfile(new ProfileInfo(width, height), selectedProfile != null ? selectedProfile.builtin : false);
            profileEditor.show(true);
            // Message 504 with arg1 1 goes out on entering the editor; finishEditing sends the
            // same code with arg1 0 on leaving.
            Message msg = uiHandler.obtainMessage(504);
            msg.arg1 = 1;
            uiHandler.sendMessage(msg);
            // All three bars are hidden so only the editor is on screen; finishEditing brings the
            // toolbar back.
            setProfileBarVisible(View.GONE, true);
            setToolbarVisible(View.GONE, true);
            setIndicatorVisible(View.GONE);

        } else if (id == R.id.xpad_edit) {

            // When no profile is selected, only the toast is shown and the bars stay as they
            // are.
            if (selectedProfile == null || selectedProfile.getInfo() == null) {
                // With no usable selection the method returns here, so the bars are left as they
                // are.
                Toast.makeText(context, context.getString(R.string.xpad_prompt_select_profile), Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The editor is bound to a new ProfileInfo constructed from the selected one
                // rather than to the selected instance itself.
                ProfileInfo info = new ProfileInfo(selectedProfile.getInfo());
                profileEditor.bindProfile(info, selectedProfile.builtin);
                profileEditor.show(false);
                Message msg = uiHandler.obtainMessage(504);
                msg.arg1 = 1;
                uiHandler.sendMessage(msg);
            }
            setProfileBarVisible(View.GONE, true);
            setToolbarVisible(View.GONE, true);
            setIndicatorVisible(View.GONE);

        } else if (id == R.id.xpad_share) {
            toggleShareMenu(v);

        } else if (id == R.id.xpad_exit) {
            hide();

        }
    }

    /**
     * Builds the help popup without showing it; toggleHelpMenu calls it once and then displays the
     * result. Menu strings are loaded on the first call and kept.
     */
    protected void showHelpMenu() {
        if (helpMenuItems == null) {
            helpMenuItems = new ArrayList<String>();
            helpMenuItems.add(context.getString(R.string.xpad_help_menu_item_basics));
            helpMenuItems.add(context.getString(R.string.xpad_help_menu_item_defaultshortcuts));
            helpMenuItems.add(context.getString(R.string.xpad_help_menu_item_triggermode));
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.xpad_help_menu_dialog, null, false);
        // A background drawable is set on the focusable popup so touches outside it dismiss it.
        helpPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        helpPopup.setBackgroundDrawable(new ColorDrawable());
        ListView listView = (ListView) content.findViewById(R.id.listView);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context.getApplicationContext(), 
                R.layout.xpad_help_menu_list_item, R.id.text, helpMenuItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LOG.trace("position:{}", position);
                // Row position picks the message: 0 sends 505 with both args 0, 1 sends 506, 2
                // sends 507, and any other position sends nothing. The popup is dismissed for
                // every row.
                switch (position) {
                case 0:
                    uiHandler.obtainMessage(505, 0, 0).sendToTarget();
                    break;
                case 1:
                    uiHandler.obtainMessage(506).sendToTarget();
                    break;
                case 2:
                    uiHandler.obtainMessage(507).sendToTarget();
                default:
                    break;
                }
                helpPopup.dismiss();
            }
        });
    }

    /**
     * Creates the popup on first use, then each tap alternates between showing it below the anchor
     * and dismissing it.
     */
    private void toggleHelpMenu(View anchor) {
        if (helpPopup == null) {
            showHelpMenu();
        }
        if (helpPopup.isShowing()) {
            helpPopup.dismiss();
        } else {
            helpPopup.showAsDropDown(anchor);
        }
    }

    /**
     * Same create-once-then-toggle pattern as the help and setting menus.
     */
    private void toggleShareMenu(View anchor) {
        if (sharePopup == null) {
            createShareMenu();
        }
        if (sharePopup.isShowing()) {
            sharePopup.dismiss();
        } else {
            sharePopup.showAsDropDown(anchor);
        }
    }

    /**
     * Only the email button in the share layout is wired; the popup is created once and reused.
     */
    protected void createShareMenu() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.xpad_menu_share, null, false);
        sharePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        ImageView shareBtn = (ImageView) view.findViewById(R.id.share_by_email);
        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selection and builtin are re-checked at tap time because the popup may be opened
                // long after it was built; the exported name travels in the message bundle under
                // PROFILE_NAME with message 509.
                if (selectedProfile != null && !selectedProfile.builtin) {
                    Message shareMsg = uiHandler.obtainMessage(509);
                    shareMsg.getData().putString("PROFILE_NAME", selectedProfile.exportToExternal());
                    uiHandler.sendMessage(shareMsg);
                }
                sharePopup.dismiss();
            }

        });

    }
    
    /**
     * The seek bar starts at the stored alpha percentage; setProgress runs before the listener is
     * attached, so it does not trigger onProgressChanged.
     */
    protected void createSettingMenu() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.xpad_menu_setting, null, false);
        settingPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        settingPopup.setBackgroundDrawable(new BitmapDrawable());
        SeekBar sb = (SeekBar) view.findViewById(R.id.xpad_setting_seekBar);
        sb.setProgress(prefs.getInt("PREFS_WIDGET_ALPHA", 0));
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The preference is written only when a drag ends, while onProgressChanged applies
                // the alpha live; refreshProfileTitle reads the stored value on the next
                // selection.
                prefs.edit().putInt("PREFS_WIDGET_ALPHA", seekBar.getProgress()).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same formula as refreshProfileTitle: progress 50 gives 0.9 - 0.5 = 0.4.
                float base = 0.9f - progress / 100.0f;
                setWidgetAlpha(base);
            }
        });
    }
    
    private void toggleSettingMenu(View anchor) {
        if (settingPopup == null) {
            createSettingMenu();
        }
        if (settingPopup.isShowing()) {
            settingPopup.dismiss();
        } else {
            settingPopup.showAsDropDown(anchor);
        }
    }

    /**
     * The widget layer's visibility decides the direction, and both eye icons, toolbar and
     * indicator, are switched together so they always match. INVISIBLE keeps the layer's layout in
     * place.
     */
    public void toggleAllKeys() {
        if (widgetOverlay.getVisibility() == View.VISIBLE) {
            widgetOverlay.setVisibility(View.INVISIBLE);
            ((ImageView) toolbarView.findViewById(R.id.xpad_allKeys)).setImageResource(R.drawable.profilebar_icon_eye_close);
            ((ImageView) indicatorController.getView(R.id.xpad_toolbar_allkeys)).setImageResource(R.drawable.profilebar_icon_eye_close);
        } else {
            widgetOverlay.setVisibility(View.VISIBLE);
            ((ImageView) toolbarView.findViewById(R.id.xpad_allKeys)).setImageResource(R.drawable.profilebar_icon_eye_open);
            ((ImageView) indicatorController.getView(R.id.xpad_toolbar_allkeys)).setImageResource(R.drawable.profilebar_icon_eye_open);
        }
    }

    /**
     * Applies alpha to the current widgets without storing it; only the seek bar's
     * onStopTrackingTouch writes the preference.
     */
    public void setWidgetAlpha(float value) {
        widgetOverlay.setWidgetAlpha(value);
    }


    /**
     * Opening refreshes the list and, when XPAD_FIRST_ADD_PROFILE is set, clears it and posts
     * request 4 to toolbarHandler 300 ms later to show the deletion hint. onSave sets that flag
     * after the first committed edit.
     */
    private void toggleProfileBar() {
        if(profileBarView == null) {
            return;
        }
        if (profileBarView.isShown()) {
            setProfileBarVisible(View.GONE, true);
        } else {
            setProfileBarVisible(View.VISIBLE, true);
            profileListView.refresh();
            if (prefs.getBoolean("XPAD_FIRST_ADD_PROFILE", false)) {
                prefs.edit().putBoolean("XPAD_FIRST_ADD_PROFILE", false).apply();
                toolbarHandler.sendEmptyMessageDelayed(4, 300);
            }
        }
    }
    
    /**
     * Anchors a hint popup to the list's selected item, shifted right by half its width and up by
     * half its height; for a 120 by 80 item that is (60, -40). With no selected item nothing is
     * shown.
     */
    private void showProfileDeletionHint() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.xpad_oobe_profile_deletion, null, false);
        final PopupWindow hintPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        hintPopup.setBackgroundDrawable(new BitmapDrawable());
        View child = profileListView.getSelectedView();
        if (child == null) {
            LOG.warn("ProfileBar::showProfileDeletionPopup can't find selected view, ignore showing popup hints");
            return;
        }
        // +-------------------------------------------+
        // | |                                         |
        // | |+---------------------------------------+|
        // | ||PopupWindow(0,0)                        ||
        // | ||                                       ||
        // | |+---------------------------------------+|
        // | |                                         |
        // | |        v: align(1/2,1/2)                |
        // | |                                         |
        // | |+---------------------------------------+|
        // | ||host child in horizontal list          ||
        // | |+---------------------------------------+|
        // | |                                         |
        // | |                                         |
        // | |root view                                |
        // +-------------------------------------------+
        hintPopup.showAsDropDown(child, child.getWidth() / 2, -child.getHeight() / 2);
        
        // Dismisses the hint after 3000 ms through uiHandler; the isShowing check covers a popup
        // the user already closed.
        uiHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if(hintPopup.isShowing()) {
                    hintPopup.dismiss();
                }
            }
        }, 3000);
    }

    /**
     * Showing animates only if the bar was not visible, always disables the toolbar buttons and
     * sets the bar's top margin to the indicator bar height. Hiding defers GONE until the
     * out-animation ends but re-enables the toolbar at once.
     */
    private void setProfileBarVisible(int visibility, boolean animation) {
        if(profileBarView == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            if (profileBarView.getVisibility() != View.VISIBLE) {
                if (animation) {
                    profileBarView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
                }
                profileBarView.setVisibility(View.VISIBLE);
            }
            setToolbarEnabled(false);
            
            // The cast assumes the bar's layout params are LinearLayout params, matching its
            // parent in the layout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) profileBarView.getLayoutParams();
            layoutParams.topMargin = indicatorController.getBarHeight() ;
        } else {
            if (View.GONE != profileBarView.getVisibility()) {
                if (animation) {
                    Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.push_top_out);
                    outAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Until this runs the bar is still VISIBLE, so isShown checks made
                            // during the animation still see it open.
                            profileBarView.setVisibility(View.GONE);                            
                        }
                        
                    });
                    profileBarView.startAnimation(outAnimation);
                } else {
                    profileBarView.setVisibility(View.GONE);
                }
            }
            setToolbarEnabled(true);
        }
    }

    
    /**
     * Public so ToolbarHandler request 1 and the fold button can both use it; the choice follows
     * isShown.
     */
    public void toggleToolbar() {
        if(toolbarView == null) {
            return;
        }
        if (toolbarView.isShown()) {
            setToolbarVisible(View.GONE, true);
        } else {
            setToolbarVisible(View.VISIBLE, true);
        }
    }

    /**
     * Toolbar and indicator strip are kept mutually exclusive: showing the toolbar hides the
     * indicator and drops the profile bar at once without animation, and hiding the toolbar brings
     * the indicator back immediately, even while the toolbar is still animating out.
     */
    private void setToolbarVisible(int visibility, boolean animation) {
        if(toolbarView == null) {
            return;
        }
        if (View.VISIBLE == visibility) {
            setIndicatorVisible(View.GONE);
            if (toolbarView.getVisibility() != View.VISIBLE) {
                if (animation) {
                    toolbarView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
                }
                toolbarView.setVisibility(View.VISIBLE);
            }
            
            profileBarView.setVisibility(View.GONE);
        } else {

            if (View.GONE != toolbarView.getVisibility()) {
                if (animation) {
                    Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.push_top_out);
                    outAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toolbarView.setVisibility(View.GONE);                            
                        }
                        
                    });
                    toolbarView.startAnimation(outAnimation);
                } else {
                    toolbarView.setVisibility(View.GONE);
                }
            }            
            setIndicatorVisible(View.VISIBLE);
        }
    }

    private void setIndicatorVisible(int visibility) {
        if(indicatorController == null) return;
        indicatorController.setVisibility(visibility);        
    }


    /**
     * Whether the gamepad root view is visible.
     */
    public boolean isToolbarShown() {
        // Checks the root view, not the toolbar strip, so it is true even while only the indicator
        // strip is on screen.
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Clears the selection and closes both bars without animation, which leaves the indicator
     * showing, then registers the selection listener and sends message 501 with TRUE.
     */
    public void show() {
        rootView.setVisibility(View.VISIBLE);
        selectedProfile = null;
        setProfileBarVisible(View.GONE, false);
        setToolbarVisible(View.GONE, false);
        profileListAdapter.setOnProfileSelectedListener(profileSelectListener);
        uiHandler.obtainMessage(501, Boolean.valueOf(true)).sendToTarget();
    }

    /**
     * Starts the close animations but sets the root GONE right after, so the bars disappear with
     * it; the widget layer is stopped only if started, and message 501 goes out with FALSE.
     */
    public void hide() {
        setProfileBarVisible(View.GONE, true);
        setToolbarVisible(View.GONE, true);
        rootView.setVisibility(View.GONE);
        profileListAdapter.setOnProfileSelectedListener((OnProfileSelectedListener) null);
        if (widgetOverlay.isStarted()) {
            widgetOverlay.stop();
        }
        uiHandler.obtainMessage(501, Boolean.valueOf(false)).sendToTarget();
    }

    
    public void saveState(Bundle outState) {
        // Writes nothing unless the editor is open, so a bundle saved outside the editor has no
        // isInEditor key.
        if (profileEditor.isShown()) {
            outState.putBoolean("isInEditor", true);
            profileEditor.saveState(outState);
        }
    }

    /**
     * Sets the listener that receives touches on the background.
     */
    public void setTouchListener(View.OnTouchListener l) {
        touchListener = l;
    }
    
    
    /**
     * Editor results: cancel, delete and save all end in finishEditing, which restores the
     * toolbar, sends 504 with arg1 0 and restarts the widget layer.
     */
    private ProfileEditor.EditorListener editorCallback = new ProfileEditor.EditorListener() {

        @Override
        public void onCancel() {
            finishEditing();
        }

        @Override
        public void onDelete() {
            // Builtin profiles are never removed; delete on one behaves like cancel.
            if (selectedProfile.builtin) {
                onCancel();
            } else {

                profileListAdapter.removeProfile(selectedProfile);
                // After removal the list selection jumps to the first item.
                profileListView.setSelection(0);

                finishEditing();
            }
        }

        private void finishEditing() {
            setProfileBarVisible(View.GONE, true);
            setToolbarVisible(View.VISIBLE, true);

            Message msg = uiHandler.obtainMessage(504);
            msg.arg1 = 0;
            uiHandler.sendMessage(msg);

            widgetOverlay.start();
        }

        @Override
        public void onSave(ProfileInfo info, boolean clone, Bitmap thumbnail) {
            ProfileManager am = profileListAdapter.getManager();
            Profile created = null;
            // A clone request or any edit of a builtin profile creates a new profile at the head
            // of the list, named by the manager when the title is empty; otherwise the selected
            // profile is rewritten in place and the list refreshed.
            if (clone || selectedProfile.builtin) {
                if (TextUtils.isEmpty(info.getTitle())) {
                    info.setTitle(am.nextProfileName());
                }

                created = am.createProfile(info);
                // saveThumbnail does nothing for a null profile, so it can run before the created
                // null check.
                saveThumbnail(thumbnail, created);
                if (created != null) {
                    profileListAdapter.insertProfile(created, 0);
                }

            } else {
                created = am.writeProfile(selectedProfile, info);
                saveThumbnail(thumbnail, selectedProfile);
                profileListAdapter.notifyDataSetChanged();
            }

            // A non-null result has its files preloaded and becomes the selection before
            // finishEditing restarts the widget layer.
            if (created != null) {
                ProfileFiles.preloadProfileFiles(created.fileName);
                selectProfile(created);
            }
            finishEditing();

            // The first committed edit ever clears XPAD_FIRST_EDIT_COMMIT and arms
            // XPAD_FIRST_ADD_PROFILE, which the next opening of the profile bar consumes to show
            // the deletion hint.
            if (prefs.getBoolean("XPAD_FIRST_EDIT_COMMIT", true)) {
                prefs.edit()
                    .putBoolean("XPAD_FIRST_ADD_PROFILE", true)
                    .putBoolean("XPAD_FIRST_EDIT_COMMIT", false)
                    .apply();
            }

        }

        // Writes to the account dir's thumbs folder using the file name cut at .xml: pad1.xml
        // becomes thumbs/pad1.png. A null thumbnail or profile skips the write.
        private void saveThumbnail(Bitmap thumbnail, Profile profile) {
            if (thumbnail != null && profile != null) {
                String tumbnailDir = ProfileManager.getAccountDir(context).getAbsolutePath() + "/thumbs/";
                WidgetUtils.saveBitmap(thumbnail, tumbnailDir + profile.fileName.split(".xml")[0] + ".png");
            }
        }

        @Override
        public void onHideOverlay() {
            // Stops the widget layer while the editor asks for it; finishEditing starts it again.
            widgetOverlay.stop();
        }
    };

    /**
     * Maps request codes to actions: 1 toggles the toolbar, 2 all keys, 3 the profile bar, 4 shows
     * the deletion hint, 5 closes the profile bar, 6 hides everything; other codes are ignored. As
     * an inner class it calls straight into the controller.
     */
    public class ToolbarHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    toggleToolbar();
                    break;
                case 2:
                    toggleAllKeys();
                    break;
                case 3:
                    toggleProfileBar();
                    break;
                case 4:
                    showProfileDeletionHint();
                    break;
                case 5:
                    setProfileBarVisible(android.view.View.GONE, true);
                    break;
                case 6:
                    hide();
                    break;
                default:
                    break;
            }
        }
    }
}
