/*
 * Wraps what the session layer delivers into typed messages and observable state holders. Each
 * SessionMessage subclass fixes one MessageType and a timestamp, and turns its byte payload into a
 * string through ByteUtils. Some payloads are then parsed as JSON with Gson into beans whose keys
 * are mapped by SerializedName. The nested Observable classes keep the latest display list,
 * settings, session info or pending clipboard message. Callers feed them raw bytes or a message,
 * and registered observers are notified, with new observers getting an immediate update or a
 * replay. Bean equality and hashing go through ObjectUtils so null fields compare without
 * throwing.
 */
package com.galsario.remote.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.ObjectUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base type of every message, carrying the type tag and timestamp set once by the subclass
 * constructor through the protected super call.
 */
public abstract class SessionMessage {
    /**
     * Shared by ClipboardMessage, SrsSettingsObservable and SessionInfoObservable; it uses the
     * same logger name as the per-instance loggers of the other two observables.
     */
    private final static Logger LOG = LoggerFactory.getLogger("ST-Session");
    private final MessageType type;

    /**
     * Returns the enum constant name, for example "COMMAND" for a CommandMessage or "CMPT" for a
     * CompatMessage.
     */
    public String getTypeName() {
        return type.name();
    }

    /**
     * Passed through as received from the session layer, with no unit conversion here.
     */
    public final long timestamp;

    protected SessionMessage(MessageType type, long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }

    /**
     * Command message
     */
    public static class CommandMessage extends SessionMessage {
        /**
         * the original command string
         */
        private final String commandJson;
        /**
         * parsed command data
         */
        public final CommandDataJson commandData;

        /**
         * private constructor
         *
         * @param timestamp   from session layer
         * @param commandJson command json string
         */
        private CommandMessage(final long timestamp, final String commandJson) {
            super(MessageType.COMMAND, timestamp);
            this.commandJson = commandJson;
            // Parsing happens eagerly in the constructor, so malformed JSON makes Gson throw out
            // of it. Gson gives null for a null or empty string, so commandData can be null.
            this.commandData = new Gson().fromJson(commandJson, CommandDataJson.class);
        }

        /**
         * constructor added for callback
         *
         * @param timestamp
         * @param payload   command string payload
         */
        public CommandMessage(long timestamp, byte[] payload) {
            // The payload is decoded with bytesToCString, as are compat and clipboard text.
            // Profile, chat, file names and the JSON given to the observables use bytesToString.
            this(timestamp, ByteUtils.bytesToCString(payload));
        }
    }

    /**
     * CMPT message
     */
    public static class CompatMessage extends SessionMessage {
        /**
         * Compat info
         */
        public final String content;

        /**
         * construct from string
         *
         * @param timestamp from session layer
         * @param content   Compat payload
         */
        private CompatMessage(long timestamp, String content) {
            super(MessageType.CMPT, timestamp);
            this.content = content;
        }

        /**
         * constructor added for callback
         *
         * @param timestamp callback from session layer
         * @param payload   CMPT payload
         */
        public CompatMessage(long timestamp, byte[] payload) {
            // Decoded the same way as command payloads, with bytesToCString.
            this(timestamp, ByteUtils.bytesToCString(payload));
        }
    }

    /**
     * Profile Message
     */
    public static class ProfileMessage extends SessionMessage {

        /**
         * profile content string
         */
        public final String profileContent;

        /**
         * constructor
         *
         * @param timestamp      from session layer
         * @param profileContent Profile received string
         */
        private ProfileMessage(long timestamp, String profileContent) {
            super(MessageType.PROFILE, timestamp);
            this.profileContent = profileContent;
        }

        /**
         * constructor
         *
         * @param timestamp callback from session layer
         * @param payload   profile payload
         */
        public ProfileMessage(long timestamp, byte[] payload) {
            // Unlike command and compat payloads, the profile is decoded with bytesToString.
            this(timestamp, ByteUtils.bytesToString(payload));
        }
    }

    /**
     * Display List
     */
    public static class DisplayListJson {
        /**
         * Left null when the key is absent. DisplayListObservable checks for that before sorting.
         */
        @SerializedName("displays")
        public List<DisplayMonitorJson> displays;
    }

