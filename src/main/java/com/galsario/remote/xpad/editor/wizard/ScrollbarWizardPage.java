/*
 * Lets the user name a scroll bar or scroll wheel widget, pick its gray or blue skin and set its
 * sensitivity. attach binds the views and the colour handlers, and loadWidget fills the title,
 * name field, slider and preview from the widget in widgetInfo. The colour handlers change the
 * widget's skin and the preview at once. getWidgetInfo writes the name and slider value back into
 * the widget before handing it on.
 */
package com.galsario.remote.xpad.editor.wizard;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.xpad.dialog.WizardStep;
import com.galsario.remote.xpad.editor.EditorScrollWheelInfo;
import com.galsario.remote.xpad.editor.EditorScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

public class ScrollbarWizardPage extends WizardStep {

	private TextView titleText;
	private TextView nameText;
	private SeekBar sensitivityBar;

	private ImageView previewImage;

	private ImageView defaultColorButton;

	private ImageView blueColorButton;

	public ScrollbarWizardPage(View view, int pageIndex, WizardStepListener listener, Context context) {
		super(view, pageIndex, listener, context);
	}

	@Override
	protected void attach(Context context) {
		bindViews(context);
	}

	private void bindViews(Context context) {
		titleText = (TextView) view.findViewById(R.id.xpad_wizard_appearance_title);
		nameText = (TextView) view.findViewById(R.id.editor_component_name);
		sensitivityBar = (SeekBar) view.findViewById(R.id.editor_scrollbar_sens_seekbar);
		previewImage = (ImageView) view.findViewById(R.id.editor_component_preview_key);

		defaultColorButton = (ImageView) view.findViewById(R.id.editor_default_color);
		blueColorButton = (ImageView) view.findViewById(R.id.editor_blue_color);

		titleText.setText(R.string.xpad_wizard_define);
		// Neither colour handler does anything unless widgetInfo is a ScrollbarInfo or
		// ScrollWheelInfo, which also rules out null. Each sets the skin name that loadWidget
		// compares with the blue name to pick the preview.
		defaultColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WidgetInfo info = widgetInfo;
				if (widgetInfo instanceof ScrollbarInfo) {
					info.setSkin("csg_scrollbar_nub", null, "csg_scrollbar_gray", null);
					previewImage.setImageResource(R.drawable.csg_scrollbar_bg_default);
				} else if (widgetInfo instanceof ScrollWheelInfo) {
					info.setSkin("csg_scrollwheel_calibration", null, "csg_scrollwheel_gray", null);
					previewImage.setImageResource(R.drawable.csg_scrollwheel_bg_default);
				}

			}
		});
		blueColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WidgetInfo info = widgetInfo;
				if (widgetInfo instanceof ScrollbarInfo) {
					info.setSkin("csg_scrollbar_nub", null, "csg_scrollbar_blue", null);
					previewImage.setImageResource(R.drawable.csg_scrollbar_bg_blue);
				} else if (widgetInfo instanceof ScrollWheelInfo) {
					info.setSkin("csg_scrollwheel_calibration", null, "csg_scrollwheel_blue", null);
					previewImage.setImageResource(R.drawable.csg_scrollwheel_bg_blue);
				}
			}
		});
	}

	@Override
	protected void loadWidget(WidgetInfo info, boolean isEdit) {
		super.loadWidget(info, isEdit);
		if (null == info) {
			return;
		}

		// The label defaults to the wheel text and is replaced by the scroll bar text only in the
		// first branch.
		final String actionWheel = view.getResources().getString(R.string.xpad_wizard_define_wheel);
		String action = actionWheel;
		String name = null;
		String scrollbarBgUp = null;
		int previewResId;
		float sensitivity = 1F;
		// Any widget that is not an EditorScrollbarInfo is cast to EditorScrollWheelInfo, so only
		// these two types may be loaded here.
		if (widgetInfo instanceof EditorScrollbarInfo) {
			action = view.getResources().getString(R.string.xpad_wizard_define_scrollbar);
			final EditorScrollbarInfo scrollbarInfo = (EditorScrollbarInfo) widgetInfo;

			name = scrollbarInfo.getName();
			sensitivity = scrollbarInfo.getSensitivity();
			scrollbarBgUp = scrollbarInfo.getBackgroundUp();
			// Blue preview only when the stored skin name equals the blue one, ignoring case; an
			// empty or other value shows the default gray.
			previewResId = (!TextUtils.isEmpty(scrollbarBgUp) && "csg_scrollbar_blue".equalsIgnoreCase(scrollbarBgUp)) ? R.drawable.csg_scrollbar_bg_blue
					: R.drawable.csg_scrollbar_bg_default;

		} else {
			final EditorScrollWheelInfo scrollWheelInfo = (EditorScrollWheelInfo) widgetInfo;

			name = scrollWheelInfo.getName();
			sensitivity = scrollWheelInfo.getSensitivity();
			scrollbarBgUp = scrollWheelInfo.getBackgroundUp();
			
			previewResId = (!TextUtils.isEmpty(scrollbarBgUp) && "csg_scrollwheel_blue".equalsIgnoreCase(scrollbarBgUp)) ? R.drawable.csg_scrollwheel_bg_blue
					: R.drawable.csg_scrollwheel_bg_default;

		}

		// When adding rather than editing, the button reads the add text followed by the action
		// label.
		if (!isEdit) {
			CharSequence add = button.getResources().getString(R.string.xpad_wizard_add);

			button.setText(add + " " + action);
		}
		button.setEnabled(true);

		// Appends to the title that bindViews or onEditStart set, giving for example the define
		// text followed by the scroll bar label.
		titleText.append(" " + action);

		// An empty stored name falls back to the action label.
		if (!TextUtils.isEmpty(name)) {
			nameText.setText(name);
		} else {
			nameText.setText(action);
		}

		// Clamps sensitivity to 1..10 and maps it to progress (s - 1) * 10, rounded. For example,
		// 5.0 gives 40 and 10 gives 90.
		if (1F > sensitivity)
			sensitivityBar.setProgress(0);
		else if (10.F < sensitivity)
			sensitivityBar.setProgress(90);
		else
			sensitivityBar.setProgress(Math.round((sensitivity - 1.F) * 10));

		previewImage.setImageResource(previewResId);
	}

	@Override
	protected void onEditStart() {
		titleText.setText(R.string.xpad_wizard_edit);
	}

	@Override
	protected WidgetInfo getWidgetInfo() {
		// Same two-way cast as loadWidget. The name and slider value are copied into the widget
		// each time it is fetched.
		if (widgetInfo instanceof EditorScrollbarInfo) {
			saveScrollbar((EditorScrollbarInfo) widgetInfo);
		} else {
			saveScrollWheel((EditorScrollWheelInfo) widgetInfo);
		}
		return super.getWidgetInfo();
	}

	private void saveScrollbar(EditorScrollbarInfo info) {
		if (null == info)
			return;
		info.setName(nameText.getText().toString());
		// Inverse of the load mapping: progress 40 gives 1 + 4.0 = 5.0, and progress 0 gives 1.0.
		info.applySensitivity(1.F + sensitivityBar.getProgress() / 10.F);
	}

	private void saveScrollWheel(EditorScrollWheelInfo info) {
		if (null == info)
			return;
		info.setName(nameText.getText().toString());
		info.applySensitivity(1.F + sensitivityBar.getProgress() / 10.F);
	}

}
