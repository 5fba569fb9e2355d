/*
 * Connects one remote desktop session, identified by sessionId, to its player view, toolbars,
 * keyboards, gamepad and whiteboard overlays, and keeps them in step with the client service.
 * onSessionReady stores the session and server beans, onCreate builds every view and controller
 * from them and from preferences, and the lifecycle callbacks bind and unbind the service, the
 * observers and the idle timer. UI changes from dialogs, toolbars, keyboard events and service
 * callbacks are sent as numbered Messages to eventHandler and handled in messageCallback, so they
 * run one at a time on that handler instead of in the caller. SessionStateListener attaches the
 * video, command and data streams when the session resumes and detaches them on pause or stop.
 * ZoomObserver pushes zoom offsets and scale into InputUtil, and TeamObserver turns the
 * subscription registry into teamInfo flags for the toolbar.
 */
package com.galsario.remote.session.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.galsario.email.EmailSender;
import com.galsario.fulong.Platform;
import com.galsario.fulong.ProductTypes;
import com.galsario.remote.AccountItem;
import com.galsario.remote.ActivitySizeObserver;
import com.galsario.remote.AppEnvironment;
import com.galsario.remote.AppSettings;
import com.galsario.remote.bean.FeatureFlags;
import com.galsario.remote.bean.InteractionState;
import com.galsario.remote.bean.ModeState;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerExtra;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.bean.subscription.FeatureSet;
import com.galsario.remote.bean.subscription.SubscriptionRegistry;
import com.galsario.remote.bean.subscription.Team;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.idle.DefaultIdleTimer;
import com.galsario.remote.idle.IdleTimer;
import com.galsario.remote.input.PointerPosition;
import com.galsario.remote.keyboard.mvp.controller.KeyboardPresenter;
import com.galsario.remote.keyboard.mvp.controller.VisibilityListener;
import com.galsario.remote.keyboard.mvp.controller.impl.KeyboardPresenterImpl;
import com.galsario.remote.keyboard.mvp.controller.impl.SharedPreferencesKeyboardSettings;
import com.galsario.remote.keyboard.mvp.view.KeyboardMvpView;
import com.galsario.remote.keyboard.mvp.view.impl.ImeKeyboardView;
import com.galsario.remote.login2.FulongContext;
import com.galsario.remote.player.AuxiliaryView;
import com.galsario.remote.player.PlayerOverlay;
import com.galsario.remote.player.PlayerView;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.resources.R;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceInterface;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.NoOpSessionListener;
import com.galsario.remote.service.StreamerState;
import com.galsario.remote.session.AutoLoginView;
import com.galsario.remote.session.BenchmarkOverlay;
import com.galsario.remote.session.ScreenOrientationHelper;
import com.galsario.remote.session.UacBanner;
import com.galsario.remote.session.builder.DesktopSession;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionStatusFlags;
import com.galsario.remote.session.builder.SessionTimeLimit;
import com.galsario.remote.session.command.CommandChannelHolder;
import com.galsario.remote.session.command.CommandTypes;
import com.galsario.remote.session.command.ServiceBindingHolder;
import com.galsario.remote.session.cursor.CursorController;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.session.input.InputUtil;
import com.galsario.remote.session.control.CmdReceiverModel;
import com.galsario.remote.session.control.DataReceiverModel;
import com.galsario.remote.session.control.impl.CmdReceiverModelImpl;
import com.galsario.remote.session.control.impl.DataReceiverModelImpl;
import com.galsario.remote.session.mvp.presenter.ISessionPresenter;
import com.galsario.remote.session.connect.KeyboardListener;
import com.galsario.remote.session.connect.SessionEvent;
import com.galsario.remote.session.dialog3.PanIconImageView;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.session.overlay.KeyLayout;
import com.galsario.remote.session.overlay.KeyOverlayEditor;
import com.galsario.remote.session.arrowkey.ArrowKeyController;
import com.galsario.remote.session.mouseleft.MouseLeftController;
import com.galsario.remote.session.mouseleft.TrackpadController;
import com.galsario.remote.session.overlay.scrollbar.ScrollbarController;
import com.galsario.remote.session.toolbar.SessionToolbar;
import com.galsario.remote.session.toolbar.ToolbarConfig;
import com.galsario.remote.session.toolbar.ToolbarPreferences;
import com.galsario.remote.session.touch2.GenericMotionHandler;
import com.galsario.remote.session.touch2.RemoteKeyListener;
import com.galsario.remote.session.trackpad.TrackpadManager;
import com.galsario.remote.session.video.VideoDisplay;
import com.galsario.remote.session.video.VideoHost;
import com.galsario.remote.utils.PrefsUtils;
import com.galsario.remote.utils.ServerCountTracker;
import com.galsario.remote.utils.ToastHelper;
import com.galsario.remote.utils.VersionComparator;
import com.galsario.remote.utils.ViewAnimator;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.whiteboard.WBProtocol;
import com.galsario.remote.whiteboard.WhiteboardManager;
import com.galsario.remote.xpad.bar.XPadToolbarController;
import com.galsario.remote.xpad.dialog.BasicsHelpFragment;
import com.galsario.remote.xpad.dialog.HelpCallback;
import com.galsario.zoom.ContainFitStrategy;
import com.galsario.zoom.CoverFitStrategy;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the presenter between model and view
 */
public class SessionPresenter implements ISessionPresenter, SessionView.Callbacks {
    private final Logger logger = LoggerFactory.getLogger("ST-SessionView");

    /**
     * onResume passes 5000L and 10000L to reconnectTimer as literals, which equal these two
     * values, so changing a field here does not change the timer's timing.
     */
    private final int            reconnectDelayMs   = 5 * 1000;
    private final int            reconnectTimeoutMs = 10 * 1000;

    private final Context             context;
    private final SessionView         view;

    private PlayerView                playerView;
    private PlayerOverlay             overlayView;
    private AuxiliaryView             auxView;
    private Activity                  activity;
    /**
     * Set in onAttach and cleared in onDetach. keyboardListener calls get() on it without a null
     * check, so keyboard size events with keyboard type 1 or 2 must only arrive while an activity
     * is attached.
     */
    private WeakReference<WindowManager> windowManagerRef;

    private ToolbarConfig             toolbarConfig;
    private ServerInfoBean            serverInfo;
    private ServerBean                serverBean;
    private SessionStatusFlags             sessionParams;
    private KeyboardPresenter         keyboardPresenter;
    private TrackpadManager           gestureController;
    private CursorController          cursorController;
    private AppSettings               settings;
    private ScreenOrientationHelper   orientationHelper;
    /**
     * -1 means no session yet. onSessionReady compares against it, so the first ready call with
     * any other id is accepted, and ServiceConnector.onBound treats any nonzero id without a live
     * session as stopped.
     */
    private long                      sessionId  = -1L;
    private ServerCountTracker        scaleHelper;
    /**
     * Built lazily by getFrameSource. The same instance is shared by playerView,
     * gestureController, panIcon, the whiteboard and each attached VideoDisplay, so they all see
     * one zoom and pan state.
     */
    private ZoomController            frameSource;
    private SessionToolbar            toolbarPresenter;
    private ToolbarPreferences        toolbarPreference;
    private WhiteboardManager         whiteboard;
    private XPadToolbarController     xpadBar;
    private BenchmarkOverlay          dvmTester;
    private ArrowKeyController        arrowKeyHint;
    private ScrollbarController       scrollbarHint;
    private MouseLeftController       mouseLeftHint;
    private TrackpadController        mouseRightHint;
    private KeyOverlayEditor          hintOverlay;
    private ToastHelper               toastHelper;
    private PanIconImageView          panIcon;
    private SharedPreferences         sessionPrefs;
    /**
     * Stays null until onCreate succeeds. onAttach, onOrientationChanged and several message cases
     * read it, so they depend on onCreate having run first.
     */
    private SharedPreferences         appPrefs = null;
    /**
     * Holds the last ServerExtra sent to the service for each extra.type, so a failed privileged
     * command can reopen its credential dialog with the request that caused it. Created on the
     * first addPendingDialog call; until then onCommandFailed ignores failures.
     */
    private Map<Integer, ServerExtra> pendingDialogs;
    /**
     * Created in onCreate with the session's business flag and registered with observeForever in
     * onStart, so it must be removed in onStop or onDestroy to avoid outliving the presenter.
     */
    private androidx.lifecycle.Observer<SubscriptionRegistry> teamObserver;
    private View.OnGenericMotionListener genericMotionListener = null;
    // Game-controller buttons and axes go to the remote gamepad before the listeners it wraps.
    private final com.galsario.remote.xpad.keymap.InputMapper inputMapper = new com.galsario.remote.xpad.keymap.DefaultInputMapper();

    /**
     * Restored from preferences in onCreate and from the bundle in onRestoreInstanceState, then
     * applied through message 101, which also pushes it to the toolbar and the gesture pad.
     */
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.GESTURE_MODE;

    // Hint for operation instructions
    private boolean               sessionHintShown     = false;
    /**
     * Set by message 118 and saved with instance state. ZoomObserver reads it to choose between
     * recording the largest video size and scaling input by the current video size.
     */
    private boolean               isSmoothVideo        = false;
    /**
     * Like resumeAudioWhenFocus, this class only writes it to and reads it back from the saved
     * instance state.
     */
    private boolean               windowHasFocus       = false;
    private boolean               resumeAudioWhenFocus = false;
    private boolean               isSessionQuit;
    /**
     * Only assigned from a restored bundle in this class. When true, onDestroy skips all of its
     * releases.
     */
    private boolean               isFinishing;

    private final UacBanner       uacNotifier     = new UacBanner();
    private final AutoLoginView   autoLoginDialog = new AutoLoginView();
    /**
     * Shared gesture, mouse, pan-lock, gamepad and key-press flags. The toolbar observes it
     * between onStart and onStop, and ToolbarPreference reads two of its flags in place of stored
     * preferences.
     */
    private final InteractionState interactionState = new InteractionState();
    /**
     * Hint state that is paused while a privileged command is pending, updated from session
     * quality and fullscreen callbacks, saved with instance state and observed by the toolbar.
     */
    private final ModeState       hintState       = new ModeState();
    /**
     * File transfer, chat and audio permissions filled in by TeamObserver from the subscription
     * registry; the toolbar observes it between onStart and onStop.
     */
    private final FeatureFlags    teamInfo        = new FeatureFlags();

    /**
     * Started on a session's command receiver in bindSessionViews and stopped in
     * unbindSessionViews. Message 115 starts or stops only its keyboard part on the same receiver.
     */
    private CmdReceiverModel      streamController = new CmdReceiverModelImpl();
    private DataReceiverModel     streamListener   = new DataReceiverModelImpl();
    /**
     * Created at the end of onCreate, started in onResume and stopped in onPause. Touches reset
     * it, and its idle, active and timeout events arrive as messages 402, 403 and 404.
     */
    private IdleTimer             reconnectTimer   = null;
    private final ActivitySizeObserver viewportTracker = new ActivitySizeObserver();