    /**
     * class DisplayMonitorBean
     */
    public static class DisplayMonitorJson {

        @SerializedName("name")
        public String name;

        @SerializedName("id")
        public Long id;

        @SerializedName("active")
        public Integer active;

        @SerializedName("main")
        public Integer main;

        /**
         * checks if is this for all displays
         *
         * @return <code>true</code> if is all displays, <code>false</code> or others
         */
        public boolean isAllDisplays() {
            // Matches only when id is the Long 0xFFFFFFFFL (4294967295). A null id, or an id of
            // -1L, gives false because Long.equals compares boxed values exactly.
            return Long.valueOf(0xFFFFFFFFL).equals(id);
        }

        /**
         * checks if is this for active display
         *
         * @return <code>true</code> if is active, <code>false</code> or others
         */
        public boolean isActive() {
            // Only the value 1 counts as active. A null, 0 or 2 all give false.
            return Integer.valueOf(1).equals(active);
        }

        @Override
        public String toString() {
            return "DisplayMonitorBean{" +
                    "name='" + name + '\'' +
                    ", id=" + id +
                    ", active=" + active +
                    ", main=" + main +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The exact class check means an instance of a subclass never equals a plain
            // DisplayMonitorJson.
            if (o == null || getClass() != o.getClass()) return false;

            DisplayMonitorJson that = (DisplayMonitorJson) o;

            // Fields are compared one at a time, and the method returns false at the first
            // mismatch.
            if (!ObjectUtils.equalsCompat(name, that.name)) return false;
            if (!ObjectUtils.equalsCompat(id, that.id)) return false;
            if (!ObjectUtils.equalsCompat(active, that.active)) return false;
            return ObjectUtils.equalsCompat(main, that.main);

        }

        @Override
        public int hashCode() {
            // Hashes the same four fields that equals compares, so equal monitors get equal hash
            // codes.
            return ObjectUtils.deepHashCode(name, id, active, main);
        }
    }

    /**
     * Cursor Message
     */
    public static class CursorMessage extends SessionMessage {

        /**
         * image width
         */
        public final int width;

        /**
         * image height
         */
        public final int height;

        /**
         * cursor image data
         */
        public final byte[] imageData;

        /**
         * cursor request message
         *
         * @param timestamp from session layer
         * @param width     cursor image width
         * @param height    cursor image height
         * @param imageData image raw data
         */
        public CursorMessage(long timestamp, int width, int height, byte[] imageData) {
            super(MessageType.CURSOR, timestamp);
            this.width = width;
            this.height = height;
            // The caller's array is stored as given, with no copy, and the final field does not
            // stop its contents from changing.
            this.imageData = imageData;
        }
    }

    /**
     * Observable holding a pending clipboard message
     */
    public static class PendingMessageObservable extends Observable {

        /**
         * A per-instance logger under the same "ST-Session" name as the outer LOG.
         */
        private final Logger logger = LoggerFactory.getLogger("ST-Session");
        /**
         * pending message
         */
        private ClipboardMessage pendingMessage;

        /**
         * update the pending message & notify all registered observers
         */
        public void setPendingMessage(ClipboardMessage pendingMessage) {
            // The message is stored even though it is also sent to current observers, so the next
            // observer to register gets it again.
            this.pendingMessage = pendingMessage;
            // notifyObservers does nothing unless the changed flag is set first.
            setChanged();
            // The message is passed as the update argument, so observers do not need a getter.
            notifyObservers(pendingMessage);
        }

        @Override
        public synchronized void addObserver(Observer o) {
            // An empty trace entry only marks the call.
            logger.trace("");
            // The observer is registered before any replay, so it also receives later
            // setPendingMessage calls.
            super.addObserver(o);
            if (null != o) {
                // notify if any pending message
                if (null != pendingMessage) {
                    // The stored message goes only to this new observer, not to observers added
                    // earlier.
                    o.update(this, pendingMessage);
                    // Clearing it makes the replay one-shot. If A registers after a message
                    // arrives and then B registers, only A gets the replay.
                    pendingMessage = null;
                }
            }
        }
    }

