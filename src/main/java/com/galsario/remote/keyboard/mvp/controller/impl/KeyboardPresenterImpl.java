/*
 * Builds two popups from XML layouts picked by server type: a customized keyboard with view id 2
 * and a toolbar with view id 3. It switches them on and off alongside the system keyboard bar. Key
 * presses and releases from both popups go to a KeyboardOutput, which keyboardListener keeps
 * loaded with the keys of the keyboards on screen. Toolbar actions come back through
 * toolbarCallback to open the settings popup or swap keyboards. Bottom margins are rebuilt from
 * navigation bar height, per-widget margins and system keyboard height, pushed to each view under
 * margin ids, and reported to the layout listener. init must run first, because nearly every
 * method reads fields it sets.
 */
package com.galsario.remote.keyboard.mvp.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galsario.remote.ActivitySizeObserver;
import com.galsario.remote.NavigationBarSize;
import com.galsario.remote.NavigationBarTracker;
import com.galsario.remote.SoftKeyboardMonitor;
import com.galsario.remote.keyboard.ModifierCounter;
import com.galsario.remote.keyboard.mvp.controller.KeyboardCallback;
import com.galsario.remote.keyboard.mvp.controller.KeyboardPresenter;
import com.galsario.remote.keyboard.mvp.controller.KeyboardSettings;
import com.galsario.remote.keyboard.mvp.controller.VisibilityListener;
import com.galsario.remote.keyboard.mvp.presenter.KeyboardOutput;
import com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardOutputImpl;
import com.galsario.remote.keyboard.mvp.view.KeyboardInputView;
import com.galsario.remote.keyboard.mvp.view.KeyboardMvpView;
import com.galsario.remote.keyboard.mvp.view.impl.ImeKeyboardView.KeyboardPopupController;
import com.galsario.remote.keyboard.mvp.view.impl.KeyboardSettingsPopup;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.SessionView;
import com.galsario.remote.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyboardPresenterImpl implements KeyboardPresenter {
    private final Logger log = LoggerFactory.getLogger("ST-Keyboard");

    private Context context;
    private ViewGroup container;

    /**
     * Rebuilt by init with the popups it creates, and emptied by init and release.
     */
    private final List<KeyboardMvpView> views = new ArrayList<>();
    // MVP views
    private KeyboardMvpView keyboardView;
    /**
     * Built only when the server type has a toolbar layout.
     */
    private KeyboardMvpView toolbarView;
    /**
     * Settings popup opened from the toolbar. Its dismissal releases a latched toolbar key and
     * tells the session to cancel.
     */
    private KeyboardSettingsPopup bottomMarginView;

    private KeyboardInputView systemBar;
    /**
     * Created anew by each init; both key listeners read it, so they must not fire before init.
     */
    private KeyboardOutput keyStateTracker;

    private VisibilityListener visibilityListener;
    private KeyboardMvpView.SizeListener layoutListener;
    /**
     * Supplies the NavigationBarSize that settingsObserver watches and that SoftKeyboardMonitor
     * receives in bindActivity.
     */
    private final NavigationBarTracker observable = new NavigationBarTracker();
    /**
     * Attached to an activity in bindActivity and detached in unbindActivity.
     */
    private final ActivitySizeObserver windowAdapter = new ActivitySizeObserver();
    // bottom margins keyed by widget id
    private final SparseIntArray bottomMargins = new SparseIntArray();

    private SessionView.ViewListener sessionCallback;
    private KeyboardSettings settings;

    /**
     * Only press and release are forwarded, so key output is built from press/release pairs;
     * onKey, onText and swipes do nothing.
     */
    private final KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
        }

        @Override
        public void onPress(int primaryCode) {
            // toolbarCallback is passed so the tracker can trigger toolbar actions such as opening
            // settings or swapping keyboards.
            keyStateTracker.onKeyPress(primaryCode, toolbarCallback);
        }

        @Override
        public void onRelease(int primaryCode) {
            keyStateTracker.onKeyRelease(primaryCode, toolbarCallback);
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    /**
     * Needs init first, because settings is null until then.
     */
    public boolean isAutoPopupEnabled() {
        return settings.isAutoPopup();
    }

    /**
     * onShow opens the settings popup, onKeyboardShow swaps the system keyboard for the customized
     * one, onHide restores the toolbar plus system keyboard, and onReset clears key state in both
     * popups.
     */
    private final KeyboardCallback toolbarCallback = new KeyboardCallback() {

        @Override
        public void onShow() {
            log.trace("");
            bottomMarginView.show(container);
        }

        @Override
        public void onKeyboardShow() {
            log.trace("");
            switchToKeyboard();
        }

        @Override
        public void onHide() {
            log.trace("");
            // showAll hides the customized keyboard, so this returns to the default layout rather
            // than hiding everything.
            showAll();
        }

        @Override
        public void onReset() {
            if (keyboardView != null) {
                keyboardView.reset();
            }
            if (toolbarView != null) {
                toolbarView.reset();
            }
        }
    };

    /**
     * Set to a new Handler in init; the handler passed to init goes only to the settings popup.
     * release clears this one.
     */
    private Handler handler;

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // release a sticky toolbar key with code -1 that is still on
            if (toolbarView != null) {
                Keyboard.Key keyCtrl = null;
                try {
                    // Takes the first toolbar key with code -1. If an exception is thrown, keyCtrl
                    // stays null, so nothing is released below.
                    for (Keyboard.Key key : toolbarView.getKeyboard().getKeys()) {
                        if (key.codes[0] == -1) {
                            keyCtrl = key;
                            break;
                        }
                    }
                } catch (Exception e) {
                    log.error("KBDSettings onDismiss exception:\n", e);
                }

                // A press followed by onReleased(true) flips a sticky key's on state, which turns
                // off a key that is still latched. reset then refreshes the toolbar.
                if (keyCtrl != null && keyCtrl.on && keyCtrl.sticky) {
                    keyCtrl.onPressed();
                    keyCtrl.onReleased(true);
                    toolbarView.reset();
                }
            }

            if (handler != null && sessionCallback != null) {
                // Skipped before init, when both fields are null. Otherwise onCancelClick runs 30
                // ms later on the handler's thread rather than inside the dismiss callback.
                handler.postDelayed(() -> notifyCancel(), 30);
            }
        }

        private void notifyCancel() {
            sessionCallback.onCancelClick(container);
        }
    };

    /**
     * Keeps keyStateTracker's keys equal to those of the popups on screen: keys are added on show,
     * removed on dismiss, and replaced on swap.
     */
    private final KeyboardMvpView.StateListener keyboardListener = new KeyboardMvpView.StateListener() {
        @Override
        public void onShown(int id, Keyboard keyboard) {
            log.trace("");
            if (keyboard != null) {
                keyStateTracker.addKeys(keyboard.getKeys());

                // view id 3 is the toolbar
                if (3 == id) {
                    // Only the toolbar's keys, together with toolbarCallback, go to the system
                    // bar's sticky-key update.
                    systemBar.updateStickyKeys(keyboard.getKeys(), toolbarCallback);
                }
            }

            // Both popups share this listener, so showing the toolbar and the customized keyboard
            // reports true twice.
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(true);
            }
        }

        @Override
        public void onDismissed(int id, Keyboard keyboard) {
            log.trace("");
            if (keyboard != null) {
                keyStateTracker.removeKeys(keyboard.getKeys());
            }

            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(false);
            }
        }

        @Override
        public void onKeyboardSwapped(int id, Keyboard oldKeyboard, Keyboard newKeyboard) {
            log.trace("");
            if (oldKeyboard != null) {
                keyStateTracker.removeKeys(oldKeyboard.getKeys());
            }

            if (newKeyboard != null)
                keyStateTracker.addKeys(newKeyboard.getKeys());
        }

    };

    /**
     * When the navigation bar size changes, each popup gets margin id 0 set to the effective bar
     * height, the combined id 100 is recomputed, and (0, 0, height) goes to the layout listener.
     */
    private final Observer settingsObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // Notifications from any other Observable are ignored.
            if (o instanceof NavigationBarSize) {
                final NavigationBarSize size = (NavigationBarSize) o;
                log.trace("{}", size);
                // effective height for bottom margin
                int height = size.getEffectiveNavigationBarHeight();
                if (keyboardView != null) {
                    keyboardView.setMargin(0, height);
                }

                if (toolbarView != null) {
                    log.trace("mToolbarKbdView setBottomMargin:{}, {}", 0, height);
                    toolbarView.setMargin(0, height);
                }

                if (bottomMarginView != null) {
                    bottomMarginView.setMargin(0, height);
                }

                // updateMargins reads the same effective bar height, so margin id 100 agrees with
                // the id 0 values just set.
                updateMargins();
                notifyLayoutChanged(0, 0, height);
            }
        }
    };

    /**
     * A repeated call replaces the popups and the tracker. An earlier toolbarView survives when
     * the new type has no toolbar layout. Listeners are wired before the views are added to views.
     */
    @Override
    public boolean init(
            Context context,
            ViewGroup container,
            int type,
            KeyboardInputView systemKeyboard,
            SessionView.ViewListener listener,
            Handler handler,
            KeyboardSettings settings) {
        log.trace("serverType:{}", type);
        this.context = context;
        // new Handler() binds to the looper of the calling thread, so init should run on the UI
        // thread.
        this.handler = new Handler();
        this.container = container;
        this.systemBar = systemKeyboard;
        this.sessionCallback = listener;
        this.settings = settings;

        // On a repeated init, the old settings popup is hidden before it is replaced.
        if (bottomMarginView != null) {
            bottomMarginView.hide(container);
        }
        bottomMarginView = new KeyboardSettingsPopup(context, this.settings, container, handler);
        bottomMarginView.setOnDismissListener(dismissListener);

        keyStateTracker = new KeyboardOutputImpl();
        ((KeyboardOutputImpl) keyStateTracker).setKeyboardType(type);

        // clear previous views
        views.clear();

        int mainKeyboardId;
        int toolbarKeyboardId;
        // Types 4, 5 and 65535 get the keyboard_win pair, and 3 gets the keyboard_mac pair. Type 2
        // gets an empty main keyboard with keyboard_android_combo. Any other type gets an empty
        // main keyboard and no toolbar.
        switch (type) {
            case 4:
            case 5:
            case 65535:
                mainKeyboardId = R.xml.keyboard_win;
                toolbarKeyboardId = R.xml.keyboard_win_combo;
                break;
            case 3:
                mainKeyboardId = R.xml.keyboard_mac;
                toolbarKeyboardId = R.xml.keyboard_mac_combo;
                break;
            case 2:
                mainKeyboardId = R.xml.keyboard_empty;
                toolbarKeyboardId = R.xml.keyboard_android_combo;
                break;
            default:
                mainKeyboardId = R.xml.keyboard_empty;
                // -1 tells the block below not to build a toolbar.
                toolbarKeyboardId = -1;
                log.warn("Unsupport serverType keyboard");
        }

        if (mainKeyboardId != -1) {
            // view id 2 is the customized keyboard
            keyboardView = new KeyboardPopupController(context, 2, R.layout.keyboard_view, mainKeyboardId);
            // set default height if user didn't save any data
            int height = this.settings.getHeight(context.getResources().getConfiguration().orientation);
            // A stored height of 0 means none was saved for this orientation, so the keyboard
            // falls back to 240 dp.
            keyboardView.setHeight(height == 0 ? ViewUtils.dpToPx(context, 240) : height);
            keyboardView.setKeyActionListener(keyActionListener);
            keyboardView.setStateListener(keyboardListener);
            // Changes to the customized keyboard's size are written as margins on the toolbar and
            // settings popup under the keyboard's id, then forwarded to the layout listener.
            keyboardView.setSizeListener(new KeyboardMvpView.SizeListener() {
                @Override
                public void onSizeChanged(int id, int gravity, int value) {
                    log.trace("viewId:{}, width:{}, height:{}", id, gravity, value);
                    if (toolbarView != null) {
                        toolbarView.setMargin(id, value);
                    }

                    if (bottomMarginView != null) {
                        bottomMarginView.setMargin(id, value);
                    }

                    // gravity is passed in notifyLayoutChanged's width slot.
                    notifyLayoutChanged(id, gravity, value);
                }

                @Override
                public void onMarginChanged(int id, int value) {
                    notifyMarginChanged(id, value);
                }
            });
            views.add(keyboardView);
        }

        if (toolbarKeyboardId != -1) {
            // The toolbar height is fixed at 48 dp and is never read from or saved to settings.
            toolbarView = new KeyboardPopupController(context, 3, R.layout.keyboardtool_view, toolbarKeyboardId);
            toolbarView.setHeight(ViewUtils.dpToPx(context, 48));
            toolbarView.setKeyActionListener(keyActionListener);
            toolbarView.setStateListener(keyboardListener);
            toolbarView.setSizeListener(new KeyboardMvpView.SizeListener() {
                @Override
                public void onSizeChanged(int id, int gravity, int value) {
                    log.trace("viewId:{}, width:{}, height:{}", id, gravity, value);
                    // A change in toolbar size moves only the settings popup's margin, not the
                    // customized keyboard's.
                    if (bottomMarginView != null) {
                        bottomMarginView.setMargin(id, value);
                    }

                    notifyLayoutChanged(id, gravity, value);
                }

                @Override
                public void onMarginChanged(int id, int value) {
                    notifyMarginChanged(id, value);
                }
            });
            views.add(toolbarView);
        }

        systemBar.setup(context, type, this.settings);

        // Repeating init adds the same observer again, but java.util.Observable ignores an
        // observer that is already registered.
        observable.getNavigationBarSize().addObserver(settingsObserver);

        // Returns false on every path.
        return false;
    }

    @Override
    public void release(Context context) {
        log.trace("");
        // Per-widget margins do not carry over to the next init.
        bottomMargins.clear();

        views.clear();

        systemBar.attach(context);

        observable.getNavigationBarSize().deleteObserver(settingsObserver);

        if (handler != null) {
            // Passing null drops every pending message, including a cancel notification still
            // queued by the settings popup's dismissal.
            handler.removeCallbacksAndMessages(null);
        }

        if (keyboardView != null) {
            keyboardView.release();
        }
        if (toolbarView != null) {
            toolbarView.release();
        }
    }

    /**
     * Uses context from init. SoftKeyboardMonitor gets a 150 dp threshold and the navigation bar
     * tracker, and its size reports reach onLayoutChanged through the listener.
     */
    @Override
    public void bindActivity(Activity activity) {
        int threshold = ViewUtils.dpToPx(context, 150);
        SoftKeyboardMonitor.OnSoftKeyboardSizeChangedListener listener = (id, height) -> {
            onLayoutChanged(id, height);
        };
        SoftKeyboardMonitor softKeyboardMonitor = new SoftKeyboardMonitor(threshold, observable, listener);
        windowAdapter.setListener(softKeyboardMonitor);
        windowAdapter.attach(activity);
    }

    /**
     * A positive system keyboard height is saved for the current orientation and becomes the
     * customized keyboard's height, so the two match. The height is then passed on as margin id 1.
     */
    private void onLayoutChanged(int id, int height) {
        if (height > 0) {
            settings.saveHeight(height, context.getResources().getConfiguration().orientation);
            sessionCallback.onCancelClick(container);

            if (keyboardView != null) {
                keyboardView.setHeight(height);
            }
        }

        // The system bar's own margin listener may be null, so it is checked before use.
        if (systemBar != null) {
            final KeyboardInputView.MarginListener marginListener = systemBar.getMarginListener();

            if (marginListener != null)
                marginListener.onMarginChanged(id, height);
        }

        // This runs before the id 1 margins below; its result depends only on whether the system
        // keyboard is showing, not on this height.
        updateMargins();

        // margin id 1 is the system keyboard
        if (toolbarView != null) {
            // This runs for non-positive heights too, unlike the save above, so a height of 0 also
            // resets margin id 1.
            toolbarView.setMargin(1, height);
        }

        if (bottomMarginView != null) {
            bottomMarginView.setMargin(1, height);
        }

        // The monitor's id goes in the width slot, with 1 as the view id.
        notifyLayoutChanged(1, id, height);
    }

    @Override
    public void unbindActivity(Activity activity) {
        windowAdapter.setListener((ActivitySizeObserver.SizeChangeListener) null);
        windowAdapter.detach(activity);
    }

    /**
     * Ends with the toolbar plus the system keyboard and the customized keyboard hidden. Each step
     * skips a view that is null.
     */
    @Override
    public void showAll() {
        log.trace("");
        hideKeyboard();
        showToolbar();
        showSystemKeyboard();
        sessionCallback.onCancelClick(container);
    }

    /**
     * Hides all three, with the toolbar first, and reports onLoginClick instead of onCancelClick.
     */
    @Override
    public void hideAll() {
        log.trace("");
        hideToolbar();
        hideSystemKeyboard();
        hideKeyboard();
        sessionCallback.onLoginClick(container);
    }

    /**
     * The system keyboard is hidden before the customized one is shown, so isShowing(SYSTEM) is
     * false when showKeyboard recomputes margins.
     */
    public void switchToKeyboard() {
        log.trace("");
        hideSystemKeyboard();
        showKeyboard();
        showToolbar();
        sessionCallback.onCancelClick(container);
    }

    private void showToolbar() {
        log.trace("");
        if (toolbarView != null) {
            // Recomputed before showing, so the toolbar appears with the current combined margin.
            updateMargins();
            toolbarView.show(container);
        }
    }

    private void hideToolbar() {
        log.trace("");
        if (toolbarView != null) {
            toolbarView.hide(container);
        }
    }

    private void showKeyboard() {
        log.trace("");
        if (keyboardView != null) {
            updateMargins();
            keyboardView.show(container);
        }
    }

    private void hideKeyboard() {
        log.trace("");
        if (keyboardView != null) {
            keyboardView.hide(container);
        }
    }

    private void showSystemKeyboard() {
        log.trace("");
        if (systemBar != null) {
            systemBar.show(container);
        }
    }

    private void hideSystemKeyboard() {
        log.trace("");
        if (systemBar != null) {
            systemBar.hide(container);
        }
    }

    @Override
    public void setLayoutListener(KeyboardMvpView.SizeListener l) {
        layoutListener = l;
    }

    @Override
    public boolean isShowing(KeyboardPart part) {
        // A null part counts as not showing. NONE falls through to the default case and also
        // returns false.
        if (part == null) return false;

        // For the system bar, isActive stands in for isShowing.
        boolean isSystemKbdShown = (systemBar != null && systemBar.isActive());
        boolean isToolbarShown = (toolbarView != null && toolbarView.isShowing());
        boolean isCustomizedKbdShown = (keyboardView != null && keyboardView.isShowing());

        // For example, CUSTOMIZED_TOOLBAR with only the toolbar up returns false, and ALL needs
        // all three parts showing.
        switch (part) {
            case SYSTEM:
                return isSystemKbdShown;
            case SYSTEM_TOOLBAR:
                return isSystemKbdShown && isToolbarShown;
            case CUSTOMIZED_TOOLBAR:
                return isCustomizedKbdShown && isToolbarShown;
            case TOOLBAR:
                return isToolbarShown;
            case CUSTOMIZED:
                return isCustomizedKbdShown;
            case ALL:
                return isSystemKbdShown && isCustomizedKbdShown && isToolbarShown;
            default:
                return false;
        }
    }

    @Override
    public void setVisibilityListener(VisibilityListener l) {
        visibilityListener = l;
    }

    private void notifyLayoutChanged(int id, int width, int height) {
        log.trace("viewId:{}, width:{}, height:{}", id, width, height);
        if (layoutListener != null) {
            layoutListener.onSizeChanged(id, width, height);
        }
    }

    private void notifyMarginChanged(int id, int value) {
        log.trace("viewId:{}, margin:{}", id, value);
        if (layoutListener != null) {
            layoutListener.onMarginChanged(id, value);
        }
    }

    /**
     * Margin id 100 is 0 while the system keyboard shows. Otherwise ModifierCounter derives it,
     * with the navigation bar height as the released count and the per-widget total as the pressed
     * count. The result goes to all three popups.
     */
    private void updateMargins() {
        int margin = 0;
        if (!isShowing(KeyboardPart.SYSTEM)) {
            int value = totalBottomMargin();
            int navHeight = observable.getNavigationBarSize().getEffectiveNavigationBarHeight();
            margin = new ModifierCounter().setReleasedCount(navHeight).setPressedCount(value).getPendingCount();
            log.trace("margin:{}, navHeight:{}, widgetHeight:{}", margin, navHeight, value);
        }

        // margin id 100 is the combined widget margin
        if (keyboardView != null) {
            keyboardView.setMargin(100, margin);
        }

        if (toolbarView != null) {
            toolbarView.setMargin(100, margin);
        }

        if (bottomMarginView != null) {
            bottomMarginView.setMargin(100, margin);
        }
    }

    /**
     * Adds the value stored under each id; for example, id 5 at 20 and id 7 at 30 give 50, and an
     * empty array gives 0.
     */
    private int totalBottomMargin() {
        int value = 0;
        for (int i = 0; i < bottomMargins.size(); i++) {
            value += bottomMargins.get(bottomMargins.keyAt(i));
        }
        return value;
    }

    @Override
    public void setBottomMargin(int id, int value) {
        log.trace("set bottomMargin id:{}, value:{}", id, value);
        // get returns 0 for an id not yet stored, so a new id set to 0 and an unchanged value both
        // skip the store and the recompute.
        if (bottomMargins.get(id) != value) {
            bottomMargins.put(id, value);
            updateMargins();
        }
    }

    /**
     * Stored margins on the toolbar are cleared, heights are reloaded, both popups rebuild their
     * keyboards, and the settings popup is closed.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        log.trace("");

        if (toolbarView != null) {
            toolbarView.clearMargins();
        }

        if (keyboardView != null) {
            // need to reset height if previous has been set
            int height = settings.getHeight(context.getResources().getConfiguration().orientation);
            // With nothing saved for this orientation, the keyboard keeps its current height
            // instead of returning to 240 dp.
            if (height != 0) keyboardView.setHeight(height);
            keyboardView.updateKeyboard();
        }

        if (toolbarView != null) {
            toolbarView.updateKeyboard();
        }

        if (bottomMarginView != null) {
            // Closing the settings popup also fires dismissListener, which releases a latched
            // toolbar key and queues the cancel notification.
            bottomMarginView.hide(container);
        }
    }
}
