/*
 * Drives the wizard page for adding or editing a plain key. It reads an EditorButtonInfo into
 * three helpers: a radio group for size, a spinner for the trigger mode and a grid of background
 * colours. It writes their state back when the wizard asks for the widget. loadWidget builds the
 * helpers and fills them. getWidgetInfo then pushes their values, a fixed pair of backgrounds and
 * the typed name into the same EditorButtonInfo before returning it. The size helper and the
 * colour grid both draw on the shared preview image, so changing either one updates the preview at
 * once.
 */
package com.galsario.remote.xpad.iconpicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.xpad.WidgetUtils;
import com.galsario.remote.xpad.dialog.WizardStep;
import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.keymap2.KeyBinding;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to add/edit normal buttons.
 */
public class KeysPage extends WizardStep
{
    private static final Logger logger = LoggerFactory.getLogger("ST-XPad");
    private TextView nameText;
    private ImageView previewImage;
    private TextView titleText;
    /**
     * Created anew on each loadWidget call that has a widget, together with sizeSelector and
     * colorPicker; setListener uses all three.
     */
    private KeyTriggerSelector triggerSelector;
    private ColorPicker colorPicker;
    private KeySizeSelector sizeSelector;
    private TextView whatIsThisLink;

    /**
     * Keeps the preview image's square size in step with the small and large radio buttons, and
     * converts between that choice and a width of 60 or 90 stored on the button info.
     */
    private class KeySizeSelector implements RadioGroup.OnCheckedChangeListener
    {
        private RadioGroup sizeGroup;
        private ImageView previewImage;

        public KeySizeSelector(View rootView, ImageView previewImage)
        {
            sizeGroup = (RadioGroup)rootView.findViewById(R.id.xpad_wizard_component_selector);
            sizeGroup.setOnCheckedChangeListener(this);
            this.previewImage = previewImage;
        }

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i)
        {
            // Any checked id other than the small button gives the large 90 dp size, including -1
            // when no button is checked.
            int keySize = (R.id.xpad_wizard_component_size_small == i ? 60 : 90);
            ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();
            // Both dimensions get the same pixel value, so the preview stays square; the params
            // must be set again with setLayoutParams for the view to lay itself out anew.
            layoutParams.height = layoutParams.width = ViewUtils.dpToPx(radioGroup.getContext(), keySize);
            previewImage.setLayoutParams(layoutParams);
        }

        /**
         * Shows the key's icon and then selects the size button; an exception at any step skips
         * the steps after it, including the size selection, and nothing is logged.
         */
        public void loadSize(EditorButtonInfo info)
        {
            if (info == null)
                return;
            try {
                // A positive id means the stored foreground name resolved to a drawable, which is
                // shown as a first choice.
                int resId = helper.getDrawableId(info.getForegroundUp());
                if (resId > 0) {
                    previewImage.setImageResource(resId);
                }
                int keyBindingId = KeyBinding.iconFor(info.getPrimaryEvent().eCode);
                Drawable drawable = WidgetUtils.createDrawable(keyBindingId, info, previewImage);
                // The generated drawable replaces that image when no foreground drawable was found
                // (resId 0) or when the foreground equals the standard icon for the primary
                // event's key code; a custom foreground with another id is kept.
                if ((resId == 0) || (resId == keyBindingId))
                    previewImage.setImageDrawable(drawable);
                // Widths above 60 count as large, so a stored 90 selects the large button and 60
                // the small one; checking a different button fires onCheckedChanged, which resizes
                // the preview to match.
                sizeGroup.check(info.getWidth() > 60 ? R.id.xpad_wizard_component_size_large : R.id.xpad_wizard_component_size_small);
            }
            catch (Exception ex) {

            }
        }

