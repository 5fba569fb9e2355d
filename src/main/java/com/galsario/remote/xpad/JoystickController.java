/*
 * Turns a stick offset into a set of pressed compass regions and drives one repeating action per
 * region. The constructor picks a region mapper from the joystick mode and wraps each configured
 * action in a RepeatScheduler action, stored by region ordinal. Each update treats an offset
 * shorter than the minimum radius as no region, and otherwise maps its angle to regions. It then
 * releases regions that were dropped and presses regions that were added, so a held region is
 * pressed only once.
 */
package com.galsario.remote.xpad;

import static com.galsario.remote.xpad.profile.dao.JoystickInfo.Region.EAST;
import static com.galsario.remote.xpad.profile.dao.JoystickInfo.Region.NORTH;
import static com.galsario.remote.xpad.profile.dao.JoystickInfo.Region.NORTHEAST;
import static com.galsario.remote.xpad.profile.dao.JoystickInfo.Region.NORTHWEST;
import static com.galsario.remote.xpad.profile.dao.JoystickInfo.Region.SOUTH;
import static com.galsario.remote.xpad.profile.dao.JoystickInfo.Region.SOUTHEAST;
import static com.galsario.remote.xpad.profile.dao.JoystickInfo.Region.SOUTHWEST;
import static com.galsario.remote.xpad.profile.dao.JoystickInfo.Region.WEST;

import com.galsario.remote.xpad.action.Action;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.JoystickInfo.Region;

import java.util.ArrayList;
import java.util.EnumSet;

public class JoystickController extends Action {
    public static interface RegionMapper {
        public EnumSet<Region> resolve(float angle);
    }

    static final Region[] REGION_ORDER = {
        EAST, SOUTHEAST, SOUTH, SOUTHWEST,
        WEST, NORTHWEST, NORTH, NORTHEAST
    };

    /**
     * Maps eight sectors to one or two cardinal regions, so a diagonal presses two neighbouring
     * directions at once, e.g. theta 0.8 gives (8*0.8/PI+1)/2 = 1.52, which is option 1, EAST and
     * SOUTH.
     */
    private static final RegionMapper P4TO8_MAPPER = new RegionMapper() {
        final ArrayList<EnumSet<Region>> regions = new ArrayList<EnumSet<Region>>();

        { // instance initializer
            regions.add(EnumSet.of(EAST));
            regions.add(EnumSet.of(EAST, SOUTH));
            regions.add(EnumSet.of(SOUTH));
            regions.add(EnumSet.of(SOUTH, WEST));
            regions.add(EnumSet.of(WEST));
            regions.add(EnumSet.of(WEST, NORTH));
            regions.add(EnumSet.of(NORTH));
            regions.add(EnumSet.of(NORTH, EAST));
        }

        @Override
        public EnumSet<Region> resolve(float theta) {
            final int DIR_COUNT = 8;
            int option = (int)Math.floor((DIR_COUNT * theta / Math.PI + 1.0)/2.0) % DIR_COUNT;
            // update removes elements from the returned set, so handing out the table entry itself
            // would change the shared table.
            return regions.get(option).clone(); // many client code can modify the copy of the list item
        }
    };

    private static final RegionMapper P4_MAPPER = new RegionMapper() {
        @Override
        public EnumSet<Region> resolve(float theta) {
            final int DIR_COUNT = 4;
            // Four PI/2-wide sectors are centred on 0, PI/2, PI and 3*PI/2, and doubling the
            // option picks every second entry of REGION_ORDER, so only EAST, SOUTH, WEST and NORTH
            // occur.
            int option = (int)Math.floor((DIR_COUNT * theta / Math.PI + 1.0)/2.0) % DIR_COUNT;
            return EnumSet.of(REGION_ORDER[2 * option]);
        }
    };

