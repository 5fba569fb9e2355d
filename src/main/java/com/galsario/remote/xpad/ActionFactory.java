/*
 * Builds one playable Action from a button's trigger type, event list and repeat policy. Each
 * event becomes its own sub action; several are merged into a composite, which is then wrapped for
 * the trigger type and, when repeating is on, wrapped again by the shared repeat scheduler as the
 * outermost layer.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.xpad.action.Action;
import com.galsario.remote.xpad.action.ClickAction;
import com.galsario.remote.xpad.action.CompositeAction;
import com.galsario.remote.xpad.action.KeyAction;
import com.galsario.remote.xpad.action.MouseAction;
import com.galsario.remote.xpad.action.NoopAction;
import com.galsario.remote.xpad.action.ReleaseTapAction;
import com.galsario.remote.xpad.action.ToggleMouseButtonAction;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;

/**
 * Central creator of
 * {@linkplain com.galsario.remote.xpad.action.Action Actions}.
 */
public class ActionFactory implements Action.ActionProvider {
    private final XPadHost host;
    /**
     * Shared singleton, so every factory schedules repeats on the same single-thread executor.
     */
    private final RepeatScheduler repeatScheduler = RepeatScheduler.getInstance();

    public ActionFactory(XPadHost host) {
        this.host = host;
    }

    @Override
    public Action create(ButtonInfo.TriggerType type, ActionInfo actionInfo, DeviceInfo.RepeatPolicy policy) {
        ActionInfo.Event[] events = actionInfo.getEvents();
        // Rejected with IllegalArgumentException, so at least one sub action is built below.
        if (events.length == 0)
            throw new IllegalArgumentException("empty event list");

        // Create the sub actions
        Action[] actions = new Action[events.length];
        for(int i = 0; i < actions.length; ++i)
            actions[i] = createSingle(host, events[i]);

        // Combine those actions into one
        Action action;
        // One event is used as is; two or more become one CompositeAction over the sub actions in
        // event order.
        if (actions.length == 1) {
            action = actions[0];
        } else {
            action = new CompositeAction(actions);
        }

        // Decorate the action for the trigger type
        switch (type) {
            case DOWN:
                action = new ClickAction(action);
                break;

            case UP:
                action = new ReleaseTapAction(action);
                break;

            // Trigger types other than DOWN and UP leave the action unwrapped.
            default:
                break;
        }

        // Optionally decorate the action with repeat ability
        switch (policy.eMode) {
            case NONE:
                break;

            // Any mode but NONE wraps the already decorated action, so repeats drive the click or
            // release-tap wrapper rather than the bare event.
            default:
                action = repeatScheduler.createAction(action, policy);
                break;
        }

        return action;
    }

    /**
     * Creates a single action.
     */
    private Action createSingle(XPadHost host, ActionInfo.Event event) {
        // A null event, or a kind with no case below, leaves null in the sub action array.
        if (event != null)
            switch (event.eCode.kind) {
                case MOUSE: return new MouseAction(host, event);
                case KEYBOARD: return new KeyAction(host, event);
                case LOCAL: return new ToggleMouseButtonAction(host, event);
                case CUSTOM: return new NoopAction(host, event);
            }
        return null;
    }
}
