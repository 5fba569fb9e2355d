/*
 * Runs the WOL task, the token wakeup task or both for one server, and merges their outcomes into
 * a single callback. configure picks the tasks. wake sizes a CountDownLatch to the number enabled
 * and starts each task. Every completion, failure or thrown exception counts the latch down once
 * through onCountDown. When the count reaches zero, the wakeup task's result is reported if it was
 * enabled, otherwise the WOL result. running blocks overlapping wake calls until that report. With
 * sync set, wake also blocks its caller until all tasks finish.
 */
package com.galsario.remote.wol;

import com.galsario.remote.bean.ServerBean;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WakeupAgent {
    private final Logger logger = LoggerFactory.getLogger("ST-Wake");
    private final WakeupFactory factory;

    /**
     * A new latch is made on each accepted wake, and callbacks from that run count it down.
     */
    private CountDownLatch latch;
    private boolean wolEnabled;
    private boolean wakeupEnabled;
    private boolean running;

    /**
     * This lets both task callbacks share one countdown routine that closes over the result
     * holders.
     */
    private interface LatchCallback {
        void onLatchCountDown();
    }
    private WakeupTask wolTask;
    private WakeupTask fulongTask;

    public WakeupAgent(WakeupFactory taskFactory) {
        factory = taskFactory;
    }

    public void configure(boolean wolEnabled, boolean wakeupEnabled) {
        this.wolEnabled = wolEnabled;
        this.wakeupEnabled = wakeupEnabled;
    }

    public synchronized void wake(ServerBean server, WakeupTask.WakeupCallback callback, boolean sync) {

        // A second wake during a run returns without calling its callback, so that caller gets no
        // result.
        if (running) {
            logger.warn("WakeupAgent already in running");
            return;
        }


        // With both flags set this is 2, so the merged result waits for both tasks.
        int tasks = (wolEnabled ? 1 : 0) + (wakeupEnabled ? 1 : 0);
        if (tasks == 0) {
            logger.warn("WakeupAgent illegal config");
            // Error 1 means neither task was configured, and running stays false.
            if (callback!=null) callback.onError(1, null);
            return;
        }

        running = true;

        latch = new CountDownLatch(tasks);
        // Single-element arrays let the anonymous callbacks store results that the countdown
        // lambda reads later.
        final int[] wolCode = {0};
        final int[] wakeupCode = {0};
        final String[] wolMsg = {null};
        final String[] wakeupMsg = {null};

        final LatchCallback latchCallback = () -> onCountDown(
                wakeupCode,
                callback,
                wakeupMsg,
                wolCode,
                wolMsg
        );

        if (wolEnabled) {
            try {
                wolTask = factory.createWolTask(server);
                wolTask.execute(new WakeupTask.WakeupCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        wolCode[0] = 0;
                        wolMsg[0] = msg;

                        latchCallback.onLatchCountDown();
                    }

                    @Override
                    public void onError(int error, String message) {
                        logger.trace("error:{}, msg:{}", error, message);
                        wolCode[0] = error;
                        wolMsg[0] = message;

                        latchCallback.onLatchCountDown();
                    }
                });
            } catch (Exception e) {
                logger.error("WakeupAgent exception:\n", e);
                // A task that cannot be created or started still counts down, with code 5 and a
                // null message, so the latch can reach zero.
                wolCode[0] = 5;

                latchCallback.onLatchCountDown();
            }
        }

        if (wakeupEnabled) {
            try {
                fulongTask = factory.createFulongTask(server);
                fulongTask.execute(new WakeupTask.WakeupCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        wakeupCode[0] = 0;
                        wakeupMsg[0] = msg;
                        latchCallback.onLatchCountDown();
                    }

                    @Override
                    public void onError(int error, String message) {
                        wakeupCode[0] = error;
                        wakeupMsg[0] = message;
                        latchCallback.onLatchCountDown();
                    }
                });
            } catch (Exception e) {
                logger.error("WakeupAgent exception:\n", e);
                // A failure to create or start the wakeup task is recorded as code 4, again
                // counting down so the run can finish.
                wakeupCode[0] = 4;
                latchCallback.onLatchCountDown();
            }
        }

        if (sync) {
            try {
                // A task that completes inside execute may already have counted down before this
                // wait. An interrupt is only logged and wake returns.
                latch.await();
            } catch (InterruptedException e) {
                logger.error("WakeupAgent await exception:\n", e);
            }
        }
    }

    /**
     * This can run on whichever thread a task reports from. running is cleared here rather than in
     * wake, which marks the end of the run.
     */
    private void onCountDown(int[] wakeupCode,
                             WakeupTask.WakeupCallback callback,
                             String[] wakeupMsg,
                             int[] wolCode,
                             String[] wolMsg) {
        latch.countDown();

        // For example, with both tasks enabled, a WOL error 3 and a wakeup success give onSuccess
        // with the wakeup message. The WOL code is then discarded.
        if (0 == latch.getCount()) {
            if (wakeupEnabled) {
                if (wakeupCode[0] == 0)
                    callback.onSuccess(wakeupMsg[0]);
                else
                    callback.onError(wakeupCode[0], wakeupMsg[0]);
            } else if (wolEnabled) {
                if (wolCode[0] == 0)
                    callback.onSuccess(wolMsg[0]);
                else
                    callback.onError(wolCode[0], wolMsg[0]);
            }
            running = false;
        }
    }
}