    /**
     * Clipboard message
     */
    public static class ClipboardMessage extends SessionMessage {
        /**
         * This hides the base type field name; here it is the clipboard content kind, and only 0
         * yields text.
         */
        public final int type;
        public final String text;

        public ClipboardMessage(long timestamp, int type, byte[] payload) {
            super(MessageType.CLIPBOARD, timestamp);
            this.type = type;
            // For any type other than 0 the payload is not decoded at all and text stays null.
            if (type != 0) {
                // only text (type 0) is handled
                text = null;
                LOG.warn("Unsupported ClipBoard type:{}", type);
            } else {
                // Type 0 payloads are decoded with bytesToCString.
                text = ByteUtils.bytesToCString(payload);
            }
        }
    }

    /**
     * Settings Message
     */
    public static class SrsSettingsJson {

        /**
         * All fields are Integer, so a key missing from the JSON stays null. updateFrom can then
         * tell "not reported" apart from 0.
         */
        @SerializedName("BlankScreen")
        public Integer blankScreen;

        @SerializedName("CanEnableBlankScreen")
        public Integer canEnableBlankScreen;

        @SerializedName("LockInput")
        public Integer lockInput;

        @SerializedName("Fps")
        public Integer fps;

        @SerializedName("ShowCursor")
        public Integer showCursor;

        @Override
        public String toString() {
            return "SrsSettingsBean{" +
                    "BlankScreen=" + blankScreen +
                    ", CanEnableBlankScreen=" + canEnableBlankScreen +
                    ", LockInput=" + lockInput +
                    ", Fps=" + fps +
                    ", ShowCursor=" + showCursor +
                    '}';
        }

        /**
         * Just update with available (non-null) settings.
         *
         * @param latest new settings
         * @return True if any items has been updated, false otherwise.
         */
        private boolean updateFrom(SrsSettingsJson latest) {
            // Returns early when the whole object already equals the latest, using the
            // field-by-field equals below.
            if (ObjectUtils.equalsCompat(this, latest)) {
                // no change at all
                return false;
            }
            // A null latest carries no values, so nothing changes and false is returned.
            if (null == latest) {
                // null is like no any value
                return false;
            }
            // Each non-null reported field is applied by its setter, and |= gathers the results
            // without short-circuit so every field is still applied. For example, current {Fps=30,
            // LockInput=0} merged with latest {Fps=60} gives Fps=60, keeps LockInput=0 and returns
            // true.
            boolean settingsUpdated = false;
            Integer reported;
            // The assignment inside the condition reads each field once into reported before
            // testing it for null.
            if (null != (reported = latest.blankScreen)) {
                settingsUpdated |= setBlankScreen(reported);
            }
            if (null != (reported = latest.canEnableBlankScreen)) {
                settingsUpdated |= setCanEnableBlankScreen(reported);
            }
            if (null != (reported = latest.fps)) {
                settingsUpdated |= setFps(reported);
            }
            if (null != (reported = latest.lockInput)) {
                settingsUpdated |= setLockInput(reported);
            }
            if (null != (reported = latest.showCursor)) {
                settingsUpdated |= setShowCursor(reported);
            }

            return settingsUpdated;
        }

        private boolean setBlankScreen(Integer reported) {
            // This compares the Integer references. When they differ, the field is replaced and
            // true tells updateFrom that something was written.
            if (this.blankScreen != reported) {
                this.blankScreen = reported;
                return true;
            }
            return false;
        }

        private boolean setCanEnableBlankScreen(Integer reported) {
            if (this.canEnableBlankScreen != reported) {
                this.canEnableBlankScreen = reported;
                return true;
            }
            return false;
        }

        private boolean setLockInput(Integer reported) {
            if (this.lockInput != reported) {
                this.lockInput = reported;
                return true;
            }
            return false;
        }

        private boolean setFps(Integer reported) {
            if (this.fps != reported) {
                this.fps = reported;
                return true;
            }
            return false;
        }

