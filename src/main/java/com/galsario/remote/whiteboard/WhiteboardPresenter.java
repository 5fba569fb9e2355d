/*
 * Drives the whiteboard overlay of a remote session: it turns server mode and state notifications
 * into show/hide changes on the canvas, toolbars, flipchart and gallery views, and sends
 * whiteboard commands back through the shared command channel. Notifications enter through
 * onModeChanged, which records an integer currentMode; that value then gates the gesture messages
 * in the UI handler callback, decides what returns after a message box or a temporary mode, and is
 * saved and restored with the activity state. The selected tool is tracked in fields and persisted
 * in a preferences file so restoreLastTool can reapply it after mode changes. start, stop and
 * resumeSession synchronize on the instance and flip the running flag that sendRunState and
 * resumeSession check. Outgoing commands are built as SessionCmdBean objects in sendCommand or
 * sendPluginHotswap and handed to CommandChannelHolder.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.keyboard.mvp.controller.KeyboardPresenter;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.command.CommandChannelHolder;
import com.galsario.remote.session.command.CommandTypes.DesktopCommandType;
import com.galsario.remote.session.command.CommandTypes.PluginHotswapType;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.PrefsUtils;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.whiteboard.menu.BaseMenu;
import com.galsario.remote.whiteboard.model.Shape;
import com.galsario.remote.whiteboard.tool.AbstractTool;
import com.galsario.remote.whiteboard.tool.EraserTool;
import com.galsario.remote.whiteboard.tool.HighlightTool;
import com.galsario.remote.whiteboard.tool.LaserTool;
import com.galsario.remote.whiteboard.tool.PenTool;
import com.galsario.remote.whiteboard.tool.RecordTool;
import com.galsario.remote.whiteboard.tool.ShapeTool;
import com.galsario.remote.whiteboard.tool.StampTool;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controls the views of the whiteboard plugin and sends the whiteboard commands to the server.
 */
public class WhiteboardPresenter implements Observer {

	private static final Logger logger = LoggerFactory.getLogger("ST-WB");

	/**
	 * Host handler set through setHandler; it receives codes 110, 601, 111 and 112. Those sends
	 * are skipped while it is null, but setToolEnabled and setToolActivated post to it directly,
	 * so setHandler must be called before them.
	 */
	private Handler eventHandler;
	private WhiteboardToolbar toolManager;
	
	/**
	 * Guarded by the synchronized blocks in start, stop, resumeSession and sendRunState;
	 * resumeSession does nothing and sendRunState(true) sends nothing until start has set it.
	 */
	private Boolean running = false;

	private View rootView;
	private ToolbarDockController pageScroller;
	private Context context;
	private com.galsario.zoom.ZoomController sessionHost;
	private com.galsario.gesture.GestureDetector2 touchHandler;
	private com.galsario.remote.session.gesture.TouchViewController streamSession;
	private com.galsario.remote.session.gesture.TouchViewController.TouchEventHandler streamTouchListener;
	/**
	 * Button on the minimized toolbar: its icon shows the last tool, and its tag, set in
	 * openFlipchart, holds the tool its click listener forwards to.
	 */
	private ImageView lastPickedButton;
	private WBCanvasView canvasView;
	private SharedPreferences settings = null;
	/**
	 * Loaded from the ISGESTUREON preference (default true); cleared while a message box is shown
	 * and reloaded from preferences when it closes, so a value from setGestureEnabled does not
	 * survive that. Gates handler messages 4 to 7.
	 */
	private boolean gestureEnabled = false;
	/**
	 * Mirrors the page navigation widget so setMessageBoxShown can hide it and show it again
	 * around a message box.
	 */
	private boolean pageNavEnabled = false;
	private boolean msgBoxShown = false;
	/**
	 * View state code written only by the show and set methods below: 0 from showDefaultMode, 256
	 * or 257 from setModeVisible, 512, 513 or 514 from setCanvasState, 768 from showMinimalMode
	 * and 1024 from showGalleryMode.
	 */
	private int currentMode;
	/**
	 * Snapshot of currentMode taken when mode 3 or 4 turns on, so the same view can be rebuilt
	 * when it turns off; only 0, 513 and 256 are rebuilt there.
	 */
	private int pendingMode;

	private ViewGroup toolbar;
	private ViewGroup minimizedToolbar;
	private ViewGroup widgetFrame;
    private ViewGroup galleryToolbar;
	private SharedPreferences paintStatePrefs;
	private ImageView selectedToolView;
	private AbstractTool selectedTool;
	private AbstractTool activeTool;
	private ServerInfoBean serverInfo;
	
