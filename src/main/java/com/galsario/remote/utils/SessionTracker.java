/*
 * Process-wide registry of open sessions per remote device, kept in three maps keyed by device id,
 * one per session type, and mirrored into the stored server list. register and unregister update
 * the map for the session's type. They then save the session's server with its alias, last-seen
 * time and session-type flag updated. getSessionId, containsSession and isSessionActive read the
 * maps. getInstance builds the single instance lazily, opening the database from the first Context
 * passed.
 */
package com.galsario.remote.utils;

import android.content.Context;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.database.ServerBuilder;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.ServerListViewModel;
import com.galsario.remote.database.repository.ItemRepository;
import com.galsario.remote.session.builder.Session;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionTracker {
    private final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    /**
     * Created and read only inside the class-locked getInstance.
     */
    private static SessionTracker instance;

    private ServerListViewModel repository;
    /**
     * Device id mapped to session id, one map per type; ConcurrentHashMap allows concurrent reads
     * and writes without extra locking.
     */
    private ConcurrentHashMap<String, Long> desktopSessions = new ConcurrentHashMap<String, Long>();
    private ConcurrentHashMap<String, Long> fileTransferSessions = new ConcurrentHashMap<String, Long>();
    private ConcurrentHashMap<String, Long> cameraSessions = new ConcurrentHashMap<String, Long>();

    /**
     * Builds the persistence chain used for saving servers: server database, item DAO, repository,
     * then view model.
     */
    private SessionTracker(Context context) {
        ServerRoomDatabase db = ServerRoomDatabase.getDatabase(context);
        repository = new ServerListViewModel(new ItemRepository(db.itemDao()));
    }

    /**
     * Once the instance exists, later calls ignore their context argument.
     */
    public synchronized static SessionTracker getInstance(Context context) {
        if (instance == null) {
            instance = new SessionTracker(context);
        }
        return instance;
    }

    public void register(String origAlias, Session session) {
        LOG.trace("");
        String deviceId = session.deviceId;
        ServerBean remoteServerBean = session.server;
        Session.SESSION_TYPE type = session.sessionType;

        // putIfAbsent keeps the first session id for a device, so a second register for the same
        // device and type leaves the stored id unchanged, though the server is still saved.
        putSession(deviceId, session.sessionId, type);

        // The session's own ServerBean is changed in place before it is converted and saved.
        remoteServerBean.setAlias(origAlias);
        remoteServerBean.setLastSeen(session.getStartTime());
        remoteServerBean.updateSessionType(type, true);

        repository.saveServer(ServerBuilder.fromBean(remoteServerBean));
    }

    public void unregister(String origAlias, Session session) {
        LOG.trace("");
        String deviceId = session.deviceId;
        ServerBean remoteServerBean = session.server;
        Session.SESSION_TYPE type = session.sessionType;

        // Removal is by device id only, so it drops whatever id is stored for that device and
        // type.
        removeSession(deviceId, type);

        remoteServerBean.setAlias(origAlias);
        // Last-seen comes from the session's start time here too, not from the time of closing.
        remoteServerBean.setLastSeen(session.getStartTime());
        remoteServerBean.updateSessionType(type, false);

        repository.saveServer(ServerBuilder.fromBean(remoteServerBean));
    }

    private void putSession(String uuid, long sesssionId, Session.SESSION_TYPE sessionType) {
        LOG.trace("Main new session id, uuid:{}, sessionId:{}", uuid, sesssionId);
        ConcurrentHashMap<String, Long> sessionMap = getSessionMap(sessionType);
        if (sessionMap != null) {
            sessionMap.putIfAbsent(uuid, sesssionId);
        }
    }

    private void removeSession(String uuid, Session.SESSION_TYPE sesstionType) {
        LOG.trace("Main remove session id, uuid:{}", uuid);
        ConcurrentHashMap<String, Long> sessionMap = getSessionMap(sesstionType);
        if (sessionMap != null) {
            sessionMap.remove(uuid);
        }
    }

    /**
     * Any other session type maps to null. Callers then skip the map: puts and removes do nothing,
     * and lookups report nothing found.
     */
    private ConcurrentHashMap<String, Long> getSessionMap(Session.SESSION_TYPE sessionType) {
        switch (sessionType) {
            case DESKTOP:
                return desktopSessions;
            case CAMERA:
                return cameraSessions;
            case FILE_TRANSFER:
                return fileTransferSessions;
        }
        return null;
    }

    /**
     * The map is chosen by the server's stored session type, and -1 is returned when the device
     * has no entry.
     */
    public long getSessionId(ServerBean server) {
        String deviceId = server.getUuid();
        long result = -1;
        ConcurrentHashMap<String, Long> sessionMap = getSessionMap(server.getSessionType());
        if (sessionMap != null && sessionMap.get(deviceId) != null) {
            result = sessionMap.get(deviceId);
        }
        return result;
    }

    public boolean containsSession(String uuid, Session.SESSION_TYPE sessionType) {
        boolean result = false;
        ConcurrentHashMap<String, Long> sessionMap = getSessionMap(sessionType);
        if (sessionMap != null) {
            result = sessionMap.containsKey(uuid);
        }
        return result;
    }

    /**
     * Same lookup as getSessionId, but it only tests whether the entry is present.
     */
    public boolean isSessionActive(ServerBean server) {
        String deviceId = server.getUuid();
        boolean result = false;
        ConcurrentHashMap<String, Long> sessionMap = getSessionMap(server.getSessionType());
        if (sessionMap != null) {
            result = sessionMap.containsKey(deviceId);
        }
        return result;
    }
}
