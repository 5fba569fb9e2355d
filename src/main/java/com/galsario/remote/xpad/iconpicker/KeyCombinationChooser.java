/*
 * Runs a wizard step where the user picks one key from three tabbed grids (letters, digits with
 * function keys, and other and arrow keys) plus modifier keys shown as either the Windows or the
 * Mac set. The choice is recorded on the EditorButtonInfo held in widgetInfo. attach builds the
 * tabs and modifier views, and loadWidget restores an existing button into them. Grid clicks write
 * the primary event at once, while modifier taps only toggle view state. Those toggles reach the
 * button only when getWidgetInfo calls syncEditorKeys, which writes the system code, the enabled
 * event codes and a combined background name.
 */
package com.galsario.remote.xpad.iconpicker;

import static com.galsario.remote.xpad.profile.dao.EventCode.KEYCODE_LEFT_ALT;
import static com.galsario.remote.xpad.profile.dao.EventCode.KEYCODE_LEFT_CTRL;
import static com.galsario.remote.xpad.profile.dao.EventCode.KEYCODE_LEFT_SHIFT;
import static com.galsario.remote.xpad.profile.dao.EventCode.KEYCODE_LEFT_WIN;
import static com.galsario.remote.xpad.profile.dao.EventCode.KEYCODE_MAC;
import static com.galsario.remote.xpad.profile.dao.EventCode.KEYCODE_OPTION;
import static com.galsario.remote.xpad.profile.dao.EventCode.KEYCODE_RIGHT_ALT;
import static com.galsario.remote.xpad.profile.dao.EventCode.KEYCODE_RIGHT_CTRL;
import static com.galsario.remote.xpad.profile.dao.EventCode.KEYCODE_RIGHT_SHIFT;
import static com.galsario.remote.xpad.profile.dao.EventCode.KEYCODE_RIGHT_WIN;

import android.content.Context;
import android.content.DialogInterface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.xpad.dialog.ModifierKeyDialog;
import com.galsario.remote.xpad.dialog.WizardStep;
import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.keymap2.KeyBinding;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.wizard.ComponentSelectPage;
import com.galsario.remote.xpad.WidgetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens both to touches on the modifier key views (onTouch) and to clicks on the key grids
 * (onItemClick).
 */