    private static final RegionMapper P8_MAPPER = new RegionMapper() {
        @Override
        public EnumSet<Region> resolve(float theta) {
            final int DIR_COUNT = 8;
            // Sectors are PI/4 wide and centred on multiples of PI/4, and the modulo folds angles
            // near 2*PI back to 0, e.g. theta 6.2 gives floor(8.39) = 8, which becomes 0, EAST.
            int option = (int)Math.floor((DIR_COUNT * theta / Math.PI + 1.0)/2.0) % DIR_COUNT;
            return EnumSet.of(REGION_ORDER[option]);
        }
    };

    /**
     * Indexed by Region ordinal; slots for regions without a configured action stay null, and
     * press and release skip them.
     */
    private final RepeatScheduler.RepeatAction[] actionHandlers = new RepeatScheduler.RepeatAction[9];
    private final float nubMoveRadiusMin;
    private final RegionMapper regionMapper;
    private final DeviceInfo.RepeatPolicy repeatPolicy;

    /**
     * Regions currently held down; after each update it equals the set resolved for that offset.
     */
    private EnumSet<Region> pressedRegions = EnumSet.noneOf(Region.class);
    private final RepeatScheduler handlerFactory = RepeatScheduler.getInstance();

    public JoystickController(XPadHost host, JoystickInfo info) {
        repeatPolicy = info.getRepeatPolicy();
        nubMoveRadiusMin = info.getNubMoveRadiusMin();

        switch (info.getJoystickMode()) {
            case P4:
                regionMapper = P4_MAPPER;
                break;
            case P8:
                regionMapper = P8_MAPPER;
                break;
            case P4TO8:
                regionMapper = P4TO8_MAPPER;
                break;
            default:
                throw new IllegalArgumentException("invalid joystick mode");
        }

        Action.ActionProvider actionProvider = new ActionFactory(host);
        for(ActionInfo info_: info.getActionList()) {
            Action action = actionProvider.create(ButtonInfo.TriggerType.DEFAULT, info_, repeatPolicy);
            // Region.values()[k].ordinal() is k itself, so the profile's region number is used
            // directly as the slot index; a number outside the enum throws
            // ArrayIndexOutOfBoundsException.
            int i = Region.values()[info_.getRegion()].ordinal();
            actionHandlers[i] = handlerFactory.createAction(action, repeatPolicy);
        }
    }

    @Override
    public void update(float fx, float fy) {
        EnumSet<Region> currentRegions;

        if (magnitude(fx, fy) < nubMoveRadiusMin) {
            currentRegions = EnumSet.noneOf(Region.class);
        } else {
            double theta = angle(fx, fy);
            currentRegions = regionMapper.resolve((float)theta);
        }

        // Example: pressed {EAST} and current {EAST, SOUTH} give an empty toStop, current shrinks
        // to {SOUTH}, only SOUTH is pressed, and pressed becomes {EAST, SOUTH}.
        EnumSet<Region> toStop = pressedRegions.clone();
        toStop.removeAll(currentRegions);
        pressedRegions.removeAll(toStop);
        currentRegions.removeAll(pressedRegions);
        release(toStop);
        press(currentRegions);
        pressedRegions.addAll(currentRegions);
    }

    private void press(EnumSet<Region> regions) {
        for(Region r: regions) {
            int i = r.ordinal();
            if (actionHandlers[i] != null) {
                actionHandlers[i].press();
            }
        }
    }

    private void release(EnumSet<Region> regions) {
        for(Region r: regions) {
            if (actionHandlers[r.ordinal()] != null) {
                actionHandlers[r.ordinal()].release();
            }
        }
    }

    private static double magnitude(float x, float y) {
        return Math.sqrt(x * x + y * y);
    }

    /**
     * atan2 returns values in (-PI, PI], and shifting negatives by 2*PI gives [0, 2*PI) as the
     * mappers expect, e.g. -PI/2 becomes 3*PI/2.
     */
    private static double angle(float x, float y) {
        double theta = Math.atan2(y, x);
        if (theta < 0.0) {
            theta += 2*Math.PI;
        }
        return theta;
    }
}