        public void saveSize(EditorButtonInfo info)
        {
            if (info == null)
                return;

            // With no button checked, getCheckedRadioButtonId returns -1 and the size saved is 90.
            info.setSize((sizeGroup.getCheckedRadioButtonId() == R.id.xpad_wizard_component_size_small ? 60 : 90));
        }
    }

    /**
     * Maps the spinner's five entries to the button's toggle flag, repeat policy and trigger type,
     * in both directions.
     */
    private static class KeyTriggerSelector implements AdapterView.OnItemSelectedListener
    {
        /**
         * Spinner positions equal these ordinals because the adapter lists values() in declaration
         * order, so reordering the constants changes which stored settings each position stands
         * for.
         */
        private enum KeyTriggerMode
        {
            REPEAT_NONE(R.string.xpad_wizard_component_trigger_press_release),
            REPEAT_ALL(R.string.xpad_wizard_component_trigger_press_release_repeat),
            TOGGLE(R.string.xpad_wizard_component_toggle_button),
            ON_DOWN(R.string.xpad_wizard_component_trigger_press),
            ON_UP(R.string.xpad_wizard_component_trigger_release);

            private final int labelResId;
            /**
             * Filled by loadLabel and returned by toString, which the ArrayAdapter uses as each
             * row's text; enum constants are shared, so each new selector reloads the same labels.
             */
            private String label;

            KeyTriggerMode(int labelResId)
            {
                this.labelResId = labelResId;
            }

            public void loadLabel(Resources resources)
            {
                label = resources.getString(labelResId);
            }

            @Override
            public String toString()
            {
                return label;
            }
        }

        private KeyTriggerMode[] modes = KeyTriggerMode.values();
        private KeyTriggerMode currentMode;
        private Spinner spinner;
        private ArrayAdapter<KeyTriggerMode> adapter;
        /**
         * Read by saveToEditor and changed only through onItemSelected, so the mode set by
         * loadFromEditor reaches it only once the spinner reports that selection.
         */
        private KeyTriggerMode selectedMode;

        public KeyTriggerSelector(View rootView)
        {
            Resources resources = rootView.getResources();
            for (KeyTriggerMode mode : modes)
            {
                mode.loadLabel(resources);
            }
            adapter = new ArrayAdapter<KeyTriggerMode>(rootView.getContext(), android.R.layout.simple_spinner_item, modes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner = (Spinner)rootView.findViewById(R.id.editor_component_trigger_mode_selector);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(this);
            // REPEAT_NONE until the spinner reports a selection.
            selectedMode = KeyTriggerMode.values()[0];
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
        {
            // The position i indexes values() directly, which relies on the adapter order matching
            // the declaration order.
            selectedMode = KeyTriggerMode.values()[i];
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {

        }

        /**
         * Reverse of saveToEditor. Toggle wins over everything, then a repeat mode of ALL. Only
         * otherwise does the trigger type pick ON_DOWN, ON_UP or REPEAT_NONE.
         */
        public void loadFromEditor(EditorButtonInfo info)
        {
            if (info == null)
                return;
            ButtonInfo buttonInfo = info.asButtonInfo();
            // Fallback for when the repeat mode is not ALL and the trigger value matches none of
            // the three cases.
            currentMode = KeyTriggerMode.REPEAT_NONE;

            if (buttonInfo.getToggleMode())
            {
                currentMode = KeyTriggerMode.TOGGLE;
            } else {
                switch (buttonInfo.getRepeatPolicy().eMode)
                {
                    case ALL:
                        currentMode = KeyTriggerMode.REPEAT_ALL;
                        break;
                    default:
                        // NONE / DOWN: Default key handling
                        switch (info.getTrigger())
                        {
                            case DOWN:
                                currentMode = KeyTriggerMode.ON_DOWN;
                                break;
                            case UP:
                                currentMode = KeyTriggerMode.ON_UP;
                                break;
                            case DEFAULT:
                                currentMode = KeyTriggerMode.REPEAT_NONE;
                                break;
                        }
                        break;
                }
            }
            // Moves the spinner to the derived mode; selectedMode follows through the listener and
            // is not set here.
            spinner.setSelection(currentMode.ordinal());
        }

        /**
         * Writes all three settings every time, so picking one mode resets what the others set.
         * For example, TOGGLE saves repeat NONE with delays 0 and 0, trigger DEFAULT and toggle
         * true, which loadFromEditor reads back as TOGGLE.
         */
        public void saveToEditor(EditorButtonInfo info)
        {
            DeviceInfo.RepeatMode repeat = DeviceInfo.RepeatMode.NONE;
            ButtonInfo.TriggerType triggerType = ButtonInfo.TriggerType.DEFAULT;
            boolean toggle = false;
            int initialDelay = 0, repeatDelay = 0;

            switch (selectedMode)
            {
                case REPEAT_ALL:
                    repeat = DeviceInfo.RepeatMode.ALL;
                    // Only REPEAT_ALL sets nonzero delays: 50 before the first repeat and 50
                    // between repeats; every other mode saves 0 and 0.
                    initialDelay = 50;
                    repeatDelay = 50;
                    break;
                case REPEAT_NONE:
                    // the default
                    break;
                case TOGGLE:
                    toggle = true;
                    break;
                case ON_DOWN:
                    triggerType = ButtonInfo.TriggerType.DOWN;
                    break;
                case ON_UP:
                    triggerType = ButtonInfo.TriggerType.UP;
                    break;
            }
            info.setRepeatPolicy(repeat, initialDelay, repeatDelay);
            info.setTrigger(triggerType);
            info.setToggle(toggle);
        }
    }

    public KeysPage(View view, int id, WizardStepListener listener, Context context)
    {
        super(view, id, listener, context);
    }

    @Override
    protected void attach(Context context)
    {
        initViews(context);
    }

    /**
     * Builds the define-keys title, underlines the help link text and sends its clicks to
     * notifyHandler; the selectors are built later in loadWidget, not here.
     */
    private void initViews(Context context)
    {
        titleText = (TextView)view.findViewById(R.id.xpad_wizard_appearance_title);
        nameText = (TextView)view.findViewById(R.id.editor_component_name);
        previewImage = (ImageView)view.findViewById(R.id.editor_component_preview_key);
        titleText.setText(R.string.xpad_wizard_define);
        titleText.append(" " + titleText.getResources().getString(R.string.xpad_component_keys));
        whatIsThisLink = (TextView)view.findViewById(R.id.xpad_wizard_what_is_this_link);
        // Wrapping the current label in u tags and passing it through Html.fromHtml underlines it,
        // so it reads as a link.
        String whatIsThisText = "<u>" + whatIsThisLink.getText().toString() + "</u>";
        whatIsThisLink.setText(Html.fromHtml(whatIsThisText));
        whatIsThisLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                notifyHandler();
            }
        });
    }

    /**
     * Fills every control from the button info; with a null widget it returns after the superclass
     * call and builds no selectors.
     */
    @Override
    protected void loadWidget(WidgetInfo widgetInfo, boolean editStartup)
    {
        super.loadWidget(widgetInfo, editStartup);
        if (widgetInfo == null)
            return;
        // Casts the inherited widgetInfo field rather than the argument, so it works on whatever
        // the superclass call stored.
        EditorButtonInfo info = (EditorButtonInfo)this.widgetInfo;
        sizeSelector = new KeySizeSelector(view, previewImage);
        sizeSelector.loadSize(info);
        triggerSelector = new KeyTriggerSelector(view);
        triggerSelector.loadFromEditor(info);
        colorPicker = new ColorPicker(view, previewImage);
        colorPicker.loadColor(info);

        // An empty or null name falls back to the keys label.
        if (!TextUtils.isEmpty(info.getName()))
            nameText.setText(info.getName());
        else
            nameText.setText(view.getResources().getString(R.string.xpad_component_keys));
    }

    /**
     * Swaps the define title built in initViews for an edit title with the same suffix.
     */
    @Override
    protected void onEditStart()
    {
        titleText.setText(R.string.xpad_wizard_edit);
        titleText.append(" " + titleText.getResources().getString(R.string.xpad_component_keys));
    }

    /**
     * Copies the page's edits into widgetInfo before the superclass returns it; this needs an
     * earlier loadWidget with a widget, since that is where the three selectors are created.
     */
    @Override
    protected WidgetInfo getWidgetInfo()
    {
        setListener((EditorButtonInfo)widgetInfo);
        return super.getWidgetInfo();
    }

    private void setListener(EditorButtonInfo info)
    {
        if (info == null)
            return;
        sizeSelector.saveSize(info);
        triggerSelector.saveToEditor(info);
        colorPicker.saveColor(info);
        // The backgrounds given here are always the standard released drawable and the blue
        // pressed drawable, whatever colour option was picked; the choice itself is carried as the
        // index that saveColor stores.
        String backgroundReleasedDrawable = helper.getDrawableName(R.drawable.std_gp_bg_released);
        String backgroundPressedDrawable = helper.getDrawableName(R.drawable.std_gp_bg_pressed_blue);
        info.setPendingBackgrounds(backgroundReleasedDrawable, backgroundPressedDrawable);
        info.setName(nameText.getText().toString());
        info.applyEvents();
    }

    /**
     * Shows the colour options in a grid, tracks the chosen one and converts between it and the
     * integer BG colour, which is the option's index in colorOptions.
     */
    private class ColorPicker implements AdapterView.OnItemClickListener
    {
        private class ColorOption
        {
            public int pressedRes;
            public int releasedRes;

            public ColorOption(int pressedRes, int releasedRes)
            {
                this.pressedRes = pressedRes;
                this.releasedRes = releasedRes;
            }

            /**
             * Equal only when both drawables match; null never matches.
             */
            public boolean matches(ColorOption other)
            {
                if (other == null)
                    return false;

                return (pressedRes == other.pressedRes) && (releasedRes == other.releasedRes);
            }
        }

        private class ColorAdapter extends ArrayAdapter<ColorOption>
        {
            public ColorAdapter(Context context, int resource, List<ColorOption> objects)
            {
                super(context, resource, objects);
            }

            /**
             * Each new cell shows the option's released drawable and carries the option as its
             * tag, which onItemClick and loadColor read back; a recycled convertView is returned
             * as it came.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                ImageView result;
                if (convertView == null)
                {
                    result = new ImageView(getContext());
                    result.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    result.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.WRAP_CONTENT));
                    ColorOption item = getItem(position);
                    result.setImageResource(item.releasedRes);
                    result.setTag(getItem(position));
                } else
                {
                    result = (ImageView)convertView;
                }
                return result;
            }
        }

        private GridView grid;
        /**
         * Index order defines the stored BG colour: 0 is the standard pair and 1 the light blue
         * pair.
         */
        private ColorOption[] colorOptions = {
            new ColorOption(R.drawable.std_gp_bg_pressed, R.drawable.std_gp_bg_released),
            new ColorOption(R.drawable.std_gp_bg_pressed_light_blue, R.drawable.std_gp_bg_released_light_blue),
        };
        private ColorOption selected;
        private ImageView previewImage;

        public ColorPicker(View view, ImageView previewImage)
        {
            grid = (GridView)view.findViewById(R.id.xpad_color_table);
            grid.setAdapter(new ColorAdapter(view.getContext(), 0, Arrays.asList(colorOptions)));
            grid.setOnItemClickListener(this);
            this.previewImage = previewImage;
        }

        /**
         * Takes the option from the cell's tag rather than from position i, and also paints it
         * behind the preview.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            if (view == null)
                return;

            ColorOption colorOption = (ColorOption)view.getTag();
            this.selected = colorOption;
            if (colorOption != null) {
                previewImage.setBackgroundResource(colorOption.releasedRes);
            }
        }

        public void loadColor(EditorButtonInfo info)
        {
            if (info == null)
                return;

            GridView gridView = grid;
            // Builds a throwaway cell for position getBGColor just to read its tag, so the stored
            // value must be 0 or 1 here. For example, 1 yields the light blue option, and the
            // preview background becomes its released drawable.
            ColorOption colorOption = (ColorOption)gridView.getAdapter().getView(info.getBGColor(), null, null).getTag();
            selected = colorOption;
            previewImage.setBackgroundResource(colorOption.releasedRes);
        }

        /**
         * Stores 0 when nothing has been selected, and otherwise the index of the first option
         * whose drawables match; a selection that matches none leaves the BG colour unchanged.
         */
        public void saveColor(EditorButtonInfo info)
        {
            if (info == null)
                return;

            if (selected == null)
            {
                info.setBGColor(0);
            } else {
                for (int index = 0; index < colorOptions.length; ++index)
                {
                    if (selected.matches(colorOptions[index]))
                    {
                        info.setBGColor(index);
                        break;
                    }
                }
            }
        }
    }
}
