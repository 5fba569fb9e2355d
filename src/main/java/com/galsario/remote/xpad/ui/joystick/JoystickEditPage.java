/*
 * Wizard page for editing a joystick widget's four direction bindings and choosing four-way or
 * eight-way mode. Each direction ImageView holds its KeyBinding in its tag. Clicking a direction
 * opens an AddKeyDialog, and the chosen key comes back through onKeySelected, keyed by the clicked
 * view's id. loadWidget copies an existing widget's bindings, mode and pad image into the views.
 * getWidgetInfo writes the tags and mode back, and creates a new EditorJoystickInfo with default
 * layout when none was loaded. The diagonal images copy the neighboring direction icons and are
 * refreshed after every binding change.
 */
package com.galsario.remote.xpad.ui.joystick;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.xpad.keymap2.KeyBinding;
import com.galsario.remote.xpad.dialog.AddKeyDialog;
import com.galsario.remote.xpad.dialog.WizardStep;
import com.galsario.remote.xpad.editor.EditorJoystickInfo;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.wizard.ComponentSelectPage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoystickEditPage extends WizardStep implements View.OnClickListener, AddKeyDialog.KeySelectListener {

    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    /**
     * The activated state of the two mode toggles is the only record of the chosen mode;
     * saveJoystickInfo reads it from fourWayButton.
     */
    private TextView eightWayButton;

    private TextView fourWayButton;

    private ImageView topView;

    private ImageView bottomView;

    private ImageView leftView;

    private ImageView rightView;

    private ImageView joystickPad;

    public JoystickEditPage(View view, int step, WizardStepListener listener, Context context) {
        super(view, step, listener, context);
    }

    /**
     * Sets the following step to the joystick appearance page; loadWidget and saveJoystickInfo
     * rely on the views found here.
     */
    @Override
    protected void attach(Context context) {
        nextAction = ComponentSelectPage.STEP_JOYSTICK_APPEARANCE;

        initViews(context);
    }

    protected void initViews(Context context) {

        topView = (ImageView) view.findViewById(R.id.xpad_joystick_top_placeholder);
        bottomView = (ImageView) view.findViewById(R.id.xpad_joystick_bottom_placeholder);
        leftView = (ImageView) view.findViewById(R.id.xpad_joystick_left_placeholder);
        rightView = (ImageView) view.findViewById(R.id.xpad_joystick_right_placeholder);
        joystickPad = (ImageView) view.findViewById(R.id.joystick_pad);

        // All four direction clicks go to this page's onClick, which opens the key dialog.
        topView.setOnClickListener(this);
        bottomView.setOnClickListener(this);
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);

        // The arrow keys are the default bindings, so every tag is set and a new joystick can be
        // saved without further choices.
        bindAction(topView,  new KeyBinding(R.drawable.csg_icon_pan_up,    EventCode.KEYCODE_UP));
        bindAction(bottomView,  new KeyBinding(R.drawable.csg_icon_pan_down,  EventCode.KEYCODE_DOWN));
        bindAction(leftView, new KeyBinding(R.drawable.csg_icon_pan_left,  EventCode.KEYCODE_LEFT));
        bindAction(rightView,    new KeyBinding(R.drawable.csg_icon_pan_right, EventCode.KEYCODE_RIGHT));

        eightWayButton = (TextView) view.findViewById(R.id.xpad_joystick_8way);
        fourWayButton = (TextView) view.findViewById(R.id.xpad_joystick_4way);

        // Switching to eight-way shows the diagonals and replaces "4way" with "8way" in the loaded
        // background key, keeping the rest of the key. Without a loaded widget, the default gray
        // eight-way base is shown.
        eightWayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eightWayButton.setActivated(true);
                fourWayButton.setActivated(false);

                setDirectionVisibility(View.VISIBLE);

                if (widgetInfo != null) {
                    String bgKey = widgetInfo.getBackgroundUp();
                    joystickPad.setImageResource (helper.getDrawableId ( bgKey.replace ("4way", "8way") ) );
                    // The swapped background key is also written into the widget's skin, so the
                    // change is kept when the widget is saved.
                    widgetInfo.setSkin("csg_joystick_nub", null, bgKey.replace("4way", "8way"), null);
                } else {
                    joystickPad.setImageResource(R.drawable.csg_joystick_8way_base_gray);
                }
            }
        });

        // The four-way counterpart hides the diagonals and replaces "8way" with "4way" in the
        // background key.
        fourWayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fourWayButton.setActivated(true);
                eightWayButton.setActivated(false);

                setDirectionVisibility(View.GONE);

                if (widgetInfo != null) {
                    String bgKey = widgetInfo.getBackgroundUp();
                    joystickPad.setImageResource (helper.getDrawableId ( bgKey.replace ("8way", "4way") ) );
                    widgetInfo.setSkin("csg_joystick_nub", null, bgKey.replace("8way", "4way"), null);
                } else {
                    joystickPad.setImageResource(R.drawable.csg_joystick_4way_base_gray);
                }
            }
        });

        // The page starts in eight-way mode; loadWidget overrides this for an existing widget.
        eightWayButton.setActivated(true);
        fourWayButton.setActivated(false);

        // This must follow the default bindAction calls so the diagonals copy the arrow icons.
        refreshNubImages();

        setDirectionVisibility(View.VISIBLE);

    }

    /**
     * Each diagonal shows the icons of its two neighboring directions; for example, top-left shows
     * the left icon and then the top icon.
     */
    private void refreshNubImages() {
        ((ImageView) view.findViewById(R.id.xpad_joystick_top_left_left))
            .setImageDrawable(leftView.getDrawable());
        ((ImageView) view.findViewById(R.id.xpad_joystick_top_left_right))
            .setImageDrawable(topView.getDrawable());
        ((ImageView) view.findViewById(R.id.xpad_joystick_top_right_left))
            .setImageDrawable(topView.getDrawable());
        ((ImageView) view.findViewById(R.id.xpad_joystick_top_right_right))
            .setImageDrawable(rightView.getDrawable());
        ((ImageView) view.findViewById(R.id.xpad_joystick_bottom_left_left))
            .setImageDrawable(leftView.getDrawable());
        ((ImageView) view.findViewById(R.id.xpad_joystick_bottom_left_right))
            .setImageDrawable(bottomView.getDrawable());
        ((ImageView) view.findViewById(R.id.xpad_joystick_bottom_right_left))
            .setImageDrawable(bottomView.getDrawable());
        ((ImageView) view.findViewById(R.id.xpad_joystick_bottom_right_right))
            .setImageDrawable(rightView.getDrawable());
    }

    /**
     * Only the four diagonal groups change visibility; the cardinal direction views always stay
     * shown.
     */
    protected void setDirectionVisibility(int visibility) {
        view.findViewById(R.id.xpad_joystick_top_left).setVisibility(visibility);
        view.findViewById(R.id.xpad_joystick_top_right).setVisibility(visibility);
        view.findViewById(R.id.xpad_joystick_bottom_left).setVisibility(visibility);
        view.findViewById(R.id.xpad_joystick_bottom_right).setVisibility(visibility);
    }


    // 0 = top, 1 = right, 2 = bottom, 3 = left
    private ImageView getDirectionView(int direction) {
        // Returns null for any other value, which bindAction ignores. Indexes 0 to 3 also set the
        // order of the event codes in saveJoystickInfo: top, right, bottom, left.
        switch (direction) {
            case 2:
                return bottomView;
            case 0:
                return topView;
            case 3:
                return leftView;
            case 1:
                return rightView;
            default:
                return null;
        }
    }

    /**
     * Returns null when the id is not in this page's view, which bindAction ignores.
     */
    private ImageView findImageView(int imageViewResId) {
        ImageView imageView = (ImageView) view.findViewById(imageViewResId);
        return imageView;
    }


    @Override
    protected void loadWidget(WidgetInfo widgetInfo, boolean readOnly) {
        super.loadWidget(widgetInfo, readOnly);

        // This assumes the loaded widget is an EditorJoystickInfo; any other WidgetInfo would
        // throw a ClassCastException at the cast below.
        if (this.widgetInfo != null) {

            EditorJoystickInfo joystickInfo = (EditorJoystickInfo) this.widgetInfo;

            // 1. load up bindings
            List<ActionInfo> actionInfos = this.widgetInfo.getActionList();
            // With fewer than four actions, the default arrow bindings stay. Only the first four
            // actions are read; each action's region selects the direction, and only its first
            // event is used. An action of region EAST, for example, binds to the right view. An
            // icon id of 0 or less keeps the earlier binding.
            if (actionInfos != null && actionInfos.size() >= 4) {

                for (int i=0; i< 4; i++) {
                    if (JoystickInfo.Region.NORTH.ordinal() == actionInfos.get(i).getRegion()) {
                        ActionInfo.Event rawEventInfo = actionInfos.get(i).getEvents()[0];
                        int iconId = KeyBinding.iconFor(rawEventInfo.eCode);
                        if (iconId > 0) {
                            bindAction(getDirectionView(0), new KeyBinding(iconId, rawEventInfo.eCode));
                        }
                    }
                    if (JoystickInfo.Region.EAST.ordinal() == actionInfos.get(i).getRegion()) {
                        ActionInfo.Event rawEventInfo = actionInfos.get(i).getEvents()[0];
                        int iconId = KeyBinding.iconFor(rawEventInfo.eCode);
                        if (iconId > 0) {
                            bindAction(getDirectionView(1), new KeyBinding(iconId, rawEventInfo.eCode));
                        }
                    }
                    if (JoystickInfo.Region.SOUTH.ordinal() == actionInfos.get(i).getRegion()) {
                        ActionInfo.Event rawEventInfo = actionInfos.get(i).getEvents()[0];
                        int iconId = KeyBinding.iconFor(rawEventInfo.eCode);
                        if (iconId > 0) {
                            bindAction(getDirectionView(2), new KeyBinding(iconId, rawEventInfo.eCode));
                        }
                    }
                    if (JoystickInfo.Region.WEST.ordinal() == actionInfos.get(i).getRegion()) {
                        ActionInfo.Event rawEventInfo = actionInfos.get(i).getEvents()[0];
                        int iconId = KeyBinding.iconFor(rawEventInfo.eCode);
                        if (iconId > 0) {
                            bindAction(getDirectionView(3), new KeyBinding(iconId, rawEventInfo.eCode));
                        }
                    }
                }

            }

            refreshNubImages();

            // 2. mode
            JoystickInfo.JoystickMode mode = joystickInfo.getJoystickMode();
            // Only P4 selects four-way; any other mode, including null, shows eight-way.
            if (JoystickInfo.JoystickMode.P4 == mode) {
                eightWayButton.setActivated(false);
                fourWayButton.setActivated(true);

                setDirectionVisibility(View.GONE);
            } else {
                fourWayButton.setActivated(false);
                eightWayButton.setActivated(true);

                setDirectionVisibility(View.VISIBLE);
            }

            // The stored background key is used unchanged for the pad image.
            String bgKey = joystickInfo.getBackgroundUp();
            joystickPad.setImageResource (helper.getDrawableId ( bgKey ) );
        }

        // The button is enabled even when no widget was loaded, because the default bindings are
        // already complete.
        button.setEnabled(true);
    }

    @Override
    protected void onEditStart() {
        TextView title = (TextView) view.findViewById(R.id.wizzard_title);
        title.setText(view.getResources().getString(R.string.xpad_wizard_select_joystick_edit));
    }

    /**
     * Saving first copies the view state into widgetInfo before the base class returns it.
     */
    @Override
    protected WidgetInfo getWidgetInfo() {
        saveJoystickInfo();

        return super.getWidgetInfo();
    }

    /**
     * The dialog is created once and reused. Its target index is the clicked view's id, which
     * onKeySelected turns back into that view. The dialog is shown only if it is not already
     * showing.
     */
    @Override
    public void onClick(View v) {
        if (dialog == null) {
            dialog = new AddKeyDialog(view.getContext(), this);
        }
        ((AddKeyDialog) dialog).setTargetIndex(v.getId());
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * A non-null tag means bindAction has stored a KeyBinding for that direction.
     */
    private boolean areAllDirectionsSet() {
        return (   topView.getTag() != null
                && bottomView.getTag() != null
                && leftView.getTag() != null
                && rightView.getTag() != null);
    }

    /**
     * Returns early if any direction is unbound, leaving widgetInfo unchanged, which stays null
     * for a new joystick.
     */
    private void saveJoystickInfo() {

        if (!areAllDirectionsSet()) return;

        boolean isNewWidget = false;
        if (widgetInfo == null) {
            // new joystick
            widgetInfo = new EditorJoystickInfo();
            isNewWidget = true;
        }

        EditorJoystickInfo joystickInfo = (EditorJoystickInfo) widgetInfo;

        EventCode[] eEvents = new EventCode[4];

        // Every tag here is a KeyBinding stored by bindAction, and the early return ensures none
        // is null.
        for (int i=0; i<4; i++) {
            KeyBinding binding = (KeyBinding) getDirectionView(i).getTag();
            eEvents[i] = binding.eventCode;
        }

        joystickInfo.setEventCodes(eEvents);


        // Layout, size, appearance, motion range, repeat policy and skin are set only for a new
        // widget; an existing widget keeps its own, while the event codes and mode are always
        // updated.
        if (isNewWidget) {
            // only for new widget
            joystickInfo.setGravity(LayoutGravity.LEFT_TOP);
            joystickInfo.setLayout(200,0,200,0);
            joystickInfo.setSize(160);
            joystickInfo.setAppearance(80.f, 40.f);
            joystickInfo.setNubMotionRange(20.f, 40.f, 80.f);
            joystickInfo.setRepeatPolicy(DeviceInfo.RepeatMode.NONE, 200, 50);

            joystickInfo.setSkin("csg_joystick_nub", null,
                    fourWayButton.isActivated() ? "csg_joystick_4way_base_gray" : "csg_joystick_8way_base_gray",
                    null);
        }

        // The four-way toggle maps to P4, and any other state maps to P4TO8.
        joystickInfo.setJoystickMode(fourWayButton.isActivated() ? JoystickInfo.JoystickMode.P4 : JoystickInfo.JoystickMode.P4TO8);

    }


    @Override
    public void onKeySelected(int index, KeyBinding binding) {
        bindAction ( findImageView ( index ), binding );
        refreshNubImages();
    }


    /**
     * The tag keeps the binding so saveJoystickInfo can read it back; a null target or binding
     * leaves the view unchanged.
     */
    private void bindAction (ImageView target, KeyBinding keyBinding) {
        if (target == null || keyBinding == null) return;

        target.setImageResource(keyBinding.icon);
        target.setTag(keyBinding);
    }

}
