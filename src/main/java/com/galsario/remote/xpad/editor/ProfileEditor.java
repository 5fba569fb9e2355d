/*
 * Runs a full-screen layout editor for one gamepad profile. bindProfile turns each supported
 * widget record into a draggable WidgetEditor inside contentLayout. show then reveals the editor
 * and picks which bar buttons apply, and those buttons open confirmation dialogs that end in save,
 * cancel or delete. Drags from widgets land on rootView to move them, or on the add button to
 * remove them, while a click on the add button opens a wizard for a new widget. profileManager
 * holds the bound ProfileInfo and is shared with every WidgetEditor; clearWidgets nulls it, so
 * bindProfile must run again before the next edit.
 */
package com.galsario.remote.xpad.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.PrefsUtils;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.xpad.DefaultEnvironment;
import com.galsario.remote.xpad.WidgetUtils;
import com.galsario.remote.xpad.dialog.WizardDialog;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.view.GridDrawable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives clicks from the four bar buttons: save as, save, cancel and delete.
 */
public class ProfileEditor implements View.OnClickListener {
	private static final Logger LOGGER = LoggerFactory.getLogger("ST-XPad");
	
	/**
	 * Host callbacks. onSave, onCancel and onDelete are each called after the widgets are cleared
	 * and before the editor hides. onHideOverlay is called on every show.
	 */
	public interface EditorListener {
		void onSave(ProfileInfo profile, boolean addPofile, Bitmap snapshot);
		void onCancel();
		void onDelete();
		void onHideOverlay();
	}

    /**
     * Set to null by release, so no callback can fire after that.
     */
    private ProfileEditor.EditorListener listener;
    private final Context context;
    private FrameLayout rootView;
    private FrameLayout container;
    private final LinearLayout barLayout;
    private final EditText nameEditText;
    private WizardDialog widgetDialog;
    private RelativeLayout contentLayout;
    /**
     * True when the session creates a new profile. show sets it, a confirmed save-as also sets it,
     * and it is passed on to onSave.
     */
    private boolean addingProfile;
    /**
     * Set by bindProfile. When true and not adding, show hides Save and Delete and locks the name
     * field.
     */
    private boolean builtIn;
    private Handler handler;
    private int editorId;
    private final ImageView addButton;

    /**
     * Every WidgetEditor whose view is currently in contentLayout. addWidgetView, removeWidget and
     * clearWidgets keep it in step with the layout, and it is read in order for saving, snapshots
     * and saved state.
     */
    private List<WidgetEditor> widgets = new ArrayList<WidgetEditor>();
    /**
     * Passed into each widget's bind and detach. Its profile is null from clearWidgets until
     * bindProfile sets it again.
     */
    private final DefaultEnvironment profileManager;

