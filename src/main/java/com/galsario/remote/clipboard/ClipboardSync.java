/*
 * Keeps the Android primary clipboard and remote sessions in step in both directions. Text
 * arriving through an observed message is written to the clipboard under a label made of a fixed
 * prefix plus a number. Each attached session gets its own clip-change listener. That listener
 * reads the clip, compares it with the last snapshot stored for its session, and hands new text to
 * the registered sender. The label lets a listener recognise a clip its own session wrote, so it
 * does not send it back. Sessions share one clipboard manager, the per-session snapshot map and
 * the per-session listener map.
 */
package com.galsario.remote.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.utils.ObjectUtils;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Syncs android's clipboard with remote sessions.
 */
public class ClipboardSync implements ClipboardController, Observer {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Main");
    /**
     * Null when the context gives no clipboard service; every method that reads it checks it first
     * and then does nothing.
     */
    private final ClipboardManager clipboardManager;
    /**
     * Created lazily by getInstance; the public constructor still allows separate instances beside
     * it.
     */
    private static ClipboardController instance;
    /**
     * Holds only the listener made by the latest attach; per-session lookup goes through
     * listeners.
     */
    private ClipboardManager.OnPrimaryClipChangedListener primaryClipListener;
    /**
     * Listener per session id, kept so detach can unregister the same object that attach
     * registered.
     */
    private final ConcurrentHashMap<Long, ClipboardManager.OnPrimaryClipChangedListener> listeners = new ConcurrentHashMap<>();

    /**
     * Last clipboard snapshot each session's listener saw; stop clears it so the next change
     * counts as new.
     */
    private final ConcurrentHashMap<Long, ClipboardText> entries = new ConcurrentHashMap<>();

    /**
     * Builds and recognises the clip label for a session: the fixed prefix followed by the id, so
     * session 42 gives galsario42.
     */
    private static class ClipboardLabel {
        private long sessionId;

        public ClipboardLabel withSessionId(long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public String toLabel() {
            return "galsario" + sessionId;
        }

        /**
         * Null counts as a system label, as does any label without the prefix; galsario42 and
         * galsario7 are both non-system.
         */
        public static boolean isSystemLabel(@Nullable String clipboardLabel) {
            if (clipboardLabel == null) return true;
            return !clipboardLabel.startsWith("galsario");
        }
    }

    private enum ClipboardOwner {GALSARIO, SYSTEM}

    /**
     * Immutable clipboard snapshot; equality over owner, label and text decides whether a change
     * is new and whether a write is needed.
     */
    private static class ClipboardText {

        public final ClipboardOwner owner;
        public final String label;
        public final String text;

        /**
         * GALSARIO entries carry the session label. SYSTEM entries always have a null label.
         */
        public ClipboardText(@NonNull ClipboardOwner owner, long sessionId, @Nullable String text) {
            this.owner = owner;
            if (ClipboardOwner.GALSARIO == owner) {
                this.label = new ClipboardLabel().withSessionId(sessionId).toLabel();
            } else {
                this.label = null;
            }
            this.text = text;
        }

        /**
         * With no clip or null clip data the snapshot is SYSTEM with null label and text; on an
         * exception the error is logged and any fields read before it are kept.
         */
        public ClipboardText(@NonNull ClipboardManager manager) {
            String text = null;
            ClipboardOwner owner = ClipboardOwner.SYSTEM;
            String label = null;
            try {
                if (manager.hasPrimaryClip()) {
                    ClipData clipData = manager.getPrimaryClip();
                    if (clipData != null) {
                        // String.valueOf turns a null label into the string "null", so once a
                        // clip exists the label is not null.
                        label = String.valueOf(clipData.getDescription().getLabel());
                        owner = ClipboardLabel.isSystemLabel(label) ?
                                ClipboardOwner.SYSTEM : ClipboardOwner.GALSARIO;
                        // Only the first item is read, and an item with no text gives a null text.
                        CharSequence itemText = clipData.getItemAt(0).getText();
                        text = itemText == null ? null : itemText.toString();
                    }
                }
            } catch (SecurityException e) {
                LOG.error("STClipboardText exception:\n", e);
            } catch (Exception e) {
                LOG.error("STClipboardText exception:\n", e);
            }

            this.owner = owner;
            this.label = label;
            this.text = text;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;

            if (obj == null) return false;

            if (!(obj instanceof ClipboardText)) return false;

            ClipboardText clipboardText = (ClipboardText) obj;

            return ObjectUtils.equalsCompat(owner, clipboardText.owner)
                    && ObjectUtils.equalsCompat(label, clipboardText.label)
                    && ObjectUtils.equalsCompat(text, clipboardText.text);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.deepHashCode(owner, label, text);
        }

        @Override
        public String toString() {
            return "STClipboardText{" +
                    "owner=" + owner +
                    ", label='" + label + '\'' +
                    ", text='" + text + '\'' +
                    '}';
        }
    }

    /**
     * Callback to send local clipboard to remote
     */
    public interface ClipboardSender {
        void send(long sessionId, @NonNull String clipboard);
    }