public class KeyCombinationChooser extends WizardStep implements View.OnTouchListener,
		AdapterView.OnItemClickListener {
	private static final Logger logger = LoggerFactory.getLogger("ST-XPad");

	private LinearLayout winKeysLayout;
	private LinearLayout macKeysLayout;

	private ImageView winButton;
	private ImageView macButton;

	/**
	 * Both arrays hold four keys in matching slots: Win or Mac key, Ctrl, Shift, then Alt or
	 * Option. Index i of one set corresponds to index i of the other when state is copied between
	 * the sets or synced.
	 */
	private ImageView[] macKeys;
	private ImageView[] winKeys;
	
	private ImageView eventImage;

	/**
	 * One detector is shared by all eight modifier views; the touched view is identified by the id
	 * that onTouch stores in the event's source field.
	 */
	private GestureDetector gestureDetector;
	
	private TabHost tabHost;
	/**
	 * Grids are added in the same order as their tabs, so index i is the grid of tab i;
	 * onTabChanged relies on this.
	 */
	private List<GridView> gridViews;

	public KeyCombinationChooser(View contentView,
			int itemStringId, WizardStepListener callback, Context context) {
		super(contentView, itemStringId, callback, context);
	}

	@Override
	protected void attach(Context context) {
		nextAction = ComponentSelectPage.STEP_KEYS_ICON;
		// The tab host must exist before any loadWidget call, because updateFromEditor and
		// KeyAdapter.getView both read tabHost.
		setupTabs(context);
		setupViews(context);
	}

	private void setupViews(Context context) {
		eventImage = (ImageView) view.findViewById(R.id.button_event_img);
		
		macKeysLayout = (LinearLayout) view.findViewById(R.id.key_combonation_mac_keys);
		winKeysLayout = (LinearLayout) view.findViewById(R.id.key_combonation_win_keys);

		winButton = (ImageView) view.findViewById(R.id.win_button);
		macButton = (ImageView) view.findViewById(R.id.mac_button);

		macKeys = new ImageView[4];
		winKeys = new ImageView[4];
		macKeys[0] = (ImageView) view.findViewById(R.id.key_mac);
		macKeys[1] = (ImageView) view.findViewById(R.id.key_mac_ctrl);
		macKeys[2] = (ImageView) view.findViewById(R.id.key_mac_shift);
		macKeys[3] = (ImageView) view.findViewById(R.id.key_mac_opt);

		winKeys[0] = (ImageView) view.findViewById(R.id.key_win);
		winKeys[1] = (ImageView) view.findViewById(R.id.key_win_ctrl);
		winKeys[2] = (ImageView) view.findViewById(R.id.key_win_shift);
		winKeys[3] = (ImageView) view.findViewById(R.id.key_win_alt);

		// Registers this class for both sets, so every modifier touch goes through onTouch and the
		// gesture detector.
		for (int i = 0; i < 4; i++) {	
			macKeys[i].setOnTouchListener(this);			
			winKeys[i].setOnTouchListener(this);			
		}

		// The set switch buttons react to any touch event, not only a completed tap, and consume
		// it.
		winButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showWinKeys();
				return true;
			}
		});
		macButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showMacKeys();
				return true;
			}
		});

		// 3 is the Mac system, anything else shows the Windows keys
		if (3 == pollInterval) {
			showMacKeys();
		} else {
			showWinKeys();
		}
		// init gesture detector for long pressed event
		gestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public void onLongPress(MotionEvent e) {
						// The source here is the view id put there by onTouch, not an input-device
						// source.
						int sourceId = e.getSource();
						ImageView source = (ImageView) view
								.findViewById(sourceId);
						// Any long-pressed key becomes active. The side dialog opens only for Win
						// Ctrl, Alt and Shift while the Windows set is shown; these are the only
						// keys whose icon updateKeyIcon switches between left and right.
						source.setActivated(true);
						if (winButton.isActivated()) {
							if (sourceId == R.id.key_win_ctrl
									|| sourceId == R.id.key_win_alt
									|| sourceId == R.id.key_win_shift) {
								// A null tag means no side was ever chosen, which counts as left.
								boolean isLeft = (source.getTag() != null) ? (Boolean) source
										.getTag() : true;

								ModifierKeyDialog dialog = new ModifierKeyDialog(
										context, source.getId(), isLeft);
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										// Reads the chosen side and the key id back from the
										// dialog; updateKeyIcon then redraws the key and stores
										// the side in the tag that updateKeyState later reads.
										boolean isLeft = ((ModifierKeyDialog) dialog)
												.isLeftSelected();
										int modifierKeyId = ((ModifierKeyDialog) dialog).modifierKeyId;
										ImageView source = (ImageView) view
												.findViewById(modifierKeyId);
										updateKeyIcon(source, isLeft);
									}
								});
								dialog.show();
							}
						}
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						boolean result = false;
						ImageView source = (ImageView) view.findViewById(e
								.getSource());
						// A tap toggles the key. When the key turns on, a missing tag becomes
						// Boolean true so updateKeyState always finds a side. Turning a key off
						// keeps its tag, so re-enabling restores the last side.
						source.setActivated(!source.isActivated());
						if (source.isActivated()) {
							boolean isLeft = (source.getTag() == null) ? true
									: (Boolean) source.getTag();
							source.setTag(isLeft);
						}
						result = true;
						return result;
					}
				});
	}

	/**
	 * Copies activation from the Windows set slot by slot, so an active Win Alt shows up as an
	 * active Option key; showWinKeys does the reverse.
	 */
	private void showMacKeys() {
		macKeysLayout.setVisibility(View.VISIBLE);
		winKeysLayout.setVisibility(View.GONE);
		winButton.setActivated(false);
		macButton.setActivated(true);

		for (int i = 0; i < 4; i++) {
			macKeys[i].setActivated(winKeys[i].isActivated());
		}
	}

	private void showWinKeys() {
		macKeysLayout.setVisibility(View.GONE);
		winKeysLayout.setVisibility(View.VISIBLE);
		winButton.setActivated(true);
		macButton.setActivated(false);

		for (int i = 0; i < 4; i++) {
			winKeys[i].setActivated(macKeys[i].isActivated());
		}
	}

	/**
	 * Each item gets the left code, right code, left icon, right icon, root view, key view id and
	 * a second view id, and is then bound to the current button. The Win key passes LEFT_WIN and
	 * RIGHT_WIN with a single icon.
	 */
	private void bindWinKeys() {
		KeyCombinationItem winKey = new KeyCombinationItem(
				KEYCODE_LEFT_WIN, KEYCODE_RIGHT_WIN,
				R.drawable.csg_icon_win, R.drawable.csg_icon_win, view,
				R.id.key_win, R.id.key_combination_win_concat);

		KeyCombinationItem winCtrlKey = new KeyCombinationItem(
				KEYCODE_LEFT_CTRL, KEYCODE_RIGHT_CTRL,
				R.drawable.csg_icon_ctrl_l, R.drawable.csg_icon_ctrl_r,
				view, R.id.key_win_ctrl,
				R.id.key_combination_ctrl_concat);

		KeyCombinationItem winShiftKey = new KeyCombinationItem(
				KEYCODE_LEFT_SHIFT, KEYCODE_RIGHT_SHIFT,
				R.drawable.csg_icon_shift_l, R.drawable.csg_icon_shift_r,
				view, R.id.key_win_shift,
				R.id.key_combination_shift_concat);

		KeyCombinationItem winAltKey = new KeyCombinationItem(KEYCODE_LEFT_ALT,
				KEYCODE_RIGHT_ALT, R.drawable.csg_icon_alt_l,
				R.drawable.csg_icon_alt_r, view, R.id.key_win_alt,
				R.id.key_combination_alt_concat);
		
		// bind with current editor button info
		winKey.bindTo((EditorButtonInfo)widgetInfo);
		winCtrlKey.bindTo((EditorButtonInfo)widgetInfo);
		winShiftKey.bindTo((EditorButtonInfo)widgetInfo);
		winAltKey.bindTo((EditorButtonInfo)widgetInfo);
	}

	private void bindMacKeys() {
		// Mac items repeat the same code and icon for both sides, except Ctrl, which keeps
		// distinct left and right codes but shares one icon.
		KeyCombinationItem macKey = new KeyCombinationItem(KEYCODE_MAC,
				KEYCODE_MAC, R.drawable.csg_icon_mac, R.drawable.csg_icon_mac,
				view, R.id.key_mac, R.id.key_combination_cmd_concat);

		KeyCombinationItem macCtrl = new KeyCombinationItem(KEYCODE_LEFT_CTRL,
				KEYCODE_RIGHT_CTRL, R.drawable.csg_icon_ctrl_mac,
				R.drawable.csg_icon_ctrl_mac, view, R.id.key_mac_ctrl,
				R.id.key_combination_ctrl_concat);

		KeyCombinationItem macShift = new KeyCombinationItem(
				KEYCODE_LEFT_SHIFT, KEYCODE_RIGHT_SHIFT,
				R.drawable.csg_icon_shift_mac,
				R.drawable.csg_icon_shift_mac, view, R.id.key_mac_shift,
				R.id.key_combination_shift_concat);

		KeyCombinationItem macOpt = new KeyCombinationItem(KEYCODE_OPTION,
				KEYCODE_OPTION, R.drawable.csg_icon_opt,
				R.drawable.csg_icon_opt, view, R.id.key_mac_opt,
				R.id.key_combination_opt_concat);

		// bind with current editor button info
		macKey.bindTo((EditorButtonInfo)widgetInfo);
		macCtrl.bindTo((EditorButtonInfo)widgetInfo);
		macShift.bindTo((EditorButtonInfo)widgetInfo);
		macOpt.bindTo((EditorButtonInfo)widgetInfo);
	}

	//-----------------------------------------------------------
	// Custom codes for key editor
	//-----------------------------------------------------------
	private void updateFromEditor() {
		if(widgetInfo==null)
			return;
		
		EditorButtonInfo editBtn = (EditorButtonInfo)widgetInfo;
		// select tab
		ActionInfo.Event event = editBtn.getPrimaryEvent();
		if(event!=null) {
			// The category is used directly as the tab index, so it must match the order of tabs
			// in setupTabs: 0 letters, 1 digits and function keys, 2 others and arrows.
			int category = KeyBinding.categoryOf(event.eCode);
			tabHost.setCurrentTab(category);
		}
		// update icon selection
		if(3 == editBtn.getSystemInfo()) {
			showMacKeys();
			bindMacKeys();
		} else {
			showWinKeys();
			bindWinKeys();
		}
		
	}
	
	private void applySystemInfo(int system) {
		if(widgetInfo==null)
			return;
		
		((EditorButtonInfo)widgetInfo).setSystemInfo(system);
	}
	
	/**
	 * Turns one modifier view's activated state and side tag into enabled event codes. For
	 * example, an active Win Alt with tag false disables LEFT_ALT and enables RIGHT_ALT, and an
	 * inactive one clears both.
	 */
	private void updateKeyState(View source) {
		if (source == null)
			return;

		// A button created here gets none of the layout defaults that updateKeyIcon and
		// applyKeyBinding set.
		if((widgetInfo==null))
			widgetInfo = new EditorButtonInfo();
		
		EditorButtonInfo editBtn = (EditorButtonInfo)widgetInfo;
		
		int sourceId = source.getId();
		// The Win key toggles only LEFT_WIN; RIGHT_WIN is never set by this method.
		if (sourceId == R.id.key_win) {
			editBtn.setEventCodeEnabled(KEYCODE_LEFT_WIN, source.isActivated());
		} else if (sourceId == R.id.key_win_ctrl) {
			if (source.isActivated()) {
				boolean isLeft = (source.getTag() == null) ? true : (Boolean)source.getTag();
				editBtn.setEventCodeEnabled(KEYCODE_LEFT_CTRL, isLeft);
				editBtn.setEventCodeEnabled(KEYCODE_RIGHT_CTRL, !isLeft);
			} else {
				editBtn.setEventCodeEnabled(KEYCODE_LEFT_CTRL, false);
				editBtn.setEventCodeEnabled(KEYCODE_RIGHT_CTRL, false);
			}
		} else if (sourceId == R.id.key_win_alt) {
			if (source.isActivated()) {
				boolean isLeft = (source.getTag() == null) ? true : (Boolean)source.getTag();
				editBtn.setEventCodeEnabled(KEYCODE_LEFT_ALT, isLeft);
				editBtn.setEventCodeEnabled(KEYCODE_RIGHT_ALT, !isLeft);
			} else {
				editBtn.setEventCodeEnabled(KEYCODE_LEFT_ALT, false);
				editBtn.setEventCodeEnabled(KEYCODE_RIGHT_ALT, false);
			}
		} else if (sourceId == R.id.key_win_shift) {
			if (source.isActivated()) {
				boolean isLeft = (source.getTag() == null) ? true : (Boolean)source.getTag();
				editBtn.setEventCodeEnabled(KEYCODE_LEFT_SHIFT, isLeft);
				editBtn.setEventCodeEnabled(KEYCODE_RIGHT_SHIFT, !isLeft);
			} else {
				editBtn.setEventCodeEnabled(KEYCODE_LEFT_SHIFT, false);
				editBtn.setEventCodeEnabled(KEYCODE_RIGHT_SHIFT, false);
			}
		} else if (sourceId == R.id.key_mac_shift) { // mac just have left shift
			// For Mac Shift and Ctrl the left code follows the state and the right code is always
			// cleared, so a right-side code set through the Windows set does not survive.
			editBtn.setEventCodeEnabled(KEYCODE_LEFT_SHIFT, source.isActivated());
			editBtn.setEventCodeEnabled(KEYCODE_RIGHT_SHIFT, false);
		} else if (sourceId == R.id.key_mac) {
			editBtn.setEventCodeEnabled(KEYCODE_MAC, source.isActivated());
		} else if (sourceId == R.id.key_mac_ctrl) {
			editBtn.setEventCodeEnabled(KEYCODE_LEFT_CTRL, source.isActivated());
			editBtn.setEventCodeEnabled(KEYCODE_RIGHT_CTRL, false);
		} else if (sourceId == R.id.key_mac_opt) {
			editBtn.setEventCodeEnabled(KEYCODE_OPTION, source.isActivated());
		}
	}

	private void updateKeyIcon(ImageView source, boolean isLeft) {
		if (source == null)
			return;

		// Defaults for a new button: top-left gravity, layout 200, 0, 200, 0, size 60 by 60 and an
		// empty foreground, the same values applyKeyBinding uses.
		if(widgetInfo==null) {
			widgetInfo = new EditorButtonInfo();
			EditorButtonInfo editBtn = (EditorButtonInfo)widgetInfo;
			editBtn.setGravity(LayoutGravity.LEFT_TOP);
			editBtn.setLayout(200, 0, 200, 0);
			editBtn.setSize(60, 60);
			editBtn.setForegroundBoth("");
		}
		
		if (isLeft) {
			int sourceId = source.getId();
			if (sourceId == R.id.key_win_ctrl) {
				source.setImageResource(R.drawable.csg_icon_ctrl_l);
			} else if (sourceId == R.id.key_win_alt) {
				source.setImageResource(R.drawable.csg_icon_alt_l);
			} else if (sourceId == R.id.key_win_shift) {
				source.setImageResource(R.drawable.csg_icon_shift_l);
			}
		} else {
			int sourceId = source.getId();
			if (sourceId == R.id.key_win_ctrl) {
				source.setImageResource(R.drawable.csg_icon_ctrl_r);
			} else if (sourceId == R.id.key_win_alt) {
				source.setImageResource(R.drawable.csg_icon_alt_r);
			} else if (sourceId == R.id.key_win_shift) {
				source.setImageResource(R.drawable.csg_icon_shift_r);
			}
		}
		// The tag is written for any id, including keys whose icon was left unchanged above.
		source.setTag(isLeft);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Reuses the event's source field to carry the touched view's id into the gesture
		// callbacks.
		event.setSource(v.getId());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setPressed(true);
			break;
		case MotionEvent.ACTION_UP:
			v.setPressed(false);
			break;
		}

		gestureDetector.onTouchEvent(event);
		// Consuming every touch, including ACTION_DOWN, keeps the rest of the gesture coming to
		// this view, so the detector sees the up events it needs for taps and long presses.
		return true;
	}

	protected void setupTabs(Context context) {
		this.gridViews = new ArrayList<GridView>();
		tabHost = (TabHost) view.findViewById(R.id.editor_key_button_tabhost);
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("Alphabet")
			.setIndicator(context.getString(R.string.xpad_editor_add_dlg_tab_a_z))
			.setContent(R.id.editor_button_add_tab_a_z));
		
		GridView grid = (GridView) view.findViewById(R.id.editor_button_add_tab_a_z);
		// A resource id of 0 works because KeyAdapter.getView builds its own ImageViews and never
		// inflates a layout.
		grid.setAdapter(new KeyAdapter(context, 0, Arrays.asList(KeyBinding.LETTER_KEYS)));
		grid.setOnItemClickListener(this);
		gridViews.add(grid);
		
		tabHost.addTab((tabHost.newTabSpec("Number")
				.setIndicator(context.getString(R.string.xpad_editor_add_dlg_tab_0_9) + "/"
						+ context.getString(R.string.xpad_editor_add_dlg_tab_f1_f12))
				.setContent(R.id.editor_button_add_tab_0_9_f1_f12)));
		grid = (GridView) view.findViewById(R.id.editor_button_add_tab_0_9_f1_f12);
		List<KeyBinding> items = new ArrayList<KeyBinding>();
		// Digits and function keys share one grid, so a position indexes this combined list.
		items.addAll(Arrays.asList(KeyBinding.DIGIT_KEYS));
		items.addAll(Arrays.asList(KeyBinding.FUNCTION_KEYS));		
		grid.setAdapter(new KeyAdapter(context, 0, items));
		grid.setOnItemClickListener(this);
		gridViews.add(grid);

		tabHost.addTab(tabHost.newTabSpec("Others")
			.setIndicator(context.getString(R.string.xpad_editor_add_dlg_tab_others))
			.setContent(R.id.editor_button_add_tab_others));
		
		grid = (GridView) view.findViewById(R.id.editor_button_add_tab_others);
		items = new ArrayList<KeyBinding>();
		items.addAll(Arrays.asList(KeyBinding.OTHER_KEYS));
		items.addAll(Arrays.asList(KeyBinding.ARROW_KEYS));
		grid.setAdapter(new KeyAdapter(context, 0, items));
		grid.setOnItemClickListener(this);
		gridViews.add(grid);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Clears the selection in every grid, iterating over the tab count, which assumes
				// exactly one grid per tab. clearSelection leaves selectedTab unchanged.
				int count = tabHost.getTabWidget().getChildCount();
				for(int i=0;i<count;++i) {
					((KeyAdapter)gridViews.get(i).getAdapter()).clearSelection();
				}
			}
								
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// The tag is the KeyBinding that KeyAdapter.getView stored on the cell.
		KeyBinding entry = (KeyBinding)v.getTag();
		((KeyAdapter) l.getAdapter()).setSelection(position,tabHost.getCurrentTab());
		
		eventImage.setImageResource(entry.icon);
		applyKeyBinding(entry);
		
		// The wizard's button becomes usable as soon as a key is chosen.
		button.setEnabled(true);
	}

	private void applyKeyBinding(KeyBinding entry) {
		if(widgetInfo==null) {
			widgetInfo = new EditorButtonInfo();
			EditorButtonInfo editBtn = (EditorButtonInfo)widgetInfo;
			editBtn.setGravity(LayoutGravity.LEFT_TOP);
			editBtn.setLayout(200, 0, 200, 0);
			editBtn.setSize(60, 60);
			editBtn.setForegroundBoth("");
		}
		
		EditorButtonInfo editBtn = (EditorButtonInfo)widgetInfo;
		// Builds the event from the binding's code and its two padding values.
		ActionInfo.Event event = new ActionInfo.Event(entry.eventCode, entry.padding1, entry.padding2);
		editBtn.setPrimaryEvent(event);
		// Without a label the title is the code's name minus its prefix; a code printing as
		// KEYCODE_F5 gives the title "F5".
		editBtn.setTitle((entry.label!=null) ? entry.label : event.eCode.toString().replace("KEYCODE_", ""));
		editBtn.applyEvents();
	}
	
	private class KeyAdapter extends ArrayAdapter<KeyBinding> {
		/**
		 * A value of -1 means no cell is selected.
		 */
		private int selectedPosition = -1;
		private int selectedTab = -1;

		public KeyAdapter(Context context, int resource, List<KeyBinding> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = null;
			
			if (convertView == null) {
				view = new ImageView(getContext());
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				view.setBackgroundResource(R.drawable.gamepad_editor_widget_selector);
				view.setImageResource(getItem(position).icon);
				view.setTag(getItem(position));
			} else {
				view = (ImageView)convertView;
				view.setTag(getItem(position));
				view.setImageResource(getItem(position).icon);
			}
			
			// A cell is highlighted only when both its position and the current tab match the
			// stored selection. Recycled views are reset explicitly because they may carry an old
			// activated state.
			if(position != selectedPosition)
				view.setActivated(false);
			else {
				view.setActivated(selectedTab == tabHost.getCurrentTab());
			}
			
			return view;
		}
		
		public void setSelection(int position, int tabIndex) {
			this.selectedPosition = position;
			this.selectedTab = tabIndex;
			notifyDataSetChanged();
		}
		
		public void clearSelection() {
			selectedPosition = -1;
			notifyDataSetChanged();
		}
	}

	@Override
	public void loadWidget(WidgetInfo info, boolean isEdit) {
		super.loadWidget(info, isEdit);

		// With no widget there is nothing to restore, and the button stays disabled until a grid
		// click.
		if (info == null) {
			button.setEnabled(false);
			return;
		}
		// A missing primary event or a widget of another type throws here. The exception is
		// logged, the button keeps its previous state, and updateFromEditor still runs.
		try {		
			EditorButtonInfo editBtn = ((EditorButtonInfo)widgetInfo);
			int resId = KeyBinding.iconFor(editBtn.getPrimaryEvent().eCode);
			eventImage.setImageResource(resId);
			button.setEnabled(true);
		} catch(Exception e) {
			logger.error("XpadWizardKeysChooseCombination::bind error: "+e.toString());
		}
		
		updateFromEditor();
	}

	@Override
	protected WidgetInfo getWidgetInfo() {
		// Syncs first, so modifier toggles that so far live only in the views are written before
		// the widget is returned.
		syncEditorKeys();
		return super.getWidgetInfo();
	}
	
	protected void syncEditorKeys() {
		if(widgetInfo==null)
			return;
		
		// system info: 3 for Mac, 5 for Windows
		if (macButton.isActivated()) {
			applySystemInfo(3);
			// The hidden set is deactivated and written first, which clears its codes, and then
			// the visible set is written. The two sets share the CTRL and SHIFT codes in the same
			// slots, so the reverse order would wipe them. For example, with the Mac set and Ctrl
			// active, winKeys[1] clears LEFT_CTRL and RIGHT_CTRL, then macKeys[1] enables
			// LEFT_CTRL.
			for (int i = 0; i < 4; i++) {
				winKeys[i].setActivated(false);
				updateKeyState(winKeys[i]);
				updateKeyState(macKeys[i]);
			}
		} else {
			applySystemInfo(5);
			for (int i = 0; i < 4; i++) {			
				macKeys[i].setActivated(false);
				updateKeyState(macKeys[i]);
				updateKeyState(winKeys[i]);
			}
		}
		
		EditorButtonInfo editorBtn = ((EditorButtonInfo)widgetInfo);
		// The combined name is derived from the button's current state and used for both
		// backgrounds.
		String iconName = WidgetUtils.buildCombineName(editorBtn);
		editorBtn.setBackgrounds(iconName,iconName);
	}

	/**
	 * In edit mode the dialog title switches to the edit-combination string.
	 */
	@Override
	protected void onEditStart() {
		((TextView)view.findViewById(R.id.dialog_title)).setText(this.view.getResources().getString(R.string.xpad_wizard_select_combination_edit));
	}

}
