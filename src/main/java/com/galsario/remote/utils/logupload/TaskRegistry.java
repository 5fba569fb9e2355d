/*
 * Keeps LogUploadTasks in a concurrent map keyed by their session code, so tasks can be looked up
 * by that code from any thread.
 */
package com.galsario.remote.utils.logupload;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskRegistry {
    private final Logger LOG = LoggerFactory.getLogger("ST-Main");
    private final ConcurrentHashMap<String, LogUploadTask> tasks = new ConcurrentHashMap<String, LogUploadTask>();

    public LogUploadTask getTask(String sessionCode) {
        // A null code returns null, because ConcurrentHashMap rejects null keys.
        return sessionCode != null ? tasks.get(sessionCode) : null;
    }

    public void addTask(String sessionCode, LogUploadTask task) {
        if (sessionCode != null && task != null) tasks.put(sessionCode, task);
    }

    public void removeTask(String sessionCode, LogUploadTask task) {
        // Removes the entry only while the code still maps to this exact task, so a newer task
        // under the same code is kept.
        tasks.remove(sessionCode, task);
    }
}
