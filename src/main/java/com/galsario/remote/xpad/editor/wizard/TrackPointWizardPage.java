/*
 * Lets the user name a track point widget, choose its red or blue skin, pick a combination mode
 * and set its sensitivity. attach binds the views and wires the colour buttons and the spinner to
 * change the TrackPointInfo in widgetInfo at once. It also fills the spinner from a string array.
 * loadWidget copies the name, skin, mode and sensitivity from the widget into the views.
 * getWidgetInfo writes the name and sensitivity back before returning the widget.
 */
package com.galsario.remote.xpad.editor.wizard;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.xpad.dialog.WizardStep;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

public class TrackPointWizardPage extends WizardStep {

	private TextView titleText;
	private TextView nameText;
	private ImageView previewImage;
	private Spinner combinationSpinner;

	private ImageView defaultColorButton;
	private ImageView blueColorButton;

	private SeekBar sensitivityBar;

	public TrackPointWizardPage(View view, int pageIndex, WizardStepListener listener, Context context) {
		super(view, pageIndex, listener, context);
	}

	@Override
	protected void attach(Context context) {
		bindViews(context);
	}

	private void bindViews(Context context) {
		titleText = (TextView) view.findViewById(R.id.xpad_wizard_appearance_title);
		nameText = (TextView) view.findViewById(R.id.editor_component_name);
		previewImage = (ImageView) view.findViewById(R.id.editor_component_preview_key);
		defaultColorButton = (ImageView) view.findViewById(R.id.editor_default_color);
		blueColorButton = (ImageView) view.findViewById(R.id.editor_blue_color);
		sensitivityBar = (SeekBar) view.findViewById(R.id.editor_scrollbar_sens_seekbar);
		combinationSpinner = (Spinner) view.findViewById(R.id.editor_component_combination_selector);

		titleText.setText(R.string.xpad_wizard_define);

		// The initial preview is the red nub over the base image, the same skin
		// createTrackPointWidget gives a new track point.
		previewImage.setImageResource(R.drawable.csg_trackpoint_red);
		previewImage.setBackgroundResource(R.drawable.csg_trackpoint_base);
		// The colour buttons and the spinner do nothing until widgetInfo holds a TrackPointInfo.
		// Only the nub image changes; the base stays the same.
		defaultColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null == widgetInfo)
					return;
				if (!(widgetInfo instanceof TrackPointInfo))
					return;
				TrackPointInfo trackPointInfo = (TrackPointInfo) widgetInfo;
				trackPointInfo.setSkin("csg_trackpoint_red", null, "csg_trackpoint_base", null);
				previewImage.setImageResource(R.drawable.csg_trackpoint_red);
			}
		});
		blueColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null == widgetInfo)
					return;
				if (!(widgetInfo instanceof TrackPointInfo))
					return;
				TrackPointInfo trackPointInfo = (TrackPointInfo) widgetInfo;
				trackPointInfo.setSkin("csg_trackpoint_blue", null, "csg_trackpoint_base", null);
				previewImage.setImageResource(R.drawable.csg_trackpoint_blue);
			}
		});

		// The spinner position is stored directly as the widget's mode number, so the order of
		// this array decides which mode each entry selects.
		String rawData[] = context.getResources().getStringArray(R.array.xpad_wizard_trackpoint_combination_texts);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, rawData);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		combinationSpinner.setAdapter(adapter);
		combinationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (null == widgetInfo)
					return;
				if (!(widgetInfo instanceof TrackPointInfo))
					return;
				TrackPointInfo trackPointInfo = (TrackPointInfo) widgetInfo;
				trackPointInfo.setTpmode(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	@Override
	protected void loadWidget(WidgetInfo info, boolean isEdit) {
		super.loadWidget(info, isEdit);

		if (null == info) {
			return;
		}

		final String action = view.getResources().getString(R.string.xpad_wizard_define_trackpoint);

		// Cast without a check: only a TrackPointInfo may be loaded on this page.
		TrackPointInfo trackPointInfo = (TrackPointInfo) widgetInfo;
		String name = trackPointInfo.getName();

		float sensitivity = trackPointInfo.getSensitivity();

		if (!isEdit) {
			CharSequence add = button.getResources().getString(R.string.xpad_wizard_add);

			button.setText(add + " " + action);
		}
		button.setEnabled(true);

		// Appends the track point label to the title set by bindViews or onEditStart.
		titleText.append(" " + action);

		if (!TextUtils.isEmpty(name)) {
			nameText.setText(name);
		} else {
			nameText.setText(action);
		}

		// The preview is resolved by name through helper from the widget's stored foreground, so a
		// blue skin chosen earlier shows blue.
		previewImage.setImageResource(helper.getDrawableId(trackPointInfo.getForegroundUp()));

		// The stored mode is used directly as the spinner position.
		combinationSpinner.setSelection(trackPointInfo.getTpmode());

		// Sensitivity is clamped to 1..2 and mapped to progress (s - 1) * 100, rounded. For
		// example, 1.5 gives 50, and 1.0, the new-widget default, gives 0.
		if (1F > sensitivity)
			sensitivityBar.setProgress(0);
		else if (2.F < sensitivity)
			sensitivityBar.setProgress(100);
		else
			sensitivityBar.setProgress(Math.round((sensitivity - 1.F) * 100));

	}

	@Override
	protected void onEditStart() {
		titleText.setText(R.string.xpad_wizard_edit);
	}

	@Override
	protected WidgetInfo getWidgetInfo() {
		// Other widget types are returned without saving.
		if (widgetInfo instanceof TrackPointInfo) {
			saveTrackPoint((TrackPointInfo) widgetInfo);
		}
		return super.getWidgetInfo();
	}

	private void saveTrackPoint(TrackPointInfo trackPointInfo) {
		if (null == trackPointInfo)
			return;
		trackPointInfo.setName(nameText.getText().toString());
		// Inverse of the load mapping: progress 50 gives 1 + 0.5 = 1.5.
		trackPointInfo.setSensitivity(1.F + sensitivityBar.getProgress() / 100.F);
	}
}
