/*
 * Drives the wizard page that defines or edits a numeric keypad component. attach binds a
 * half-scale, non-interactive keypad preview and two color swatches. Each swatch writes a gray or
 * blue skin name into the widget info and repaints the preview at once. loadWidget builds a
 * default keypad info when none is given, then fills the title, action button, name field and
 * preview background from it. getWidgetInfo copies the typed name back before returning the info.
 */
package com.galsario.remote.xpad.iconpicker;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.xpad.dialog.WizardStep;
import com.galsario.remote.xpad.editor.EditorNumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

public class NumericKeypadWizard extends WizardStep {
    private TextView titleText;
    private TextView nameText;

    private LinearLayout keypadRoot;
    private ImageView defaultColorView;
    private ImageView blueColorView;

    public NumericKeypadWizard(View base, int step, WizardStepListener listener, Context context) {
        super(base, step, listener, context);
    }

    @Override
    protected void attach(Context context) {
        bindViews(context);
    }

    private void bindViews(Context c) {
        titleText = (TextView) view.findViewById(R.id.xpad_wizard_appearance_title);
        nameText = (TextView) view.findViewById(R.id.editor_component_name);

        keypadRoot = (LinearLayout) view.findViewById(R.id.numeric_keypad_root);
        defaultColorView = (ImageView) view.findViewById(R.id.editor_default_color);
        blueColorView = (ImageView) view.findViewById(R.id.editor_blue_color);

        titleText.setText(R.string.xpad_wizard_define);

        // The preview is drawn at half size. With clicking and focus turned off, it does not
        // respond to taps.
        keypadRoot.setScaleX(0.5f);
        keypadRoot.setScaleY(0.5f);

        keypadRoot.setClickable(false);
        keypadRoot.setFocusable(false);


        defaultColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the third skin argument is set; the other three are passed as null. The
                // preview is updated only when widgetInfo already holds a keypad info.
                if(widgetInfo != null && widgetInfo instanceof NumericKeypadInfo) {
                    ((NumericKeypadInfo) widgetInfo).setSkin(null, null, "csg_numerickeypad_base_gray", null);
                    keypadRoot.setBackgroundResource(R.drawable.csg_numerickeypad_base_gray);
                }

            }
        });

        blueColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(widgetInfo != null && widgetInfo instanceof NumericKeypadInfo) {
                    ((NumericKeypadInfo) widgetInfo).setSkin(null, null, "csg_numerickeypad_base_blue", null);
                    keypadRoot.setBackgroundResource(R.drawable.csg_numerickeypad_base_blue);
                }

            }
        });

    }

    @Override
    protected void loadWidget(WidgetInfo info, boolean edit) {
        super.loadWidget(info, edit);
        // With no info, createDefaultInfo fills widgetInfo with a default keypad before the cast
        // below.
        if (info == null) {
            createDefaultInfo();
        }

        // Casts the widgetInfo field, which must hold an EditorNumericKeypadInfo, or the cast
        // throws ClassCastException.
        EditorNumericKeypadInfo keypadInfo = (EditorNumericKeypadInfo) widgetInfo;
        String componentName = view.getResources().getString(R.string.xpad_component_numeric);

        // For a new keypad, the button reads the add text plus the numeric component name. Either
        // way, the button is enabled.
        if (!edit) {
            Resources r = button.getResources();
            button.setText(r.getString(R.string.xpad_wizard_add)
                    + " " + componentName);
        }

        button.setEnabled(true);
        titleText.append(" " + componentName);

        if(!TextUtils.isEmpty(keypadInfo.getName())) {
            nameText.setText(keypadInfo.getName());
        } else {
            nameText.setText(componentName);
        }

        String skin = keypadInfo.getBackgroundUp();
        // Only a skin equal to the blue name, ignoring case, shows blue. A null or empty skin, or
        // any other name such as the gray one, shows gray.
        if(TextUtils.isEmpty(skin) || !"csg_numerickeypad_base_blue".equalsIgnoreCase(skin)) {
            keypadRoot.setBackgroundResource(R.drawable.csg_numerickeypad_base_gray);
        } else {
            keypadRoot.setBackgroundResource(R.drawable.csg_numerickeypad_base_blue);
        }

    }

    @Override
    protected void onEditStart() {
        titleText.setText(R.string.xpad_wizard_edit);
    }


    /**
     * Replaces widgetInfo when it is null or not a NumericKeypadInfo, then applies the defaults
     * either way: top-left gravity, layout values 100, 0, 100, 0, a size of 290 by 360, and the
     * gray skin.
     */
    private void createDefaultInfo() {
        EditorNumericKeypadInfo keypadInfo;

        if(widgetInfo == null || !(widgetInfo instanceof NumericKeypadInfo)) {
            widgetInfo = new EditorNumericKeypadInfo();

        }

        keypadInfo = (EditorNumericKeypadInfo) widgetInfo;

        keypadInfo.setGravity(LayoutGravity.LEFT_TOP);
        keypadInfo.setLayout(100,0,100, 0);
        keypadInfo.setSize(290, 360);

        keypadInfo.setSkin(null, null, "csg_numerickeypad_base_gray", null);


    }

    @Override
    protected WidgetInfo getWidgetInfo() {
        // The name field is the only page state copied here, because the color swatches already
        // wrote the skin when they were clicked.
        saveName((EditorNumericKeypadInfo) widgetInfo);
        return super.getWidgetInfo();
    }

    private void saveName(EditorNumericKeypadInfo info) {
        if (info == null) {
            return;
        }
        info.setName(nameText.getText().toString());
    }

}
