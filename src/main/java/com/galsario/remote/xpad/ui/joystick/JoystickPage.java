/*
 * Drives the wizard page for adding or editing a joystick. attach builds a size radio group, a
 * two-entry trigger spinner and two colour swatches. loadWidget fills them from an
 * EditorJoystickInfo, and getWidgetInfo writes the name, size and trigger back. The colour
 * swatches work differently: a click changes the widget's skin at once rather than at save time.
 * All the controls share the preview image, which shows the current base drawable and is scaled
 * for the chosen size.
 */
package com.galsario.remote.xpad.ui.joystick;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.xpad.dialog.WizardStep;
import com.galsario.remote.xpad.editor.EditorJoystickInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoystickPage extends WizardStep
{
    private static final Logger logger = LoggerFactory.getLogger("ST-XPad");
    private TextView nameText;
    private ImageView previewImage;
    private ImageView defaultColorImage;
    private ImageView blueColorImage;
    private TextView titleText;
    private TriggerModeSelector triggerSelector;
    private SizeSelector sizeSelector;
    private TextView whatIsThisLink;

    /**
     * Scales the preview for the chosen size and maps the choice to a stored width of 160 or 250,
     * along with matching appearance and nub range values.
     */
    private class SizeSelector implements RadioGroup.OnCheckedChangeListener
    {
        private RadioGroup sizeGroup;
        private View rootView;

        public SizeSelector(View view)
        {
            sizeGroup = (RadioGroup)view.findViewById(R.id.xpad_wizard_component_selector);
            sizeGroup.setOnCheckedChangeListener(this);
            rootView = view;
        }

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i)
        {
            // Resizes by view scale rather than layout params, so the preview keeps its measured
            // size and large draws it 1.5 times bigger; any id other than small counts as large,
            // including -1.
            if (R.id.xpad_wizard_component_size_small == i) {
                previewImage.setScaleX(1.0f);
                previewImage.setScaleY(1.0f);
            } else {
                previewImage.setScaleX(1.5f);
                previewImage.setScaleY(1.5f);
            }
        }

        public void loadSize(EditorJoystickInfo info)
        {
            if (info == null)
                return;

            // Widths above 160 select large, so a stored 250 reads back as large and 160 as small;
            // checking a different button fires onCheckedChanged and rescales the preview.
            sizeGroup.check(info.getWidth() > 160 ? R.id.xpad_wizard_component_size_large : R.id.xpad_wizard_component_size_small);
        }

        public void saveSize(EditorJoystickInfo info)
        {
            if (info == null)
                return;

            // A missing selection (-1) falls into the large branch.
            if (sizeGroup.getCheckedRadioButtonId() == R.id.xpad_wizard_component_size_small)
            {
                info.setSize(160);
                // In both branches the first appearance value is half the size (80 of 160, 125 of
                // 250) and the second stays 40. The nub range keeps 20 as its first value, and its
                // other two grow from 40 and 80 to 80 and 115.
                info.setAppearance(80,40);
                info.setNubMotionRange(20, 40, 80);
            }
            else
            {
                info.setSize(250);
                info.setAppearance(125,40);
                info.setNubMotionRange(20, 80, 115);
            }
        }
    }

    /**
     * Spinner row whose label is shown through toString.
     */
    private class TriggerItem
    {
        private int value;
        private String label;

        public TriggerItem(int value, String label)
        {
            this.value = value;
            this.label = label;
        }

        @Override
        public String toString()
        {
            return label;
        }
    }

    /**
     * Spinner position i matches values()[i] because the rows are added NORMAL first, then REPEAT.
     */
    private enum TriggerMode {
        NORMAL,
        REPEAT
    }

    private class TriggerModeSelector implements AdapterView.OnItemSelectedListener
    {
        /**
         * Null until loadFromEditor or a spinner selection sets it; saveToEditor switches on it,
         * so it must be set before saving.
         */
        private TriggerMode mode;
        private Spinner spinner;
        private ArrayAdapter<TriggerItem> adapter;

        public TriggerModeSelector(View rootView)
        {
            // The array resource must hold at least two strings: the first labels NORMAL and the
            // second REPEAT.
            String[] triggerModeArray = JoystickPage.this.view.getContext().getResources().getStringArray(R.array.xpad_wizard_joystick_trigger_texts);
            List<TriggerItem> triggerArray = new ArrayList<TriggerItem>();
            triggerArray.add(new TriggerItem(TriggerMode.NORMAL.ordinal(), triggerModeArray[0]));
            triggerArray.add(new TriggerItem(TriggerMode.REPEAT.ordinal(), triggerModeArray[1]));
            adapter = new ArrayAdapter<TriggerItem>(rootView.getContext(), android.R.layout.simple_spinner_item, triggerArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner = (Spinner)rootView.findViewById(R.id.editor_component_trigger_mode_selector);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(this);

        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
        {
            mode = TriggerMode.values()[i];
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {

        }

        public TriggerMode getMode()
        {
            return mode;
        }

        public void setMode(TriggerMode mode)
        {
            this.mode = mode;
            spinner.setSelection(mode.ordinal());
        }

        /**
         * NONE reads as NORMAL, while ALL and DOWN both read as REPEAT; any other repeat mode
         * keeps the NORMAL default.
         */
        public void loadFromEditor(EditorJoystickInfo info)
        {
            if (info == null)
                return;

            TriggerMode result = TriggerMode.NORMAL;

            DeviceInfo.RepeatPolicy policy = info.getRepeatPolicy();
            switch (policy.eMode)
            {
                case NONE:
                    result = TriggerMode.NORMAL;
                    break;
                case ALL:
                case DOWN:
                    result = TriggerMode.REPEAT;
                    break;
            }
            setMode(result);
        }

        /**
         * REPEAT always saves as DOWN, so a joystick loaded with ALL comes back as DOWN after
         * saving; the existing initial and repeat delays are passed through unchanged.
         */
        public void saveToEditor(EditorJoystickInfo info)
        {
            if (info == null)
                return;

            DeviceInfo.RepeatPolicy repeatPolicy = info.getRepeatPolicy();
            switch (getMode())
            {
                case NORMAL:
                    repeatPolicy.eMode = DeviceInfo.RepeatMode.NONE;
                    break;
                case REPEAT:
                    repeatPolicy.eMode = DeviceInfo.RepeatMode.DOWN;
                    break;
            }
            info.setRepeatPolicy(repeatPolicy.eMode, repeatPolicy.nInitialDelay, repeatPolicy.nRepeatDelay);
        }
    }

    public JoystickPage(View view, int id, WizardStepListener listener, Context context)
    {
        super(view, id, listener, context);
    }

    @Override
    protected void attach(Context context)
    {
        initViews(context);
    }

    /**
     * Builds every control once, both selectors included, so they exist even when loadWidget later
     * gets a null widget.
     */
    private void initViews(Context context)
    {
        titleText = (TextView)view.findViewById(R.id.xpad_wizard_appearance_title);
        nameText = (TextView)view.findViewById(R.id.editor_component_name);
        previewImage = (ImageView)view.findViewById(R.id.editor_component_preview_key);
        defaultColorImage = (ImageView)view.findViewById(R.id.editor_default_color);
        blueColorImage = (ImageView)view.findViewById(R.id.editor_blue_color);
        titleText.setText(titleText.getResources().getString(R.string.xpad_wizard_define) + " " + titleText.getResources().getString(R.string.xpad_component_joystick));
        triggerSelector = new TriggerModeSelector(view);
        sizeSelector = new SizeSelector(view);
        whatIsThisLink = (TextView)view.findViewById(R.id.xpad_wizard_what_is_this_link);
        String whatIsThisText = "<u>" + whatIsThisLink.getText().toString() + "</u>";
        whatIsThisLink.setText(Html.fromHtml(whatIsThisText));
        whatIsThisLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                notifyHandler();
            }
        });

        // A swatch click writes a skin to widgetInfo at once, with the same nub and a gray base
        // chosen by mode: the 4-way base for P4 and the 8-way base otherwise.
        defaultColorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JoystickInfo joystickInfo = (JoystickInfo)widgetInfo;
                if (JoystickInfo.JoystickMode.P4 == joystickInfo.getJoystickMode()) {
                    joystickInfo.setSkin("csg_joystick_nub", null, "csg_joystick_4way_base_gray", null);
                } else {
                    joystickInfo.setSkin("csg_joystick_nub", null, "csg_joystick_8way_base_gray", null);
                }

                // The new skin's background-up name is resolved to a drawable id to refresh the
                // preview.
                String backgroundUpId = joystickInfo.getBackgroundUp();
                previewImage.setImageResource(helper.getDrawableId(backgroundUpId));
            }
        });

        // Works like the gray swatch but sets the blue bases.
        blueColorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JoystickInfo joystickInfo = (JoystickInfo)widgetInfo;
                if (JoystickInfo.JoystickMode.P4 == joystickInfo.getJoystickMode()) {
                    joystickInfo.setSkin("csg_joystick_nub", null, "csg_joystick_4way_base_blue", null);
                } else {
                    joystickInfo.setSkin("csg_joystick_nub", null, "csg_joystick_8way_base_blue", null);
                }

                String backgroundUpId = joystickInfo.getBackgroundUp();
                previewImage.setImageResource(helper.getDrawableId(backgroundUpId));
            }
        });
    }

    /**
     * Sets the add label on the button unless editStartup, and does so before the widgetInfo
     * check, so the label is set even for a null widget; it then fills the controls and preview
     * from the inherited widgetInfo field.
     */
    @Override
    protected void loadWidget(WidgetInfo widgetInfo, boolean editStartup)
    {
        super.loadWidget(widgetInfo, editStartup);
        String name = button.getResources().getString(R.string.xpad_component_joystick);
        if (!editStartup)
            button.setText(button.getResources().getString(R.string.xpad_wizard_add) + " " + name);
        if (widgetInfo == null)
            return;
        EditorJoystickInfo info = (EditorJoystickInfo)this.widgetInfo;
        sizeSelector.loadSize(info);
        triggerSelector.loadFromEditor(info);
        if (!TextUtils.isEmpty(info.getName()))
            nameText.setText(info.getName());
        else
            nameText.setText(name);

        String backgroundUpId = widgetInfo.getBackgroundUp();
        previewImage.setImageResource(helper.getDrawableId(backgroundUpId));
    }

    @Override
    protected void onEditStart()
    {
        // Swaps the define title for an edit title.
        titleText.setText(titleText.getResources().getString(R.string.xpad_wizard_edit) + " " + titleText.getResources().getString(R.string.xpad_component_joystick));
    }

    /**
     * Copies the name, size and trigger into widgetInfo before the superclass returns it; colour
     * choices are already in place from the swatch clicks.
     */
    @Override
    protected WidgetInfo getWidgetInfo()
    {
        applyEdits((EditorJoystickInfo)widgetInfo);
        return super.getWidgetInfo();
    }

    /**
     * Saves the typed text as the name, even when it is still the default joystick label that
     * loadWidget filled in.
     */
    private void applyEdits(EditorJoystickInfo info)
    {
        if (info == null)
            return;
        info.setName(nameText.getText().toString());
        sizeSelector.saveSize(info);
        triggerSelector.saveToEditor(info);
    }
}
