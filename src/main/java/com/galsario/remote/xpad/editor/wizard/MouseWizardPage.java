/*
 * Shows six mouse component types as a single row of icons. On a tap it builds a widget
 * description with fixed default size, layout, skin and sensitivity, then asks the listener to
 * move to the next wizard step. attach records the step numbers and builds the grid. onItemClick
 * reads the tapped item from the icon's tag, picks the track point, scroll or plain button builder
 * by grid position, stores the result in the shared widgetInfo and enables the step's button.
 * loadWidget stores an incoming widget and disables that button until a type is tapped, and
 * isValid only requires widgetInfo to be set.
 */
package com.galsario.remote.xpad.editor.wizard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.xpad.dialog.WizardStep;
import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.editor.EditorScrollWheelInfo;
import com.galsario.remote.xpad.editor.EditorScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.wizard.ComponentSelectPage;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MouseWizardPage extends WizardStep implements AdapterView.OnItemClickListener {
	private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

	/**
	 * Grid entry pairing an icon resource with the event it sends. Both flag values are always
	 * zero here and are passed unchanged into the button's primary event.
	 */
	private class MouseButtonItem {
		public final int iconRes;
		public final EventCode eventCode;
		public final int flagsA;
		public final int flagsB;

		public MouseButtonItem(int res, EventCode code) {
			this.iconRes = res;
			this.eventCode = code;
			this.flagsA = 0;
			this.flagsB = 0;
		}
	}

	/**
	 * Entries are indexed by grid position in onItemClick and createScrollWidget. Index 3, with
	 * the scroll bar icon, becomes a scroll wheel widget and index 4 becomes a scroll bar, though
	 * both carry MOUSE_WHEEL.
	 */
	private MouseButtonItem[] mouseButtons = new MouseButtonItem[] { new MouseButtonItem(R.drawable.xpad_mouse_left,
			EventCode.LEFT_BUTTON_CLICK), new MouseButtonItem(R.drawable.xpad_mouse_center,
			EventCode.MIDDLE_BUTTON_CLICK), new MouseButtonItem(R.drawable.xpad_mouse_right,
			EventCode.RIGHT_BUTTON_CLICK), new MouseButtonItem(R.drawable.xpad_scroll_bar, EventCode.MOUSE_WHEEL),
			new MouseButtonItem(R.drawable.xpad_real_scroll_bar, EventCode.MOUSE_WHEEL), new MouseButtonItem(
					R.drawable.xpad_trackpoint, EventCode.MOUSE_MOVE_OFFSET) };

	private class MouseTypeAdapter extends ArrayAdapter<MouseButtonItem> {

		public MouseTypeAdapter(Context context, int textViewResourceId, List<MouseButtonItem> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv;
			if (convertView == null) {
				iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				iv.setImageResource(((MouseButtonItem) getItem(position)).iconRes);
				// The icon and tag are set only when a new view is created; onItemClick takes the
				// tapped item from this tag rather than from the adapter.
				iv.setTag(this.getItem(position));
			} else {
				iv = (ImageView) convertView;
			}
			return iv;
		}

	}

	public MouseWizardPage(View view, int pageIndex, WizardStepListener listener, Context context) {
		super(view, pageIndex, listener, context);

	}

	/**
	 * Step numbers passed to onNextStep for scroll and track point choices. They are static and
	 * filled in by attach, so they stay zero until attach has run on some instance.
	 */
	private static int scrollbarStep;
	private static int trackpointStep;

	@Override
	protected void attach(Context context) {
		nextAction = ComponentSelectPage.STEP_MOUSE_COMBINATION;
		scrollbarStep = ComponentSelectPage.STEP_SCROLLBAR_APPEARANCE;
		trackpointStep = ComponentSelectPage.STEP_TRACKPOINT_APPEARANCE;
		buildMouseTypeGrid(context);
	}

	protected void buildMouseTypeGrid(Context context) {
		GridView grid = (GridView) view.findViewById(R.id.xpad_mouse_type_tab);
		grid.setAdapter(new MouseTypeAdapter(context, 0, Arrays.asList(mouseButtons)));
		grid.setOnItemClickListener(this);
		// One column per entry keeps all six icons in a single row.
		grid.setNumColumns(mouseButtons.length);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// If the tag is null, each builder returns early and leaves widgetInfo as it was.
		MouseButtonItem mouseButton = (MouseButtonItem) view.getTag();
		// positions follow mouseButtons: 3 and 4 are scroll types, 5 is the track point
		if (5 == position) {
			createTrackPointWidget(mouseButton, position);
			if (null != listener)
				listener.onNextStep(trackpointStep);
		} else if (3 == position || 4 == position) {
			createScrollWidget(mouseButton, position);
			if (null != listener)
				listener.onNextStep(scrollbarStep);
		} else {
			createButtonWidget(mouseButton);
			if (null != listener)
				listener.onNextStep(getNextAction());
		}
		// Any tap re-enables the button that loadWidget disabled.
		button.setEnabled(true);
	}

	/**
	 * Maps a grid icon to the icon drawn on the created button. It returns 0 for any other icon,
	 * which createButtonWidget treats as no icon.
	 */
	private int iconForButton(int itemId) {
		if (itemId == R.drawable.xpad_mouse_left) {
			return R.drawable.csg_mouse_left;
		} else if (itemId == R.drawable.xpad_mouse_center) {
			return R.drawable.csg_mouse_middle;
		} else if (itemId == R.drawable.xpad_mouse_right) {
			return R.drawable.csg_mouse_right;
		}
		return 0;
	}

	/**
	 * Label for the three plain buttons; null for any other icon.
	 */
	private String labelForButton(int itemId) {
		if (itemId == R.drawable.xpad_mouse_left) {
			return "M_LEFT"; //$NON-NLS-1$
		} else if (itemId == R.drawable.xpad_mouse_center) {
			return "M_MIDDLE"; //$NON-NLS-1$
		} else if (itemId == R.drawable.xpad_mouse_right) {
			return "M_RIGHT"; //$NON-NLS-1$
		}
		return null;
	}

	private void createScrollWidget(MouseButtonItem button, int position) {
		if (null == button)
			return;

		// Position 4 builds a tall 60 by 320 scroll bar; any other position, in practice 3, builds
		// a 60 by 120 scroll wheel. Both start at sensitivity 5.0, which the scroll appearance
		// page shows as progress 40. Both also use the gray skin names that page treats as its
		// default.
		if (4 == position) {
			this.widgetInfo = new EditorScrollbarInfo();
			final EditorScrollbarInfo scroll = (EditorScrollbarInfo) this.widgetInfo;
			scroll.setSize(60, 320);
			scroll.setGravity(LayoutGravity.LEFT_TOP);
			scroll.setLayout(200, 0, 200, 0);

			float sensitivity = 5.0f;
			scroll.applySensitivity(sensitivity);
			scroll.setSkin("csg_scrollbar_nub", null, "csg_scrollbar_gray", null);
		}
		else {
			this.widgetInfo = new EditorScrollWheelInfo();
			final EditorScrollWheelInfo scroll = (EditorScrollWheelInfo) this.widgetInfo;
			scroll.setSize(60, 120);
			scroll.setGravity(LayoutGravity.LEFT_TOP);
			scroll.setLayout(200, 0, 200, 0);
			scroll.applySensitivity(5.0f);
			scroll.setSkin("csg_scrollwheel_calibration", null, "csg_scrollwheel_gray", null);
		}
	}

	private void createTrackPointWidget(MouseButtonItem button, int position) {
		if (null == button)
			return;
		// Replaces any previous widget. Sensitivity 1.0 puts the appearance page's slider at 0,
		// and the red nub over the base matches that page's initial preview.
		this.widgetInfo = new TrackPointInfo();
		final TrackPointInfo trackpoint = (TrackPointInfo) this.widgetInfo;
		trackpoint.setGravity(LayoutGravity.LEFT_TOP);
		trackpoint.setLayout(200, 0, 200, 0);
		trackpoint.setSkin("csg_trackpoint_red", null, "csg_trackpoint_base", null);
		trackpoint.setSize(80);
		trackpoint.setAppearance(30.0F, 20.0F);
		trackpoint.setNubMotionRange(20.0F, 20.0F, 20.0F);
		trackpoint.setRepeatPolicy(DeviceInfo.RepeatMode.DOWN, 200, 50);
		trackpoint.setSensitivity(1.F);
	}

	private void createButtonWidget(MouseButtonItem button) {
		if (null == button)
			return;

		// An existing button description is reused and overwritten field by field. Any other
		// widget type, or none, is replaced with a new one.
		if (null == widgetInfo || !(widgetInfo instanceof EditorButtonInfo))
			this.widgetInfo = new EditorButtonInfo();

		final EditorButtonInfo info = (EditorButtonInfo) this.widgetInfo;
		info.setPrimaryEvent(new ActionInfo.Event(button.eventCode, button.flagsA, button.flagsB));
		info.setGravity(LayoutGravity.LEFT_TOP);
		info.setLayout(200, 0, 200, 0);
		info.setSize(80, 80);
		info.setName(null);
		int drawable = iconForButton(button.iconRes);
		String title = labelForButton(button.iconRes);
		// Only the three plain mouse buttons have a mapped icon. When the icon is 0, the icon,
		// backgrounds, title and colour are left as they were.
		if (drawable > 0) {
			String resourceName = helper.getDrawableName(drawable);
			info.setDefaultIcon(resourceName);
			info.setBackgrounds("", "");
			info.setForegroundBoth(resourceName);
			info.setTitle(title);
			info.setBGColor(0);
		}
		info.applyEvents();
	}

	@Override
	protected void loadWidget(WidgetInfo info, boolean isEdit) {
		super.setWidgetInfo(info);
		button.setEnabled(false);
	}
	
	@Override
	protected WidgetInfo getWidgetInfo() {
		return super.getWidgetInfo();
	}

	@Override
	protected boolean isValid() {
		if (null == widgetInfo)
			return false;
		return true;
	}

}
