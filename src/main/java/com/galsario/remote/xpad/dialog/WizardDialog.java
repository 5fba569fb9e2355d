/*
 * Runs a paged wizard that builds a new widget for a ProfileEditor or edits an existing one. In
 * onPageAdded, ComponentFactory turns each page added to the PagedDialog into a WizardStep. That
 * step receives the shared widgetInfo, the editor id, the handler and the Next button. Its
 * getNextAction value decides whether Next opens another page id, finishes the wizard, or is
 * hidden. widgetInfo is the state carried between pages, read back from the current step before
 * each page change and before committing. onRestoreData picks the first page from the mode and,
 * when editing, from the widget's device type; on finish, commitWidget adds the widget in add mode
 * or replaces editTarget in edit mode.
 */
package com.galsario.remote.xpad.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.xpad.editor.ProfileEditor;
import com.galsario.remote.xpad.editor.WidgetEditor;
import com.galsario.remote.xpad.iconpicker.ComponentSelectWizard;
import com.galsario.remote.xpad.iconpicker.IconPickerDialog;
import com.galsario.remote.xpad.iconpicker.KeyCombinationChooser;
import com.galsario.remote.xpad.iconpicker.KeysPage;
import com.galsario.remote.xpad.iconpicker.NumericKeypadWizard;
import com.galsario.remote.xpad.editor.wizard.ButtonWizard;
import com.galsario.remote.xpad.editor.wizard.MouseWizardPage;
import com.galsario.remote.xpad.editor.wizard.ScrollbarWizardPage;
import com.galsario.remote.xpad.editor.wizard.TrackPointWizardPage;
import com.galsario.remote.xpad.editor.wizard.WizardKeysChooseCombination;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.ui.joystick.JoystickEditPage;
import com.galsario.remote.xpad.ui.joystick.JoystickPage;
import com.galsario.remote.xpad.wizard.ComponentSelectPage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WizardDialog extends PagedDialog implements
        WizardStep.WizardStepListener {

    /**
     * Definition of the different modes of the wizard.
     * <p/>
     */
    public enum WizardMode {
        /**
         * ADD_WIZARD commits through addWidget; EDIT_WIZARD commits through replaceWidget and also
         * makes each step's loadWidget call onEditStart.
         */
        ADD_WIZARD, EDIT_WIZARD
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("ST-View");
    private Button cancelButton = null;
    private Button nextButton = null;
    private Button backButton = null;
    /**
     * Only one step is live at a time; the previous one is released whenever a page is added and
     * on dismiss.
     */
    private WizardStep currentStep;
    private WizardMode mode = WizardMode.ADD_WIZARD;
    /**
     * Shared draft of the widget; in add mode it stays null until a step supplies one.
     */
    private WidgetInfo widgetInfo;
    private WidgetEditor editTarget;
    private Context ownerContext;
    private Handler handler;
    /**
     * Page id of the first page, used to hide Back on that page; it stays 0 when no first page is
     * chosen.
     */
    private int firstStepId;
    private final ProfileEditor editor;

    public static class ComponentFactory {
        /**
         * Maps a page id to its WizardStep with a null listener, because onPageAdded sets the
         * dialog as listener afterwards; an unknown id returns null, and that page then gets no
         * step.
         */
        public static WizardStep createComponent(View v, int id, Context context) {
            WizardStep result = null;
            if (id == R.layout.xpad_wizard_select_component) {
                result = new ComponentSelectPage(v, id, null, context);
            } else if (id == ComponentSelectPage.STEP_SELECT_KEY_NUMERIC) {
                result = new ComponentSelectWizard(v, id, null, context);
            } else if (id == ComponentSelectPage.STEP_KEYS_COMBINATION) {
                result = new KeyCombinationChooser(v, id, null, context);
            } else if (id == ComponentSelectPage.STEP_KEYS_ICON) {
                result = new IconPickerDialog(v, id, null, context);
            } else if (id == ComponentSelectPage.STEP_KEYS_APPEARANCE) {
                result = new KeysPage(v, id, null, context);
            } else if (id == ComponentSelectPage.STEP_MOUSE_CHOOSE) {
                result = new MouseWizardPage(v, id, null, context);
            } else if (id == ComponentSelectPage.STEP_MOUSE_COMBINATION) {
                result = new WizardKeysChooseCombination(v, id, null, context);
            } else if (id == ComponentSelectPage.STEP_MOUSE_APPEARANCE) {
                result = new ButtonWizard(v, id, null, context);
            } else if (id == ComponentSelectPage.STEP_JOYSTICK_CHOOSE) {
                result = new JoystickEditPage(v, id, null, context);
            } else if (id == ComponentSelectPage.STEP_JOYSTICK_APPEARANCE) {
                result = new JoystickPage(v, id, null, context);
            } else if (id == ComponentSelectPage.STEP_SCROLLBAR_APPEARANCE) {
                result = new ScrollbarWizardPage(v, id, null, context);
            } else if (id == ComponentSelectPage.STEP_NUMERIC_APPEARANCE) {
                result = new NumericKeypadWizard(v, id, null, context);
            } else if (id == ComponentSelectPage.STEP_TRACKPOINT_APPEARANCE) {
            	result = new TrackPointWizardPage(v, id, null, context);
            }

            return result;
        }
    }

    /**
     * Constructs a new wizard.
     * <p/>
     *
     * @param context - the context.
     * @param target  - the editor.
     */
    public WizardDialog(Context context, ProfileEditor target, Handler handler) {
        // Add mode: starts with no widget and no edit target. The context must be an Activity, or
        // the cast below throws.
        super(context);
        setOwnerActivity((Activity) context);
        this.editor = target;
        this.ownerContext = context;
        this.widgetInfo = null;
        this.mode = WizardMode.ADD_WIZARD;
        editTarget = null;
        this.handler = handler;
    }

    /**
     * Constructs a new wizard.
     * <p/>
     *
     * @param context - the context.
     * @param target    - The container containing the widget being edited.
     * @param widgetInfo - The widget to edit.
     */
    public WizardDialog(Context context, ProfileEditor editor, WidgetEditor target, WidgetInfo widgetInfo, Handler handler) {
        // Edit mode: widgetInfo must be non-null, because onRestoreData reads its device type to
        // choose the first page.
        super(context);
        setOwnerActivity((Activity) context);
        this.editor = editor;
        this.ownerContext = context;
        this.widgetInfo = widgetInfo;
        this.mode = WizardMode.EDIT_WIZARD;
        this.editTarget = target;
        this.handler = handler;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.xpad_wizard_frame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);

    }

    @Override
    protected void onStart() {
        // Every page shares the same selection title, set before the base class starts the dialog.
        TextView title = (TextView) findViewById(R.id.wizzard_title);
        title.setText(R.string.xpad_wizard_select_title);
        super.onStart();
    }

    public void onContentChanged() {
        super.onContentChanged();
        // The buttons are looked up each time the content view is set and start hidden;
        // configureButtons reveals them for each step.
        bindButtons();
    }

    private void bindButtons() {
        cancelButton = (Button) getContentView().findViewById(
                R.id.btn_cancel);
        nextButton = (Button) getContentView().findViewById(R.id.btn_next);
        backButton = (Button) getContentView().findViewById(R.id.btn_back);
        cancelButton.setVisibility(View.GONE); // we will make this button
        // visible later on.
        nextButton.setVisibility(View.GONE); // we will make this button visible
        // later on.
        backButton.setVisibility(View.GONE); // we will make this button visible
        // later on.
    }

    @Override
    protected void onPageAdded(View content, int pageId) {
        super.onPageAdded(content, pageId);
        // The outgoing step is released before the new one is created, so it drops its views,
        // dismisses any dialog it opened and clears its widget copy.
        if (currentStep != null)
            currentStep.release();
        currentStep = null;
        // A null page view leaves the wizard with no current step.
        if (content == null)
            return;
        WizardStep component = ComponentFactory.createComponent(content, pageId, ownerContext);
        if (component != null) {
            currentStep = component;
            // Wiring runs in this order: listener, poll interval (the editor id), handler, attach,
            // buttons, and only then loadWidget. This way the step already holds the Next button
            // when it receives the widget and, in edit mode, onEditStart.
            currentStep.setListener(this);
            if (editor != null)
                currentStep.setPollInterval(editor.getEditorId());
            currentStep.setHandler(handler);
            currentStep.attach(getContext());
            configureButtons(currentStep);
            currentStep
                    .loadWidget(widgetInfo, mode == WizardMode.EDIT_WIZARD);
        }
    }

    private void syncWidgetInfo() {
        if (currentStep == null)
            return;
        // The step's widget becomes the wizard's draft, even when it is null.
        widgetInfo = currentStep.getWidgetInfo();
    }

    private void onNext(int pageId) {
        // An invalid step keeps the user on the page and shows a modal warning.
        if (!isStepValid()) {
            showInvalidWarning();
            return;
        }
        // Read before addPage: once onPageAdded runs for the new page, it releases this step,
        // clearing that step's widget, and hands widgetInfo to the next step.
        syncWidgetInfo();
        addPage(pageId);
        slideToNext();
    }

    private boolean isStepValid() {
        return currentStep.isValid();
    }

    private void showInvalidWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Warning").setCancelable(false)
                .setMessage("Please choose a valid item!")
                .setNegativeButton("ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).create().show();
    }

    private void onBack() {
        // Keeps the edits made on the page being left before that page is removed.
        syncWidgetInfo();
        removePage();
        slideToPrevious();

    }

    private void configureButtons(WizardStep step) {
        if (step == null)
            return;
        // nextAction -1 hides Next and Back, 0 turns Next into a finish button, and any other
        // value is the page id that Next opens. For example, 0 in add mode labels the button with
        // the add text, a space and the keys text.
        final int action = step.getNextAction();
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        switch (action) {
            case -1: /* Hide buttons */
                nextButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                break;

            case 0: /* Show done */
                nextButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                if (WizardMode.ADD_WIZARD == mode)
                    nextButton.setText(nextButton.getResources().getString(R.string.xpad_wizard_add)
                            + " " + nextButton.getResources().getString(R.string.xpad_component_keys));
                else
                    nextButton.setText(R.string.xpad_wizard_edit_done);
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is disabled on the first tap, so repeated taps cannot commit
                        // the widget twice before the dialog closes.
                        if (nextButton.isEnabled()) {
                            nextButton.setEnabled(false);
                            commitWidget();
                            dismiss();
                        }
                    }
                });
                break;

            default: /* Show next */
                nextButton.setText(R.string.button_next);
                nextButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                nextButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // action is captured as final, so this button opens the page id read from
                        // the step when its buttons were configured.
                        onNext(action);
                    }
                });
                break;
        }
        // Back is hidden on the first page whatever the action, since there is no earlier page to
        // return to.
        if (step.getStepId() == this.firstStepId)
            backButton.setVisibility(View.GONE);

        // The step is handed the Next button only when it is visible; with action -1, setButton is
        // not called.
        if (nextButton.getVisibility() == View.VISIBLE)
            step.setButton(nextButton);
    }

    private void commitWidget() {
        syncWidgetInfo();
        // Nothing is committed if the last step left no widget; the caller still dismisses the
        // dialog.
        if (widgetInfo == null)
            return;
        if (WizardMode.ADD_WIZARD == this.mode) {
            this.editor.addWidget(widgetInfo);
        } else if (WizardMode.EDIT_WIZARD == this.mode) {
            this.editor.replaceWidget(editTarget, widgetInfo);
        }
    }

    /**
     * Returns true when any event of any action has a mouse event code; a null widget or a null
     * action list gives false. The break leaves only the inner loop, but result stays true once
     * set.
     */
    private boolean hasMouseEvent(WidgetInfo widgetInfo) {
        boolean result = false;

        if (widgetInfo == null)
            return result;

        List<ActionInfo> actions = widgetInfo.getActionList();
        if (actions != null) {
            for (ActionInfo action : actions) {
                ActionInfo.Event[] events = action.getEvents();

                for (int i = 0; i < events.length; i++) {
                    if (events[i].eCode.kind == EventCode.Kind.MOUSE) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onRestoreData(Bundle savedInstanceState) {
        // Add the first page on the first run.
        if (getPageCount() == 0) {
            // 0 means no first page: an edited widget whose device type has no case below keeps
            // it, so no page is added.
            int firstPageId = 0;
            if (WizardMode.ADD_WIZARD == this.mode) {
                firstPageId = ComponentSelectPage.STEP_SELECT_COMPONENT;
            } else if (WizardMode.EDIT_WIZARD == this.mode) {
                // A BUTTON with any mouse event reopens on the mouse combination page, otherwise
                // on the keys combination page.
                switch (widgetInfo.getDeviceType()) {
                    case BUTTON:
                        firstPageId = ComponentSelectPage.STEP_KEYS_COMBINATION;
                        /* check if there is mouse button in the actionlist, yes, then link to mouse page, else keys combination*/
                        if (hasMouseEvent(widgetInfo))
                            firstPageId = ComponentSelectPage.STEP_MOUSE_COMBINATION;

                        break;

                    case SCROLLBAR:
                    case SCROLLWHEEL:
                        firstPageId = ComponentSelectPage.STEP_SCROLLBAR_APPEARANCE;
                        break;

                    case JOYSTICK:
                        firstPageId = ComponentSelectPage.STEP_JOYSTICK_CHOOSE;
                        break;
                        
                    case NUMERICKEYPAD:
                    	firstPageId = ComponentSelectPage.STEP_NUMERIC_APPEARANCE;
                    	break;

                    case TRACKPOINT:
                    	firstPageId = ComponentSelectPage.STEP_TRACKPOINT_APPEARANCE;
                    	break;
                }
            }
            if (firstPageId > 0)
                addPage(firstPageId);
            this.firstStepId = firstPageId;
        }
    }

    @Override
    public void onNextStep(int action) {
        // Steps call this to advance themselves, going through the same validation and sync as the
        // Next button.
        onNext(action);
    }

    public void show() {
        super.show();
        sizeWindow();
    }

    private void sizeWindow() {
        // Clamps the window to the configured background size but never beyond the display. For
        // example, a 900 px maximum width gives 720 on a 720 px wide display and 900 on a 1080 px
        // display.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the current attributes, so only width and height change.
        lp.copyFrom(getWindow().getAttributes());
        int orientation = getContext().getResources().getConfiguration().orientation;
        float maxwidth = getContext().getResources().getDimension(R.dimen.oobe_bg_width);
        float maxheight = getContext().getResources().getDimension(R.dimen.oobe_bg_height);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float width = metrics.widthPixels;
        float height = metrics.heightPixels;
        lp.width = (int) ((maxwidth > width) ? width : maxwidth);
        lp.height = (int) ((maxheight > height) ? height : maxheight);
        getWindow().setAttributes(lp);
    }

    public void dismiss() {
        // Releases the live step first, so any dialog it opened closes along with the wizard.
        if (currentStep != null)
            currentStep.release();
        super.dismiss();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }
}