    /**
     * Closes the soft keyboard when the name field loses focus, which touchListener causes by
     * moving focus to contentLayout.
     */
    private View.OnFocusChangeListener nameFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
            }

        }
    };

    /**
     * Installed on the bar and on contentLayout. It consumes every touch and pulls focus off the
     * name field so the keyboard closes.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (nameEditText.hasFocus()) {
                contentLayout.requestFocus();
            }
            return true;
        }
    };

    /**
     * Moves a widget across rootView. The widget hides as the drag enters, the last reported
     * location is remembered, and the widget reappears there on drop or when the drag leaves.
     * Returning false at ACTION_DRAG_STARTED for any other local state means this view gets no
     * more events for that drag.
     */
    private final View.OnDragListener dragListener = new View.OnDragListener() {
        // -1 marks that no location has arrived since the drag entered; in that case
        // ACTION_DRAG_EXITED leaves the widget hidden.
        private float lastX = -1;
        private float lastY = -1;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            boolean result = true;

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    result = event.getLocalState() instanceof WidgetEditor;
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                // The drop event's own coordinates are not read. The widget goes to the last
                // ACTION_DRAG_LOCATION point, which placeAt then offsets by the touch point and
                // snaps to the grid.
                case DragEvent.ACTION_DROP:
                    ((WidgetEditor) event.getLocalState()).placeAt(lastX, lastY);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    if (lastX != -1 && lastY != -1) {
                        ((WidgetEditor) event.getLocalState()).placeAt(lastX, lastY);
                    }
                    break;
                // Each new entry forgets the old location, so a stale point from an earlier pass
                // is never used.
                case DragEvent.ACTION_DRAG_ENTERED:
                    lastX = -1;
                    lastY = -1;
                    ((WidgetEditor) event.getLocalState()).hide();
                    break;
            }

            return result;
        }
    };

    private final View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAddWidgetDialog();
        }
    };

    /**
     * Dropping a widget on the add button deletes it from both the layout and the list, so the
     * button also serves as a remove target during a drag.
     */
    private final View.OnDragListener addDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            boolean result = true;
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    result = event.getLocalState() instanceof WidgetEditor;
                    break;
                case DragEvent.ACTION_DROP:
                    WidgetEditor widget = (WidgetEditor) event.getLocalState();
                    removeWidget(widget);
                    break;
            }
            return result;
        }
    };

    
    /**
     * Inflates the editor into container and leaves it hidden. lpHandler is kept for the widget
     * wizards and for the first-run message in show.
     */
    public ProfileEditor(Context context, FrameLayout container, EditorListener listener, Handler lpHandler, int editorId) {
        this.context = context;
        this.container = container;
        this.listener = listener;
        this.editorId = editorId;
        this.handler = lpHandler;
        profileManager = new DefaultEnvironment(context);

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (FrameLayout) vi.inflate(R.layout.xpad_editor, this.container, false);

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.xpad_editor_content);

        barLayout = (LinearLayout) rootView.findViewById(R.id.xpad_editor_bar);
        addButton = (ImageView) rootView.findViewById(R.id.xpad_editor_button_add);

        barLayout.setOnTouchListener(touchListener);
        rootView.setOnDragListener(dragListener);

        // Grid cells are getGridSize() pixels on both axes, the same step WidgetEditor.moveTo
        // snaps margins to.
        Drawable gridDrawable = new GridDrawable(0x6666FFFF, getGridSize(), getGridSize());
        rootView.findViewById(R.id.xpad_editor_bg_grid).setBackgroundDrawable(gridDrawable);

        contentLayout.setOnTouchListener(touchListener);
        setupAddButton();

        // The view is added with its inflated params, and hide right after keeps it invisible
        // until show.
        this.container.addView(rootView, rootView.getLayoutParams());
        hide();


        barLayout.findViewById(R.id.editor_saveas).setOnClickListener(this);
        barLayout.findViewById(R.id.editor_save).setOnClickListener(this);
        barLayout.findViewById(R.id.editor_cancel).setOnClickListener(this);
        barLayout.findViewById(R.id.editor_delete).setOnClickListener(this);

        nameEditText = (EditText) barLayout.findViewById(R.id.editor_name);
        nameEditText.setOnFocusChangeListener(nameFocusListener);
    }

    /**
     * Grid step in pixels. With 60, a widget placed at x 130 snaps to margin 120; a zero would
     * switch snapping off in WidgetEditor.moveTo.
     */
    public int getGridSize() { return 60; }

    /**
     * Detaches the editor from its container and drops the listener. container is null afterwards,
     * so release must be the last call on this instance.
     */
    public void release() {
        barLayout.setOnTouchListener(null);
        nameEditText.setOnFocusChangeListener(null);

        listener = null;

        contentLayout.removeAllViews();
        container.removeView(rootView);
        container = null;
    }

    /**
     * Makes profileInfo the profile being edited and builds an editor for each widget type
     * createWidgetInfo supports. Other types are only logged and get no editor. Widgets already in
     * the layout are not removed here.
     */
    public void bindProfile(ProfileInfo profileInfo, boolean builtIn) {
        profileManager.setProfile(profileInfo);
        this.builtIn = builtIn;
        nameEditText.setText(profileInfo.getTitle());
        List<WidgetInfo> widgetList = profileInfo.getWidgetList();
        for (WidgetInfo widget : widgetList) {
            switch (widget.getDeviceType()) {
                case BUTTON:
                case JOYSTICK:
                case SCROLLBAR:
                case SCROLLWHEEL:
                case NUMERICKEYPAD:
                case TRACKPOINT:
                    addWidgetView(widget);
                    break;
                default:
                    LOGGER.info("Editor::bindProfile widget dropped:{}", widget);
                    break;
            }
        }
    }

    /**
     * Unlike bindProfile, this does not filter types, so an unsupported type throws
     * IllegalArgumentException from createWidgetInfo.
     */
    public void addWidget(WidgetInfo widget){
        addWidgetView(widget);
    }

    /**
     * The WidgetEditor is bound to an editable copy from createWidgetInfo, not to the source. Its
     * view is added with wrap-content params, and the same params object is first passed to the
     * widget.
     */
    private void addWidgetView(WidgetInfo widgetInfo) {
        WidgetInfo editableInfo = createWidgetInfo(widgetInfo);
        
        WidgetEditor widget = new WidgetEditor(this, contentLayout);
        widget.bind(profileManager, editableInfo);
        widgets.add(widget);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        widget.setLayoutParams(lp);
        contentLayout.addView(widget.getView(), lp);
    }

    /**
     * detach runs against profileManager before the view leaves the layout, so a profile must
     * still be bound.
     */
    public void removeWidget(WidgetEditor widget) {
        widget.detach(profileManager);
        contentLayout.removeView(widget.getView());
        widgets.remove(widget);
    }

    /**
     * Builds the confirmation dialog for the bar button resId. For save and save-as, action picks
     * a mode: NORMAL asks for a new name and marks the save as an add, DESK keeps the current name
     * with the input hidden, and UNDEFINED asks for a name because the current one is empty. For
     * cancel and delete, action is not read.
     */
    private void showActionDialog(int resId, final int action) {
        final Bitmap snapshot;
        if (resId == R.id.editor_saveas || resId == R.id.editor_save) {
            final LayoutInflater inflator = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflator.inflate(R.layout.xpad_editor_save_dialog, null);
            final EditText nameInput = (EditText) view.findViewById(R.id.profile_name);
            final ImageView thumbnail = (ImageView) view.findViewById(R.id.profile_thumbnail);
            nameInput.setFilters(WidgetUtils.createInputFilters());

            // Taken before the dialog shows, with borders off. The dismiss listener recycles it,
            // and pressing Save dismisses the dialog after saveProfile returns, so onSave must
            // finish using the bitmap before it returns.
            snapshot = captureSnapshot();
            thumbnail.setImageDrawable(new BitmapDrawable(context.getResources(), snapshot));
            
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            
            switch(action) {
                case UI_MODE_TYPE_NORMAL:
                    dialog.setTitle(R.string.xpad_edit_profile_name_dialog_title_new);
                    dialog.setMessage(dialog.getContext().getString(R.string.xpad_edit_profile_name_dialog_desc_new));
                    break;
                case UI_MODE_TYPE_DESK:
            	    nameInput.setText(nameEditText.getText().toString());
            		nameInput.setVisibility(View.GONE);
                    dialog.setTitle(R.string.xpad_edit_profile_name_dialog_title);
                	break;
                case UI_MODE_TYPE_UNDEFINED:
            	    dialog.setTitle(R.string.xpad_edit_profile_name_dialog_title);
            	    dialog.setMessage(dialog.getContext().getString(R.string.xpad_edit_profile_name_dialog_desc_new));
            	    break;
            }
            dialog.setView(view);
            // In every mode a confirmed save ends in saveProfile. NORMAL and UNDEFINED first copy
            // the typed name into the bar's name field, which saveProfile reads.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, dialog.getContext().getString(R.string.xpad_edit_profile_name_dialog_btnsave), new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog_, int which) {
            		switch(action) {
            		case UI_MODE_TYPE_NORMAL:
            			nameEditText.setText(nameInput.getText().toString());
            			// Only save-as turns the save into an add. An UNDEFINED save keeps
            			// whatever addingProfile show set.
            			addingProfile = true;
            			break;
            		case UI_MODE_TYPE_UNDEFINED:
            			nameEditText.setText(nameInput.getText().toString());
            			break;
            		default:
            			break;
            		}
                    saveProfile(snapshot);
            	}
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, dialog.getContext().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog_, int which) {
            	}
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (snapshot != null) {
                        snapshot.recycle();
                    }
                    thumbnail.setImageDrawable(null);
                }
            });
            // Save starts disabled when the name input is visible and empty. In DESK mode the
            // input is hidden, so Save stays enabled.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            	 @Override
                 public void onShow(DialogInterface dialog) {
            		 if(nameInput.getVisibility() == View.VISIBLE){
            			 if(nameInput.getText().toString().length()==0) {
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            			 }
            		 }
            	 }
            });
            // Keeps Save enabled exactly while the input holds at least one character.
            nameInput.addTextChangedListener( new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					if(nameInput.getText().toString().length()>0) {
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					}
					else {
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					}
				}
            });
            dialog.show();
        }
        else if (resId == R.id.editor_cancel) {
            // Confirming clears the widgets and calls onCancel, so nothing is written to the bound
            // profile.
            AlertDialog dialog = new AlertDialog.Builder(context).setIcon(
                    R.drawable.ic_dialog_alert_holo_light)
                    .setTitle(R.string.xpad_editor_cancel_dlg_title)
                    .setMessage(R.string.xpad_editor_cancel_dlg_content)
                    .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ProfileEditor.this.cancelEdit();
                        }
                    }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            dialog.show();
        } else if (resId == R.id.editor_delete) {
            // Confirming clears the widgets and calls onDelete; the editor does not remove the
            // profile itself.
            AlertDialog dialog = new AlertDialog.Builder(
                    context).setIcon(R.drawable.ic_dialog_alert_holo_light)
                    .setTitle(R.string.xpad_profile_delete_this_dialg)
                    .setPositiveButton(R.string.xpad_profile_delete_dialg_btnDelete,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ProfileEditor.this.deleteProfile();
                                }
                            }).setNegativeButton(R.string.xpad_profile_delete_dialg_btnCancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
            dialog.show();
        }
    }

    /**
     * Opens the wizard for an existing widget, passing the WidgetEditor together with an editable
     * copy of its info.
     */
    public void showWidgetDialog(WidgetEditor editor, WidgetInfo widgetInfo) {
        widgetDialog = new WizardDialog(context, this, editor, widgetInfo, handler);
        widgetDialog.show();
        // restorePages(null) starts the wizard at its first step after it is shown. Only the most
        // recent wizard is kept for saveState to dismiss.
        widgetDialog.restorePages(null);
    }

    /**
     * Opens the wizard with no widget, for adding one. widgetDialog is replaced, so saveState can
     * only dismiss the latest wizard.
     */
    public void showAddWidgetDialog() {
        widgetDialog = new WizardDialog(context, this, handler);
        widgetDialog.show();
        widgetDialog.restorePages(null);
    }

    /**
     * Dispatches the four bar buttons. Save uses DESK when the name field has text and UNDEFINED
     * when it is empty, so an unnamed profile still gets a name prompt. The keyboard is hidden
     * after any click.
     */
    @Override
    public void onClick(View v) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final int resId = v.getId();
        if (resId == R.id.editor_saveas) {
            LOGGER.debug("SAVEAS");
            showActionDialog(v.getId(), UI_MODE_TYPE_NORMAL);
        } else if (resId == R.id.editor_save) {
            LOGGER.debug("SAVE");
            String actualName = nameEditText.getText().toString();
            showActionDialog(v.getId(), TextUtils.isEmpty(actualName)?UI_MODE_TYPE_UNDEFINED:UI_MODE_TYPE_DESK);
        } else if (resId == R.id.editor_cancel) {
            LOGGER.debug("CANCEL");
            // 4 and 5 reach showActionDialog, which does not read action for cancel or delete.
            showActionDialog(v.getId(), 4);
        } else if (resId == R.id.editor_delete) {
            LOGGER.debug("DELETE");
            showActionDialog(v.getId(), 5);
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
    }

    /**
     * Turns every widget border off, renders contentLayout to a bitmap with
     * WidgetUtils.captureView, then turns the borders back on, so the thumbnail has no editor
     * frames.
     */
    private Bitmap captureSnapshot() {
        for (WidgetEditor widgetEditor : widgets) {
            widgetEditor.setHighlight(false);
        }
        Bitmap snapshot = WidgetUtils.captureView(contentLayout);
        for (WidgetEditor widgetEditor : widgets) {
            widgetEditor.setHighlight(true);
        }

        return snapshot;
    }

    /**
     * Rebuilds the bound profile from the editor: content is cleared, version and display size are
     * stamped, and each widget commits its position before its info is added. clearWidgets then
     * nulls profileManager's profile, but the local reference still gets the title and goes to
     * onSave before the editor hides.
     */
    private void saveProfile(Bitmap snapshot) {
        // A save needs a bound profile, which is null between clearWidgets and the next
        // bindProfile.
        if (profileManager.getProfile() == null) {
            throw new AssertionError();
        }

        ProfileInfo profile = profileManager.getProfile();
        profile.clearContent();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        profile.setVersion(3.0f);
        // Width and height come from the whole display, converted by ViewUtils.toUnits, not from
        // contentLayout's size.
        profile.setWidth(ViewUtils.toUnits(metrics, metrics.widthPixels));
        profile.setHeight(ViewUtils.toUnits(metrics, metrics.heightPixels));

        for (WidgetEditor widget : widgets) {
            widget.commitPosition();
            profile.addDevice(widget.getInfo());
        }

        clearWidgets();
        profile.setTitle(nameEditText.getText().toString());
        listener.onSave(profile, addingProfile, snapshot);
        hide();
    }

    private void cancelEdit() {
        clearWidgets();
        listener.onCancel();
        hide();
    }

    private void deleteProfile() {
        clearWidgets();
        listener.onDelete();
        hide();
    }

    /**
     * Views are removed directly and detach is not called here. The list is then emptied and the
     * profile unbound.
     */
    private void clearWidgets() {
        for (WidgetEditor widget : widgets) {
            contentLayout.removeView(widget.getView());
        }
        widgets.clear();
        profileManager.setProfile(null);
    }

    /**
     * Reveals the editor above its siblings and asks the listener to hide its overlay. On the
     * first show ever, tracked by the XPAD_EDIT_FIRST_RUN preference, one message goes to the
     * handler and the flag is then cleared. Adding shows Save and Cancel, focuses the name and
     * opens the keyboard. Editing shows Save as and Cancel, plus Save and Delete unless the
     * profile is built in.
     */
    public void show(boolean addProfile) {

        SharedPreferences prefs = PrefsUtils.getSharedPreferences(context);

        if (prefs.getBoolean("XPAD_EDIT_FIRST_RUN", true)) {
            Message msg = this.handler.obtainMessage(508);
            msg.arg1 = 3;
            msg.arg2 = 0;
            this.handler.sendMessage(msg);
            prefs.edit().putBoolean("XPAD_EDIT_FIRST_RUN", false).apply();
        }

        rootView.setVisibility(View.VISIBLE);
        contentLayout.requestFocus();
        rootView.bringToFront();
        listener.onHideOverlay();

        addingProfile = addProfile;
        if (addProfile){
            barLayout.findViewById(R.id.editor_save).setVisibility(View.VISIBLE);
            barLayout.findViewById(R.id.editor_saveas).setVisibility(View.GONE);

            barLayout.findViewById(R.id.editor_cancel).setVisibility(View.VISIBLE);
            barLayout.findViewById(R.id.editor_delete).setVisibility(View.GONE);

            nameEditText.setEnabled(true);
            nameEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) nameEditText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(nameEditText, 0);
        }
        else {
            if (builtIn) {
                barLayout.findViewById(R.id.editor_save).setVisibility(View.GONE);
                barLayout.findViewById(R.id.editor_delete).setVisibility(View.GONE);
                nameEditText.setEnabled(false);
            }
            else {
                barLayout.findViewById(R.id.editor_save).setVisibility(View.VISIBLE);
                barLayout.findViewById(R.id.editor_delete).setVisibility(View.VISIBLE);
                nameEditText.setEnabled(true);
            }

            barLayout.findViewById(R.id.editor_saveas).setVisibility(View.VISIBLE);
            barLayout.findViewById(R.id.editor_cancel).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only hides the view; the widgets and the bound profile stay in place.
     */
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * View.isShown is false if rootView or any ancestor is not visible, or if rootView is not
     * attached.
     */
    public boolean isShown() {
        return rootView.isShown();
    }

    /**
     * Swaps the info behind one widget in place. The view leaves the layout, its RelativeLayout
     * params are kept, and bind runs with newInfo. The view is fetched again because binding can
     * produce a new one, and the old margins are clamped to contentLayout before the view is added
     * back.
     */
    public void replaceWidget(WidgetEditor widgetEditor, WidgetInfo newInfo) {
        View view = widgetEditor.getView();
        contentLayout.removeView(view);
        RelativeLayout.LayoutParams pos = (RelativeLayout.LayoutParams) view.getLayoutParams();

        widgetEditor.unbind();
        widgetEditor.bind(profileManager, newInfo);
        
        view = widgetEditor.getView();
        
        widgetEditor.setLayoutParams(pos);
        widgetEditor.clampToParent(pos, contentLayout);

        contentLayout.addView(view, pos);
    }

    /**
     * Modes for showActionDialog: NORMAL is save-as, DESK is a save keeping a non-empty name, and
     * UNDEFINED is a save whose name is empty.
     */
    private static final int UI_MODE_TYPE_UNDEFINED = 0x03;
    private static final int UI_MODE_TYPE_NORMAL = 0x01;
    private static final int UI_MODE_TYPE_DESK = 0x02;

    /**
     * Makes the copy the editor changes, picked by device type, so edits never touch the source
     * record until a save. Any other type throws IllegalArgumentException.
     */
    private WidgetInfo createWidgetInfo(WidgetInfo source) {
        switch (source.getDeviceType()) {
            case BUTTON:
                return new EditorButtonInfo((ButtonInfo) source);
            case JOYSTICK:
                return new EditorJoystickInfo((JoystickInfo) source);
            case SCROLLBAR:
                return new EditorScrollbarInfo((ScrollbarInfo) source);
            case SCROLLWHEEL:
                return new EditorScrollWheelInfo((ScrollWheelInfo) source);
            case NUMERICKEYPAD:
                return new EditorNumericKeypadInfo((NumericKeypadInfo) source);
            case TRACKPOINT:
                return new TrackPointInfo((TrackPointInfo) source);
			default:
        		throw new IllegalArgumentException("invalid widget type: " + source.getDeviceType());
        }
    }

    /**
     * The wizard gets a copy of the widget's current info, not the live object.
     */
    public void editWidget(WidgetEditor editor) {
        showWidgetDialog(editor, createWidgetInfo(editor.getInfo()));
    }

    /**
     * One button handles two things: a click adds a widget, and a drop removes one.
     */
    private void setupAddButton() {
        addButton.setOnDragListener(addDragListener);
        addButton.setOnClickListener(addClickListener);
    }

    /**
     * Dismisses an open wizard, then stores a copy of the bound profile with each widget's current
     * info added, plus the shown, adding and built-in flags. Positions are not committed first, so
     * the stored infos hold whatever moveTo last wrote.
     */
    public void saveState(Bundle outState) {
        if (widgetDialog != null && widgetDialog.isShowing()) {
            widgetDialog.dismiss();
        }
        ProfileInfo tempobj = new ProfileInfo(profileManager.getProfile());
        for (WidgetEditor w : widgets){
            tempobj.addDevice(w.getInfo());
        }
        outState.putSerializable("mCurrentProfileInfo", tempobj);
        outState.putBoolean("isShown", isShown());
        outState.putBoolean("isAddProfile", addingProfile);
        outState.putBoolean("mCurrentProfileBuiltIn", builtIn);
    }

    public int getEditorId() {
        return editorId;
    }
}