    /**
     * Creates the instance on the first call under a class lock; later calls ignore their context
     * and return the same object.
     */
    public static ClipboardController getInstance(Context context) {
        if (instance == null) {
            synchronized (ClipboardSync.class) {
                if (instance == null) {
                    instance = new ClipboardSync(context);
                }
            }
        }
        return instance;
    }

    /**
     * Target for outgoing text; while it is null, sendText drops what it is given.
     */
    private ClipboardSender sender;

    public ClipboardSync(Context context) {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void putEntry(long sessionId, ClipboardText clipboardText) {
        entries.put(sessionId, clipboardText);
    }

    private void removeEntry(long sessionId) {
        entries.remove(sessionId);
    }

    public void setSender(ClipboardSender sender) {
        this.sender = sender;
    }

    @Override
    public String getText2() {
        // Gives null with no clipboard service, no clip, or a first item without text.
        if (clipboardManager == null) return null;

        ClipboardText clipboardText = new ClipboardText(clipboardManager);
        LOG.trace("clipboard:{}", clipboardText);
        return clipboardText.text;
    }

    /**
     * Replace system clipboard with text from a remote session.
     *
     * @param sessionId session id
     * @param text clipboard text
     */
    public void setText(long sessionId, String text) {
        LOG.trace("sessionId:{}, clipboardText ==> {}", sessionId, text);
        if (clipboardManager == null) return;
        // Null is ignored, but an empty string is still written.
        if (text == null) return;
        ClipboardText clipboardText = new ClipboardText(clipboardManager);
        ClipboardText sharedClipboardText = new ClipboardText(ClipboardOwner.GALSARIO, sessionId, text);

        // The write is skipped when owner, label and text already match the current clip.
        if (!sharedClipboardText.equals(clipboardText)) {
            try {
                // The session label on the clip lets this session's listener treat the change as
                // its own echo.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(sharedClipboardText.label, sharedClipboardText.text));
            } catch (SecurityException e) {
                LOG.error("STClipboardManager setClipboardText exception:\n", e);
            } catch (Exception e) {
                LOG.error("STClipboardManager setClipboardText exception:\n", e);
            }
        }
    }

    @Override
    public void attach(long sessionId, @Nullable Observable message) {
        if (message != null) {
            // Incoming clipboard messages now reach update and from there setText.
            message.addObserver(this);
        }
        if (clipboardManager != null) {
            primaryClipListener = new ClipboardChangeListener(sessionId);
            clipboardManager.addPrimaryClipChangedListener(primaryClipListener);
            listeners.put(sessionId, primaryClipListener);
            // Fires once at once, so the current clip is compared with the stored snapshot (none
            // for a new session) and sent if it qualifies.
            primaryClipListener.onPrimaryClipChanged();
        }
    }

    @Override
    public void detach(long sessionId, @Nullable Observable message) {
        if (message != null) {
            message.deleteObserver(this);
        }
        if (clipboardManager != null) {
            // Removing from the map first makes a repeated detach for the same id a no-op.
            ClipboardManager.OnPrimaryClipChangedListener listener = listeners.remove(sessionId);
            if (listener != null) {
                clipboardManager.removePrimaryClipChangedListener(listener);
            }
        }
    }

    @Override
    public void start(long sessionId) {
        LOG.trace("");
    }

    @Override
    public void stop(long sessionId) {
        LOG.trace("");
        removeEntry(sessionId);
    }

    public void sendText(long sessionId, @Nullable String clipboard) {
        if (clipboard == null) return;
        LOG.trace("sendClipboard ==> {}", clipboard);
        if (sender != null) {
            sender.send(sessionId, clipboard);
        }
    }

    /**
     * Its session id picks both the snapshot it compares against and the label it treats as its
     * own echo.
     */
    private class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
        private final long sessionId;

        public ClipboardChangeListener(long sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public void onPrimaryClipChanged() {
            if (clipboardManager == null) return;

            ClipboardText clipboardText = new ClipboardText(clipboardManager);
            String clipboardLabel = new ClipboardLabel().withSessionId(sessionId).toLabel();
            ClipboardText lastClipboardText = entries.get(sessionId);

            LOG.trace("clipboard:{}, label:{}", clipboardText, clipboardLabel);

            if (ObjectUtils.equalsCompat(clipboardText, lastClipboardText)) {
                LOG.trace("client clipboard no change");
            } else if (ClipboardOwner.GALSARIO == clipboardText.owner && clipboardLabel.equals(clipboardText.label)) {
                // Avoid client-remote-loop
                LOG.trace("Avoid client-remote clipboard loop");
            } else if (clipboardText.text != null) {
                // System clips and clips labelled for another session, e.g. galsario7 seen by
                // session 42, are forwarded.
                sendText(sessionId, clipboardText.text);
            }

            // Stored in every branch, the echo case included, so an identical next event counts as
            // no change.
            putEntry(sessionId, clipboardText);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only this observable type is handled; its arg must be a clipboard message or null, and
        // null is ignored.
        if (o instanceof SessionMessage.PendingMessageObservable) {
            SessionMessage.ClipboardMessage clipboardMessage = (SessionMessage.ClipboardMessage) arg;
            if (clipboardMessage != null) {
                // The message's timestamp fills the session-id argument, so it also forms the
                // label written with the text.
                setText(clipboardMessage.timestamp, clipboardMessage.text);
            }
        }
    }
}