	/**
	 * Consumes every touch on the root view by returning true. While the active tool's menu is
	 * showing, events reach the gesture detector only if that tool is selected; otherwise every
	 * event is forwarded.
	 */
	private View.OnTouchListener canvasTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (isActiveToolOn()) {
				if (activeTool != null && activeTool.isSelected()) {
					touchHandler.onTouch(v, event);
				}
			} else {
				touchHandler.onTouch(v, event);
			}
			return true;
		}
	};

	/**
	 * Handles messages from the tablet touch controller, which is given uiHandler. Codes 4 to 7
	 * act only while gestures are enabled and the mode is interactive; 2, 8, 9 and 10 act
	 * unconditionally. Returning true marks every message, including unknown codes, as handled.
	 */
	private Handler.Callback messageCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4: {
				if (gestureEnabled && isInteractiveMode()) {
					openFlipchart();
				}
				break;
			}
			case 5: {
				if (gestureEnabled && isInteractiveMode()) {
					resumeCanvas();
				}
				break;
			}
			case 6: {
				if (gestureEnabled && isInteractiveMode()) {
					exitEditMode();
				}
				break;
			}
			case 7: {
				if (gestureEnabled && isInteractiveMode()) {
					enterEditMode();
				}
				break;
			}
			case 8: {
				// arg1 becomes the command lparam and arg2 the value split into bytes by
				// sendActionCommand.
				final int perc = msg.arg1;
				final int dim = msg.arg2;
				sendActionCommand(perc, dim);
				break;
			}
			case 2:
				resumeSession();
				break;			
			case 9:
				showKeyboard();
				break;
			case 10:
				hideKeyboard();
				break;
			default:
				break;
	        } 
			return true;
		}
	};
	
	/**
	 * Declared after messageCallback because field initializers run in order and this one needs
	 * the callback; it exists before the constructor body, so initSession can hand it to the touch
	 * controller. openFlipchart also posts to it.
	 */
	private Handler uiHandler = new CallbackHandler(messageCallback);

	/**
	 * Child views are looked up first because initPickedButton uses canvasView and
	 * minimizedToolbar; toolManager is created last, so restoreLastTool, which needs it, must not
	 * run during construction.
	 */
	public WhiteboardPresenter(final View root, final com.galsario.zoom.ZoomController session, final ServerInfoBean si) {

		rootView = root;

		sessionHost = session;
		context = root.getContext();
		serverInfo = si;
		
		canvasView = (WBCanvasView)rootView.findViewById(R.id.wb_canvas);
		widgetFrame =(ViewGroup)rootView.findViewById(R.id.wb_widget_frame); 
		toolbar = (ViewGroup)rootView.findViewById(R.id.wb_toolbar);
		minimizedToolbar = (ViewGroup)rootView.findViewById(R.id.wb_minimized_toolbar);
		galleryToolbar = (ViewGroup)rootView.findViewById(R.id.wb_gallery_readonly_toolbar);
		
		initSession(context, session);
		
		lastPickedButton = (ImageView)minimizedToolbar.findViewById(R.id.wb_minimizedToolbar_lastPicked);
		paintStatePrefs = context.getSharedPreferences("paint_state_share_file", Context.MODE_PRIVATE);
		initPickedButton();

		settings = PrefsUtils.get(context);
		gestureEnabled = settings.getBoolean("ISGESTUREON", true);
		
		toolManager = new WhiteboardToolbar(rootView, this);
        pageScroller = new ToolbarDockController(this);
	}
	
	/**
	 * True only when an active tool exists and its menu is currently showing.
	 */
	public boolean isActiveToolOn() {
		if (activeTool != null)
			return activeTool.isMenuShowing();
		return false;
	}
		
	/**
	 * The touch view controller is created only on tablets; elsewhere streamSession stays null,
	 * every later use is null-checked and setSessionEnabled does nothing. The gesture detector is
	 * created on every device because canvasTouchListener always needs it.
	 */
	private void initSession(final Context context, final com.galsario.zoom.ZoomController session) {
		if (ViewUtils.isTablet(context)) {
			streamSession = new com.galsario.remote.session.gesture.TouchViewController(context);
			streamSession.setViewController(session);
			streamSession.setHandler(uiHandler);
		}
		
		touchHandler = new com.galsario.gesture.GestureDetector2(context);
		touchHandler.setAllowEdgeScroll(false);

		// Passes each touch to the canvas with the zoom controller's current model; userAction is
		// not used.
		streamTouchListener = new com.galsario.remote.session.gesture.TouchViewController.TouchEventHandler() {
			@Override
			public boolean handleEvent(int userAction, MotionEvent event) {
				return canvasView.handleTouch(event, sessionHost.getModel());
			}
        };
        
		if (streamSession != null) {
	        streamSession.setTouchHandler(streamTouchListener);
			streamSession.attachGestures(touchHandler);
		}
	}
	
	public ServerInfoBean getServerInfo() {
		return serverInfo;
	}
	
	/**
	 * Returns the toolbar view controller instance.
	 * @return The WhiteboardToolbar instance.
	 */
	public WhiteboardToolbar getToolManager() {
		return toolManager;
	}
	
	public Resources getResources() {
		return context.getResources();
	}
	
	/**
	 * Returns the main plugin view.
	 * @return The root view of the plugin.
	 */
	public View getView() {
		return rootView;
	}
	
	/**
	 * Returns the child view corresponding to the passing resource id.
	 * @param resourceId The resource id of the view.
	 * @return The child view or null if not found.
	 */
	public View findChildView(final int resourceId) {
		return rootView.findViewById(resourceId);
	}
	
	public void setLastPickedIcon(int resId) {
		lastPickedButton.setImageResource(resId);
	}

	/**
	 * initPaint runs before the click listener is attached; a click while the button has no tag is
	 * ignored.
	 */
	private void initPickedButton() {
		canvasView.initPaint();
		// Forwards clicks on the last picked button to the tool stored in its tag
		lastPickedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AbstractTool tool = (AbstractTool)view.getTag();
				if (tool != null) {
					tool.onClick(view);
				}
			}
		});
	}
	
	public SharedPreferences getPaintStatePrefs() {
		return paintStatePrefs;
	}
	
    /**
     * Inflated with no parent, so the returned view is not attached and the caller must add it to
     * a hierarchy.
     */
    public View inflateLayout(int id) {
        final LayoutInflater inflater =
            (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(id, null);
    }
    
    /**
     * Gets the toolbar location on the window.
     * @param view The anchor view.
     * @return Returns an int array [x, y] containing the location of the view.
     */
	public int[] getToolbarLocation(final View view) {
		// The y coordinate is moved down by the toolbar height: a view at (40, 100) with a 60 px
		// toolbar gives [40, 160].
		final int[] location = new int[2];
		view.getLocationOnScreen(location);
		location[1] += toolbar.getHeight();
		return location;
	}
	
	/**
	 * Applies the shape as the paint state of the main canvas.
	 * @param shape The shape to apply.
	 */
	public void applyCanvasItem(final Shape shape) {
		canvasView.setPaintState(shape);
	}
	
	/**
	 * Only two combinations act: state 0 with toolbar 0 and first payload byte 0 asks the host to
	 * leave with code 110; a nonzero state with toolbar 1 returns to default mode. Everything
	 * else, and a null res, is ignored.
	 */
	private void onStateStatus(WBProtocol.ModeStateCmd res) {
		if (res == null)
			return;
		if (res.state == 0) {
			if (res.toolbar == 0x00) {
				if (res.payload != null && res.payload[0] == 0) {
					if (eventHandler != null) {
						logger.warn("State = off, Streamer exit WB");
						eventHandler.sendEmptyMessage(110);
					}
				}
			}
		} else {
			if (res.toolbar == 0x01) {
				showDefaultMode();
			}
		}
	}
	
	/**
	 * State 0 or a first payload byte of 0 sends code 110; any other byte queues code 601 with
	 * zero delay and then resumes the session. A nonzero state with a null payload does nothing.
	 */
	private void onExtStatus(WBProtocol.ModeStateCmd res) {
		if (res == null)
			return;
		if (res.state == 0) {
			logger.warn("State = off, Streamer not support WB");
			if (eventHandler != null) {
				eventHandler.sendEmptyMessage(110);
			}
		} else {
			if (res.payload != null) {
				if (res.payload[0] == 0x00) {
					logger.warn("Ext = 0, Streamer not support WB");
					if (eventHandler != null) {
						eventHandler.sendEmptyMessage(110);
					}
				} else {
					if (eventHandler != null) {
						eventHandler.sendEmptyMessageDelayed(601, 0L);
					}
					resumeSession();
				}
			}
		}
	}
	
	/**
	 * Handles the mode and state changes sent from the server and shows or hides the plugin views accordingly.
	 * @param mode The WB mode.
	 * @param res The mode state parameters.
	 * @param msg_type The message type.
	 */
	public void onModeChanged(int mode, final WBProtocol.ModeStateCmd res, int msg_type) {
		// Apart from mode 0, every branch reads res fields directly, so res must be non-null for
		// modes 1 to 5.
		logger.debug("Mode:{}(lparam:{}) <Param:{}> type:{}", WBProtocol.getAnnotationModeName(mode), mode, res, msg_type);
		switch(mode) {
		case 0:
			// Mode 0 is split by message type: 0 goes to onStateStatus and 32768 to onExtStatus;
			// other types are ignored.
			if (msg_type == 0) {
				onStateStatus(res);
			} else if (32768 == msg_type) {
				onExtStatus(res);
			}
			break;
		case 1:
			if (res.state == 0) {
				if (res.subMode == 0x00) {
					setFlipchartListSwitch(false);					
				} else if (res.subMode == 0x01) {
					setModeVisible(0);
				}	
			} else {
				// subMode 0 gives currentMode 256 and any other value gives 257.
				setModeVisible(res.subMode);
				sessionHost.update();
			}
			break;
		case 2:
			if (res.state != 0) {
				setCanvasState(res.subMode, res.toolbar);
				sessionHost.update();
			}
			break;
		case 3:
			if (res.state == 0) {
				if (streamSession != null) {
					streamSession.setPinchEnabled(false);
				}

				// Rebuilds the view that was current before mode 3 turned on; 768 and 1024 are not
				// rebuilt.
				switch (pendingMode) {
				case 0:
					showDefaultMode();
					break;
				case 513:
					setCanvasState(1, 2);
					break;
				case 256:
					setModeVisible(0);
					break;
				default:
					break;
				}
			} else {
				// Saved before showMinimalMode overwrites currentMode with 768.
				pendingMode = currentMode;
				showMinimalMode();
				sessionHost.update();
				if (streamSession != null) {
					streamSession.setPinchEnabled(true);
				}
			}
			break;
		case 4:
			if (res.state == 0) {
				switch (pendingMode) {
				case 0:
					showDefaultMode();
					break;
				case 513:
					setCanvasState(1, 2);
					break;
				case 256:
					setModeVisible(0);
					break;
				default:
					break;
				}
			} else {
				pendingMode = currentMode;
				showGalleryMode();
				sessionHost.update();
			}		
			break;
		case 5:
			if (res.state == 0) {
				// The message box closing restores the last tool before setMessageBoxShown
				// rebuilds the toolbars for the current mode.
				restoreLastTool();
				setMessageBoxShown(false);
			} else {
				setSessionEnabled(false);
				setMessageBoxShown(true);
				sessionHost.update();
			}
			break;

		default:
			break;
		}
		
		// These are the same five codes isInteractiveMode rejects; in them outside taps are turned
		// off after every notification, whichever branch ran.
		if (currentMode == 514 || 
			currentMode == 512 ||
			currentMode == 257 ||
			currentMode == 768 ||
			currentMode == 1024) {
			setSessionEnabled(false);
		}
	}
	
	/**
	 * Sets mode 0: canvas and main toolbar shown, flipchart list left unchanged, and the saved
	 * tool reapplied.
	 */
	private void showDefaultMode() {
		canvasView.setVisibility(View.VISIBLE);
		widgetFrame.setVisibility(View.VISIBLE);
		setToolbarVisible(true);
		setMinimizedToolbarVisible(false);
		setGalleryToolbarVisible(false);
		setFlipchartButtonsVisible(false);
		restoreLastTool();
		currentMode = 0;
	}
	
	/**
	 * 0 shows the canvas with the flipchart list and page navigation (256); any other value hides
	 * canvas, widgets and toolbars (257). Both end by reapplying the tool.
	 */
	private void setModeVisible(int mode) {
		if (mode == 0) {
			canvasView.setVisibility(View.VISIBLE);
			widgetFrame.setVisibility(View.VISIBLE);
			setToolbarVisible(true);
			setMinimizedToolbarVisible(false);
			setGalleryToolbarVisible(false);
			setFlipchartButtonsVisible(false);
			setFlipchartListSwitch(true);
			setPageNavigationVisible(true);
			currentMode = 256;
		} else {
			canvasView.setVisibility(View.GONE);
			widgetFrame.setVisibility(View.GONE);
			setMinimizedToolbarVisible(false);
			setGalleryToolbarVisible(false);
			setToolbarVisible(false);
			setFlipchartButtonsVisible(false);
			setFlipchartListSwitch(false);
			currentMode = 257;
		}
		restoreLastTool();
	}
	

	
    /**
     * Asks the host for the normal keyboard with code 111 and arg1 1; does nothing without a
     * handler. hideKeyboard sends the same with 112.
     */
    public void showKeyboard() {
		if (eventHandler != null) {
			final Message msg = eventHandler.obtainMessage(111);
			msg.obj = KeyboardPresenter.KeyboardType.KEYBOARD_TYPE_NORMAL;
			msg.arg1 = 1;
			msg.sendToTarget();
		}
    }
    
    public void hideKeyboard() {
		if (eventHandler != null) {
			final Message msg = eventHandler.obtainMessage(112);
			msg.obj = KeyboardPresenter.KeyboardType.KEYBOARD_TYPE_NORMAL;
			msg.arg1 = 1;
			msg.sendToTarget();
		}
    }
	 
	/**
	 * State 1 with subState 2 gives 513, the editing canvas with the gallery-edit buttons;
	 * subState 3 gives 514, only the gallery toolbar; state 1 with any other subState changes
	 * nothing. Any other state hides everything and gives 512.
	 */
	private void setCanvasState(int state, int subState) {
		if (state == 0x01) {
			if (subState == 0x02) {
				canvasView.setVisibility(View.VISIBLE);
				widgetFrame.setVisibility(View.VISIBLE);
				setToolbarVisible(true);
				setMinimizedToolbarVisible(false);
				setGalleryToolbarVisible(false);
				setFlipchartButtonsVisible(true);
				setFlipchartListSwitch(false);
				currentMode = 513;
			} else if (subState == 0x03) {
				canvasView.setVisibility(View.GONE);
				widgetFrame.setVisibility(View.VISIBLE);
				setGalleryToolbarVisible(true);
				setToolbarVisible(false);
				setMinimizedToolbarVisible(false);
				setFlipchartButtonsVisible(false);
				setFlipchartListSwitch(false);
				currentMode = 514;
			}

		} else {
			canvasView.setVisibility(View.GONE);
			widgetFrame.setVisibility(View.GONE);
			setToolbarVisible(false);
			setMinimizedToolbarVisible(false);
			setGalleryToolbarVisible(false);
			setFlipchartButtonsVisible(false);
			setFlipchartListSwitch(false);
			currentMode = 512;
		}
		// 0x201 is 513, so the tool is reapplied only after the editing canvas branch.
		if (currentMode == 0x201) {
			restoreLastTool();
		}
	}
	 
	/**
	 * Unlike the other show methods it leaves the flipchart buttons and list as they were.
	 */
	private void showMinimalMode() {
		canvasView.setVisibility(View.GONE);
		widgetFrame.setVisibility(View.GONE);
		setToolbarVisible(false);
		setMinimizedToolbarVisible(false);
		setGalleryToolbarVisible(false);
		currentMode = 768;
	}
	 
	public void setSessionEnabled(boolean enabled) {
		if (streamSession != null) {
			streamSession.setOutsideTapEnabled(enabled);
		}
	}
	 
	private void showGalleryMode() {
		canvasView.setVisibility(View.GONE);
		widgetFrame.setVisibility(View.GONE);
		setToolbarVisible(false);
		setMinimizedToolbarVisible(false);
		setGalleryToolbarVisible(false);
		currentMode = 1024;
	}

	/**
	 * Showing hides the toolbars, flipchart list and, if enabled, the nav widget, and blocks
	 * gestures. Hiding rebuilds the toolbars for currentMode; 512 is turned into the editing
	 * canvas through setCanvasState(1, 2), which sets currentMode to 513.
	 */
	private void setMessageBoxShown(boolean shown) {
		if (shown) {
			if (currentMode == 514) {
				setGalleryToolbarVisible(false);
			}
			setToolbarVisible(false);
			setMinimizedToolbarVisible(false);
			setFlipchartListSwitch(false);
			gestureEnabled = false;
			if (pageNavEnabled) {
				setNavWidgetVisible(false);
			}
			msgBoxShown = true;
		} else {
			switch (currentMode) {
				case 256:
					setFlipchartListSwitch(true);
					setToolbarVisible(true);
					break;
				case 0:
					setToolbarVisible(true);
					break;
				case 512:
					setCanvasState(1, 2);
					break;
				case 513:
					setToolbarVisible(true);
					break;
				case 514:
					setGalleryToolbarVisible(true);
					break;
				default:
					break;
			}
			gestureEnabled = settings.getBoolean("ISGESTUREON", true);
			if (pageNavEnabled) {
				setNavWidgetVisible(true);
			}
			msgBoxShown = false;
		}
	}
	
	/**
	 * Only sends the requested state, based on the list's current visibility; the list itself
	 * changes through setFlipchartListSwitch, which onModeChanged calls for mode 1.
	 */
	public void toggleFlipchartList() {
		if (rootView.findViewById(R.id.wb_flipchart_list_switch).getVisibility() == View.VISIBLE) {
			sendFlipchartState(false);
		} else {
			sendFlipchartState(true);
		}
	}
	
	/**
	 * The tool becomes the active tool either way, but it is highlighted only if it reports itself
	 * selected.
	 */
	public void setActiveTool(AbstractTool tool, View view) {
		if (tool != activeTool) {
			isActiveToolOn();
		}
		activeTool = tool;
		if (activeTool != null) {
			if (activeTool.isSelected()) {
				selectTool(activeTool, view);
			}
		}
	}
	
	/**
	 * A null view or the minimized toolbar's shortcut button never becomes the highlighted view.
	 * The previous view is deselected first; a stamp tool turns outside taps on, any other tool
	 * off, and the choice is persisted.
	 */
	private void selectTool(AbstractTool actTool, View view) {
		if (view == null)
			return;
		if (actTool != null && actTool.isSelected()) {
			if (view == lastPickedButton)
				return;
			if (selectedTool != null) {
				selectedToolView.setSelected(false);
			}
			selectedTool = actTool;
			selectedToolView = (ImageView)view;
			selectedToolView.setSelected(true);	
			if (selectedTool instanceof StampTool) {
				setSessionEnabled(true);
			} else {
				setSessionEnabled(false);
			}
			saveLastTool();
		}
	}
	
	/**
	 * Writes the name under wb_last_painter_tool; restoreLastTool passes the stored string to
	 * toolManager.getButton, so both sides must use the same names.
	 */
	private void saveLastTool() {
		if (selectedTool == null)
			return;
		String toolName = null;
		if (selectedTool instanceof PenTool) { 
			toolName = "eraser";
		} else if (selectedTool instanceof HighlightTool) {
			toolName = "pen";			
		} else if (selectedTool instanceof ShapeTool) {
			toolName = "shapes";	
		} else if (selectedTool instanceof StampTool) {
			toolName = "text";
		} else if (selectedTool instanceof EraserTool) {
			toolName = "highlighter";		
		} else if (selectedTool instanceof LaserTool) {
			toolName = "laser";		
		}
		paintStatePrefs.edit().putString("wb_last_painter_tool", toolName).apply();
	}
	
	/**
	 * With no tool selected yet, the saved name (default "pen") picks the tool, sets the shortcut
	 * icon from its menu value, or a fixed drawable for a laser without a menu, and selects it.
	 * The laser then gets a null shape; any other tool applies its menu's current shape to both
	 * canvas and tool. Exceptions are only logged.
	 */
	private void restoreLastTool() {
		AbstractTool actTool = selectedTool;
		if (actTool == null) {
			String lastTool = paintStatePrefs.getString("wb_last_painter_tool", "pen");
			if (lastTool.equalsIgnoreCase("text")) {
				setSessionEnabled(true);
			}
			actTool = toolManager.getButton(lastTool);
			BaseMenu menu = actTool.getMenu();
			if (menu == null && lastTool.equalsIgnoreCase("laser")) {
				lastPickedButton.setImageResource(R.drawable.wb_toolbar_laser_d);				
			} else {
				menu.getTool();
				int value = menu.getValue();
				lastPickedButton.setImageResource(value);
			}
			selectTool(actTool, actTool.getView());
		} else {
			if (selectedTool instanceof StampTool) {
				setSessionEnabled(true);
			}
		}
		try {
			if (actTool instanceof LaserTool) {
				applyCanvasItem((Shape)null);
				actTool.applyShape((Shape)null);
			} else {
				Shape selectedTool = actTool.getMenu().getTool();
				if (selectedTool != null) {
					applyCanvasItem(selectedTool);
					actTool.applyShape(selectedTool);
				}
			}		
		} catch(Exception e) {
			logger.error("exception:\n", e);
		}
	}
	
	/**
	 * Returns early when already in the requested state, so the animation plays only on a real
	 * change; hiding uses GONE. The two methods below follow the same rule.
	 */
	private void setToolbarVisible(boolean visible) {
		if (visible) {
			if (toolbar.getVisibility() == View.VISIBLE) {
				return;
			}
		} else {
			if (toolbar.getVisibility() != View.VISIBLE) {
				return;
			}
		}
		toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
		toolbar.startAnimation(AnimationUtils.loadAnimation(context, visible ? R.anim.push_bottom_in : R.anim.push_top_out));
	}
	
	private void setMinimizedToolbarVisible(boolean visible) {
		if (visible) {
			if (minimizedToolbar.getVisibility() == View.VISIBLE) {
				return;
			}
		} else {
			if (minimizedToolbar.getVisibility() != View.VISIBLE) {
				return;
			}
		}
		minimizedToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
		minimizedToolbar.startAnimation(AnimationUtils.loadAnimation(context, visible ? R.anim.push_bottom_in : R.anim.push_top_out));
	}
	
	private void setGalleryToolbarVisible(boolean visible) {
		if (visible) {
			if (galleryToolbar.getVisibility() == View.VISIBLE) {
				return;
			}
		} else {
			if (galleryToolbar.getVisibility() != View.VISIBLE) {
				return;
			}
		}
		galleryToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
		galleryToolbar.startAnimation(AnimationUtils.loadAnimation(context, visible ? R.anim.push_bottom_in : R.anim.push_top_out));
	}
	
	/**
	 * The flag is inverted for the first two buttons: true hides flipchart and snapshot and shows
	 * the close and save gallery-edit buttons.
	 */
	private void setFlipchartButtonsVisible(boolean visible) {
		rootView.findViewById(R.id.wb_toolbar_flipchart).setVisibility(visible ? View.GONE : View.VISIBLE);
		rootView.findViewById(R.id.wb_toolbar_snapshot).setVisibility(visible ? View.GONE : View.VISIBLE);
		rootView.findViewById(R.id.wb_toolbar_close_gallery_edit).setVisibility(visible ? View.VISIBLE : View.GONE);
		rootView.findViewById(R.id.wb_toolbar_save_gallery_edit).setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * List visibility and the button's activated state are kept in step; nothing changes if either
	 * view is missing.
	 */
	private void setFlipchartListSwitch(boolean visible) {
		View swt = rootView.findViewById(R.id.wb_flipchart_list_switch);
		ImageView btn = (ImageView)rootView.findViewById(R.id.wb_toolbar_flipchart);
		if (swt != null && btn != null) {
			swt.setVisibility(visible ? View.VISIBLE : View.GONE);
			btn.setActivated(visible);
		}
	}
	
	/**
	 * Shows the minimized toolbar in place of the main toolbar and moves it to its last position.
	 */
	public void openFlipchart() {
		isActiveToolOn();
		if (selectedToolView != null) {
			lastPickedButton.setTag(selectedTool);
		}
		setMinimizedToolbarVisible(true);
		setToolbarVisible(false);
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				pageScroller.applyLastPosition(rootView.getWidth());
			}
		});
	}

	/**
	 * The button's activated state serves as the current visibility.
	 */
	public void togglePageNavigation() {
		setPageNavigationVisible(!rootView.findViewById(R.id.wb_toolbar_pageNavigation).isActivated());
	}
	
	/**
	 * Sets the visibility of the page navigation widget and activation status of the toolbar button.
	 * @param vis True to show, false to hide.
	 */
	public void setPageNavigationVisible(Boolean vis) {
		View widget = rootView.findViewById(R.id.wb_nav_widget);
		ImageView btn = (ImageView)rootView.findViewById(R.id.wb_toolbar_pageNavigation);
		if (widget != null && btn != null) {
			widget.setVisibility(vis ? View.VISIBLE : View.GONE);
			btn.setActivated(vis);
		}
		pageNavEnabled = vis;
	}
	
	/**
	 * Sets the visibility of the NavWidget.
	 * @param visible True to show, false to hide.
	 */
	public void setNavWidgetVisible(boolean visible) {
		rootView.findViewById(R.id.wb_nav_widget).setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Sends the enter edit mode command to the server.
	 */
	public void enterEditMode() {
		sendEditMode(true);
	}
	
	/**
	 * Sends the exit edit mode command to the server.
	 */
	public void exitEditMode() {
		sendEditMode(false);
	}
	
	/**
	 * Briefly flashes the canvas background white.
	 */
	public void flashCanvasBackground() {
		// 153 of 255 is 60% opaque white; the fade lasts 100 ms and the background is reset to
		// transparent when it ends.
		int alpha = 153;
		int color = Color.argb(alpha, 255, 255, 255);
		canvasView.setBackgroundColor(color);
		Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		fadeOut.setDuration(100);
		fadeOut.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				canvasView.setBackgroundColor(Color.TRANSPARENT);				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});
		canvasView.startAnimation(fadeOut);
	}

	/**
	 * Sends the preview action to the server.
	 */
	public void startPreview() {
		sendPreviewAction();
	}

	/**
	 * Sends the pan action to the server.
	 */
	public void startPan() {
		sendPanAction();
	}
	
	/**
	 * Resumes the canvas, returning from the minimized toolbar.
	 */
	public void resumeCanvas() {
		isActiveToolOn();
		setToolbarVisible(true);
		setMinimizedToolbarVisible(false);
	}
	
	public boolean isStarted() {
		return running;
	}
	
	/**
	 * Tells the server the run state is off and turns off an active record tool before clearing
	 * running.
	 */
	public void stop() {
		synchronized (this) {
			sessionHost.update();
			sessionHost.removeObserver(this);
			rootView.setVisibility(View.GONE);
			rootView.setOnTouchListener(null);
			sendRunState(false);
			RecordTool rec = (RecordTool)toolManager.getButton(R.id.wb_toolbar_rec);
			if (rec != null && rec.getView() != null && rec.getView().isActivated()) {
				rec.applySelection(false);
			}	
			running = false;
		}
	}
	
	/**
	 * The observer and views are set up only when PrefsUtils.isEnabled() is true, but the auth
	 * check is sent and running is set either way. The touch listener is attached later by
	 * resumeSession.
	 */
	public void start() {
		synchronized (this) {
			if (PrefsUtils.isEnabled()) {
				sessionHost.addObserver(this);
				rootView.setVisibility(View.VISIBLE);
				setToolbarVisible(true);
			}
			sendPluginHotswap(PluginHotswapType.PLUGIN_HOTSWAP_CHECK_AUTH.ordinal());
			running = true;
		}
	}
	
	/**
	 * Reached through handler message 2 or onExtStatus; attaches the touch listener and reapplies
	 * the tool, but only after start.
	 */
	private void resumeSession() {
		synchronized (this) {
			if (running) {
				sessionHost.addObserver(this);
				sessionHost.update();
				rootView.setVisibility(View.VISIBLE);
				setToolbarVisible(true);
				rootView.setOnTouchListener(canvasTouchListener);
				restoreLastTool();
			}
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		final com.galsario.zoom.ZoomModel model = (com.galsario.zoom.ZoomModel)observable;
		canvasView.finishStroke();
	}
	

	public void setGestureEnabled(boolean enabled) {
		gestureEnabled = enabled;
	}
	
	public void setHandler(Handler ph) {
		eventHandler = ph;
	}
	
	public Handler getHandler() {
		return eventHandler;
	}
	
	/**
	 * False for 257, 512, 514, 768 and 1024; every other code, including unknown ones, counts as
	 * interactive.
	 */
	private boolean isInteractiveMode() {
		if (currentMode == 257 ||
			currentMode == 512 ||
			currentMode == 514 ||
			currentMode == 768 ||
			currentMode == 1024) {
			return false;
		}
		return true;
	}
	
	/**
	 * An on state is sent only while running; an off state is always sent, with message id 0 and
	 * lparam 0.
	 */
	public void sendRunState(boolean state) {
		synchronized (this) {
			if (state == true) {
				if (running == false) {
					return;
				}
			}
			WBProtocol.ModeStateCmd param = new WBProtocol.ModeStateCmd();
			param.state = (byte)(state ? 1 : 0);
			sendCommand(0, param, 0);	
		}
	}
	
	/**
	 * Message id 0 with lparam 1 and subMode 0 carries the flipchart list request.
	 */
	private void sendFlipchartState(boolean state) {
		WBProtocol.ModeStateCmd param = new WBProtocol.ModeStateCmd();
		param.state = (byte)(state ? 1 : 0);
		param.subMode = (byte)0;
		
		sendCommand(0, param, 1);
	}
	
	/**
	 * Sends the live refresh command to the server.
	 */
	public void requestLiveRefresh() {
		// Message id 19 with lparam 1 and no payload, then the keyboard is hidden.
		sendCommand(19, null, 1);
		hideKeyboard();
	}

	/**
	 * Message id 16 with lparam 2 to enter and 3 to exit, no payload.
	 */
	private void sendEditMode(boolean edit) {
		sendCommand(16, null, (edit ? 2 : 3));
		hideKeyboard();
	}
	
	/**
	 * Preview and pan share message id 0 with state 1; preview uses lparam 4 and pan lparam 3.
	 */
	private void sendPreviewAction() {
		WBProtocol.ModeStateCmd param = new WBProtocol.ModeStateCmd();
		param.state = 1;
		sendCommand(0, param, 4);
	}
	
	private void sendPanAction() {
		WBProtocol.ModeStateCmd param = new WBProtocol.ModeStateCmd();
		param.state = 1;
		sendCommand(0, param, 3);		
	}
	 
	// Splits the value into the four bytes of the command parameters
	public void sendActionCommand(int action, int substring) {
		logger.debug("action:{}", action);
		WBProtocol.ModeStateCmd arg = new WBProtocol.ModeStateCmd();
		final byte[] b = ByteUtils.intToBytes(substring);
		arg.state = (byte)b[0];
		arg.subMode = (byte)b[1];
		arg.toolbar = (byte)b[2];
		arg.payload[0] = (byte)b[3];
		
		sendCommand(61435, arg, action);
	}
	
	/**
	 * Unlike sendCommand it uses plugin id 0 and the hotswap message type, puts param in wparam
	 * and 1 in lparam, and sends the feature masks as the payload.
	 */
	public void sendPluginHotswap(int param) {
		SessionCmdBean msg = new SessionCmdBean();
		WBProtocol.PluginFeatureCmd args = new WBProtocol.PluginFeatureCmd();
		
		args.cliFeatMust |= 2;
		args.cliFeatOpt |= 0xe200020;

		msg.setPluginId((short)0);
		msg.setMsgType((short)DesktopCommandType.CMD_DESKTOP_TYPE_PLUGIN_HOTSWAP.ordinal());			
		msg.setWparam(param);
		msg.setLparam(1);	
		msg.setRes(args.toBytes());
		CommandChannelHolder.getInstance().send(msg);
	}

	/**
	 * Every whiteboard command uses plugin id 16 and message type 1 with msgid in wparam; null
	 * args leave the payload unset.
	 */
	public void sendCommand(int msgid, WBProtocol.BaseCmd args, int lparam) {
		SessionCmdBean msg = new SessionCmdBean();
		msg.setPluginId((short)16);
		msg.setMsgType((short)1);
		msg.setWparam(msgid);
		msg.setLparam(lparam);
		if (args != null) {
			msg.setRes(args.toBytes());
		}
		
		CommandChannelHolder.getInstance().send(msg);
	}
 
	/**
	 * The keys must match those read in restoreState.
	 */
	public void saveState(final Bundle outState) {
		outState.putBoolean("mMsgBoxShown", msgBoxShown);
		outState.putBoolean("isPagNavEnable", pageNavEnabled);
		outState.putInt("mCurrentWBMode", currentMode);
	}

	/**
	 * Marks the plugin running without sending the auth check, reattaches observer and touch
	 * listener, and replays for the saved mode the call that produced it; unknown codes leave the
	 * views alone. Page navigation and message box state are applied after the mode, so a shown
	 * message box hides the toolbars the mode just showed.
	 */
	public void restoreState(final Bundle savedState) {
		sessionHost.addObserver(this);
        rootView.setVisibility(View.VISIBLE);
		rootView.setOnTouchListener(canvasTouchListener);
		running = true;
		currentMode = savedState.getInt("mCurrentWBMode");
		switch (currentMode) {
		case 0: 			
			showDefaultMode();
			break;
		case 256: 
			setModeVisible(0);
			break;
		case 257: 
			setModeVisible(1);
			break;
		case 513: 
			setCanvasState(1, 2);
			break;
		case 514: 
			setCanvasState(1, 3);
			break;
		case 768: 
			showMinimalMode();
			break;
		case 1024: 
			showGalleryMode();
			break;
		case 512: 
			setCanvasState(0, 0);
			break;
		default:
			break;
		}

		pageNavEnabled = savedState.getBoolean("isPagNavEnable");
		setPageNavigationVisible(pageNavEnabled);
		msgBoxShown = savedState.getBoolean("mMsgBoxShown");
		setMessageBoxShown(msgBoxShown);
	}
	
	public void sendAutoClear() {
		// Preference defaults to on; sent as message id 2 with lparam 1 or 0.
		boolean isOn = settings.getBoolean("auto_clear_switch", true);
		sendCommand(2, null, isOn ? 1 : 0);
	}
	
	/**
	 * Runs on the thread of the host handler's looper; a missing tool or view is ignored.
	 * setToolActivated below works the same way.
	 */
	public void setToolEnabled(final boolean enable, final int resId) {
		eventHandler.post(new Runnable() {
			@Override
			public void run() {
				AbstractTool tool = toolManager.getButton(resId);
				if (tool != null && tool.getView() != null) {
					tool.getView().setEnabled(enable);
				}
			}
		});
	}
	
	public void setToolActivated(final boolean activate, final int resId) {
		eventHandler.post(new Runnable() {
			@Override
			public void run() {
				AbstractTool tool = toolManager.getButton(resId);
				if (tool != null && tool.getView() != null) {
					tool.getView().setActivated(activate);
				}
			}
		});
	}
}
