/*
 * Runs a loop on its own task thread that takes SessionCmdBean commands from a shared blocking
 * queue and hands each to the callback registered for its header. The public register methods
 * reach the inner runnable through getRunnable() and change a concurrent map, so callbacks can be
 * added or removed while the loop is blocked or dispatching. Commands whose header has no callback
 * are taken and dropped. The loop ends when the thread is interrupted or the queue is null, which
 * is the case with the no-argument constructor.
 */
package com.galsario.remote.session.receiver;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.utils.thread.ThreadUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmdMessageReceiver extends ThreadUtils.NamedFutureTask {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Session");

    public CmdMessageReceiver() {
        this(new CmdReceiverRunnable(null), null, "CmdMessageReceiver");
    }

    public CmdMessageReceiver(LinkedBlockingQueue<SessionCmdBean> queue) {
        this(new CmdReceiverRunnable(queue), null, "CmdMessageReceiver");
    }

    private CmdMessageReceiver(Runnable runnable, Object value, String name) {
        super(runnable, value, name);
    }

    /**
     * The cast expects getRunnable() to return the CmdReceiverRunnable passed in the constructor.
     */
    public void registerCallback(String cmdHeader, CmdCallback callback) {
        if (getRunnable() != null) {
            CmdReceiverRunnable receiverRunnable = (CmdReceiverRunnable) getRunnable();
            receiverRunnable.putCallback(cmdHeader, callback);
        }
    }

    public void unregisterCallback(String cmdHeader) {
        if (getRunnable() != null) {
            CmdReceiverRunnable receiverRunnable = (CmdReceiverRunnable) getRunnable();
            receiverRunnable.removeCallback(cmdHeader);
        }
    }

    public void clearCallbacks() {
        if (getRunnable() != null) {
            CmdReceiverRunnable receiverRunnable = (CmdReceiverRunnable) getRunnable();
            receiverRunnable.clearCallbacks();
        }
    }

    private static class CmdReceiverRunnable implements Runnable {
        private final LinkedBlockingQueue<SessionCmdBean> queue;
        private ConcurrentHashMap<String, CmdCallback> callbacks = new ConcurrentHashMap<>();
        private boolean running = true;

        public CmdReceiverRunnable(LinkedBlockingQueue<SessionCmdBean> queue) {
            this.queue = queue;
        }

        /**
         * putIfAbsent keeps the first callback for a header, so registering again has no effect
         * until removeCallback drops it.
         */
        private void putCallback(String cmdHeader, CmdCallback callback) {
            callbacks.putIfAbsent(cmdHeader, callback);
        }

        private void removeCallback(String cmdHeader) {
            callbacks.remove(cmdHeader);
        }

        private void clearCallbacks() {
            callbacks.clear();
        }

        @Override
        public void run() {
            LOG.debug("+");
            running = false;

            while (true) {
                // Checked before each take, so an interrupt raised between commands stops the loop
                // before it blocks again.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                if (queue == null) {
                    break;
                }
                if (!takeAndDispatch()) {
                    break;
                }
            }

            running = true;
            LOG.debug("-");
        }

        /**
         * Returns true after one command is taken and dispatched, and false when the queue is null
         * or the wait is interrupted.
         */
        private boolean takeAndDispatch() {
            if (queue != null) {
                try {
                    final SessionCmdBean msg = queue.take();
                    final String header = msg.getHeader();
                    final CmdCallback callbackcmdhandler = callbacks.get(header);
                    if (callbackcmdhandler != null) {
                        // Runs on the receiver thread. An unchecked exception from the callback is
                        // not caught and ends run().
                        callbackcmdhandler.onCommand(msg);
                    }

                    return true;
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that take() cleared when throwing, so code after
                    // run() can still see it.
                    Thread.currentThread().interrupt();
                    LOG.trace("CmdMessageReceiverRunnable exception:\n", e);
                }
            }

            return false;
        }
    }

    public interface CmdCallback {
        void onCommand(SessionCmdBean bean);
    }
}