        private boolean setShowCursor(Integer reported) {
            if (this.showCursor != reported) {
                this.showCursor = reported;
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the same five fields that equals checks, in the same order.
            return ObjectUtils.deepHashCode(blankScreen, canEnableBlankScreen, lockInput, fps, showCursor);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (null == obj) {
                return false;
            }
            // This is an instanceof test, not a class match, so a subclass instance can compare
            // equal here.
            if (!(obj instanceof SrsSettingsJson)) {
                return false;
            }
            SrsSettingsJson another = (SrsSettingsJson) obj;
            boolean result = true;
            // The && chain stops comparing after the first field that differs.
            result = result && ObjectUtils.equalsCompat(blankScreen, another.blankScreen);
            result = result && ObjectUtils.equalsCompat(canEnableBlankScreen, another.canEnableBlankScreen);
            result = result && ObjectUtils.equalsCompat(lockInput, another.lockInput);
            result = result && ObjectUtils.equalsCompat(fps, another.fps);
            result = result && ObjectUtils.equalsCompat(showCursor, another.showCursor);

            return result;
        }
    }

    /**
     * File Status Message
     */
    public static class FileTransferMessage extends SessionMessage {
        public final TransferDirection direction;
        public final String fileName;
        public final String filePath;
        public final long totalSize;
        public final long offset;
        public final TransferState state;

        /**
         * The private constructor takes already-decoded strings. The public byte[] constructor
         * below forwards to it.
         */
        private FileTransferMessage(long timestamp, TransferDirection direction, String fileName, String filePath, long totalSize, long offset, int state) {
            super(MessageType.FILE_TRANS, timestamp);
            this.direction = direction;
            this.fileName = fileName;
            this.filePath = filePath;
            this.totalSize = totalSize;
            this.offset = offset;
            // state is used as an ordinal into TransferState: 0 START, 1 TRANSFERING, 2 FINISH, 3
            // FAILED, 4 CANCEL. A value of 2 gives FINISH, and a value outside 0..4 throws
            // ArrayIndexOutOfBoundsException.
            this.state = TransferState.values()[state];
        }

        /**
         * @param timestamp Session layer timestamp
         * @param direction transfer direction
         * @param fileName  file name
         * @param filePath  file path
         * @param totalSize file size
         * @param offset    notified file offset
         * @param state     index into TransferState
         */
        public FileTransferMessage(long timestamp, TransferDirection direction, byte[] fileName, byte[] filePath, long totalSize, long offset, int state) {
            // The file name and path are both decoded with bytesToString before the private
            // constructor runs.
            this(timestamp, direction, ByteUtils.bytesToString(fileName), ByteUtils.bytesToString(filePath), totalSize, offset, state);
        }
    }

    public enum TransferDirection {
        DOWNLOAD,
        UPLOAD,
    }

    /**
     * The constant order is part of the contract because FileTransferMessage indexes values() with
     * the received number. Reordering or inserting a constant changes how incoming states are
     * read.
     */
    public enum TransferState {
        START,
        TRANSFERING,
        FINISH,
        FAILED,
        CANCEL,
    }

    /**
     * Display List Message
     */
    public static class DisplayListObservable extends Observable {

        private final Logger logger = LoggerFactory.getLogger("ST-Session");
        /**
         * parsed display list
         */
        private DisplayListJson displayList;

        /**
         * Returns the parsed list itself, sorted with the all-displays entry first. It is null
         * before any parse, after a null input and after a failed parse.
         */
        public List<DisplayMonitorJson> getDisplays() {
            return displayList != null ? displayList.displays : null;
        }

        /**
         * parse cJSON into DisplayBeanList
         *
         * @param displaysJson json string
         */
        private void parseDisplays(String displaysJson) {
            // Logs the raw JSON at trace level before parsing.
            logger.trace("displaysJson:{}", displaysJson);
            // A null string clears the list, and observers are still notified below.
            if (null == displaysJson) {
                // invalid json string
                displayList = null;
            } else {
                try {
                    // Gson can also return null here, for example for an empty string, and the
                    // null check on the next line then skips sorting.
                    displayList = new Gson().fromJson(displaysJson, DisplayListJson.class);
                    // move the all-displays entry to head
                    if (displayList != null && displayList.displays != null) {
                        // Collections.sort is stable and the comparator only ranks the
                        // all-displays entry, so the other monitors keep their received order. For
                        // example [A, B, ALL] becomes [ALL, A, B].
                        Collections.sort(displayList.displays, new DisplayComparator());
                    }
                } catch (Exception e) {
                    displayList = null;
                    logger.error("Json string to DisplayBeanList error :\n{}, \nThe json string is :\n{}", e, displaysJson);
                }
            }
            // Observers are notified after every parse, even when the result equals the previous
            // list or parsing failed.
            setChanged();
            notifyObservers();
        }