    /**
     * Reacts to soft keyboard size changes by shrinking the toolbar and trackpad areas and, when
     * the remote pointer would end up hidden, panning the picture so it stays in view.
     */
    private KeyboardMvpView.SizeListener keyboardListener = new KeyboardMvpView.SizeListener() {
        @Override
        public void onSizeChanged(int keyboard, int width, int height) {
            // The toolbar and trackpad get the new keyboard height for every keyboard type,
            // including when height is zero on close, so their margins go back to normal.
            toolbarPresenter.setViewSize(keyboard, height);
            gestureController.setBottomMargin(keyboard, height);

            // Panning is only done for keyboard types 1 and 2 with a positive height; other types
            // and a closing keyboard leave the current pan as it is.
            if ((1 == keyboard || 2 == keyboard) && height > 0) {
                DisplayMetrics dm = new DisplayMetrics();
                windowManagerRef.get().getDefaultDisplay().getMetrics(dm);

                // When the navigation bar is hidden, the content spans the whole display, so the
                // real display size including the bar area is used instead of the usable size.
                if (Build.VERSION.SDK_INT >= 17 && (playerView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0) {
                    windowManagerRef.get().getDefaultDisplay().getRealMetrics(dm);
                }

                ZoomModel zoomModel = frameSource.getModel();
                PointF pos = PointerPosition.getInstance().getPoint();

                // With no known pointer position, (-1, -1) is used, but the two range checks below
                // also require pos, so no pan comes from it.
                PointF contentPos;
                if (pos != null) {
                    contentPos = zoomModel.toSurfaceCoords(pos.x, pos.y);
                } else {
                    contentPos = new PointF(-1.0F, -1.0F);
                }

                // Left and top spreads measure how far the pointer lies from the centre of the
                // space left beside and above the keyboard, and right and bottom spreads cap the
                // pan by the picture area that can still move. Example: display height 2000,
                // keyboard 800, pointer at y 1500 and excess height 0 give topSpread 1500 - 600 =
                // 900 and bottomSpread 800.
                float leftSpread = contentPos.x - width / 2;
                float rightSpread = dm.widthPixels - width - zoomModel.getExcessWidth();

                float topSpread = contentPos.y - (dm.heightPixels - height) / 2;
                float bottomSpread = height - zoomModel.getExcessHeight();

                float scale0;
                // An axis is only panned when the pointer lies outside its visible range: x
                // outside 0 to display width, or y outside 0 to the height above the keyboard. The
                // smaller spread is used, so in the example y 1500 is beyond 1200, scale1 becomes
                // min(900, 800) = 800 and the picture is panned by -800.
                if (pos != null && (contentPos.x < 0.0F || contentPos.x > dm.widthPixels)) {
                    scale0 = Math.min(leftSpread, rightSpread);
                } else {
                    scale0 = 0.0F;
                }

                float scale1;
                if (pos != null && (contentPos.y < 0.0F || contentPos.y > dm.heightPixels - height)) {
                    scale1 = Math.min(topSpread, bottomSpread);
                } else {
                    scale1 = 0.0F;
                }

                // pan is skipped when both axes give zero, so a pointer already in view leaves the
                // zoom model and its observers untouched.
                if (scale0 != 0.0F || scale1 != 0.0F) {
                    frameSource.pan(-scale0, -scale1);
                }
            }
        }

        @Override
        public void onMarginChanged(int keyboard, int height) {
        }
    };

    /**
     * On activity size changes the trackpad gets the new size, and the pan icon is given the new
     * surface size and placed again from its saved margin ratios.
     */
    private ActivitySizeObserver.SizeChangeListener viewportListener = new ActivitySizeObserver.SizeChangeListener() {
        @Override
        public void onDisplaySizeChanged(int newWidth, int newHeight, int diff) {
            if (gestureController != null) {
                gestureController.onSizeChanged(newWidth, newHeight);
            }
            if (panIcon != null) {
                panIcon.setSurfaceSize(newWidth, newHeight);
                layoutPanIcon(newWidth, newHeight);
            }
        }

        @Override
        public void onVisibleRectChanged(Rect rect, int x, int y, int w) {
        }
    };

    /**
     * Swaps the toolbar's keyboard button background between its pressed and normal drawables as
     * the keyboard appears and disappears.
     */
    private VisibilityListener keyboardStateListener = new VisibilityListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (toolbarPresenter != null) {
                if (visible) {
                    toolbarPresenter.setDisplayMode(R.drawable.kbd_bg_c);
                } else {
                    toolbarPresenter.setDisplayMode(R.drawable.kbd_bg_selector);
                }
            }
        }
    };

    /**
     * Hooked into the generic motion handler that onCreate installs on playerView, so hover and
     * similar pointer actions show the trackpad and a hover exit hides it again.
     */
    private GenericMotionHandler.ActionListener genericMotionCallback = new GenericMotionHandler.ActionListener() {
        @Override
        public void onActionMasked(int action) {
            if (gestureController != null) {
                // 10 is MotionEvent.ACTION_HOVER_EXIT
                if (action != 10) {
                    gestureController.showPad();
                } else {
                    gestureController.hidePad();
                }
            }
        }
    };

    /**
     * Handles every message sent to eventHandler. Each case reads its input from what, arg1, arg2
     * or obj as its sender set them, and the callback returns true for every code, so unknown
     * codes are only logged.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // obj carries the video switch mode; its ordinal is handed to the session as the
                // legacy monitor-switch option, and the pointer is reset either way so it does not
                // point into the old picture.
                case 104: {
                    Session.VideoSwitchMode mode = (Session.VideoSwitchMode) msg.obj;
                    if (mode != null) {
                        Session session = getSession();
                        if (session != null) {
                            session.setOption(ClientService.ServiceOption.OPT_LEGACY_SWITCH_MONITOR, mode.ordinal());
                        }
                    }
                    gestureController.resetPointer();
                    break;
                }
                // Sent by the confirm listener from getConfirmClickListener; the quit dialog's
                // cancel button in turn calls quit.
                case 105:
                    view.showQuitDialog(getCancelClickListener());
                    break;
                // Sent 50 ms after each onStart so the time limit is checked once the session is
                // reachable again.
                case 700:
                    checkTimeLimit();
                    break;
                // warnShown is set before the notice is shown, so later time limit checks from
                // onStart will not schedule the warning again.
                case 701: {
                    Session session = getSession();
                    if (session != null && session.getCallback() != null) {
                        session.getCallback().warnShown = true;
                    }
                    view.showTimeLimitNotice((Bundle) msg.obj);
                    break;
                }
                // Shows the session hint without forcing it and closes all keyboard parts.
                case 100:
                    sendSessionState(false);
                    keyboardPresenter.hideAll();
                    break;
                // Applies a touch mode taken from obj and pushes it to the toolbar. arg1 greater
                // than zero asks for a tip afterwards, which onCreate and onRestoreInstanceState
                // do not request since they leave arg1 at zero.
                case 101: {
                    boolean showTips = msg.arg1 > 0;

                    touchMode = (SessionEventHandler.TouchMode) msg.obj;
                    toolbarPresenter.setTouchMode(touchMode);

                    // Gesture and viewer modes hide the trackpad and save that choice, while
                    // trackpad mode shows it and puts the gesture pad in mouse mode. Viewer mode
                    // also sets the pad's no-control option.
                    switch (touchMode) {
                        case GESTURE_MODE:
                            gestureController.hideAndSave();
                            playerView.getGesturePad().setMouseMode(false).apply();
                            break;
                        case TRACKPAD_MODE:
                            gestureController.show();
                            playerView.getGesturePad().setMouseMode(true).apply();
                            break;
                        case VIEWER_MODE:
                            gestureController.hideAndSave();
                            playerView.getGesturePad().setMouseMode(false).setNoControl(true).apply();
                            break;
                        default:
                            break;
                    }

                    // The pan icon is only visible when the trackpad is hidden and one-finger pan
                    // is off. shouldShow records the same rule so onTouchEvent can bring the icon
                    // back after the idle timer hid it.
                    panIcon.setVisibility(!gestureController.isShowing() && !interactionState.isPanLocked() ? View.VISIBLE : View.INVISIBLE);
                    panIcon.setShouldShow(!gestureController.isShowing() && !interactionState.isPanLocked());

                    refreshXpadListener();
                    keyboardPresenter.hideAll();

                    // With tips requested, the mode hint dialog is shown when hints are enabled
                    // and its retry button later sends 120; otherwise the mode name appears as a
                    // toast.
                    if (showTips) {
                        if (settings.isShowHint()) {
                            int macServerType = serverBean != null ? serverBean.getMacServerType() : 0;
                            view.showTouchModeHint(touchMode.ordinal(), true, macServerType, getRetryClickListener());
                            break;
                        }
                        toastHelper.showText(touchMode.toString(context), R.drawable.session_toast_bg);
                    }
                    break;
                }
                // Toggles the keyboard: if the toolbar keyboard part is showing, all parts close,
                // otherwise all open.
                case 102:
                    if (keyboardPresenter.isShowing(KeyboardPresenter.KeyboardPart.TOOLBAR)) {
                        keyboardPresenter.hideAll();
                        break;
                    }
                    keyboardPresenter.showAll();
                    break;
                case 108:
                    toolbarPresenter.onConnected();
                    break;
                // Toggles the gamepad toolbar. An open whiteboard, by the same isRedoUndoReady
                // test that 110 uses to choose between show and hide, is closed first and its
                // command and data handlers are removed.
                case 109:
                    if (whiteboard != null && whiteboard.isRedoUndoReady()) {
                        whiteboard.hide();
                        if (getSession() != null) {
                            whiteboard.unregisterCommands(((DesktopSession) getSession()).cmdReceiver);
                            whiteboard.unregisterDataHandler(((DesktopSession) getSession()).dataReceiver);
                        }
                    }
                    // The first time the gamepad toolbar is built in this app, the intro is shown
                    // and the message ends without showing the toolbar; the intro's listener sends
                    // 508 later. overlayView is raised so the session toolbar stays above the new
                    // gamepad views.
                    if (xpadBar == null) {
                        xpadBar = new XPadToolbarController(context, playerView, eventHandler, serverInfo);
                        overlayView.bringToFront();
                        if (appPrefs.getBoolean("XPAD_FIRST_RUN", true)) {
                            appPrefs.edit().putBoolean("XPAD_FIRST_RUN", false).apply();
                            view.showXpadIntro(getXpadListener());
                            break;
                        }
                        refreshXpadListener();
                    }
                    // When the toolbar already exists, or after the first run, the toolbar is
                    // toggled and keyboards closed, keeping the gamepad and keyboard from covering
                    // each other.
                    if (xpadBar.isToolbarShown()) {
                        xpadBar.hide();
                    } else {
                        xpadBar.show();
                    }
                    keyboardPresenter.hideAll();
                    break;
                // Toggles the whiteboard. An open gamepad toolbar is hidden first, and the
                // whiteboard is built on first use with the shared zoom controller and this
                // handler.
                case 110:
                    if (xpadBar != null && xpadBar.isToolbarShown()) {
                        xpadBar.hide();
                    }

                    if (whiteboard == null) {
                        whiteboard = new WhiteboardManager();
                        whiteboard.attach(playerView, overlayView, serverInfo, frameSource);
                        whiteboard.setToolbarListener(whiteboardCallback);
                        whiteboard.setHandler(eventHandler);
                    }

                    // Opening registers the whiteboard's handlers on the session's command and
                    // data receivers before showing it, and closing removes them after hiding.
                    // Both steps need a live session and cast it to DesktopSession.
                    if (!whiteboard.isRedoUndoReady()) {
                        if (getSession() != null) {
                            whiteboard.registerCommands(((DesktopSession) getSession()).cmdReceiver);
                            whiteboard.registerDataHandler(((DesktopSession) getSession()).dataReceiver);
                        }
                        whiteboard.show();
                        if (WBProtocol.enabled) {
                            view.showWhiteboardComment();
                        }
                    } else {
                        // Errors from hiding the whiteboard comment are swallowed so the
                        // whiteboard is still hidden and its handlers removed.
                        try {
                            if (WBProtocol.enabled) {
                                view.hideWhiteboardComment();
                            }
                        } catch (Exception e) {
                        }
                        whiteboard.hide();
                        if (getSession() != null) {
                            whiteboard.unregisterCommands(((DesktopSession) getSession()).cmdReceiver);
                            whiteboard.unregisterDataHandler(((DesktopSession) getSession()).dataReceiver);
                        }
                        toolbarPresenter.dismissPopups();
                        toolbarPresenter.dismissDialogs();
                    }
                    keyboardPresenter.hideAll();
                    break;
                case 111:
                    logger.info("SESSION_EVENT_SHOW_KEYBOARD arg1:{}, arg2:{}", msg.arg1, msg.arg2);
                    keyboardPresenter.showAll();
                    break;
                case 112:
                    keyboardPresenter.hideAll();
                    break;
                // arg1 equal to 1 shows the auto-login view with the server's account, prefixed by
                // domain and a backslash when a domain is set; any other value hides it. Without a
                // server bean a null account is passed.
                case 114:
                    logger.trace("SESSION_EVENT_ENABLE_AUTO_LOGIN_DLG, enable:{}", msg.arg1);
                    if (1 == msg.arg1) {
                        String macOsUserInfo;
                        if (serverBean != null) {
                            String domain = serverBean.getMacOsDomain();
                            if (!TextUtils.isEmpty(domain)) {
                                macOsUserInfo = domain + "\\" + serverBean.getMacOsAcct();
                            } else {
                                macOsUserInfo = serverBean.getMacOsAcct();
                            }
                        } else {
                            macOsUserInfo = null;
                        }
                        autoLoginDialog.setLoginListener((View.OnClickListener) null)
                                       .setCancelListener(null)
                                       .show(context, macOsUserInfo, playerView);
                        break;
                    }
                    autoLoginDialog.hide(playerView);
                    break;
                // arg1 greater than zero starts keyboard command handling on the session's command
                // receiver with keyboardEvents as listener; otherwise it is stopped. Sent by
                // bindSessionViews when keyboard auto popup is enabled.
                case 115: {
                    DesktopSession session = (DesktopSession) getSession();
                    if (session != null) {
                        if (msg.arg1 > 0) {
                            streamController.startKeyboard(session.cmdReceiver, keyboardEvents);
                        } else {
                            streamController.stopKeyboard(session.cmdReceiver);
                        }
                    }
                    break;
                }
                // arg1 greater than zero shows the auxiliary view over playerView, anything else
                // hides it. Nothing happens while auxView is null.
                case 116: {
                    boolean enabled = msg.arg1 > 0;
                    if (auxView != null) {
                        if (enabled) {
                            auxView.show(context, playerView);
                        } else {
                            auxView.hide();
                        }
                    }
                    break;
                }
                // Only records the choice; ZoomObserver reads it on the next zoom change to decide
                // how input scale is derived.
                case 118:
                    logger.debug("SESSION_EVENT_SWITCH_SHARP_SMOOTH, --> {}", msg.arg1 > 0 ? "Smooth" : "Sharp");
                    isSmoothVideo = msg.arg1 > 0;
                    break;
                case 119: {
                    // arg1 must be a valid SessionFeatureToggle ordinal, or values() indexing
                    // throws. keyboardEvents.setKeyboardMode passes the feature through unchanged.
                    CommandTypes.SessionFeatureToggle feature = CommandTypes.SessionFeatureToggle.values()[msg.arg1];
                    logger.trace("SESSION_EVENT_UAC_STATUS_CHANGE, status:{}", feature);
                    switch (feature) {
                        case UAC_STATUS_ON:
                            uacNotifier.showMessage(context.getString(R.string.uac_msg));
                            break;
                        case UAC_STATUS_OFF:
                            uacNotifier.hide();
                            break;
                        case TERMINAL_DISCONNECT_ON:
                            uacNotifier.showMessage(context.getString(R.string.uac_msg_terminal_disconnect));
                            break;
                        case TERMINAL_DISCONNECT_OFF:
                            uacNotifier.hide();
                            break;
                        case AIRPLAY_ON:
                        case DROID_SCREEN_CAPTURE_ON:
                            uacNotifier.hide();
                            view.onScreenCaptureStarted();
                            break;
                        case AIRPLAY_OFF:
                        case DROID_SCREEN_CAPTURE_OFF:
                            view.showScreenCaptureStopped(getConfirmClickListener(), feature);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // Sent by the retry button of the touch mode hint; repeats the current mode name
                // as a toast.
                case 120:
                    toastHelper.showText(touchMode.toString(context), R.drawable.session_toast_bg);
                    break;
                // Sent by quit; stopping the session makes the service report a stop, which
                // SessionStateListener turns into view.onSessionStopped.
                case 200:
                    logger.info("SESSION_EVENT_QUIT, result:{}", msg.arg2);
                    serviceConnector.stopSession(sessionId);
                    break;
                // obj false releases the gamepad toolbar and clears the field, so the next 109
                // builds a new one. obj must be a Boolean since it is unboxed.
                case 501:
                    if (!(Boolean) msg.obj) {
                        xpadBar.release();
                        xpadBar = null;
                    }
                    break;
                case 600:
                    if (WBProtocol.enabled) {
                        view.showWhiteboardComment();
                    }
                    break;
                // Pausing and resuming the toolbar around setInteractive applies the change at
                // once. Also posted by onRestoreInstanceState when a whiteboard is restored.
                case 601:
                    toolbarPresenter.onPause();
                    toolbarPresenter.setInteractive(true);
                    toolbarPresenter.onResume();
                    if (WBProtocol.enabled) {
                        view.hideWhiteboardComment();
                    }
                    view.setWhiteboardMode(true);
                    break;
                // All three close an open whiteboard as 110 does and then show an error dialog;
                // the text differs by code, with 602 using the default text and 605 and 606 each
                // replacing it.
                case 602:
                case 605:
                case 606: {
                    if (whiteboard != null && whiteboard.isRedoUndoReady()) {
                        try {
                            if (WBProtocol.enabled) {
                                view.hideWhiteboardComment();
                            }
                        } catch (Exception e) {
                        }
                        whiteboard.hide();
                        if (getSession() != null) {
                            whiteboard.unregisterCommands(((DesktopSession) getSession()).cmdReceiver);
                            whiteboard.unregisterDataHandler(((DesktopSession) getSession()).dataReceiver);
                        }
                    }
                    String dialogMSG = context.getString(R.string.wb_streamer_not_support_text);
                    if (605 == msg.what) {
                        dialogMSG = context.getString(R.string.wb_streamer_no_work_now_text);
                    } else if (606 == msg.what) {
                        dialogMSG = context.getString(R.string.wb_streamer_no_response_text);
                    }
                    view.showErrorDialog(dialogMSG);
                    break;
                }
                case 603:
                    view.setWhiteboardMode(false);
                    break;
                case 604:
                case 607:
                    break;
                case 608:
                    new Bundle().putString("Message", (String) msg.obj);
                    view.showFileDownload((String) msg.obj);
                    break;
                case 609:
                    new Bundle().putString("Title", (String) msg.obj);
                    break;
                // Toggles the arrow keys and stores the new visibility under ARROW_KEY_INFO_SHOW
                // in the app preferences.
                case 610:
                    if (arrowKeyHint.isArrowKeyShown()) {
                        arrowKeyHint.hideArrowKeys();
                        appPrefs.edit().putBoolean("ARROW_KEY_INFO_SHOW", false).apply();
                        break;
                    }
                    arrowKeyHint.showArrowKeys();
                    appPrefs.edit().putBoolean("ARROW_KEY_INFO_SHOW", true).apply();
                    break;
                // Opens the layout editor and gives it the saved positions of the arrow keys,
                // scrollbar and both mouse buttons for the current orientation; keyboards are
                // closed so they do not cover it.
                case 611: {
                    hintOverlay.show();
                    int orientation = context.getResources().getConfiguration().orientation;
                    hintOverlay.addKeyView(arrowKeyHint.getWidgetInfo(appPrefs, orientation));
                    hintOverlay.addKeyView(scrollbarHint.getPanelPosition(appPrefs, orientation));
                    hintOverlay.addKeyView(mouseLeftHint.getWidgetInfo(appPrefs, orientation));
                    hintOverlay.addKeyView(mouseRightHint.getPanelPosition(appPrefs, orientation));
                    keyboardPresenter.hideAll();
                    break;
                }
                // obj holds the layouts from the editor; each is applied to its widget by type,
                // with top and left truncated to int. Mouse left and right both go to the trackpad
                // controller, and an empty or null list changes nothing.
                case 612: {
                    @SuppressWarnings("unchecked")
                    List<KeyLayout> keyLayouts = (List<KeyLayout>) msg.obj;
                    if (keyLayouts != null && keyLayouts.size() > 0) {
                        for (KeyLayout keyLayout : keyLayouts) {
                            switch (keyLayout.getType()) {
                                case ARROWKEY:
                                    arrowKeyHint.updatePosition((int) keyLayout.getTop(), (int) keyLayout.getLeft(), appPrefs);
                                    break;
                                case SCOLLBAR:
                                    scrollbarHint.showAtPosition((int) keyLayout.getTop(), (int) keyLayout.getLeft(), appPrefs);
                                    break;
                                case MOUSELEFT:
                                case MOUSERIGHT:
                                    gestureController.applyButtonSetting(keyLayout.getType(),
                                            (int) keyLayout.getTop(),
                                            (int) keyLayout.getLeft(), appPrefs);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                }
                // Toggles the scrollbar panel and stores the new visibility under
                // SP_KEY_SHOW_SCROLLBAR in the app preferences.
                case 613:
                    if (scrollbarHint.isPanelShown()) {
                        scrollbarHint.hidePanel();
                        appPrefs.edit().putBoolean("SP_KEY_SHOW_SCROLLBAR", false).apply();
                        break;
                    }
                    scrollbarHint.showPanel();
                    appPrefs.edit().putBoolean("SP_KEY_SHOW_SCROLLBAR", true).apply();
                    break;
                case 614: {
                    boolean enabled = msg.arg1 == 1;
                    playerView.getGesturePad().setRemotePinch(enabled).apply();
                    break;
                }
                // Reapplies the toolbar position to the view, trackpad and gesture pad.
                // isDismissed() true gives Gravity.BOTTOM, otherwise Gravity.TOP, and the offset
                // is toolbarPresenter.getState() only when isWidescreen() is true, else 0.
                case 615:
                    if (toolbarPreference != null) {
                        boolean toolbarTop = toolbarPreference.isDismissed();
                        boolean dockEnabled = toolbarPreference.isWidescreen();

                        view.setToolbarPosition(toolbarTop ? Gravity.BOTTOM : Gravity.TOP, dockEnabled ? toolbarPresenter.getState() : 0);
                        gestureController.applyEdgeMargin(toolbarTop ? Gravity.BOTTOM : Gravity.TOP, dockEnabled ? toolbarPresenter.getState() : 0);
                        playerView.getGesturePad().setMargin(toolbarTop ? Gravity.BOTTOM : Gravity.TOP, dockEnabled ? toolbarPresenter.getState() : 0);

                        // The keyboard gets the toolbar offset as bottom margin only when both
                        // flags are true; every other combination resets it to 0.
                        if (toolbarTop && dockEnabled) {
                            keyboardPresenter.setBottomMargin(101, toolbarPresenter.getState());
                        } else {
                            keyboardPresenter.setBottomMargin(101, 0);
                        }
                    }
                    break;
                // Shows or hides both mouse buttons from MOUSE_KEY_INFO_SHOW, which defaults to
                // true; the right button only shows itself in mouse mode.
                case 616:
                    if (appPrefs.getBoolean("MOUSE_KEY_INFO_SHOW", true)) {
                        gestureController.getRightButton().showPanelIfMouseMode();
                        gestureController.getLeftButton().showMouseLeft();
                        break;
                    }
                    gestureController.getRightButton().hidePanel();
                    gestureController.getLeftButton().hideMouseLeft();
                    break;
                // arg1 equal to 1 turns one-finger pan on, which hides the pan icon, since panning
                // is then done by dragging on the picture.
                case 617: {
                    boolean isChecked = msg.arg1 == 1;
                    interactionState.setPanLocked(isChecked);

                    panIcon.setVisibility(!isChecked && !gestureController.isShowing() ? View.VISIBLE : View.INVISIBLE);
                    panIcon.setShouldShow(!gestureController.isShowing() && !isChecked);

                    playerView.getGesturePad().setOneFingerPan(isChecked).apply();
                    break;
                }
                // obj must be a Boolean. It is passed to the session's setViewOnly and stored as
                // the gamepad-opened flag that the toolbar observes.
                case 618: {
                    boolean isOpened = (Boolean) msg.obj;
                    if (getSession() != null) {
                        getSession().setViewOnly(isOpened);
                    }
                    interactionState.setXpadOpened(isOpened);
                    break;
                }
                // obj must be a Boolean. It is passed to the session's setMuteAudio and stored as
                // the key-press flag that ToolbarPreference.isTablet returns.
                case 619: {
                    boolean isOpened = (Boolean) msg.obj;
                    if (getSession() != null) {
                        getSession().setMuteAudio(isOpened);
                    }
                    interactionState.setKeyPressOpened(isOpened);
                    break;
                }
                // Closes the session's screen in the view and then asks the service to stop it.
                // 203 does the same after recording the server bean.
                case 202:
                    view.closeSession(sessionId);
                    serviceConnector.stopSession(sessionId);
                    break;
                case 203:
                    view.recordServer(serverBean);
                    view.closeSession(sessionId);
                    serviceConnector.stopSession(sessionId);
                    break;
                // obj must be a Boolean. When the client enters credentials, the request is marked
                // secure and the credential dialog is shown; otherwise it goes to the service at
                // once through addPendingDialog.
                case 204: {
                    boolean enterCredential = (Boolean) msg.obj;
                    ServerExtra extra = new ServerExtra(1);
                    if (enterCredential) {
                        extra.secure = true;
                        view.showCredentialDialog(extra);
                        break;
                    }
                    extra.secure = false;
                    addPendingDialog(extra);
                    break;
                }
                // 205 and 208 build privileged requests from the Bundle in obj; 206, 207 and 209
                // to 212 only show a message dialog for a missing feature or capability.
                case 205:
                    handleAdminMessage(msg);
                    break;
                case 206:
                    view.showMessageDialog(R.string.session_switch_user, R.string.session_switch_user_no_feature_tips);
                    break;
                case 207:
                    view.showMessageDialog(R.string.session_switch_user, R.string.session_switch_user_no_cap_tips);
                    break;
                case 208:
                    handleRebootMessage(msg);
                    break;
                case 209:
                    view.showMessageDialog(R.string.session_reboot, R.string.session_reboot_sos_no_feature_tips);
                    break;
                case 210:
                    view.showMessageDialog(R.string.session_reboot, R.string.session_switch_user_no_cap_tips);
                    break;
                case 211:
                    view.showMessageDialog(R.string.session_reconnect_as_admin, R.string.session_switch_user_no_cap_tips);
                    break;
                case 212:
                    view.showMessageDialog(R.string.session_reboot, R.string.feature_not_support_by_sos_agent);
                    break;
                // Idle timer fired: the pan icon fades out over 1000 ms unless the trackpad is
                // showing or pan is locked. onTouchEvent shows it again on the next touch.
                case 402:
                    if (!gestureController.isShowing() && !interactionState.isPanLocked()) {
                        ViewAnimator.animate(panIcon, ViewAnimator.State.STATE_HIDDEN, 1000L);
                    }
                    break;
                case 403:
                case 404:
                    break;
                // arg1 0 dismisses toolbar popups and arg1 1 pauses and resumes the toolbar; other
                // values do nothing.
                case 504:
                    if (msg.arg1 == 0) {
                        toolbarPresenter.dismissPopups();
                    } else if (msg.arg1 == 1) {
                        toolbarPresenter.onPause();
                        toolbarPresenter.onResume();
                    }
                    break;
                case 505:
                    view.showXpadIntro(getXpadListener());
                    break;
                case 506:
                    view.showXpadIconUpdate();
                    break;
                case 507:
                    view.showWhiteboardIconUpdate();
                    break;
                case 508:
                    handleHelpItem(msg.arg1, msg.arg2);
                    break;
                case 509:
                    // The gamepad toolbar's share: the profile it exported goes out by email. No
                    // path comes when there is no external storage or the copy failed.
                    if (msg.getData().getString("PROFILE_NAME") != null) {
                        new EmailSender.Builder(context).addAttachment(new File(msg.getData().getString("PROFILE_NAME")),
                                context.getApplicationInfo().packageName + ".provider").build().send();
                    }
                    break;
                case 510:
                    view.showXpadUpdateDialog(getRetryCancelClickListener());
                    break;
                // Sent by the cancel button of the gamepad update dialog; stores
                // XPAD_NEVERSHOW_ICON_UPDATE as true in the app preferences.
                case 511:
                    appPrefs.edit().putBoolean("XPAD_NEVERSHOW_ICON_UPDATE", true).apply();
                    break;
                default:
                    logger.warn("unsupported msg:{}", msg.what);
                    break;
            }
            // Returning true marks every message as handled, so the Handler's own handleMessage is
            // never used for them.
            return true;
        }
    };

    /**
     * Java runs field initializers in textual order, so messageCallback must stay declared above
     * this line; otherwise a null callback would be passed to the handler.
     */
    private SessionEventHandler eventHandler = new SessionEventHandler(messageCallback);

    /**
     * Answers the gamepad menu help. Choosing an item sends 508 with type 2 and state 1, which
     * opens the gamepad help with HELP_HINT_FINISH set; dismissing sends 109 to toggle the gamepad
     * toolbar.
     */
    private HelpCallback xpadMenuListener = new HelpCallback() {
        @Override
        public void onItemChosen(int id, int state) {
            Message msg = eventHandler.obtainMessage(508);
            msg.arg1 = 2;
            msg.arg2 = 1;
            msg.sendToTarget();
        }

        @Override
        public void onDismissed() {
            eventHandler.obtainMessage(109).sendToTarget();
        }
    };

    /**
     * Any choice or dismissal of the gamepad help sends 109, so closing help toggles the gamepad
     * toolbar.
     */
    private HelpCallback xpadHelpListener = new HelpCallback() {
        @Override
        public void onItemChosen(int id, int state) {
            eventHandler.obtainMessage(109).sendToTarget();
        }

        @Override
        public void onDismissed() {
            eventHandler.obtainMessage(109).sendToTarget();
        }
    };

    private com.galsario.remote.session.SessionView.StateCallback toolbarListener = new com.galsario.remote.session.SessionView.StateCallback() {
        @Override
        public void onStateChanged(com.galsario.remote.session.SessionView toolbar, boolean changed) {
            toolbar.getState();
        }
    };

    private ZoomObserver zoomObserver = new ZoomObserver();
    private VideoHost presenterCallback = new PresenterCallback();

    /**
     * Registered with the service in ServiceConnector.onBound. asBinder returns one Binder per
     * listener instance, so registering and unregistering the same listener give the service the
     * same binder.
     */
    private ClientService.ServiceStatusListener serviceCallback = new ClientService.ServiceStatusListener() {
        private Binder binder = new Binder();

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public void onStatusChanged(StreamerState stateAndMode) {
            if (stateAndMode == null) {
                return;
            }
            stateAndMode.state.ordinal();
        }
    };

    /**
     * Must be initialized before serviceConnector is used, since onBound registers this listener
     * with the service.
     */
    private SessionStateListener sessionListener = new SessionStateListener();
    private final ServiceConnector serviceConnector = new ServiceConnector();

    /**
     * Session keyboard events, which may come from another thread, are handed to eventHandler
     * either as posted runnables or as messages, so the gesture pad and state flags change only on
     * that handler.
     */
    private KeyboardListener keyboardEvents = new KeyboardListener() {
        @Override
        public void onKeyboardDismissed() {
            // Posting defers the change until the handler runs it, after any messages already
            // queued.
            eventHandler.post(this::triggerKeyboardShown);
        }

        private void triggerKeyboardShown() {
            interactionState.setGestureLocked(true);
            playerView.getGesturePad().setEnabled(true).apply();
        }

        @Override
        public void setKeyboardVisible(boolean enabled) {
            eventHandler.post(() -> triggerMouseToggle(enabled));
        }

        private void triggerMouseToggle(boolean enabled) {
            interactionState.setMouseLocked(enabled);
            playerView.getGesturePad().setNoControl(enabled).apply();
        }

        // The feature value goes to message 119 as arg1 unchanged.
        @Override
        public void setKeyboardMode(int feature) {
            eventHandler.obtainMessage(119, feature, 0).sendToTarget();
        }

        @Override
        public void addKeyboardItem(KeyboardPresenter.KeyboardType keyboardType) {
            Message msg = eventHandler.obtainMessage(111);
            msg.obj = keyboardType;
            msg.sendToTarget();
        }

        @Override
        public void removeKeyboardItem(KeyboardPresenter.KeyboardType keyboardType) {
            Message msg = eventHandler.obtainMessage(112);
            msg.obj = keyboardType;
            msg.sendToTarget();
        }

        // enable is coded as arg1 1 or 0 for message 114, which shows the auto-login view only for
        // 1.
        @Override
        public void setKeyboardEnabled(boolean enable) {
            logger.trace("");
            eventHandler.obtainMessage(114, enable ? 1 : 0, 0).sendToTarget();
        }
    };

    private SessionEvent gestureCallback = new SessionEvent.ProfileEvent() {
        @Override
        public void onProfile(SessionMessage.ProfileMessage profile) {
            logger.trace("");
        }
    };

    private SessionEvent cursorCallback = new SessionEvent.CursorEvent() {
        @Override
        public void onCursor(SessionMessage.CursorMessage cursor) {
            logger.trace("");
        }
    };

    /**
     * Turns whiteboard toolbar requests into session options 1 or 0 for mouse and keyboard command
     * modes. Without a session the request is dropped.
     */
    private WhiteboardManager.ToolbarStateListener whiteboardCallback = new WhiteboardManager.ToolbarStateListener() {
        @Override
        public void setMouseEnabled(boolean enabled) {
            Session session = getSession();
            if (session == null) {
                return;
            }
            session.setOption(ClientService.ServiceOption.OPT_ENABLE_MOUSE_CMD_MODE, enabled ? 1 : 0);
        }

        @Override
        public void setKeyboardEnabled(boolean enabled) {
            Session session = getSession();
            if (session == null) {
                return;
            }
            session.setOption(ClientService.ServiceOption.OPT_ENABLE_KBD_CMD_MODE, enabled ? 1 : 0);
        }
    };

    /**
     * Only stores the context and view. Every other collaborator is built in onCreate after
     * onSessionReady supplied the beans.
     */
    public SessionPresenter(Context context, SessionView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Builds the zoom controller once: a tablet gets ContainFitStrategy and any other device
     * CoverFitStrategy. synchronized stops two first calls from creating two controllers.
     */
    private synchronized ZoomController getFrameSource() {
        if (frameSource == null) {
            frameSource = new ZoomController(ViewUtils.isTablet(context) ? new ContainFitStrategy() : new CoverFitStrategy());
        }
        return frameSource;
    }

    /**
     * A repeated call with the current id is ignored, so the beans from the first call for a
     * session stay in use even when new ones are passed.
     */
    @Override
    public void onSessionReady(long sessionId, ServerBean serverBean, ServerInfoBean serverInfo, SessionStatusFlags sessionParams) {
        logger.trace("");
        if (this.sessionId != sessionId) {
            this.sessionId = sessionId;
            this.serverBean = serverBean;
            this.serverInfo = serverInfo;
            this.sessionParams = sessionParams;
            onSessionChanged();
        }
    }

    /**
     * Needs serverBean and serverInfo from onSessionReady; without them it logs and returns false
     * and builds nothing. Later lifecycle methods, message cases and onTouchEvent dereference the
     * fields set here, so they rely on this method having returned true.
     */
    @Override
    public boolean onCreate(Context context, ViewGroup parent) {
        logger.trace("this:{}", hashCode());
        ServerBean bean = serverBean;
        if (bean != null && serverInfo != null) {
            int serverType = bean.getMacServerType();
            String serverName = serverBean.getMacName();
            logger.trace("stype:{}", serverType);

            settings = ((AppEnvironment) context.getApplicationContext()).createSettings(null);
            appPrefs = settings.getPreferences();
            AccountItem account = ((AppEnvironment) this.context.getApplicationContext()).getPreferenceScope();
            sessionPrefs = PrefsUtils.getAccountPreferences(this.context, account);

            // Move the saved touch mode from the account preferences to the app preferences
            String savedMode = appPrefs.getString("SAVED_TOUCH_MODE", "TOUCH_MODE");
            if (sessionPrefs.contains("SAVED_TOUCH_MODE")) {
                savedMode = sessionPrefs.getString("SAVED_TOUCH_MODE", "TOUCH_MODE");
                sessionPrefs.edit().remove("SAVED_TOUCH_MODE").apply();
                appPrefs.edit().putString("SAVED_TOUCH_MODE", savedMode).apply();
            }
            // Only MOUSE_MODE maps to trackpad mode; the default TOUCH_MODE and any other value
            // start in gesture mode.
            switch (savedMode) {
                case "MOUSE_MODE":
                    touchMode = SessionEventHandler.TouchMode.TRACKPAD_MODE;
                    break;
                default:
                    touchMode = SessionEventHandler.TouchMode.GESTURE_MODE;
                    break;
            }
            logger.trace("TouchMode:{}", touchMode);
            logger.info("server_info: version:{}, type:{}, resolution:{}x{}", serverInfo.versionStr(),
                    Platform.fromPlatformCode(serverInfo.type()), serverInfo.width(), serverInfo.height());

            // The shared pointer position is cleared so keyboard panning does not use a pointer
            // from an earlier session.
            PointerPosition.getInstance().reset();
            frameSource = getFrameSource();
            frameSource.addObserver(zoomObserver);
            scaleHelper = new ServerCountTracker(frameSource);

            // playerView is forced to left-to-right layout so overlay positions and touch
            // coordinates are not mirrored in right-to-left locales.
            playerView = new PlayerView(context, serverInfo.type(), frameSource);
            if (Build.VERSION.SDK_INT >= 17) {
                playerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parent.addView(playerView, params);
            playerView.setFocusable(true);
            playerView.setFocusableInTouchMode(true);
            playerView.requestFocus();

            // The generic motion handler is wrapped by inputMapper, so gamepad buttons and axes
            // are handled before genericMotionCallback shows or hides the trackpad.
            if (Build.VERSION.SDK_INT >= 12) {
                genericMotionListener = new GenericMotionHandler();
                ((GenericMotionHandler) genericMotionListener).setCallback(genericMotionCallback);
                playerView.setOnGenericMotionListener(inputMapper.wrapGenericMotion(genericMotionListener));
            }

            // gestureController has to be attached before the toolbar, arrow key and keyboard code
            // below, since they read its pad and mouse buttons.
            hintOverlay = new KeyOverlayEditor(context, playerView, eventHandler, appPrefs);
            gestureController = new TrackpadManager(eventHandler);
            cursorController = new CursorController();
            gestureController.setPanelListener(cursorController);
            gestureController.attachTo(playerView, serverInfo, frameSource, scaleHelper, appPrefs, sessionPrefs);
            viewportTracker.setListener(viewportListener);
            overlayView = new PlayerOverlay(context);

            // For server type 3, the capability bit only counts if compareVersions does not return
            // -1 for the server's version against 3.3.8.0. The result feeds setShowPinch.
            boolean rebootSupported = serverBean.hasCapabilityBit16();
            if (rebootSupported && serverType == 3) {
                rebootSupported = -1 != VersionComparator.compareVersions(serverBean.getVersion(), "3.3.8.0");
            }

            // Each toolbar button is enabled from app settings, server capabilities or current
            // features. The nav button needs both the file-transfer setting and the business or
            // personal file-transfer feature, picked by the session's business flag.
            toolbarConfig = new ToolbarConfig.Builder()
                    .setServerType(serverType)
                    .setShowHide(settings.isXpadEnabled())
                    .setShowLock(settings.isWhiteboardEnabled())
                    .setShowDrag(settings.isScrollbarEnabled())
                    .setShowCursor(settings.isArrowKeyEnabled())
                    .setShowNav(settings.isFileTransferEnabled() && (sessionParams.isBusiness()
                            ? FeatureViewModel.getInstance().getCurrentFeatures().isBusinessFileTransfer()
                            : FeatureViewModel.getInstance().getCurrentFeatures().isPersonalFileTransfer()))
                    .setShowLocation(!ViewUtils.isTablet(context) || Build.VERSION.SDK_INT < 13)
                    .setShowTouchpad(FeatureViewModel.getInstance().getCurrentFeatures().isChatAllowed())
                    .setShowPan(FeatureViewModel.getInstance().getCurrentFeatures().isChatAllowed())
                    .setShowPinch(rebootSupported)
                    .setShowMenu(serverBean.hasCapabilityBit8())
                    .setShowGesture(serverBean.hasFulongFlag(14))
                    .setShowKeyboard(sessionParams.isBusiness())
                    .setShowFrameRate(serverInfo.sessionType() == 6)
                    .setShowZoom(sessionParams.isRemoteSupport())
                    .build();

            // Uses the inner ToolbarPreference subclass so the toolbar reads gesture lock and
            // key-press state live from interactionState.
            toolbarPreference = new ToolbarPreference(appPrefs);
            toolbarPresenter = new SessionToolbar(context, overlayView, eventHandler, serverType, sessionParams.isBusiness(),
                    new SessionToolbar.ViewListener() {
                        @Override
                        public void onLoginClick(View view) {
                            logger.trace("Toolbar");
                            SessionPresenter.this.view.showView(view);
                        }

                        @Override
                        public void onCancelClick(View view) {
                            logger.trace("Toolbar");
                            SessionPresenter.this.view.hideView(view);
                        }
                    }, serverBean, gestureController, toolbarConfig, toolbarPreference);
            toolbarPresenter.show();
            toolbarPresenter.setSessionEventListener(gestureController);
            toolbarPresenter.setCursorController(cursorController);
            toolbarPresenter.setStateCallback(toolbarListener);

            // The gesture pad and pan lock start from the stored pinch and one-finger pan
            // preferences, the same state that 614 and 617 change later.
            playerView.getGesturePad().setRemotePinch(toolbarPreference.isOnscreenPinch()).setOneFingerPan(toolbarPreference.isOneFingerPan()).apply();
            interactionState.setPanLocked(toolbarPreference.isOneFingerPan());
            teamObserver = new TeamObserver(sessionParams.isBusiness());

            ImeKeyboardView keyboard = new ImeKeyboardView();
            // Hardware keys pass through inputMapper first, then RemoteKeyListener, then the
            // listener the toolbar builds around the IME keyboard view.
            playerView.setOnKeyListener(inputMapper.wrapKey(new RemoteKeyListener(toolbarPresenter.setKeyListener(keyboard))));
            playerView.setSoftkeyboard(keyboard);

            arrowKeyHint = new ArrowKeyController(this.context, playerView, appPrefs);
            scrollbarHint = new ScrollbarController(this.context, playerView, appPrefs);
            mouseLeftHint = gestureController.getLeftButton();
            mouseRightHint = gestureController.getRightButton();

            panIcon = new PanIconImageView(context);
            panIcon.setZoomControl(frameSource);
            uacNotifier.show(context, playerView);

            // Only servers whose name starts with dvmtest, in any case, get the benchmark overlay;
            // dvmTester stays null otherwise and each use checks for that.
            if (!TextUtils.isEmpty(serverName) && serverName.toLowerCase().startsWith("dvmtest")) {
                dvmTester = new BenchmarkOverlay();
                dvmTester.attach(context, playerView);
            }

            // Keyboard button clicks go to the same view show and hide calls as the toolbar's,
            // with a different log tag.
            keyboardPresenter = new KeyboardPresenterImpl();
            keyboardPresenter.init(context, playerView, serverType, keyboard, new SessionToolbar.ViewListener() {
                @Override
                public void onLoginClick(View view) {
                    logger.trace("Kbd");
                    SessionPresenter.this.view.showView(view);
                }

                @Override
                public void onCancelClick(View view) {
                    logger.trace("Kbd");
                    SessionPresenter.this.view.hideView(view);
                }
            }, eventHandler, new SharedPreferencesKeyboardSettings(appPrefs));
            keyboardPresenter.setLayoutListener(keyboardListener);
            keyboardPresenter.setVisibilityListener(keyboardStateListener);

            // overlayView is added after the other playerView children, so it is drawn above them.
            playerView.addView(overlayView, overlayView.getDefaultLayoutParams());
            toastHelper = new ToastHelper(context);
            // The starting touch mode goes through message 101 so the toolbar, trackpad and pan
            // icon are set up the same way as on a later mode change.
            eventHandler.obtainMessage(101, touchMode).sendToTarget();

            // Idle, active and timeout events become messages 402, 403 and 404, so they are
            // handled on eventHandler and not on the timer's thread.
            reconnectTimer = new DefaultIdleTimer().setListener(new IdleTimer.Listener() {
                @Override
                public void onIdle() {
                    eventHandler.sendEmptyMessage(402);
                }

                @Override
                public void onActive() {
                    eventHandler.sendEmptyMessage(403);
                }

                @Override
                public void onTimeout() {
                    eventHandler.sendEmptyMessage(404);
                }
            });
            return true;
        }
        logger.error("SessionPresenterImpl Illegal ServerBean/ServerInfoBean Exception, sessionId:{}", sessionId);
        return false;
    }

    /**
     * Brings back the pan icon after the idle fade, restarts the idle countdown and closes toolbar
     * popups when the touch lands outside them, offset by the top of the multi-window area.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        if (panIcon.isShouldShow() && panIcon.getVisibility() != View.VISIBLE) {
            panIcon.setVisibility(View.VISIBLE);
        }
        IdleTimer timer = reconnectTimer;
        if (timer != null) {
            timer.reset();
        }
        SessionToolbar toolbar = toolbarPresenter;
        if (toolbar != null && event != null) {
            ((SessionToolbar) toolbar).dismissIfOutside(event, getMultiWindowTop());
        }
    }

    /**
     * Goes through message 200 so the stop runs on eventHandler, after any messages already
     * queued.
     */
    public void quit() {
        eventHandler.sendEmptyMessage(200);
    }

    /**
     * Releases the team observer, benchmark overlay, keyboard, trackpad, gamepad toolbar and zoom
     * observer, then drops all pending messages and runnables so none reach the released objects.
     */
    @Override
    public void onDestroy(Context context) {
        logger.trace("mIsFinishing:{}, mIsSessionQuit:{}", isFinishing, isSessionQuit);
        if (!isFinishing) {
            unregisterTeamObserver();
            if (dvmTester != null) {
                dvmTester.stop();
            }
            if (keyboardPresenter != null) {
                keyboardPresenter.release(context);
            }
            if (gestureController != null) {
                gestureController.destroy();
            }
            if (xpadBar != null) {
                xpadBar.release();
                xpadBar = null;
            }
            if (frameSource != null) {
                frameSource.removeObserver(zoomObserver);
            }
            if (eventHandler != null) {
                eventHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Binds the client service, shows playerView, lets the toolbar observe teamInfo,
     * interactionState and hintState, queues the time limit check and starts watching features.
     * onStop undoes each step.
     */
    @Override
    public void onStart(Context context) {
        logger.trace("");
        serviceConnector.bindClientService(context);
        view.showView(playerView);
        teamInfo.addObserver(toolbarPresenter);
        interactionState.addObserver(toolbarPresenter);
        hintState.addObserver(toolbarPresenter);
        // The 50 ms delay puts the time limit check after the service binding has been requested.
        eventHandler.sendEmptyMessageDelayed(700, 50L);
        registerTeamObserver();
    }

    /**
     * Unregisters the same observers added in onStart so the toolbar gets no updates while the
     * screen is stopped.
     */
    @Override
    public void onStop(Context context) {
        logger.trace("");
        serviceConnector.unbindClientService(context);
        teamInfo.deleteObserver(toolbarPresenter);
        interactionState.deleteObserver(toolbarPresenter);
        hintState.deleteObserver(toolbarPresenter);
        unregisterTeamObserver();
    }

    /**
     * The video host is detached before the session is paused, and the idle timer stops so no idle
     * message arrives while paused.
     */
    @Override
    public void onPause(Context context) {
        logger.trace("");
        keyboardPresenter.hideAll();
        serviceConnector.detachSession(sessionId, presenterCallback);
        serviceConnector.pauseSession(sessionId);
        if (dvmTester != null) {
            dvmTester.pause();
        }
        reconnectTimer.stop();
    }

    /**
     * The session resumes first; its resume status then reaches SessionStateListener.handleResume,
     * which binds the views again.
     */
    @Override
    public void onResume(Context context) {
        logger.trace("");
        serviceConnector.resumeSession(sessionId);
        if (dvmTester != null) {
            dvmTester.resume();
        }
        reconnectTimer.start(5000L, 10000L);
    }

    /**
     * Keys mirror onSaveInstanceState. The touch mode is applied again through message 101, and
     * the gamepad toolbar and whiteboard are rebuilt when their flags were saved.
     */
    @Override
    public void onRestoreInstanceState(Context context, Bundle bundle) {
        logger.trace("");
        sessionHintShown = bundle.getBoolean("mSessionHintAlreadyShow");
        ModeState savedState = (ModeState) bundle.getSerializable(ModeState.class.getSimpleName());
        if (savedState != null) {
            hintState.updateFrom(savedState);
        }
        isSmoothVideo = bundle.getBoolean("mIsSmoothVideo");
        windowHasFocus = bundle.getBoolean("mWindowHasFocus");
        resumeAudioWhenFocus = bundle.getBoolean("mResumeAudioWhenHasFocus");
        touchMode = (SessionEventHandler.TouchMode) bundle.getSerializable("mTouchMode");
        isSessionQuit = bundle.getBoolean("mIsSessionQuit");
        isFinishing = bundle.getBoolean("mIsFinishing");
        overlayView.restoreState(bundle);
        toolbarPresenter.restoreState(bundle);
        // The restored touch mode is queued as message 101, so it applies once this restore has
        // finished.
        eventHandler.obtainMessage(101, touchMode).sendToTarget();

        if (bundle.getBoolean("isXPadEnable", false)) {
            if (xpadBar == null) {
                xpadBar = new XPadToolbarController(context, playerView, eventHandler, serverInfo);
                overlayView.bringToFront();
            }
            xpadBar.show();
        }

        if (bundle.getBoolean("isWBEnable", false)) {
            if (whiteboard == null) {
                whiteboard = new WhiteboardManager();
                whiteboard.attach(playerView, overlayView, serverInfo, frameSource);
                whiteboard.setToolbarListener(whiteboardCallback);
                whiteboard.setHandler(eventHandler);
                if (getSession() != null) {
                    whiteboard.registerCommands(((DesktopSession) getSession()).cmdReceiver);
                    whiteboard.registerDataHandler(((DesktopSession) getSession()).dataReceiver);
                }
            }
            // 601 is sent with zero delay so it runs after restoreState below and after this
            // method returns, when the whiteboard state is already in place.
            eventHandler.sendEmptyMessageDelayed(601, 0L);
            whiteboard.restoreState(bundle);
        }
        view.setCallbacks(this);
    }

    /**
     * The open gamepad toolbar and whiteboard are marked in the bundle only when shown, so only
     * those are rebuilt on restore.
     */
    @Override
    public void onSaveInstanceState(Context context, Bundle bundle) {
        logger.trace("");
        bundle.putBoolean("mSessionHintAlreadyShow", sessionHintShown);
        bundle.putSerializable(ModeState.class.getSimpleName(), hintState);
        bundle.putBoolean("mIsSmoothVideo", isSmoothVideo);
        bundle.putBoolean("mWindowHasFocus", windowHasFocus);
        bundle.putBoolean("mResumeAudioWhenHasFocus", resumeAudioWhenFocus);
        bundle.putSerializable("mTouchMode", touchMode);
        bundle.putBoolean("mIsSessionQuit", isSessionQuit);
        bundle.putBoolean("mIsFinishing", isFinishing);
        overlayView.saveState(bundle);
        toolbarPresenter.saveState(bundle);

        if (xpadBar != null && xpadBar.isToolbarShown()) {
            bundle.putBoolean("isXPadEnable", true);
            xpadBar.saveState(bundle);
        }

        if (whiteboard != null && whiteboard.isRedoUndoReady()) {
            bundle.putBoolean("isWBEnable", true);
            whiteboard.saveState(bundle);
        }
    }

    /**
     * A null activity is ignored. appPrefs is read here, so onCreate must have run first; the
     * window manager reference is what keyboardListener later uses for display size.
     */
    @Override
    public void onAttach(Activity activity) {
        logger.trace("");
        if (activity == null) {
            return;
        }
        this.activity = activity;
        windowManagerRef = new WeakReference<>(activity.getWindowManager());
        orientationHelper = new ScreenOrientationHelper(activity);
        // With SP_KEY_LOCK_ORIENTATION set, the screen stays in its current orientation; otherwise
        // rotation is unlocked, so the preference is applied each time an activity attaches.
        if (appPrefs.getBoolean("SP_KEY_LOCK_ORIENTATION", false)) {
            orientationHelper.lockCurrentOrientation();
        } else {
            orientationHelper.unlockOrientation();
        }
        if (keyboardPresenter != null) {
            keyboardPresenter.bindActivity(activity);
        }
        viewportTracker.attach(activity);
    }

    /**
     * Clears the weak window manager reference, so keyboard resize handling must not run after
     * this until the next onAttach.
     */
    @Override
    public void onDetach(Activity activity) {
        logger.trace("");
        if (activity == null) {
            return;
        }
        if (windowManagerRef != null) {
            windowManagerRef.clear();
        }
        if (keyboardPresenter != null) {
            keyboardPresenter.unbindActivity(activity);
        }
        viewportTracker.detach(activity);
    }

    /**
     * Places the pan icon from saved margin ratios and keeps it fully inside the new size.
     * measure(0, 0) asks for the icon's natural size with no constraint.
     */
    void layoutPanIcon(int newWidth, int newHeight) {
        panIcon.measure(0, 0);

        int height = panIcon.getMeasuredHeight();
        int width = panIcon.getMeasuredWidth();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both ratios default to 0.5, placing the icon's top-left corner at the centre. Example:
        // width 1080, icon width 120 and ratio 0.95 give 1026, which is above 1080 - 120 = 960 and
        // is clamped to 960.
        float marginToWidth = sessionPrefs.getFloat("LEFT_MARGIN_TO_WIDTH_RATIO", 0.5F);
        float marginToHeight = sessionPrefs.getFloat("TOP_MARGIN_TO_HEIGHT_RATIO", 0.5F);

        layoutParams.topMargin = (int) (newHeight * marginToHeight);
        layoutParams.leftMargin = (int) (newWidth * marginToWidth);

        if (layoutParams.leftMargin > (newWidth - width)) {
            layoutParams.leftMargin = newWidth - width;
        }

        if (layoutParams.topMargin > (newHeight - height)) {
            layoutParams.topMargin = newHeight - height;
        }

        panIcon.setLeftMarginToWidthRatio(marginToWidth);
        panIcon.setTopMarginToHeightRatio(marginToHeight);
        panIcon.setTag("PAN_ICON_IMAGEVIEW_TAG");

        // The tag tells whether the icon is already a child of playerView, so it is added once and
        // later calls only update its layout.
        if (playerView.findViewWithTag("PAN_ICON_IMAGEVIEW_TAG") != null) {
            playerView.updateViewLayout(panIcon, layoutParams);
        } else {
            playerView.addView(panIcon, layoutParams);
        }

        panIcon.setVisibility(!gestureController.isShowing() && !interactionState.isPanLocked() ? View.VISIBLE : View.INVISIBLE);
        panIcon.setShouldShow(!gestureController.isShowing() && !interactionState.isPanLocked());
    }

    /**
     * In multi-window mode on API levels above 24, returns the top of the third ancestor of the
     * content view, or 0 when any ancestor is missing. Outside multi-window mode it is 0.
     */
    int getMultiWindowTop() {
        if (Build.VERSION.SDK_INT > 24 && activity.isInMultiWindowMode()) {
            View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (view == null) {
                return 0;
            }
            View decorView = (View) view.getParent();
            if (decorView == null) {
                return 0;
            }
            decorView = (View) decorView.getParent();
            if (decorView == null) {
                return 0;
            }
            decorView = (View) decorView.getParent();
            if (decorView == null) {
                return 0;
            }
            return decorView.getTop();
        }
        return 0;
    }

    /**
     * The sessionId argument is only logged; the quit dialog's cancel button quits the session
     * this presenter holds.
     */
    @Override
    public void onQuitRequested(long sessionId) {
        logger.trace("sessionId:{}", sessionId);
        view.showQuitDialog(getCancelClickListener());
    }

    /**
     * Returns true when something was closed: the layout editor if it was open, otherwise any
     * shown keyboard part. Returns false when neither was showing.
     */
    @Override
    public boolean isReady() {
        if (hintOverlay.dismissIfShown()) {
            return true;
        }
        if (!keyboardPresenter.isShowing(KeyboardPresenter.KeyboardPart.SYSTEM)
                && !keyboardPresenter.isShowing(KeyboardPresenter.KeyboardPart.TOOLBAR)
                && !keyboardPresenter.isShowing(KeyboardPresenter.KeyboardPart.CUSTOMIZED)) {
            return false;
        }
        keyboardPresenter.hideAll();
        return true;
    }

    /**
     * Each overlay reloads its saved position for the new orientation, since positions are stored
     * per orientation; toolbar popups are dismissed as they would be misplaced.
     */
    @Override
    public void onOrientationChanged(int newConfiguration) {
        if (scrollbarHint != null) {
            scrollbarHint.layoutPanel(newConfiguration, appPrefs);
        }
        if (arrowKeyHint != null) {
            arrowKeyHint.restorePosition(newConfiguration, appPrefs);
        }
        if (gestureController != null) {
            gestureController.getLeftButton().restorePosition(newConfiguration, appPrefs);
            gestureController.getRightButton().layoutPanel(newConfiguration, appPrefs);
        }
        if (hintOverlay != null) {
            hintOverlay.reloadPositions(newConfiguration);
        }
        if (toolbarPresenter != null) {
            ((SessionToolbar) toolbarPresenter).dismissPopups();
        }
        if (keyboardPresenter != null) {
            keyboardPresenter.onOrientationChanged(newConfiguration);
        }
    }

    /**
     * Only types 1, 2 and 3 are sent on; other event types are ignored.
     */
    @Override
    public void onEventReceived(ServerExtra extra) {
        int type = extra.type;
        if (type == 1 || type == 2 || type == 3) {
            addPendingDialog(extra);
        }
    }

    /**
     * An admin request is sent at once. Otherwise clientEnterCredential decides between asking for
     * credentials first and sending without them.
     */
    private void handleAdminMessage(Message msg) {
        Bundle bundle = (Bundle) msg.obj;
        boolean isAdmin = bundle.getBoolean("isAdmin");
        ServerExtra extra = new ServerExtra(2);
        extra.enabled = isAdmin;
        if (isAdmin) {
            addPendingDialog(extra);
            return;
        }
        extra.secure = bundle.getBoolean("clientEnterCredential");
        if (extra.secure) {
            view.showCredentialDialog(extra);
        } else {
            addPendingDialog(extra);
        }
    }

    /**
     * Copies the admin, auto-login and normal-reboot flags into the request, then either shows the
     * credential dialog or sends it depending on clientEnterCredential.
     */
    private void handleRebootMessage(Message msg) {
        Bundle bundle = (Bundle) msg.obj;
        boolean isAdmin = bundle.getBoolean("isAdmin");
        boolean isAutoLogin = bundle.getBoolean("isAutoLogin");
        boolean isNormalReboot = bundle.getBoolean("isNormalReboot");
        ServerExtra extra = new ServerExtra(3);
        extra.enabled = isAdmin;
        extra.relay = isAutoLogin;
        extra.retry = isNormalReboot;
        extra.secure = bundle.getBoolean("clientEnterCredential");
        if (extra.secure) {
            view.showCredentialDialog(extra);
        } else {
            addPendingDialog(extra);
        }
    }

    /**
     * Handles the result of a privileged command. Paused hint state is cleared first, so even an
     * empty or incomplete result resumes the hints; code 0 is success and any other code goes to
     * onCommandFailed.
     */
    private void handleErrorInfo(SessionMessage.CommandDataJson info) {
        logger.trace("");
        hintState.setPaused(false);
        if (info == null) {
            return;
        }
        String action = info.command;
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Integer result = info.code;
        if (result == null) {
            return;
        }
        if (result.intValue() == 0) {
            onCommandSucceeded(action);
            return;
        }
        hintState.setPaused(false);
        onCommandFailed(action, result.intValue());
    }

    /**
     * Maps a command name to 1, 2 or 3; an unknown name passes null to the view.
     */
    private void onCommandSucceeded(String action) {
        Integer command;
        switch (action) {
            case "switchUser":
                command = 1;
                break;
            case "reboot":
                command = 2;
                break;
            case "elevatePrivilege":
                command = 3;
                break;
            default:
                command = null;
                break;
        }
        view.onPrivilegeCommandDone(command);
    }

    /**
     * Looks up the pending request for the failed command, keyed 2 for switchUser, 3 for reboot
     * and 1 for elevatePrivilege. Failures with no stored request, or for an unknown command, are
     * ignored.
     */
    private void onCommandFailed(String action, int result) {
        logger.trace("{}, {}", action, result);
        if (pendingDialogs == null) {
            return;
        }
        ServerExtra extra = null;
        int titleRes = -1;
        switch (action) {
            case "switchUser":
                extra = pendingDialogs.get(2);
                titleRes = R.string.session_switch_user;
                break;
            case "reboot":
                extra = pendingDialogs.get(3);
                titleRes = R.string.session_reboot;
                break;
            case "elevatePrivilege":
                extra = pendingDialogs.get(1);
                titleRes = R.string.session_reconnect_as_admin;
                break;
            default:
                break;
        }
        if (extra == null) {
            return;
        }
        // Codes 1, 2, 6 and 7 reopen the credential dialog with the code stored in port; 3, 4 and
        // 5 show a message, with code 4 choosing its text by command; any other code is ignored.
        switch (result) {
            case 1:
            case 2:
            case 6:
            case 7:
                extra.port = result;
                view.showCredentialDialog(extra);
                break;
            case 3:
                view.showMessageDialog(titleRes, R.string.session_reboot_common_error_tips);
                break;
            case 4: {
                int tipsRes = action.equals("switchUser") ? R.string.session_switch_user_in_rdp_tips
                        : R.string.session_reboot_in_rdp_tips;
                view.showMessageDialog(titleRes, tipsRes);
                break;
            }
            case 5:
                view.showMessageDialog(titleRes, R.string.session_reboot_user_not_login_tips);
                break;
            default:
                break;
        }
    }

    /**
     * A new request replaces an older one of the same type, so a later failure always refers to
     * the latest one. Hints pause until handleErrorInfo receives the result.
     */
    private void addPendingDialog(ServerExtra extra) {
        if (pendingDialogs == null) {
            pendingDialogs = new HashMap<>(3);
        }
        pendingDialogs.put(extra.type, extra);
        hintState.setPaused(true);
        serviceConnector.sendSessionAction(sessionId, extra);
    }

    // Shows the session time limit notices and schedules the final one
    private void checkTimeLimit() {
        Session session = getSession();
        if (session == null) {
            return;
        }
        SessionTimeLimit timeLimit = session.getCallback();
        if (timeLimit == null) {
            return;
        }
        // The first notice is shown once per session, since timeLimited stays set on the shared
        // time-limit object.
        if (!timeLimit.timeLimited) {
            timeLimit.timeLimited = true;
            Bundle bundle = new Bundle();
            bundle.putString("msg", timeLimit.initMsg);
            view.showTimeLimitNotice(bundle);
        }
        // maxDuration and warnTime are in seconds, as their difference is multiplied by 1000 and
        // compared with uptime milliseconds. Example: 3600 and 300 with 1,000,000 ms elapsed give
        // 3,300,000 - 1,000,000 = 2,300,000 ms; a negative result means the warning time has
        // passed and nothing is scheduled.
        if (!timeLimit.warnShown) {
            long delay = (timeLimit.maxDuration - timeLimit.warnTime) * 1000
                    - (SystemClock.uptimeMillis() - timeLimit.startTime);
            if (delay >= 0L) {
                Bundle bundle = new Bundle();
                bundle.putString("msg", timeLimit.warnMsg);
                Message message = eventHandler.obtainMessage(701, bundle);
                eventHandler.sendMessageDelayed(message, delay);
            }
        }
    }

    /**
     * force true is used once the first video frame is shown and false from message 100.
     * sessionHintShown is then saved with instance state.
     */
    private void sendSessionState(boolean force) {
        int macServerType = serverBean != null ? serverBean.getMacServerType() : 0;
        view.showSessionHint(touchMode.ordinal(), force, macServerType);
        sessionHintShown = true;
    }

    /**
     * Type 1 opens the gamepad menu help, type 2 the gamepad help and type 3 the device gamepad
     * help; state 1 sets the flag passed to the first two. Other types are only logged.
     */
    private void handleHelpItem(int type, int state) {
        if (type == 1) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("SHOW_NEXT_ITEM", 1 == state);
            view.showXpadMenuHelp(xpadMenuListener, bundle);
        } else if (type == 2) {
            Bundle extras = new Bundle();
            extras.putBoolean("HELP_HINT_FINISH", 1 == state);
            view.showXpadHelp(xpadHelpListener, extras);
        } else if (type == 3) {
            view.showDeviceXpadHelp(null, null);
        } else {
            logger.error("No this item");
        }
    }

    /**
     * observeForever keeps teamObserver registered without a lifecycle owner, so each call here
     * needs a matching unregisterTeamObserver.
     */
    private void registerTeamObserver() {
        FeatureViewModel.getInstance().getFeatures().observeForever(teamObserver);
    }

    private void unregisterTeamObserver() {
        FeatureViewModel.getInstance().getFeatures().removeObserver(teamObserver);
    }

    /**
     * Each call returns a new listener that sends 105, which shows the quit dialog.
     */
    @Override
    public View.OnClickListener getConfirmClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventHandler.sendEmptyMessage(105);
            }
        };
    }

    @Override
    public DialogInterface.OnClickListener getCancelClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quit();
            }
        };
    }

    /**
     * The first callback argument becomes the help type and the second its state in message 508.
     */
    @Override
    public BasicsHelpFragment.OnHelpItemListener getXpadListener() {
        return new BasicsHelpFragment.OnHelpItemListener() {
            @Override
            public void onHelpItemSelected(int state, int key) {
                eventHandler.obtainMessage(508, state, key).sendToTarget();
            }
        };
    }

    @Override
    public View.OnClickListener getRetryClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventHandler.sendEmptyMessage(120);
            }
        };
    }

    @Override
    public DialogInterface.OnClickListener getRetryCancelClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                eventHandler.sendEmptyMessage(511);
            }
        };
    }

    /**
     * Gamepad toolbar touches go to the trackpad's pass-through listener when the trackpad is
     * shown, otherwise to the gesture pad, so they follow the current touch mode. Does nothing
     * without a gamepad toolbar.
     */
    private void refreshXpadListener() {
        if (xpadBar == null) {
            return;
        }
        View.OnTouchListener listener = gestureController.isShowing()
                ? gestureController.getPassThroughListener()
                : playerView.getGesturePad().getTouchListener();
        xpadBar.setTouchListener(listener);
    }

    /**
     * Looks the session up in the service proxy on each call, so it returns null while the service
     * is unbound or after the session is gone.
     */
    @Override
    public Session getSession() {
        return serviceConnector.getSessionById(sessionId);
    }

    private void removeSession(long sessionId) {
        serviceConnector.removeSession(sessionId);
    }

    /**
     * Attaching and detaching the video host are posted to eventHandler, so they run in call order
     * after earlier messages.
     */
    private void bindSession(final long id, final VideoHost binding) {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                serviceConnector.attachSession(id, binding);
            }
        });
    }

    private void unbindSession(final long id, final VideoHost binding) {
        logger.trace("sessionid{},this:{}", id, this);
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                serviceConnector.detachSession(id, binding);
            }
        });
    }

    private void sendSettingsRefresh() {
        eventHandler.sendEmptyMessage(615);
    }

    private void onSessionChanged() {
    }

    /**
     * Gesture lock and key-press state come from the live interactionState instead of preferences.
     * setFullscreen is ignored.
     */
    private class ToolbarPreference extends ToolbarPreferences {
        public ToolbarPreference(SharedPreferences sharedPref) {
            super(sharedPref);
        }

        @Override
        public boolean isFullscreen() {
            return interactionState.isGestureLocked();
        }

        @Override
        public boolean isTablet() {
            return interactionState.isKeyPressOpened();
        }

        @Override
        public void setFullscreen(boolean isFullscreen) {
        }
    }

    /**
     * Registers the status and session listeners when the service binds and removes them when it
     * unbinds or is about to.
     */
    private class ServiceConnector extends ClientServiceProxy {
        @Override
        public void onBound(ClientServiceInterface service) {
            logger.trace("");
            service.registerClient(serviceCallback);
            service.registerSessionListener(sessionListener);

            DesktopSession session = (DesktopSession) getSessionById(sessionId);
            if (dvmTester != null) {
                dvmTester.setSession(session);
            }

            logger.trace("session:{}, mSessionId:{}", session, sessionId);

            // A nonzero session id, including the initial -1, with no matching session in the
            // service means it ended while unbound, so the view is told it stopped with no reason.
            if (session == null && sessionId != 0L) {
                view.onSessionStopped(sessionId, null, Session.DisconnectReason.DISCON_REASON_NONE);
            }
        }

        @Override
        public void onUnbound(ClientServiceInterface service) {
            logger.trace("");
            if (service != null) {
                service.unregisterClient(serviceCallback);
                service.unregisterSessionListener(sessionListener);
            }
        }

        @Override
        public void onUnbinding(ClientServiceInterface service) {
            logger.trace("");
            if (service != null) {
                service.unregisterClient(serviceCallback);
                service.unregisterSessionListener(sessionListener);
            }
        }
    }

    /**
     * Filters service session callbacks to this presenter's session and hands the resulting state
     * changes to eventHandler.
     */
    private class SessionStateListener extends NoOpSessionListener {
        private Binder binder = new Binder();

        @Override
        public void onSessionStatusChanged(long sessionId, Session.SessionStatus status, Session session) {
            logger.trace("");
            if (session == null) {
                logger.warn("onSessionUpdate session had removed, sessionId:{}", sessionId);
                handleStop(sessionId, null);
                return;
            }

            // Start resumes this presenter's session and the initialized status starts the one
            // reported. Stop and pause unbind the views, and resume binds them again.
            switch (status) {
                case STATUS_SESSION_START:
                    logStart(session);
                    serviceConnector.resumeSession(SessionPresenter.this.sessionId);
                    break;
                case STATUS_SESSION_STOP:
                    handleStop(sessionId, session);
                    break;
                case STATUS_SESSION_PAUSED:
                    handlePause(session);
                    break;
                case STATUS_SESSION_INITILIZED:
                    serviceConnector.startSession(sessionId);
                    break;
                case STATUS_SESSION_RESUME:
                    handleResume(session);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onVideoShown(Session session) {
            super.onVideoShown(session);
            // The intro is forced once: the force flag is turned off before the hint is forced,
            // then the user's setting (the pager's "show again" box) decides. Mac server types 0,
            // 1 and 2 skip it. Without a server bean, the type 65535 lets it through.
            if (session != null && session.sessionId == sessionId) {
                int macServerType = 65535;
                if (serverBean != null) {
                    macServerType = serverBean.getMacServerType();
                }
                if (settings.isShowHint() && macServerType != 2 && macServerType != 0 && macServerType != 1) {
                    settings.setForceShowHint(false);
                    sendSessionState(true);
                }
            }
        }

        /**
         * This and the following callbacks ignore other sessions and post the change to
         * eventHandler, so interactionState, hintState and the gesture pad are only changed on
         * that handler.
         */
        @Override
        public void onMultitouch(Session session, boolean enabled) {
            super.onMultitouch(session, enabled);
            if (session != null && session.sessionId == sessionId) {
                eventHandler.post(() -> setGestureEnabled(enabled));
            }
        }

        private void setGestureEnabled(boolean enabled) {
            interactionState.setGestureLocked(enabled);
            playerView.getGesturePad().setEnabled(enabled).apply();
        }

        @Override
        public void onNoControl(Session session, boolean enabled) {
            super.onNoControl(session, enabled);
            if (session != null && session.sessionId == sessionId) {
                eventHandler.post(() -> setMouseEnabled(enabled));
            }
        }

        private void setMouseEnabled(boolean enabled) {
            interactionState.setMouseLocked(enabled);
            playerView.getGesturePad().setNoControl(enabled).apply();
        }

        @Override
        public void onSwitchUser(Session session, boolean showing) {
            super.onSwitchUser(session, showing);
            if (session != null && session.sessionId == sessionId) {
                eventHandler.post(() -> setCursorVisible(showing));
            }
        }

        private void setCursorVisible(boolean showing) {
            interactionState.setXpadOpened(showing);
        }

        @Override
        public void onAudioEnabled(Session session, boolean showing) {
            super.onAudioEnabled(session, showing);
            if (session != null && session.sessionId == sessionId) {
                eventHandler.post(() -> setKeyboardShown(showing));
            }
        }

        private void setKeyboardShown(boolean showing) {
            interactionState.setKeyPressOpened(showing);
        }

        @Override
        public void onQualityChanged(Session session, int state) {
            super.onQualityChanged(session, state);
            if (session != null && session.sessionId == sessionId) {
                eventHandler.post(() -> setHintState(state));
            }
        }

        private void setHintState(int state) {
            hintState.setValue(state);
        }

        @Override
        public void onFullscreen(Session session, boolean showing) {
            super.onFullscreen(session, showing);
            if (session != null && session.sessionId == sessionId) {
                eventHandler.post(() -> setHintVisible(showing));
            }
        }

        private void setHintVisible(boolean showing) {
            hintState.setEnabled(showing);
        }

        @Override
        public void onCommandData(Session session, SessionMessage.CommandDataJson info) {
            super.onCommandData(session, info);
            if (session != null && session.sessionId == sessionId) {
                eventHandler.post(() -> handleSessionError(info));
            }
        }

        private void handleSessionError(SessionMessage.CommandDataJson info) {
            handleErrorInfo(info);
        }

        /**
         * removeSession runs at once while the detach and attach are posted, so the session is
         * removed before both posted steps run on eventHandler.
         */
        @Override
        public void onVideoMessage() {
            logger.trace("");
            SessionPresenter.this.unbindSession(sessionId, presenterCallback);
            SessionPresenter.this.removeSession(sessionId);
            SessionPresenter.this.bindSession(sessionId, presenterCallback);
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        private void logStart(Session session) {
            logger.trace("START session:{}", session);
        }

        /**
         * The view is only told of a stop for this presenter's own session; a null session reports
         * a UI disconnect reason.
         */
        private void handleStop(long sessionId, Session session) {
            logger.trace("STOP, session:{}, mSessionId:{}", session, SessionPresenter.this.sessionId);
            if (unbindSessionViews(sessionId, session)) {
                if (session != null) {
                    view.onSessionStopped(SessionPresenter.this.sessionId, session.deviceId, session.disconnectReason);
                } else {
                    view.onSessionStopped(SessionPresenter.this.sessionId, null, Session.DisconnectReason.DISCON_REASON_UI);
                }
            }
        }

        /**
         * A pause with no session is only logged.
         */
        private void handlePause(Session session) {
            logger.trace("PAUSE, session:{}", session);
            if (session != null) {
                unbindSessionViews(session.sessionId, session);
            } else {
                logger.warn("onSessionPause Illegal Argument session");
            }
        }

        /**
         * Only this presenter's session counts. Toolbar settings are reapplied through 615 before
         * the streams are bound again.
         */
        private void handleResume(Session session) {
            logger.trace("RESUME, session:{}", session);
            if (session == null) {
                return;
            }
            if (SessionPresenter.this.sessionId != session.sessionId) {
                return;
            }
            view.onSessionResumed(session.sessionId, session.deviceId);
            sendSettingsRefresh();
            bindSessionViews(session);
        }

        /**
         * Wires this session to the shared input, command and binding singletons, attaches the
         * video host and starts the command and data streams. unbindSessionViews undoes each step.
         */
        private boolean bindSessionViews(Session session) {
            logger.trace("session:{}", session);
            if (session == null) {
                return false;
            }
            if (SessionPresenter.this.sessionId != session.sessionId) {
                return false;
            }

            InputUtil.getInstance().attach(SessionPresenter.this.sessionId, serviceConnector);
            CommandChannelHolder.getInstance().bind(SessionPresenter.this.sessionId, serviceConnector);
            ServiceBindingHolder.getInstance().bind(SessionPresenter.this.sessionId, serviceConnector);

            // The frame rate comes from toolbarPreference.getServerType(), and cursorController is
            // shown or hidden from isMultiWindow().
            if (toolbarPreference != null) {
                CommandChannelHolder.getInstance().setFps(toolbarPreference.getServerType());
                logger.info("Settings: FPS:{}, isShowRemoteCursor:{}",
                        toolbarPreference.getServerType(),
                        toolbarPreference.isMultiWindow());
                if (toolbarPreference.isMultiWindow()) {
                    cursorController.show();
                } else {
                    cursorController.hide();
                }
            } else {
                logger.error("Can't get ToolBarPreference");
            }

            SessionPresenter.this.bindSession(SessionPresenter.this.sessionId, presenterCallback);

            // The toolbar is added as observer on the session's three observables;
            // unbindSessionViews removes the same three.
            if (session != null) {
                DesktopSession desktopSession = (DesktopSession) session;
                streamController.start(desktopSession.cmdReceiver, keyboardEvents);

                DataMessageReceiver streamer = desktopSession.dataReceiver;
                streamListener.start(streamer, gestureController.getPad());
                streamListener.start(streamer, gestureCallback);
                streamListener.start(streamer);

                desktopSession.infoObservable.addObserver(toolbarPresenter);
                desktopSession.statusObservable.addObserver(toolbarPresenter);
                desktopSession.stateObservable.addObserver(toolbarPresenter);

                // With auto popup on, message 115 starts keyboard command handling on the command
                // receiver.
                if (((KeyboardPresenterImpl) keyboardPresenter).isAutoPopupEnabled()) {
                    eventHandler.obtainMessage(115, 1, 0).sendToTarget();
                }
            }
            return true;
        }

        /**
         * Stops at a mismatching id and returns false, so handleStop does not report a stop for
         * another session; with a null session only the shared singletons and video host are
         * released.
         */
        private boolean unbindSessionViews(long sessionId, Session session) {
            logger.trace("session:{}", session);
            if (SessionPresenter.this.sessionId != sessionId) {
                logger.warn("unbindSession mismatch sessionId:{}, mSessionId:{}", sessionId, SessionPresenter.this.sessionId);
                return false;
            }

            SessionPresenter.this.unbindSession(SessionPresenter.this.sessionId, presenterCallback);

            if (session != null) {
                DesktopSession desktopSession = (DesktopSession) session;
                streamController.stop(desktopSession.cmdReceiver);

                DataMessageReceiver streamer = desktopSession.dataReceiver;
                streamListener.stop(streamer, gestureController.getPad());
                streamListener.stop(streamer, gestureCallback);
                streamListener.stop(streamer);

                desktopSession.infoObservable.deleteObserver(toolbarPresenter);
                desktopSession.statusObservable.deleteObserver(toolbarPresenter);
                desktopSession.stateObservable.deleteObserver(toolbarPresenter);
            }

            InputUtil.getInstance().detach(SessionPresenter.this.sessionId, serviceConnector);
            CommandChannelHolder.getInstance().unbind(SessionPresenter.this.sessionId, serviceConnector);
            ServiceBindingHolder.getInstance().unbind(SessionPresenter.this.sessionId, serviceConnector);
            return true;
        }
    }

    /**
     * Puts each video display's view into the session view and gives it the shared zoom
     * controller, so video and input use the same zoom state.
     */
    private class PresenterCallback implements VideoHost {
        @Override
        public void attach(VideoDisplay display) {
            logger.trace("");
            if (display == null) {
                return;
            }
            view.attachVideoView(display.getView());
            display.setSession(frameSource);
        }

        @Override
        public void detach(VideoDisplay display) {
            logger.trace("");
            if (display != null) {
                view.detachVideoView(display.getView());
            }
        }

        @Override
        public Context getContext() {
            return context;
        }
    }

    /**
     * Keeps the largest video size seen in sharp mode and, in smooth mode, scales input by the
     * current video width relative to it, so touches keep mapping to the same remote spot when a
     * smaller stream is sent.
     */
    private class ZoomObserver implements Observer {
        private int maxVideoWidth   = 0;
        private int maxVideoHeight  = 0;
        private int lastVideoWidth  = 0;
        private int lastVideoHeight = 0;

        @Override
        public void update(Observable observable, Object data) {
            ZoomModel model = (ZoomModel) observable;
            int surfaceWidth = model.getOffsetX();
            int surfaceHeight = model.getOffsetY();
            InputUtil.getInstance().setOffset(surfaceWidth, surfaceHeight);

            // Example in smooth mode: a largest recorded width of 1920, current width 960 and zoom
            // scale 1.5 give 1.5 * 960 / 1920 = 0.75. If the current size is not smaller in both
            // dimensions, the zoom scale is used as it is.
            float scale = model.getScale();
            if (isSmoothVideo) {
                if (maxVideoWidth > model.getVideoWidth() && maxVideoHeight > model.getVideoHeight()) {
                    if (lastVideoWidth != model.getVideoWidth()) {
                        lastVideoWidth = model.getVideoWidth();
                    }
                    if (lastVideoHeight != model.getVideoHeight()) {
                        lastVideoHeight = model.getVideoHeight();
                    }
                    scale = model.getScale() * lastVideoWidth / maxVideoWidth;
                }
            } else if (lastVideoWidth < model.getVideoWidth() && lastVideoHeight < model.getVideoHeight()) {
                if (maxVideoWidth < model.getVideoWidth()) {
                    maxVideoWidth = model.getVideoWidth();
                }
                if (maxVideoHeight < model.getVideoHeight()) {
                    maxVideoHeight = model.getVideoHeight();
                }
            }
            InputUtil.getInstance().setScale(scale);
        }
    }

    /**
     * Picks one team's features from the registry, falling back to fixed defaults, and notifies
     * teamInfo's observers, such as the toolbar.
     */
    private class TeamObserver implements androidx.lifecycle.Observer<SubscriptionRegistry> {
        private boolean businessMode = false;

        public TeamObserver(boolean isBusinessMode) {
            businessMode = isBusinessMode;
        }

        @Override
        public void onChanged(SubscriptionRegistry subscriptionRegistry) {
            updateTeamInfo(subscriptionRegistry);
        }

        public void updateTeamInfo(SubscriptionRegistry registry) {
            if (registry != null) {
                // In RMM protocol mode only rmm_team counts, with file transfer and chat off and
                // audio on when it is missing. Business mode tries business_team then support_team
                // and turns all three features on if neither exists; other sessions use
                // business_team, otherwise the same off, off, on defaults.
                boolean plugin = ProductTypes.ProductCode.RMM == FulongContext.getInstance(null).getProtocolType();
                if (plugin) {
                    Team team = registry.getTeam("rmm_team");
                    if (team != null && team.getFeatureSet() != null) {
                        FeatureSet feature = team.getFeatureSet();
                        teamInfo.setFileTransfer(feature.isFileTransfer());
                        teamInfo.setChat(feature.isChat());
                        teamInfo.setAudio(feature.isAudio());
                    } else {
                        teamInfo.setFileTransfer(false);
                        teamInfo.setChat(false);
                        teamInfo.setAudio(true);
                    }
                } else if (businessMode) {
                    Team team = registry.getTeam("business_team");
                    if (team != null && team.getFeatureSet() != null) {
                        FeatureSet feature = team.getFeatureSet();
                        teamInfo.setFileTransfer(feature.isFileTransfer());
                        teamInfo.setChat(feature.isChat());
                        teamInfo.setAudio(feature.isAudio());
                    } else {
                        Team supportTeam = registry.getTeam("support_team");
                        if (supportTeam != null && supportTeam.getFeatureSet() != null) {
                            FeatureSet feature = supportTeam.getFeatureSet();
                            teamInfo.setFileTransfer(feature.isFileTransfer());
                            teamInfo.setChat(feature.isChat());
                            teamInfo.setAudio(feature.isAudio());
                        } else {
                            teamInfo.setFileTransfer(true);
                            teamInfo.setChat(true);
                            teamInfo.setAudio(true);
                        }
                    }
                } else {
                    Team team = registry.getTeam("business_team");
                    if (team != null && team.getFeatureSet() != null) {
                        FeatureSet feature = team.getFeatureSet();
                        teamInfo.setFileTransfer(feature.isFileTransfer());
                        teamInfo.setChat(feature.isChat());
                        teamInfo.setAudio(feature.isAudio());
                    } else {
                        teamInfo.setFileTransfer(false);
                        teamInfo.setChat(false);
                        teamInfo.setAudio(true);
                    }
                }
                logger.trace(teamInfo.toString());
                teamInfo.notifyObservers();
            }
        }
    }
}
