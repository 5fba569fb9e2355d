/*
 * Drives the wizard page where a mouse button, wheel or key component is defined or edited.
 * loadWidget fills the title, name field, trigger-mode spinner and color grid from an
 * EditorButtonInfo, and getWidgetInfo writes the user's choices back before the base class returns
 * the info. Two helper sections hold the page state between those calls. TriggerModeSpinner maps a
 * five-entry spinner to toggle, repeat and trigger settings. ColorSection maps a grid of
 * pressed/released drawable pairs to a background-color index and to the preview image. Both
 * sections exist only after loadWidget has run with non-null info, and saveButton reads them back.
 */
package com.galsario.remote.xpad.editor.wizard;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.xpad.dialog.WizardStep;
import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonWizard extends WizardStep {
    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    private TextView nameText;
    private TextView titleText;

    private ImageView previewImage;

    private TextView whatIsThisLink;

    /**
     * A new instance is created on each loadWidget call with non-null info, and saveButton reads
     * the user's choice from it.
     */
    private TriggerModeSpinner triggerSection;
    private ColorSection colorSection;

    public ButtonWizard(View base, int step, WizardStepListener listener, Context context) {
        super(base, step, listener , context);
    }

    @Override
    protected void attach(Context context) {
        bindViews(context);
    }

    /**
     * Runs from attach. The title gets the generic define text here, and loadWidget later appends
     * the component name to it.
     */
    private void bindViews(Context c) {

        titleText = (TextView) view.findViewById(R.id.xpad_wizard_appearance_title);
        nameText = (TextView) view.findViewById(R.id.editor_component_name);
        previewImage = (ImageView) view.findViewById(R.id.editor_component_preview_key);

        titleText.setText(R.string.xpad_wizard_define);

        whatIsThisLink = (TextView) view.findViewById(R.id.xpad_wizard_what_is_this_link);
        // Wraps the link's existing layout text in u tags so it is shown underlined.
        whatIsThisLink.setText(Html.fromHtml("<u>" + whatIsThisLink.getText().toString() + "</u>"));
        whatIsThisLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyHandler();
            }
        });
    }

    @Override
    protected void loadWidget(WidgetInfo info, boolean edit) {
        super.loadWidget(info, edit);
        if (info == null) {
            return;
        }

        // Casts the widgetInfo field, not the info argument. That field must hold an
        // EditorButtonInfo, or the cast throws ClassCastException.
        EditorButtonInfo buttonInfo = (EditorButtonInfo) widgetInfo;
        String componentName = null;

        triggerSection = new TriggerModeSpinner(view);
        triggerSection.loadInfo(buttonInfo);

        colorSection = new ColorSection(view, previewImage);
        colorSection.loadColors(buttonInfo);


        // The primary event picks the label. The three mouse clicks and the wheel use their own
        // string resources and also extend the title; for example, LEFT_BUTTON_CLICK gives the
        // define text, a space, then the left-button label. Any other event falls back to the
        // literal "Key" and leaves the title unchanged.
        ActionInfo.Event ev  = buttonInfo.getPrimaryEvent();
        if(ev.eCode == EventCode.LEFT_BUTTON_CLICK) {
            componentName =   view.getResources().getString(R.string.xpad_wizard_define_lbutton);
            titleText.append(" " + componentName);
        } else if (ev.eCode == EventCode.RIGHT_BUTTON_CLICK) {
            componentName =   view.getResources().getString(R.string.xpad_wizard_define_rbutton);
            titleText.append(" " + componentName);
        } else if(ev.eCode == EventCode.MIDDLE_BUTTON_CLICK) {
            componentName =   view.getResources().getString(R.string.xpad_wizard_define_mbutton);
            titleText.append(" " + componentName);
        } else if( ev.eCode == EventCode.MOUSE_WHEEL) {
            componentName = view.getResources().getString(R.string.xpad_wizard_define_wheel);
            titleText.append(" " + componentName);
        } else {
            componentName = "Key";
        }

        // For a new component, the action button reads the add text plus the component name, for
        // example add Key. When editing, its text is left alone.
        if (!edit) {
            LOG.trace("str:{}", componentName);
            Resources r = button.getResources();
            button.setText(r.getString(R.string.xpad_wizard_add)
                    + " " + componentName);

        }

        // A stored name wins. A null or empty name falls back to the component label chosen above.
        if(!TextUtils.isEmpty(buttonInfo.getName())) {
            nameText.setText(buttonInfo.getName());
        } else {
            nameText.setText(componentName);
        }
    }

    /**
     * Replaces the title text outright, so any component name appended to it earlier is dropped.
     */
    @Override
    protected void onEditStart() {
        titleText.setText(R.string.xpad_wizard_edit);
    }


    @Override
    protected WidgetInfo getWidgetInfo() {
        saveButton((EditorButtonInfo) widgetInfo);
        return super.getWidgetInfo();
    }

    /**
     * Order: trigger settings, then colors, then the pending std_gp released and pressed-blue
     * backgrounds, then the typed name. applyEvents runs after every setter above.
     */
    private void saveButton(EditorButtonInfo info) {
        if (info == null) {
            return;
        }
        triggerSection.applyToInfo(info);
        colorSection.saveColors(info);

        info.setPendingBackgrounds(
                helper.getDrawableName(R.drawable.std_gp_bg_released),
                helper.getDrawableName(R.drawable.std_gp_bg_pressed_blue));

        info.setName(nameText.getText().toString());
        info.applyEvents();
    }


    /**
     * Spinner positions equal the enum ordinals, because the adapter is backed by values() in
     * declaration order. For example, position 2 is TOGGLE and position 4 is ON_UP.
     */
    private static class TriggerModeSpinner implements AdapterView.OnItemSelectedListener {
        private enum TriggerMode {
            REPEAT_NONE(R.string.xpad_wizard_component_trigger_press_release),
            REPEAT_ALL(R.string.xpad_wizard_component_trigger_press_release_repeat),
            TOGGLE(R.string.xpad_wizard_component_toggle_button),
            ON_DOWN(R.string.xpad_wizard_component_trigger_press),
            ON_UP(R.string.xpad_wizard_component_trigger_release);

            private final int labelResId;
            /**
             * The label lives on the enum constant, so every spinner instance shares it. Each new
             * TriggerModeSpinner reloads it from the current resources.
             */
            private String label;

            TriggerMode(int labelResId) {
                this.labelResId = labelResId;
            }

            public void loadLabels(Resources r) {
                label = r.getString(labelResId);
            }

            /**
             * ArrayAdapter shows each item through toString, so this label is the text the spinner
             * displays. It stays null until loadLabels has run.
             */
            public String toString() {
                return label;
            }
        }

        private TriggerMode[] modes = TriggerMode.values();
        private ArrayAdapter<TriggerMode> adapter;
        private Spinner spinner;
        /**
         * Starts at REPEAT_NONE and follows the user's picks. applyToInfo reads it when the page
         * is saved.
         */
        private TriggerMode selectedMode;

        private TriggerMode infoMode;

        public TriggerModeSpinner(View view) {
            Resources r = view.getResources();
            for(TriggerMode m : modes) {
                m.loadLabels(r);
            }

            adapter = new ArrayAdapter<>(
                    view.getContext(),
                    android.R.layout.simple_spinner_item,
                    modes);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner = (Spinner) view.findViewById(R.id.editor_component_trigger_mode_selector);
            spinner.setAdapter(adapter);


            spinner.setOnItemSelectedListener(this);

            selectedMode = TriggerMode.values()[0];

        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes values() directly, which is valid because the adapter holds
            // that same array in the same order.
            selectedMode = TriggerMode.values()[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        /**
         * Precedence is toggle mode first, then a repeat policy of ALL, then the trigger type. For
         * example, a non-toggle button with repeat ALL and trigger DOWN shows REPEAT_ALL. A
         * trigger outside the three listed cases keeps REPEAT_NONE.
         */
        public void loadInfo(EditorButtonInfo info) {
            if (info == null) {
                return;
            }

            ButtonInfo btnInfo = info.asButtonInfo();

            infoMode = TriggerMode.REPEAT_NONE;
            if (btnInfo.getToggleMode()) {
                infoMode = TriggerMode.TOGGLE;
            } else {

                switch (btnInfo.getRepeatPolicy().eMode) {
                    case ALL:
                        infoMode = TriggerMode.REPEAT_ALL;
                        break;
                    default: {
                        switch(info.getTrigger()) {
                            case DEFAULT:
                                infoMode = TriggerMode.REPEAT_NONE;
                                break;
                            case DOWN:
                                infoMode = TriggerMode.ON_DOWN;
                                break;
                            case UP:
                                infoMode = TriggerMode.ON_UP;
                                break;
                        }
                    }
                }
            }


            // The ordinal doubles as the spinner position for the reason given on the class.
            spinner.setSelection(infoMode.ordinal());

        }

        /**
         * Starts from neutral values (no repeat, DEFAULT trigger, no toggle, zero timings) and
         * changes only what the selected mode needs. Because all three setters below always run,
         * choosing a new mode clears settings left over from an earlier one.
         */
        public void applyToInfo(EditorButtonInfo info) {
            DeviceInfo.RepeatMode repeatMode = DeviceInfo.RepeatMode.NONE;
            ButtonInfo.TriggerType triggerType = ButtonInfo.TriggerType.DEFAULT;
            boolean tgl = false;
            int repeatDelay = 0;
            int repeatPeriod = 0;

            switch(selectedMode) {
                case REPEAT_NONE:
                    break;
                case REPEAT_ALL:
                    repeatMode = DeviceInfo.RepeatMode.ALL;
                    // REPEAT_ALL is the only mode with timings: a fixed delay of 50 and a period
                    // of 50.
                    repeatDelay = 50;
                    repeatPeriod = 50;
                    break;
                case ON_DOWN:
                    triggerType = ButtonInfo.TriggerType.DOWN;
                    break;
                case ON_UP:
                    triggerType = ButtonInfo.TriggerType.UP;
                    break;
                case TOGGLE:
                    tgl = true;
                    break;
            }

            // The argument order is mode, then period, then delay.
            info.setRepeatPolicy(repeatMode, repeatPeriod, repeatDelay);
            info.setTrigger(triggerType);
            info.setToggle(tgl);
        }


    }


    /**
     * Keeps the chosen pressed/released background pair and mirrors its released drawable on the
     * preview. The pair's position in colorOptions is what gets stored as the background-color
     * index.
     */
    private class ColorSection implements AdapterView.OnItemClickListener {
        private GridView colorGrid;
        private ImageView previewImage;
        private ColorPair selectedColor;
        /**
         * Index 0 is the standard mouse pair and index 1 is the light-blue pair. These indexes are
         * what saveColors writes and what loadColors falls back to.
         */
        private ColorPair[] colorOptions = new ColorPair[] {
                new ColorPair(R.drawable.std_mouse_bg_pressed, R.drawable.std_mouse_bg_released),
                new ColorPair(R.drawable.std_mouse_bg_pressed_light_blue, R.drawable.std_mouse_bg_released_light_blue)
        };

        public ColorSection(View view, ImageView prev) {
            colorGrid = (GridView) view.findViewById(R.id.xpad_color_table);
            // Resource id 0 is never inflated, because ColorAdapter builds its own ImageViews in
            // getView.
            colorGrid.setAdapter(new ColorAdapter(view.getContext(), 0, Arrays.asList(colorOptions)));
            colorGrid.setOnItemClickListener(this);

            previewImage = prev;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if ( view == null) {
                return;
            }

            // The pair comes from the tag that ColorAdapter sets. A view without a tag clears the
            // selection and leaves the preview unchanged.
            ColorPair pair = (ColorPair) view.getTag();

            selectedColor = pair;
            if(pair != null) {
                previewImage.setBackgroundResource(pair.releasedRes);

            }
        }

        public void loadColors(EditorButtonInfo info) {
            if(info == null) {
                return;
            }

            // The stored background names are turned back into drawable ids and compared by value
            // against each option.
            int releaseId = helper.getDrawableId(info.asButtonInfo().getBackgroundUp());
            int pressedId = helper.getDrawableId(info.asButtonInfo().getBackgroundDown());

            ColorPair pair = new ColorPair(pressedId, releaseId);

            int index = -1;
            for (int x = 0;  x < colorOptions.length; x++) {
                if (pair.matches(colorOptions[x])) {
                    index = x;
                    break;
                }
            }

            // With a match, the selection comes from the tag on a freshly built adapter view at
            // that index. Otherwise the stored background-color index is used; for example, a
            // value of 1 picks the light-blue pair.
            if (index >= 0) {
                selectedColor = (ColorPair) colorGrid.getAdapter().getView(index, null, null).getTag();
                previewImage.setBackgroundResource(selectedColor.releasedRes);
            } else {
                selectedColor = (ColorPair) colorGrid.getAdapter().getView(info.getBGColor(), null, null).getTag();

            }
            previewImage.setBackgroundResource(selectedColor.releasedRes);


            // A foreground icon is drawn only when its name resolves to a positive drawable id.
            int icon = helper.getDrawableId(info.getForegroundUp());

            if(icon > 0) {
                previewImage.setImageResource(icon);
            }
        }

        /**
         * Writes the index of the matching option; for example, the light-blue pair gives 1. No
         * selection writes 0. A selection that matches no option leaves the stored index
         * unchanged.
         */
        public void saveColors(EditorButtonInfo info) {
            if ( info == null) {
                return;
            }

            if (selectedColor == null) {
                info.setBGColor(0);
                return;
            } else {
                for(int x = 0; x < colorOptions.length; x++) {
                    if (selectedColor.matches(colorOptions[x])) {
                        info.setBGColor(x);
                        return;
                    }
                }

            }
        }

        private class ColorAdapter extends ArrayAdapter<ColorPair> {

            public ColorAdapter(Context context, int resource, List<ColorPair> list) {
                super(context, resource, list);
            }

            /**
             * A new cell is an ImageView showing the released drawable, with the pair in its tag.
             * A recycled view is returned as is, keeping its earlier image and tag.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView newView = null;
                if (convertView == null) {
                    newView = new ImageView(getContext());
                    newView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    newView.setLayoutParams(params);

                    ColorPair pair = getItem(position);
                    newView.setImageResource(pair.releasedRes);
                    newView.setTag(getItem(position));

                } else {
                    newView = (ImageView) convertView;
                }

                return newView;
            }
        }

        /**
         * Two pairs count as the same through matches only when both drawable ids are equal, not
         * by object identity.
         */
        private class ColorPair {
            public int pressedRes;
            public int releasedRes;

            public ColorPair(int p, int r) {
                pressedRes = p;
                releasedRes = r;
            }

            public boolean matches(ColorPair other) {
                if (other == null) {
                    return false;
                }

                if( pressedRes == other.pressedRes && releasedRes == other.releasedRes) {
                    return true;
                } else {
                    return false;
                }
            }
        }

    }


}
