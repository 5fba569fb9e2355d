/*
 * Mirrors CmdMessageReceiver for SessionMessage data: a task-thread loop takes messages from a
 * blocking queue and calls the DataCallback registered for each message's type name, dropping
 * messages that have none. Callbacks live in a concurrent map that the outer class changes while
 * the loop runs. The loop stops on interrupt, on a null queue (as with the no-argument
 * constructor), or when a callback throws an unchecked exception.
 */
package com.galsario.remote.session.receiver;

import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.utils.thread.ThreadUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataMessageReceiver extends ThreadUtils.NamedFutureTask {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Session");

    public DataMessageReceiver() {
        this(new DataReceiverRunnable(null), null, "DataMessageReceiver");
    }

    public DataMessageReceiver(LinkedBlockingQueue<SessionMessage> queue) {
        this(new DataReceiverRunnable(queue), null, "DataMessageReceiver");
    }

    private DataMessageReceiver(Runnable runnable, Object value, String name) {
        super(runnable, value, name);
    }

    /**
     * Uses putIfAbsent underneath, so the first callback for a type name wins until
     * unregisterCallback removes it.
     */
    public void registerCallback(String messageType, DataCallback callback) {
        if (getRunnable() != null) {
            DataReceiverRunnable receiverRunnable = (DataReceiverRunnable) getRunnable();
            receiverRunnable.putCallback(messageType, callback);
        }
    }

    public void unregisterCallback(String messageType) {
        if (getRunnable() != null) {
            DataReceiverRunnable receiverRunnable = (DataReceiverRunnable) getRunnable();
            receiverRunnable.removeCallback(messageType);
        }
    }

    public void clearCallbacks() {
        if (getRunnable() != null) {
            DataReceiverRunnable receiverRunnable = (DataReceiverRunnable) getRunnable();
            receiverRunnable.clearCallbacks();
        }
    }

    /**
     * Public, but its callback methods are private and reachable only through DataMessageReceiver.
     */
    public static class DataReceiverRunnable implements Runnable {
        private final LinkedBlockingQueue<SessionMessage> queue;
        private final ConcurrentHashMap<String, DataCallback> callbacks = new ConcurrentHashMap<>();
        private boolean running = true;

        public DataReceiverRunnable(LinkedBlockingQueue<SessionMessage> queue) {
            this.queue = queue;
        }

        private void putCallback(String messageType, DataCallback callback) {
            callbacks.putIfAbsent(messageType, callback);
        }

        private void removeCallback(String messageType) {
            callbacks.remove(messageType);
        }

        private void clearCallbacks() {
            callbacks.clear();
        }

        @Override
        public void run() {
            LOG.debug("+");
            running = false;

            while (true) {
                // Checked before each take, so an interrupt that arrives between messages ends the
                // loop without blocking again.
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
         * Blocks until one message arrives. ret stays false unless a message was taken, so a null
         * queue or an interrupted wait makes run() stop.
         */
        private boolean takeAndDispatch() {
            LOG.trace("+");
            boolean ret = false;

            if (queue != null) {
                try {
                    final SessionMessage msg = queue.take();
                    final String type = msg.getTypeName();
                    // A type name with no callback means the message is consumed and discarded,
                    // not requeued.
                    final DataCallback handler = callbacks.get(type);
                    if (handler != null) {
                        handler.onData(msg);
                    }

                    ret = true;
                } catch (InterruptedException e) {
                    // Sets the interrupt flag again because take() clears it when it throws.
                    Thread.currentThread().interrupt();
                    LOG.trace("DataMessageReceiverRunnable exception:\n", e);
                }
            }

            LOG.trace("-, ret:{}", ret);
            return ret;
        }
    }

    public interface DataCallback {
        void onData(SessionMessage msg);
    }
}
