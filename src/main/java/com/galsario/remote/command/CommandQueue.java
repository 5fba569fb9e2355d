/*
 * Holds pending remote commands, a state code and an error text behind one monitor, and reports
 * changes through java.util.Observable. Enqueue notifies with no argument and a real state change
 * notifies with the new state, while error updates and reset only change fields. Consumers copy
 * the list with getCommands and later drop the handled entries with removeCommands.
 */
package com.galsario.remote.command;

import com.galsario.fulong.json.FulongCommandJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandQueue extends Observable {
    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    private static CommandQueue instance = null;

    public static CommandQueue getInstance() {
        if (instance == null) {
            synchronized (CommandQueue.class) {
                if (instance == null) {
                    instance = new CommandQueue();
                }
            }
        }
        return instance;
    }

    private int state = 0;
    private String error = null;
    private List<FulongCommandJson> commands = new ArrayList<>();

    /**
     * Observers are notified outside the lock and only when the value differs, so calling
     * setState(2) twice notifies once.
     */
    public void setState(int state) {
        boolean isChanged = false;
        synchronized(this) {
            if (state != this.state) {
                this.state = state;
                isChanged = true;
            }
        }
        if (isChanged) {
            setChanged();
            notifyObservers(this.state);
        }
    }

    public synchronized void setError(String error) {
        if (this.error != error) {
            this.error = error;
            logger.trace("error:{}", error);
        }
    }
    public void enqueue(FulongCommandJson command) {
        if (command == null) {
            return;
        }
        synchronized (this) {
            commands.add(command);
        }
        // setChanged must precede notifyObservers, since Observable skips the notification unless
        // the changed flag is set.
        setChanged();
        notifyObservers();
    }

    public synchronized boolean removeCommands(List<FulongCommandJson> commands) {
        return this.commands.removeAll(commands);
    }

    public synchronized List<FulongCommandJson> getCommands() {
        return new ArrayList<>(commands);
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized String getError() {
        return error;
    }

    public synchronized void reset() {
        state = 0;
        error = null;
        commands.clear();
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
        setChanged();
        observer.update(this, null);
    }
}
