package com.galsario.remote.xpad;

import com.galsario.remote.xpad.action.Action;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * This class creates a repeat action given an action and a repeat policy.
 * 
 * @see RepeatAction
 */
public class RepeatScheduler {
    /** Use {@link #getInstance} instead. */
    static RepeatScheduler instance = null;

    private final Map<Action, RepeatAction> actions = new HashMap<Action, RepeatAction>();
    /**
     * Every RepeatAction from this scheduler shares this one thread, so their run() calls never
     * overlap.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Returns the single shared RepeatScheduler instance.
     * 
     * @return the singleton RepeatScheduler instance.
     */
    public static RepeatScheduler getInstance() {
        if (null == instance) {
            instance = new RepeatScheduler();
        }
        return instance;
    }

    /**
     * Creates a RepeatAction for an underlying action and a RepeatPolicy.
     * The returned action should be fed to actual code.
     * 
     * @param action the original action to be executed
     * @param policy the repeat policy
     * @return a RepeatAction as the encapsulation of the original action
     */
    public RepeatAction createAction(Action action, DeviceInfo.RepeatPolicy policy) {
        // The returned action is not tracked in the actions map.
        return new RepeatAction(action, policy, executor);
    }

    /**
     * This class encapsulates an original action and provides the ability
     * of repeatedly executing the action.
     */
    public static class RepeatAction extends Action implements Runnable {
        /** Wrapped original action can be accessed by the outer. */
        public final Action wrappedAction;

        /** Hold Schedule.future returned by #executor. */
        ScheduledFuture<?> firstFuture = null, secondFuture = null;
        /** Record currents state: 0 for pressed and 1 for released. */
        int state = 0;

        /** Indicate whether it has been/should be paused. */
        boolean paused = true;

        /** Determine the strategy to repeat or not. */
        final DeviceInfo.RepeatPolicy policy;
        /** Reference to the associated Schedule executor. */
        final ScheduledExecutorService executor;

        public boolean disposed = false;

        /**
         * Creates a RepeatAction object with the underlying action a policy
         * and a Schedule executor.
         * 
         * @param action the wrapped action to be repeatedly executed
         * @param policy the repeat policy
         * @param executor the scheduled executor service
         */
        RepeatAction(Action action, DeviceInfo.RepeatPolicy policy, ScheduledExecutorService executor) {
            this.wrappedAction = action;
            this.policy = policy;
            this.executor = executor;
        }

        /**
         * This method is triggered at the press. If the mode is ALL, setting
         * up two futures repeatedly calling {@link #run}; if the mode is DOWN,
         * setting up one future.
         */
        @Override
        public void press() {
            // press() requires a released, undisposed action. release() sets paused back to allow
            // the next press.
            if (disposed)
                throw new IllegalStateException("invalid");
            if (!paused)
                throw new IllegalStateException("already started");

            // The first press is immediate. Repeats only start after nInitialDelay.
            wrappedAction.press();
            state = 0;
            paused = false;

            switch (policy.eMode) {
                default:
                    throw new IllegalArgumentException("invalid repeat mode");
    
                case NONE:
                    break;
    
                case ALL:
                    // The second task fires first and releases; the first follows 50 ms later and
                    // presses again. For example, with a 500 ms initial delay and 100 ms repeat
                    // delay: release at 500 and press at 550, then roughly every 100 ms after.
                    firstFuture = executor.scheduleWithFixedDelay(this, policy.nInitialDelay + 50,
                            policy.nRepeatDelay, TimeUnit.MILLISECONDS);
                    secondFuture = executor.scheduleWithFixedDelay(this, policy.nInitialDelay,
                            policy.nRepeatDelay, TimeUnit.MILLISECONDS);
                    break;
    
                case DOWN:
                    // DOWN only repeats press(), with no release between repeats.
                    firstFuture = executor.scheduleWithFixedDelay(this, policy.nInitialDelay,
                            policy.nRepeatDelay, TimeUnit.MILLISECONDS);
                    break;
            }
        }

        /**
         * This method is triggered at the release. It cancels futures and
         * releases the action if it has been pressed.
         */
        @Override
        public void release() {
            // Locking on the same monitor as run() means any run() that starts after this point
            // sees paused and returns, so no tick runs while the futures are cleared below.
            synchronized (this) {
                paused = true;
            }
            // Cancelling does not interrupt. A tick that still fires sees paused and returns.
            if (null != secondFuture) {
                cancelFuture(secondFuture);
                secondFuture = null;
            }
            if (null != firstFuture) {
                cancelFuture(firstFuture);
                firstFuture = null;
            }

            // state 1 means the alternation already released the wrapped action, so it is not
            // released twice.
            if (state != 1) {
                wrappedAction.release();
                state = 1;
            }
        }

        /**
         * By default, press the underlying action first. If there are two
         * futures scheduled, alternatively press and release the embedded
         * action.
         * 
         * <p>Overwrites of {@link Runnable#run}
         */
        @Override
        public synchronized void run() {
            if (paused)
                return;

            // With no second future (DOWN mode), each tick only presses again.
            if (null == secondFuture) {
                wrappedAction.press();
                return;
            }

            if (state == 0) {
                wrappedAction.release();
                state = 1;
            } else {
                wrappedAction.press();
                state = 0;
            }
        }

        private void cancelFuture(ScheduledFuture<?> future) {
            future.cancel(false);
        }
    }
}