        /**
         * update parsed Display list & notify all registered observers
         */
        public void setFromBytes(byte[] bytes) {
            // Decodes the bytes and hands the string to parseDisplays, which does the storing and
            // notifying.
            String displaysJson = ByteUtils.bytesToString(bytes);
            parseDisplays(displaysJson);
        }

        @Override
        public synchronized void addObserver(Observer o) {
            logger.trace("");
            // A null observer is ignored without registering. A real one is added and then updated
            // at once with a null argument so it can read getDisplays.
            if (null != o) {
                super.addObserver(o);
                o.update(this, null);
            }
        }

        @Override
        public synchronized void deleteObserver(Observer o) {
            logger.trace("");
            // Only adds a trace entry. Removal is inherited unchanged.
            super.deleteObserver(o);
        }
    }


    /**
     * A comparator for display monitors
     *
     */
    public static final class DisplayComparator implements Comparator {

        /**
         * compare two display monitor
         */
        @Override
        public int compare(Object o1, Object o2) {
            // This is a raw Comparator, so elements that are not DisplayMonitorJson fail here with
            // ClassCastException. parseDisplays catches that.
            return compareDisplays((DisplayMonitorJson) o1, (DisplayMonitorJson) o2);
        }

        /**
         * Puts an all-displays entry ahead of the other entry and treats any two ordinary monitors
         * as equal.
         */
        public int compareDisplays(DisplayMonitorJson o1, DisplayMonitorJson o2) {
            if (o1.isAllDisplays()) {
                return -1;
            }
            if (o2.isAllDisplays()) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Observable tracking with SrsSettingsBean
     */
    public static class SrsSettingsObservable extends Observable {

        /**
         * current synced settings
         */
        private SrsSettingsJson settings;

        /**
         * current synced settings
         *
         * @return settings object
         */
        public SrsSettingsJson getSettings() {
            // Returns the live object that later updateFrom calls change in place. It is null
            // until the first successful parse.
            return settings;
        }

        /**
         * received from session layer, update local settings object if necessary and
         * notify registered observers
         *
         * @param buf byte buffer with a json string
         */
        public void setFromBytes(byte[] buf) {
            // A null buffer returns without touching state or notifying.
            if (buf == null) {
                // nothing get from session layer
                return;
            }
            String json = ByteUtils.bytesToString(buf);
            // An empty decoded string is ignored the same way, so observers are not notified.
            if (TextUtils.isEmpty(json)) {
                // buffer is string just like, but no valid ones
                return;
            }
            boolean isChanged = false;
            try {
                // Gson may still return null here, for example for the JSON literal null.
                SrsSettingsJson settings = new Gson().fromJson(json, SrsSettingsJson.class);
                // With no settings held yet, the parsed object is adopted whole. isChanged is true
                // exactly when it is non-null, as on a first payload {"Fps":30}.
                if (null == this.settings) {
                    // no local settings now, replace it by "settings"
                    isChanged = (this.settings != settings);
                    this.settings = settings;
                } else {
                    // Once settings exist, only the fields present in later payloads are merged,
                    // so a field left out keeps its earlier value.
                    isChanged = this.settings.updateFrom(settings);
                }
                if (isChanged) {
                    LOG.trace("isChanged, setSettings:{}", this.settings);
                    // something has changed, then notify all registered observers
                    setChanged();
                    // Observers get no argument and read the new values through getSettings.
                    notifyObservers();
                }
            } catch (AssertionError e) {
                LOG.error("Json string to SrsSettingsBean error :\n", e);
            } catch (Exception e) {
                // Other failures, such as JsonSyntaxException, are logged together with the
                // offending JSON.
                LOG.error("Json string to SrsSettingsBean error :\n{}, \nThe json string is :\n{}", e, json);
            }
        }

        /**
         * Add an observer to this observable
         *
         * @param o the new observer to be added
         */
        @Override
        public synchronized void addObserver(Observer o) {
            // Only a trace entry. Registration is inherited from Observable.
            LOG.trace("");
            super.addObserver(o);
            // A new observer is updated at once with a null argument so it can pull the current
            // settings, which may still be null.
            if (null != o) {
                // notify with null data
                o.update(this, null);
            }
        }

        /**
         * remove an observer
         *
         * @param o the observer need to be removed.
         */
        @Override
        public synchronized void deleteObserver(Observer o) {
            // Only adds a trace entry. Removal itself is inherited unchanged.
            LOG.trace("");
            super.deleteObserver(o);
        }
    }

    /**
     * Session Info Message
     */
    public static final class SessionsInfoJson {

        /**
         * Sessions info node
         */
        @SerializedName("sessions")
        public List<SessionNodeJson> sessions;

        /**
         * One entry of the "sessions" array, with every field boxed so a missing key stays null.
         */
        public static final class SessionNodeJson {
            @SerializedName("name")
            public String name;

            @SerializedName("sessionname")
            public String sessionName;

            @SerializedName("id")
            public Integer id;

            @SerializedName("status")
            public String status;

            @SerializedName("checked")
            public Boolean checked;

            @Override
            public String toString() {
                return "SessionInfoNode{" +
                        "name='" + name + '\'' +
                        ", sessionname='" + sessionName + '\'' +
                        ", id=" + id +
                        ", status='" + status + '\'' +
                        ", checked=" + checked +
                        '}';
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                // The exact class check keeps equals symmetric between nodes.
                if (o == null || getClass() != o.getClass()) return false;

                SessionNodeJson that = (SessionNodeJson) o;

                // All five fields must match through null-tolerant equalsCompat.
                if (!ObjectUtils.equalsCompat(name, that.name)) return false;
                if (!ObjectUtils.equalsCompat(sessionName, that.sessionName)) return false;
                if (!ObjectUtils.equalsCompat(id, that.id)) return false;
                if (!ObjectUtils.equalsCompat(status, that.status)) return false;
                return ObjectUtils.equalsCompat(checked, that.checked);
            }

            @Override
            public int hashCode() {
                // Hashes the same five fields that equals compares.
                return ObjectUtils.deepHashCode(name, sessionName, id, status, checked);
            }
        }
    }

    /**
     * Observable tracking the sessions info
     */
    public static class SessionInfoObservable extends Observable {

        /**
         * current SessionInfo
         */
        private SessionsInfoJson sessionInfo;

        /**
         * current SessionInfo
         *
         * @return sessions info object
         */
        public SessionsInfoJson getSessionInfo() {
            // Returns the stored object itself. It is null before any parse or after a null input.
            return sessionInfo;
        }

        /**
         * parse json into SessionsInfoJson
         *
         * @param sessionInfoJson json string
         */
        private void parseSessionInfo(String sessionInfoJson) {
            LOG.trace("sessionInfoJson:{}", sessionInfoJson);
            boolean isChanged = false;
            // A null string clears the stored info and always counts as a change, even if it was
            // already null.
            if (null == sessionInfoJson) {
                // invalid json string
                sessionInfo = null;
                isChanged = true;
            } else {
                try {
                    SessionsInfoJson newInfo = new Gson().fromJson(sessionInfoJson, SessionsInfoJson.class);
                    // A change is judged by ObjectUtils.equalsCompat between the stored and the
                    // parsed object. When they count as equal, the old instance is kept and
                    // observers are not notified.
                    isChanged = !ObjectUtils.equalsCompat(sessionInfo, newInfo);
                    if (isChanged) {
                        sessionInfo = newInfo;
                    }
                } catch (JsonSyntaxException e) {
                    LOG.warn("SessionsInfoBean JsonSyntaxException:[{}], \n{}", sessionInfoJson, e);
                }
            }
            // Observers are notified only when the stored info was cleared or replaced.
            if (isChanged) {
                setChanged();
                notifyObservers();
            }
        }

        /**
         * update parsed sessions info & notify all registered observers if changed
         */
        public void setFromBytes(byte[] bytes) {
            // The bytes are decoded with bytesToString, and all further handling is in
            // parseSessionInfo.
            String messageJson = ByteUtils.bytesToString(bytes);
            parseSessionInfo(messageJson);
        }

        /**
         * Add an observer to this observable
         *
         * @param o the new observer to be added
         */
        @Override
        public synchronized void addObserver(Observer o) {
            LOG.trace("");
            super.addObserver(o);
            if (null != o) {
                // A new observer is updated at once with a null argument so it can read the
                // current info through getSessionInfo.
                o.update(this, null);
            }
        }

        /**
         * remove an observer
         *
         * @param o the observer need to be removed.
         */
        @Override
        public synchronized void deleteObserver(Observer o) {
            LOG.trace("");
            // Only adds a trace entry. Removal itself is inherited unchanged.
            super.deleteObserver(o);
        }
    }


    /**
     * Message Type
     */
    public enum MessageType {
        /**
         * Each message subclass passes one of these to the base constructor, and getTypeName
         * exposes its name.
         */
        CHAT, CLIPBOARD, COMMAND, CMPT, PROFILE, DISPLAY_LIST, CURSOR, SRS_SETTINGS, SESSIONS_INFO, FILE_TRANS,
    }

    /**
     * Used both ways: Gson fills it from incoming command JSON, and the chaining setters build one
     * field by field. Boxed fields stay null when not given.
     */
    public static final class CommandDataJson {
        @SerializedName("command")
        public String command;

        @SerializedName("sosPrivilegeState")
        public Integer sosPrivilegeState;

        @SerializedName("sosAutoLoginState")
        public Integer sosAutoLoginState;

        @SerializedName("type")
        public Integer type;

        @SerializedName("autoLogin")
        public Integer autoLogin;

        @SerializedName("osDomain")
        public String osDomain;

        @SerializedName("osAcct")
        public String osAcct;

        @SerializedName("osPwd")
        public String osPwd;

        @SerializedName("askUserForCredentials")
        public Integer askUserForCredentials;

        @SerializedName("code")
        public Integer code;

        @Override
        public String toString() {
            // osDomain, osAcct and osPwd are left out of this text, so logging the object does not
            // print them.
            return "DataCommandJson{" +
                    "command='" + command + '\'' +
                    ", sosPrivilegeState=" + sosPrivilegeState +
                    ", sosAutoLoginState=" + sosAutoLoginState +
                    ", type=" + type +
                    ", autoLogin=" + autoLogin +
                    ", askUserForCredentials=" + askUserForCredentials +
                    ", code=" + code +
                    '}';
        }

        public CommandDataJson setCommand(String command) {
            this.command = command;
            return this;
        }

        /**
         * The int is autoboxed, so this setter cannot put null back. setAutoLogin and
         * setAskUserForCredentials take Integer and can.
         */
        public CommandDataJson setType(int type) {
            this.type = type;
            return this;
        }

        public CommandDataJson setAutoLogin(Integer autoLogin) {
            this.autoLogin = autoLogin;
            return this;
        }

        public CommandDataJson setOsDomain(String osDomain) {
            this.osDomain = osDomain;
            return this;
        }

        public CommandDataJson setOsAcct(String osAcct) {
            this.osAcct = osAcct;
            return this;
        }

        public CommandDataJson setOsPwd(String osPwd) {
            this.osPwd = osPwd;
            return this;
        }

        public CommandDataJson setAskUserForCredentials(Integer askUserForCredentials) {
            this.askUserForCredentials = askUserForCredentials;
            return this;
        }
    }

    /**
     * Chat message
     */
    public static class ChatMessage extends SessionMessage {

        /**
         * chat raw string
         */
        public final String text;

        /**
         * Decodes with bytesToString, then delegates to the private constructor that sets the CHAT
         * type.
         */
        public ChatMessage(long timestamp, byte[] payload) {
            this(timestamp, ByteUtils.bytesToString(payload));
        }

        private ChatMessage(long timestamp, String text) {
            super(MessageType.CHAT, timestamp);
            this.text = text;
        }
    }
}
