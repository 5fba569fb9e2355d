/*
 * Turns Android gamepad input into relative-move messages sent through InputUtil. Callers wrap
 * their own key and generic-motion listeners with wrapKey and wrapGenericMotion. The wrappers
 * consume joystick moves and gamepad buttons and hand every other event to the wrapped listener. A
 * button press or release updates a per-device bit mask, which is sent under one fixed id. Each
 * registered MotionAxis is sampled for every historical sample and for the current sample of a
 * move event, and it is sent only when its value changes. Both wrappers read the shared button
 * map, axis list and device-index table, so subclasses register buttons and axes before events
 * arrive.
 */
package com.galsario.remote.xpad.keymap;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.session.input.InputUtil;
import com.galsario.remote.session.touch2.GenericMotionListenerWrapper;
import com.galsario.remote.session.touch2.KeyListenerWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputMapper {

    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    /**
     * Each call returns a new wrapper with its own last-value cache, while the axis list and
     * device indices stay shared with the mapper.
     */
    public View.OnGenericMotionListener wrapGenericMotion(View.OnGenericMotionListener listener) {
        return new GenericMotionWrapper(listener);
    }

    public View.OnKeyListener wrapKey(View.OnKeyListener listener) {
        return new KeyEventWrapper(listener);
    }

    /**
     * Consumes joystick move events and forwards each axis value, one per registered MotionAxis,
     * for each sample in the batch.
     */
    private class GenericMotionWrapper extends GenericMotionListenerWrapper {

        /**
         * Refetched only when the event's device id changes; it serves to drop events whose device
         * cannot be resolved.
         */
        private InputDevice lastDevice;

        /**
         * Last value sent per device index and axis id, so only changes are forwarded.
         */
        private SparseArray<SparseArray<Integer>> lastValues = new SparseArray<SparseArray<Integer>>();

        public GenericMotionWrapper(android.view.View.OnGenericMotionListener listener) {
            super(listener);
        }

        /**
         * A historyPos of -1 selects the event's current values, because getCenteredAxis reads
         * getAxisValue for negative positions.
         */
        private void processHistory(MotionEvent event, int historyPos, int deviceIndex) {
            for (MotionAxis axis : axes) {
                int value = axis.getValue(event, historyPos);
                reportAxis(axis.getAxisId(), value, deviceIndex);
            }
        }

        /**
         * The first value of a device's axis is always sent. After that, a value is sent only when
         * it differs from the last one sent for that device.
         */
        private void reportAxis(int axisId, int value, int deviceIndex) {
            // The per-device table is created on first use with room for five axes.
            SparseArray<Integer> deviceValues = lastValues.get(deviceIndex);
            if (deviceValues == null) {
                deviceValues = new SparseArray<Integer>(5);
                lastValues.put(deviceIndex, deviceValues);
            }
            Integer lastValue = deviceValues.get(axisId);

            // lastValue is unboxed here, so the check compares numbers rather than Integer
            // identity.
            if (lastValue == null || value != lastValue) {
                deviceValues.put(axisId, value);
                InputUtil.getInstance().sendRelativeMove(axisId, deviceIndex, value);
            }
        }


        @Override
        public boolean onGenericMotion(View v, MotionEvent event) {
            boolean consumed = false;

            int source = event.getSource();

            // Process all historical movement samples in the batch
            if ((source & 0x00000010/*InputDevice.SOURCE_CLASS_JOYSTICK*/) != 0
                    && event.getAction() == MotionEvent.ACTION_MOVE) {

                // When the device cannot be found, the method returns false without consuming the
                // event or passing it on to the wrapped listener.
                if (lastDevice == null || lastDevice.getId() != event.getDeviceId()) {
                    lastDevice = event.getDevice();
                    if (lastDevice == null) {
                        return false;
                    }
                }
                int deviceIndex = deviceIndex(event.getDeviceId());

                final int historySize = event.getHistorySize();
                // Historical samples go out oldest first and the current one last, so the remote
                // sees the moves in order; a history size of 2 gives positions 0, 1, then -1.
                for (int i = 0; i < historySize; i++) {
                    processHistory(event, i, deviceIndex);
                }

                processHistory(event, -1, deviceIndex);

                consumed = true;
            }

            // Events that are not joystick moves fall through to the wrapped listener.
            return (consumed || super.onGenericMotion(v, event));
        }

    }

    /**
     * Keeps a pressed-button mask per device and sends the whole mask on every mapped button
     * event.
     */
    private  class KeyEventWrapper extends KeyListenerWrapper {

        /**
         * The button mask of each device index.
         */
        private final SparseIntArray metaStates = new SparseIntArray();

        public KeyEventWrapper(View.OnKeyListener listener) {
            super(listener);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean consumed = false;

            // KeyEvent.isGamepadButton needs API level 12. Gamepad buttons from gamepad sources
            // are consumed even when unmapped, so they never reach the wrapped listener.
            if (Build.VERSION.SDK_INT >= 12
                    && isGamepadSource(event.getSource())
                    && KeyEvent.isGamepadButton(keyCode)) {

                if (buttonCodes.containsKey(keyCode)) {

                    int buttonKey = buttonCodes.get(keyCode);
                    int deviceIndex = deviceIndex(event.getDeviceId());
                    // SparseIntArray returns 0 for a missing key, so a new device starts with no
                    // buttons down.
                    int metaState = metaStates.get(deviceIndex);

                    // Pressing A (bit 0) and then Y (bit 3) gives 9; releasing A gives 8. Other
                    // actions leave the mask unchanged, but it is still sent.
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            metaState = metaState | (1 << buttonKey);
                            break;

                        case KeyEvent.ACTION_UP:
                            metaState = metaState & ~(1 << buttonKey);
                            break;
                    }

                    metaStates.put(deviceIndex, metaState);
                    InputUtil.getInstance().sendRelativeMove(1073758209, deviceIndex, metaState);
                }

                consumed = true;
            }

            return consumed || super.onKey(v, keyCode, event);
        }
    }

    /**
     * A second mapping for the same key code replaces the first. Because int shifts use only the
     * low five bits, the bit position must lie from 0 to 31.
     */
    protected void mapButton(int keyCode, Integer gButtonKey) {
        buttonCodes.put(keyCode, gButtonKey);
    }

    protected void addAxis(MotionAxis axis) {
        axes.add(axis);
    }

    /**
     * Stored values are 0xFF00 plus the insertion position, so no stored value is 0 and a 0 from
     * get means the device is new. The first device stores 0xFF00 and gets index 0; the second
     * stores 0xFF01 and gets index 1. Only the low eight bits are returned.
     */
    private int deviceIndex(int deviceId) {
        int index = deviceIndices.get(deviceId);
        if (index == 0) {
            index = 0xFF00 | deviceIndices.size();
            deviceIndices.append(deviceId, index);
        }
        return (index & 0xFF);
    }

    /**
     * The source counts as a gamepad if it carries the joystick or the gamepad source bits.
     */
    private boolean isGamepadSource(int source) {
        return InputUtil.hasFlag(source, 0x01000010 /*InputDevice.SOURCE_JOYSTICK*/) ||
                InputUtil.hasFlag(source, 0x00000401 /*InputDevice.SOURCE_GAMEPAD*/);
    }

    /**
     * Maps Android key codes to bit positions in the button mask.
     */
    private final Map<Integer, Integer> buttonCodes = new HashMap<Integer, Integer>();
    private SparseIntArray deviceIndices = new SparseIntArray();

    private final List<MotionAxis> axes = new ArrayList<MotionAxis>();

    /**
     * One outgoing axis value computed from a motion sample; getValue receives -1 for the current
     * sample or a history position.
     */
    public abstract class MotionAxis {

        private int axisId;

        public MotionAxis(int axisId) {
            this.axisId = axisId;
        }

        public abstract int getValue(MotionEvent event, int historyPos);

        protected int getAxisId() {
            return axisId;
        }

        /**
         * Rescales the raw value past the dead zone to the range -32767 to 32767. With flat 0.1
         * and max 1.0, a value of 0.55 gives (0.45 / 0.9) * 32767 = 16383. With min -1.0, a value
         * of -0.55 gives -16383. It returns 0 when the range is missing, when the value lies
         * inside the flat zone, or when an exception is logged, for example with a null device.
         */
        protected int getCenteredAxis(MotionEvent event, InputDevice device,
                                      int axis, int historyPos) {
            try {
                final InputDevice.MotionRange range =
                        device.getMotionRange(axis, event.getSource());
                if (range != null) {
                    final float flat = range.getFlat();
                    final float value =
                            historyPos < 0 ? event.getAxisValue(axis) :
                                    event.getHistoricalAxisValue(axis, historyPos);

                    // Ignore axis values that are within the 'flat' region of the
                    // joystick axis center.
                    // A joystick at rest does not always report an absolute position of
                    // (0,0). Use the getFlat() method to determine the range of values
                    // bounding the joystick axis center.
                    if (Math.abs(value) > flat) {
                        if (value >= 0) {
                            return (int) (((value - flat) / (range.getMax() - flat)) * 32767);
                        } else {
                            return (int) (((value + flat) / (range.getMin() + flat)) * -32767);
                        }
                    }
                }
            } catch (Exception e) {
                LOG.error("getCenteredAxis exception\n", e);
            }

            return 0;
        }

    }

    /**
     * Combines an X axis and a Y axis into one 32-bit value under a single outgoing axis id.
     */
    public class AxisBinding extends InputMapper.MotionAxis {

        private int xAxis;
        private int yAxis;

        public AxisBinding(int axisId, int xAxis, int yAxis) {
            super(axisId);

            this.xAxis = xAxis;
            this.yAxis = yAxis;
        }

        @Override
        public int getValue(MotionEvent event, int historyPos) {
            InputDevice device = event.getDevice();
            int x = getCenteredAxis(event, device, xAxis, historyPos);
            int y = getCenteredAxis(event, device, yAxis, historyPos);

            // X fills the low 16 bits and Y the high 16 bits. For example, x = -1 and y = 16383
            // give 0x0000FFFF | 0x3FFF0000 = 0x3FFFFFFF.
            return (x & 0xFFFF) | ((y << 16) & 0xFFFF0000);
        }
    }

}
