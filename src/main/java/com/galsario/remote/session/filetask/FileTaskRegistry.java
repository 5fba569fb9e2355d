/*
 * Process-wide singleton that keeps an in-memory history of file-transfer session tasks, grouped
 * by device uuid and then by session type. Session events arrive through onSessionEvent, which
 * turns connect starts, finishes and pause errors into connect tasks, while callers add file
 * operation and transfer tasks directly. Each add method validates its input, creates the list on
 * first use and appends a new FileTaskImpl stamped with the current time. All reads and writes of
 * the nested map go through methods synchronized on the instance, because the inner HashMap and
 * ArrayList are not thread-safe.
 */
package com.galsario.remote.session.filetask;

import android.text.TextUtils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.filemanager.FileManagerJni;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTaskRegistry implements FileTaskManager {
    private final Logger LOG = LoggerFactory.getLogger("ST-Log");

    private static FileTaskRegistry instance = null;
    /**
     * The outer map is concurrent, but the inner HashMap and ArrayList depend on the instance
     * lock. Lists are only ever created for FILE_TRANSFER.
     */
    private final ConcurrentHashMap<String, Map<Session.SESSION_TYPE, List<FileTask>>> tasksByUuid = new ConcurrentHashMap<>();

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls still get one
     * instance.
     */
    public synchronized static FileTaskManager getInstance() {
        if (instance == null) {
            instance = new FileTaskRegistry();
        }
        return instance;
    }

    @Override
    public synchronized void addConnectTask(String uuid, Session.SESSION_TYPE sessionType, FileTask.TaskStatus status) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        if (sessionType == null) {
            return;
        }
        // Tasks are kept only for FILE_TRANSFER sessions, and every other type is dropped
        // silently, as in the other add methods.
        if (sessionType != Session.SESSION_TYPE.FILE_TRANSFER) {
            return;
        }

        // getTasks cannot throw here because the uuid and type were already checked. A null result
        // means no list exists yet.
        List<FileTask> tasks = getTasks(uuid, sessionType);
        if (tasks == null) {
            tasks = createTaskList(uuid, sessionType);
        }

        final FileTaskImpl task = new FileTaskImpl();
        task.setType(FileTask.TaskType.SESSION_CONNECT);
        task.setTimestamp(System.currentTimeMillis());
        task.setStatus(status);
        tasks.add(task);
    }

    @Override
    public synchronized void addOperationTask(final String uuid, final Session.SESSION_TYPE sessionType, final FileManagerJni.FileOpType opType, final FileTask.TaskStatus status,
                                              final String oldName, final String newName) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        if (sessionType == null) {
            return;
        }
        if (sessionType != Session.SESSION_TYPE.FILE_TRANSFER) {
            return;
        }

        List<FileTask> tasks = getTasks(uuid, sessionType);
        if (tasks == null) {
            tasks = createTaskList(uuid, sessionType);
        }

        FileTaskImpl task = new FileTaskImpl();
        task.setType(FileTask.TaskType.FILE_OPERATION);
        task.setTimestamp(System.currentTimeMillis());
        task.setOperation(opType);

        // opType must be non-null, because switching on a null enum throws NullPointerException.
        // Operation types other than the three listed carry no names.
        switch (opType) {
            case NEW:
            case DELETE:
                task.setOldName(oldName);
                break;
            case RENAME:
                task.setOldName(oldName);
                task.setNewName(newName);
                break;
        }

        task.setStatus(status);

        tasks.add(task);
    }

    @Override
    public synchronized void addFtcTask(String uuid, Session.SESSION_TYPE sessionType, FileTask.FileDirection direction, FileTask.TaskStatus status, String phonePath, String winPath) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        if (sessionType == null) {
            return;
        }
        if (sessionType != Session.SESSION_TYPE.FILE_TRANSFER) {
            return;
        }

        List<FileTask> tasks = getTasks(uuid, sessionType);
        if (tasks == null) {
            tasks = createTaskList(uuid, sessionType);
        }

        FileTaskImpl task = new FileTaskImpl();
        task.setType(FileTask.TaskType.FILE_FTC);
        task.setTimestamp(System.currentTimeMillis());
        task.setDirection(direction);

        // For example, FILE_DOWN with winPath "w" and phonePath "p" stores first "w" and second
        // "p", while FILE_UPLOAD stores first "p" and second "w". A null direction makes the
        // switch throw NullPointerException.
        switch (direction) {
            case FILE_DOWN:
                task.setFirstPath(winPath);
                task.setSecondPath(phonePath);
                break;
            case FILE_UPLOAD:
                task.setFirstPath(phonePath);
                task.setSecondPath(winPath);
                break;
        }

        task.setStatus(status);

        tasks.add(task);
    }

    @Override
    public synchronized List<FileTask> getTasks(String uuid, Session.SESSION_TYPE sessionType) {
        if (TextUtils.isEmpty(uuid) || sessionType == null) {
            throw new IllegalArgumentException("uuid and sessionType should not be null");
        }

        final Map<Session.SESSION_TYPE, List<FileTask>> TasksBySessionType = tasksByUuid.get(uuid);
        if (TasksBySessionType == null) {
            return null;
        }

        List<FileTask> tasks = TasksBySessionType.get(sessionType);
        if (tasks == null) {
            return null;
        }

        return tasks;
    }

    /**
     * Installs a fresh per-uuid map holding only this session type and replaces any map already
     * stored for the uuid. Each caller runs it under the instance lock after getTasks returned
     * null.
     */
    private List<FileTask> createTaskList(String uuid, Session.SESSION_TYPE sessionType) {
        LOG.trace("uuid:{}, sessionType:{}", uuid, sessionType);

        Map<Session.SESSION_TYPE, List<FileTask>> tasksByUuid = new HashMap<>();
        List<FileTask> tasks = new ArrayList<>();
        tasksByUuid.put(sessionType, tasks);
        this.tasksByUuid.put(uuid, tasksByUuid);

        return tasks;
    }

    @Override
    public synchronized void clearTasks(final String uuid, final Session.SESSION_TYPE sessionType) {
        // Unlike getTasks, this does not validate: a null uuid makes ConcurrentHashMap.get throw
        // NullPointerException, while an unknown uuid or type is ignored.
        final Map<Session.SESSION_TYPE, List<FileTask>> TasksBySessionType = tasksByUuid.get(uuid);
        if (TasksBySessionType == null) {
            return;
        }

        List<FileTask> tasks = TasksBySessionType.get(sessionType);
        if (tasks == null) {
            return;
        }

        // Empties the list but keeps the map entries, so the next add reuses the same list.
        tasks.clear();
    }

    /**
     * Not synchronized itself; each add call takes the instance lock on its own.
     */
    @Override
    public void onSessionEvent(SessionBuilder bean) {
        if (bean == null) {
            return;
        }

        SessionBuilder.SessionPhase phase = bean.getStatus();
        if (phase == null) {
            return;
        }

        // STARTED records a START connect task, FINISH a SUCCESS one, PAUSE goes through
        // handleError, and any other phase records nothing.
        switch (phase) {
            case STARTED:
                addConnectTask(bean.getDeviceId(), bean.getSessionType(), FileTask.TaskStatus.START);
                break;
            case PAUSE:
                handleError(bean);
                break;
            case FINISH:
                addConnectTask(bean.getDeviceId(), bean.getSessionType(), FileTask.TaskStatus.SUCCESS);
                break;
        }
    }

    /**
     * Decides whether a pause counts as a failed connect. ERROR_AUTH_EMPTY_PWD and
     * ERROR_AUTH_NEED_OSC record nothing, ERROR_AUTH_FAILED depends on the returned authAck code,
     * and every other error records FAILED.
     */
    private void handleError(SessionBuilder bean) {
        final SessionBuilder.SessionBuilderResult result = bean.buildResult();
        if (result == null) {
            return;
        }

        final SessionBuilder.SessionBuilderError error = result.error;
        if (error == null) {
            return;
        }

        switch (error) {
            case ERROR_AUTH_EMPTY_PWD:
            case ERROR_AUTH_NEED_OSC:
                break;
            // A null authAck records FAILED; a non-null one is checked by code below.
            case ERROR_AUTH_FAILED:
                if (result.authAck != null) {
                    switch (result.authAck.intValue()) {
                        // these auth result codes are not recorded as a failed connect
                        case 17:
                        case 12:
                        case 13:
                            break;
                        // Code 1 records FAILED only when no ServerBean is known or it reports
                        // hasForceAuthBit5(). For example, code 1 with a ServerBean whose flag is
                        // false records nothing.
                        case 1:
                            final ServerBean serverBean = bean.getServerBean();
                            if (serverBean == null || serverBean.hasForceAuthBit5()) {
                                addConnectTask(bean.getDeviceId(), bean.getSessionType(), FileTask.TaskStatus.FAILED);
                            }
                            break;
                        default:
                            addConnectTask(bean.getDeviceId(), bean.getSessionType(), FileTask.TaskStatus.FAILED);
                            break;
                    }
                } else {
                    addConnectTask(bean.getDeviceId(), bean.getSessionType(), FileTask.TaskStatus.FAILED);
                }
                break;
            default:
                addConnectTask(bean.getDeviceId(), bean.getSessionType(), FileTask.TaskStatus.FAILED);
                break;
        }
    }
}
