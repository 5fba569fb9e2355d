/*
 * Tracks inactivity as ACTIVE, IDLE and TIMEOUT states driven by delayed Handler messages. start
 * schedules MSG_IDLE after timeoutMillis. When it fires, the handler schedules MSG_TIMEOUT after
 * idleMillis and enters IDLE, and MSG_TIMEOUT then enters TIMEOUT. reset reschedules MSG_IDLE and
 * returns to ACTIVE if a timeout was pending; stop cancels both messages. Each actual state change
 * is reported to the single listener and then to the Observable observers, under the timer's own
 * lock.
 */
package com.galsario.remote.idle;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultIdleTimer extends Observable implements IdleTimer {
    private final Logger log = LoggerFactory.getLogger("ST-Main");
    private IdleTimer.Listener listener;
    private boolean active = false;

    private long timeoutMillis = 0;
    private long idleMillis = 0;
    private IdleTimer.State state = IdleTimer.State.ACTIVE;

    /**
     * A Handler created with no Looper argument binds to the Looper of the creating thread, so the
     * timer must be built on a thread that has one.
     */
    private final TimerHandler timerHandler = new TimerHandler();

    public DefaultIdleTimer setListener(final Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * A repeated state is dropped, so the same state is never reported twice in a row. setChanged
     * is required here, otherwise notifyObservers does nothing.
     */
    private synchronized void setState(IdleTimer.State state) {
        if (this.state == state) return;
        this.state = state;
        // listener
        if (null != listener) {
            switch (state) {
                case ACTIVE: listener.onActive(); break;
                case IDLE: listener.onIdle(); break;
                case TIMEOUT: listener.onTimeout(); break;
            }
        }
        // observer
        setChanged();
        notifyObservers();
    }

    @Override
    public void addObserver(final Observer observer) {
        log.trace("observer:{}", observer);
        super.addObserver(observer);
        if (null != observer) {
            // sync with the current state immediately
            observer.update(this, null);
        }
    }

    @Override
    public synchronized void start(long timeoutMillis, long idleMillis) {
        this.active = true;
        this.timeoutMillis = timeoutMillis;
        this.idleMillis = idleMillis;
        // Handler times are on the uptime clock. For example, start(60000, 30000) gives IDLE after
        // 60 s and TIMEOUT 30 s later.
        this.timerHandler.sendEmptyMessageAtTime(MSG_IDLE, SystemClock.uptimeMillis() + this.timeoutMillis);
        setState(IdleTimer.State.ACTIVE);
    }

    @Override
    public synchronized void stop() {
        this.active = false;
        this.timerHandler.removeMessages(MSG_IDLE);
        this.timerHandler.removeMessages(MSG_TIMEOUT);
        setState(IdleTimer.State.ACTIVE);
    }

    @Override
    public synchronized void reset() {
        // Before start or after stop, reset does nothing. A pending MSG_TIMEOUT means the timer is
        // in IDLE, so it is cancelled and the state returns to ACTIVE. In TIMEOUT no message is
        // pending, so the state stays TIMEOUT while MSG_IDLE is rescheduled.
        if (!active) return;
        if (this.timerHandler.hasMessages(MSG_TIMEOUT)) {
            this.timerHandler.removeMessages(MSG_TIMEOUT);
            setState(IdleTimer.State.ACTIVE);
        }
        this.timerHandler.removeMessages(MSG_IDLE);
        this.timerHandler.sendEmptyMessageAtTime(MSG_IDLE, SystemClock.uptimeMillis() + this.timeoutMillis);
    }

    private static final int MSG_IDLE = 1;
    private static final int MSG_TIMEOUT = 2;

    private class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg){
            synchronized (DefaultIdleTimer.this) {
                // active is checked again under the lock, so a message delivered while stop was
                // running has no effect.
                if (!active) return;
                switch (msg.what) {
                    case MSG_IDLE:
                        DefaultIdleTimer.this.timerHandler.sendEmptyMessageAtTime(MSG_TIMEOUT, SystemClock.uptimeMillis() + idleMillis);
                        setState(IdleTimer.State.IDLE);
                        break;
                    case MSG_TIMEOUT:
                        setState(IdleTimer.State.TIMEOUT);
                        break;
                    default:
                        throw new RuntimeException("Unknown message " + msg);
                }
            }
        }
    }
}
