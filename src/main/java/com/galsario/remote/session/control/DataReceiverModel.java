/*
 * Contract for running and ending a DataMessageReceiver, and for attaching or removing one
 * SessionEvent handler on it.
 */
package com.galsario.remote.session.control;

import com.galsario.remote.session.connect.SessionEvent;
import com.galsario.remote.session.receiver.DataMessageReceiver;

public interface DataReceiverModel {

    void start(DataMessageReceiver receiver);

    void stop(DataMessageReceiver receiver);

    void start(DataMessageReceiver receiver, SessionEvent sessionEvent);

    void stop(DataMessageReceiver receiver, SessionEvent sessionEvent);
}
