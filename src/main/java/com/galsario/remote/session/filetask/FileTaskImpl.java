/*
 * Mutable record behind FileTask that FileTaskRegistry fills through setters. Which fields are set
 * depends on the task type, and the rest stay null.
 */
package com.galsario.remote.session.filetask;

import com.galsario.remote.filemanager.FileManagerJni;

public class FileTaskImpl implements FileTask {
    /**
     * Milliseconds from System.currentTimeMillis() taken when the registry creates the task.
     */
    private long timestamp;
    private TaskType type;

    /**
     * For FILE_FTC tasks firstPath holds the source side and secondPath the destination: on
     * FILE_DOWN the Windows path then the phone path, on FILE_UPLOAD the reverse.
     */
    private String firstPath;
    private String secondPath;

    private FileManagerJni.FileOpType operation;
    private FileDirection direction;
    private TaskStatus status;

    /**
     * NEW and DELETE operations set only oldName, RENAME sets both, and other operation types
     * leave both null.
     */
    private String oldName;
    private String newName;

    public FileTaskImpl() {
    }

    /**
     * The interface getters are final, so a subclass cannot change what callers of FileTask read.
     */
    @Override
    public final long getTimestamp() {
        return timestamp;
    }

    @Override
    public final TaskType getType() {
        return type;
    }

    @Override
    public final TaskStatus getStatus() {
        return status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(TaskType type) {
        this.type = type;
    }

    public String getFirstPath() {
        return firstPath;
    }

    public void setFirstPath(String firstPath) {
        this.firstPath = firstPath;
    }

    public String getSecondPath() {
        return secondPath;
    }

    public void setSecondPath(String secondPath) {
        this.secondPath = secondPath;
    }

    public FileManagerJni.FileOpType getOperation() {
        return operation;
    }

    public void setOperation(FileManagerJni.FileOpType operation) {
        this.operation = operation;
    }

    public FileDirection getDirection() {
        return direction;
    }

    public void setDirection(FileDirection direction) {
        this.direction = direction;
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }

    public String getOldName() {
        return oldName;
    }

    public void setOldName(String oldName) {
        this.oldName = oldName;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }
}
