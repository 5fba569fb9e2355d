/*
 * Runs and cancels a DataMessageReceiver, and registers SessionEvent handlers on it, each under
 * the name of the handler's type. The single-argument start and stop hand the receiver to
 * ThreadUtils.execute or call cancelAndWait(true). The two-argument pair adds or removes a
 * DataMessageCallback. That callback picks a delivery method from the handler's runtime type and
 * casts the message to the matching class. A message of the wrong class is caught as a
 * ClassCastException and logged. A null receiver or handler turns any method into a no-op.
 */
package com.galsario.remote.session.control.impl;

import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.bean.SessionMessage.ChatMessage;
import com.galsario.remote.bean.SessionMessage.CursorMessage;
import com.galsario.remote.bean.SessionMessage.FileTransferMessage;
import com.galsario.remote.bean.SessionMessage.ProfileMessage;
import com.galsario.remote.bean.SessionMessage.TransferDirection;
import com.galsario.remote.session.connect.SessionEvent;
import com.galsario.remote.session.connect.SessionEvent.ChatEvent;
import com.galsario.remote.session.connect.SessionEvent.CursorEvent;
import com.galsario.remote.session.connect.SessionEvent.FileTransferEvent;
import com.galsario.remote.session.connect.SessionEvent.ProfileEvent;
import com.galsario.remote.session.control.DataReceiverModel;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.session.receiver.DataMessageReceiver.DataCallback;
import com.galsario.remote.utils.thread.ThreadUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataReceiverModelImpl implements DataReceiverModel {

    private final Logger LOG = LoggerFactory.getLogger("ST-Session");

    @Override
    public void start(DataMessageReceiver receiver) {
        LOG.trace("receiver:{}", receiver);
        if (receiver != null)
            ThreadUtils.execute(receiver);
    }

    @Override
    public void stop(DataMessageReceiver receiver) {
        LOG.trace("receiver:{}", receiver);
        if (receiver != null) {
            try {
                // Blocks until the receiver has finished cancelling. An interrupt is logged and
                // not rethrown.
                receiver.cancelAndWait(true);
            } catch (InterruptedException e) {
                LOG.error("SessionDataReceiverModeImpl stop exception:\n", e);
            }
        }
    }

    @Override
    public void start(DataMessageReceiver receiver, SessionEvent handler) {
        if (receiver != null && handler != null) {
            // The key is the handler's type name, so stop with any handler of the same type
            // removes whatever callback is stored under that name.
            receiver.registerCallback(
                    handler.type.name(),
                    new DataMessageCallback(handler)
            );
        }
    }

    @Override
    public void stop(DataMessageReceiver receiver, SessionEvent handler) {
        if (receiver != null && handler != null) {
            receiver.unregisterCallback(handler.type.name());
        }
    }

    private class DataMessageCallback implements DataCallback {
        private final SessionEvent handler;

        public DataMessageCallback(SessionEvent handler) {
            super();
            this.handler = handler;
        }

        @Override
        public void onData(SessionMessage message) {
            if ( handler == null ) return;
            try {
                // The checks run in a fixed order, so a handler that implements several of these
                // interfaces gets only the first match. A handler matching none of them ignores
                // every message.
                if (handler instanceof ChatEvent) {
                    ((ChatEvent) handler).onChat((ChatMessage) message);
                } else if (handler instanceof CursorEvent) {
                    ((CursorEvent) handler).onCursor((CursorMessage) message);
                } else if (handler instanceof ProfileEvent) {
                    ((ProfileEvent) handler).onProfile((ProfileMessage) message);
                } else if (handler instanceof FileTransferEvent) {
                    // Casting null succeeds, hence the null check below. The other branches pass a
                    // null message straight on to the handler.
                    FileTransferMessage ftMsg = (FileTransferMessage) message;
                    if (ftMsg != null) {
                        // DOWNLOAD goes to onFileTransferUpdate and UPLOAD goes to onFileTransfer.
                        // Any other direction is dropped.
                        if (ftMsg.direction == TransferDirection.DOWNLOAD) {
                            ((FileTransferEvent) this.handler).onFileTransferUpdate(ftMsg);
                        } else if (ftMsg.direction == TransferDirection.UPLOAD) {
                            ((FileTransferEvent) this.handler).onFileTransfer(ftMsg);
                        }

                    }
                }
            }  catch (ClassCastException e) {
                LOG.error("Exception:\n", e);
            }
        }
    }
}
