/*
 * Bridges a native remote-session engine to Android: it loads the native libraries when the class
 * loads, forwards Java calls to native methods, and turns native status and data reports into
 * calls on a SessionListener or a FileManagerApi.ResultCallback. The lifecycle is construct,
 * initialize, start, then per-session calls, then stop and deinitialize. Every wrapper checks
 * nativePtr first and does nothing while it is 0. Status, builder, add, remove and reattach
 * reports travel as Android Messages and are handled on the constructor's looper. Some data
 * reports reach the listener directly on the calling thread.
 */
package com.galsario.remote;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.PointerEvent;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.filemanager.FileManagerApi;
import com.galsario.remote.filemanager.FileManagerJni;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.builder.SessionBuilder;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JNILib2 extends Binder implements Handler.Callback {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Plain holder for a video width and height, passed to nativeReadVideoFormat; both fields
     * start at 0.
     */
    public static class VideoFormat {
        public int width = 0;
        public int height = 0;
    }

    /**
     * Holder for one video buffer's offset, size, pts and flags, passed to nativeReadVideoBuffer
     * alongside the ByteBuffer; all fields start at 0.
     */
    public static class VideoBufferInfo {
        public int offset = 0;
        public int size = 0;
        public long pts = 0;
        public int flags = 0;
    }

    /**
     * Native status codes are read as ordinals of this enum, so the constant order must match the
     * native side: 0 is SESSION_NONE, 2 is SESSION_STARTED, 6 is SESSION_STOPPED.
     */
    public static enum SessionState {
        SESSION_NONE,
        SESSION_INITIALIZED,
        SESSION_STARTED,
        SESSION_PAUSED,
        SESSION_RESUME,
        SESSION_STOPPING,
        SESSION_STOPPED,
    }


    static {
        // iris-base is loaded before iris-jni, and both are loaded before any native method on
        // this class is used.
        try {
            Runtime.getRuntime().loadLibrary("iris-base");
            Runtime.getRuntime().loadLibrary("iris-jni");
        } catch (UnsatisfiedLinkError e) {
            logger.error("Failed to load native library\n", e);
        }

        // A load failure is only logged, so this native setup call still runs afterwards.
        nativeClassInitialize();
    }

    /**
     * Value from nativeInitialize; 0 means not initialized, either before initialize() or after
     * deinitialize(), and every wrapper tests it before calling native code.
     */
    private long nativePtr;
    /**
     * Built with this object as its callback, so handleMessage runs on the looper given to the
     * constructor.
     */
    private final Handler handler;
    /**
     * May be null; each dispatch path that reaches it through a private handler checks for null
     * first.
     */
    private final SessionListener listener;
    /**
     * One instance per JNILib2; as an inner class it reads this object's nativePtr on every call.
     */
    private final FileManagerApi.FileOperations fileOperations = new NativeFileOperations();
    /**
     * Receives file-manager results; the on* file callbacks below call it without a null check, so
     * it must be non-null.
     */
    private final FileManagerApi.ResultCallback fileManagerListener;

    /**
     * Callbacks for session events; onSessionEvent and onSessionCommand are posted to the handler,
     * while chat, clipboard, command, cmpt, profile, push, cursor, file progress and builder
     * events run on whatever thread invokes the matching handle method.
     */
    public interface SessionListener {
        void onBuilderEvent(long id, SessionBuilder.BuilderMessage messageId, long option);

        void onSessionBuiltInfo(long id, SessionBuilder.SessionBuilderState state, SessionBuilder.BuilderError error, ServerInfoBean serverInfo);

        void onSessionAddedInfo(long id, ServerInfoBean serverInfo);

        void onSessionRemoved(long id);

        void onSessionStarted(long id);

        void onSessionStopped(long id, int code, BenchmarkBean benchmarkBean);

        void onClipboardData(long id, int dataType, byte[] data);

        void onSessionCommand(long id, SessionCmdBean cmd);

        void onChatData(long id, byte[] data);

        void onCommandData(long id, byte[] data);

        void onSessionResumed(long id);

        void onSessionPaused(long id);

        void onCmptData(long id, byte[] data);

        void onProfileData(long id, byte[] data);

        void onPushData(long id, int dataId, byte[] data);

        void onSessionEvent(long id, ClientService.SessionMessage messageId, long option);

        void onCursorUpdate(long id, int type, int hotspot, byte[] data);

        void onFileUploadProgress(long id, byte[] remotePath, byte[] localPath, long totalSize, long size, int status);

        void onFileDownloadProgress(long id, byte[] remotePath, byte[] localPath, long totalSize, long size, int status);

        void onSessionReleased(long id);
    }

    /**
     * Sets the native context through the static nativeSetContext before initialize() can create
     * the native instance.
     */
    public JNILib2(Looper looper, SessionListener listener, Context context, FileManagerApi.ResultCallback fileManagerListener) {
        this.handler = new Handler(looper, this);
        this.listener = listener;
        this.fileManagerListener = fileManagerListener;
        nativeSetContext(context);
    }

    /**
     * Must run before start and before any session call; until then nativePtr stays 0 and those
     * calls only log an error.
     */
    public void initialize() {
        nativePtr = nativeInitialize();
        logger.trace("nativePtr:{}", nativePtr);
    }

    /**
     * Same guard as the other wrappers: when not initialized it logs and returns without reaching
     * native code.
     */
    public void start(int sessionCountLimit) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeStart(sessionCountLimit);
    }

    public void stop() {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeStop();
    }

    /**
     * Resets nativePtr to 0 after the native teardown, so later calls are rejected by the guard
     * instead of reaching freed native state.
     */
    public void deinitialize() {
        logger.trace("");
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeDeinitialize();
        nativePtr = 0;
    }

    @Override
    public boolean handleMessage(Message msg) {

        // msg.what must be a MessageType ordinal; a value outside that range makes values()
        // indexing throw.
        MessageType msgType = MessageType.values()[msg.what];
        switch (msgType) {
            case MSG_SESSION_BUILDER: {
                SessionBuilder.SessionBuilderState state = null;
                SessionBuilder.BuilderError error = null;
                try {
                    // arg1 is a SessionBuilderState ordinal and arg2 a BuilderError ordinal; an
                    // out-of-range value is logged and passed on as null.
                    state = SessionBuilder.SessionBuilderState.values()[msg.arg1];
                } catch (Exception e) {
                    logger.error("MSG_SESSION_BUILDER invalid state:{} exception:\n", msg.arg1, e);
                }
                try {
                    error = SessionBuilder.BuilderError.values()[msg.arg2];
                } catch (Exception e) {
                    logger.error("MSG_SESSION_BUILDER invalid error:{} exception:\n", msg.arg2, e);
                }
                // obj must be a ServerInfoBean here and for MSG_SESSION_ADD, as sent by the
                // ServerInfoBean overload of sendMessage.
                ServerInfoBean sessionBean = (ServerInfoBean) msg.obj;

                onSessionBuilt(state, error, sessionBean);

                break;
            }
            case MSG_SESSION_ADD: {
                ServerInfoBean sessionBean = (ServerInfoBean) msg.obj;
                onSessionAdded(sessionBean);
                break;
            }

            case MSG_SESSION_REMOVE:
                // obj carries a boxed Long, as posted by the long overload of sendMessage or by
                // sendSessionStatusChanged.
                long id = (long) msg.obj;
                onSessionRemoved(id);
                break;

            case MSG_SESSION_STATUS:
                // The benchmark bean is only present when sendSessionStatusChanged attached one
                // for a stopped session; otherwise null is passed on.
                if ((msg.getData() != null) && (msg.getData().get("BENCH_MARK_BEAN") != null)) {
                    handleSessionStatus((long) msg.obj, msg.arg1, msg.arg2, (BenchmarkBean) msg.getData().get("BENCH_MARK_BEAN"));
                } else {
                    handleSessionStatus((long) msg.obj, msg.arg1, msg.arg2, null);
                }
                break;

            // These three types are accepted but produce no callback.
            case MSG_SESSION_COMMAND:
                break;

            case MSG_SESSION_DATA:
                break;

            case MSG_SESSION_MSG:
                break;

            case MSG_SESSION_REATTACH:
                // obj is the Long session id; the listener is told the session was released.
                listener.onSessionReleased((long) msg.obj);
                break;

            default:
                logger.warn("Unsupported message {}", msg.what);
        }

        // Returns true so the Handler treats every message as consumed.
        return true;
    }

    private void onSessionBuilt(SessionBuilder.SessionBuilderState state, SessionBuilder.BuilderError error, ServerInfoBean serverInfo) {
        // serverInfo must be non-null, since its id is read for both the log and the callback.
        logger.trace("status:{}, error:{}, id:{}", state, error, serverInfo.id);

        if (listener != null) {
            listener.onSessionBuiltInfo(serverInfo.id, state, error, serverInfo);
        }
    }

    private void onSessionAdded(ServerInfoBean serverInfo) {
        logger.trace("session:{}", serverInfo);

        if (listener != null) {
            listener.onSessionAddedInfo(serverInfo.id, serverInfo);
        }
    }

    private void onSessionRemoved(long id) {
        logger.trace("sessionId:{}", id);

        if (listener != null) {
            listener.onSessionRemoved(id);
        }
    }

    /**
     * Maps a native status ordinal to a listener call; for example status 2 gives SESSION_STARTED
     * and calls onSessionStarted(id), while status 6 gives SESSION_STOPPED and passes code and the
     * benchmark bean to onSessionStopped.
     */
    private void handleSessionStatus(long id, int status, int code, BenchmarkBean bbean) {
        logger.trace("sessionId:{}, native status:{}", id, status);

        if (listener != null) {
            SessionState sessionState = null;
            try {
                // An out-of-range status throws ArrayIndexOutOfBoundsException here, which is
                // caught and logged, leaving sessionState null so no callback fires.
                sessionState = SessionState.values()[status];
            } catch (Exception e) {
                logger.error("handleSessionStatusChanged exception:\n", e);
            }
            if (sessionState != null) {
                // Only STARTED, STOPPED, PAUSED and RESUME reach the listener; NONE, INITIALIZED
                // and STOPPING produce no callback.
                switch (sessionState) {
                    case SESSION_STARTED:
                        listener.onSessionStarted(id);
                        break;

                    case SESSION_STOPPED:
                        listener.onSessionStopped(id, code, bbean);
                        break;

                    case SESSION_PAUSED:
                        listener.onSessionPaused(id);
                        break;

                    case SESSION_RESUME:
                        listener.onSessionResumed(id);
                        break;
                }
            }
        }
    }

    /**
     * Each constant's ordinal is the Message.what value, so reordering constants changes how
     * incoming what codes are read.
     */
    enum MessageType {
        MSG_SESSION_BUILDER,
        MSG_SESSION_ADD,
        MSG_SESSION_REMOVE,
        MSG_SESSION_STATUS,
        MSG_SESSION_COMMAND,
        MSG_SESSION_DATA,
        MSG_SESSION_MSG,
        MSG_SESSION_REATTACH,
    }

    public void sendMessage(int what, int arg1, int arg2) {
        postMessage(what, arg1, arg2, null);
    }

    /**
     * ByteBuffer.wrap shares the given array rather than copying it, so later changes to data are
     * visible in the message.
     */
    public void sendMessage(int what, int arg1, int arg2, byte[] data) {
        postMessage(what, arg1, arg2, ByteBuffer.wrap(data));
    }

    public void sendMessage(int what, int arg1, int arg2, long id) {
        postMessage(what, arg1, arg2, id);
    }

    /**
     * Builds a MSG_SESSION_STATUS message carrying status in arg1, code in arg2 and the session id
     * in obj, and for a stopped session also a benchmark snapshot.
     */
    public void sendSessionStatusChanged(int status, int code, long id) {
        logger.trace("state:{}, reason:{}", status, code);
        SessionState sessionState = null;
        BenchmarkBean bm = null;
        try {
            sessionState = SessionState.values()[status];
        } catch (Exception e) {
            logger.error("handleSessionStatusChanged exception:\n", e);
        }
        // The benchmark is fetched synchronously on the calling thread, with 1000 as intervalSec,
        // before the message is built, so the snapshot is taken at the moment the stop is
        // reported.
        if (sessionState != null && sessionState.equals(SessionState.SESSION_STOPPED)) {
            bm = new BenchmarkBean();
            getBenchmark(id, bm, 1000);
        }

        // When bm is null, buildMessage adds no Bundle and handleMessage falls back to a null
        // benchmark.
        Message msg = buildMessage(MessageType.MSG_SESSION_STATUS.ordinal(), status, code, id, "BENCH_MARK_BEAN", bm);
        // On the looper thread the message is handled inline, so the callback runs before this
        // method returns; from any other thread it is queued and runs later in order with other
        // messages.
        if (Thread.currentThread() == handler.getLooper().getThread()) {
            handleMessage(msg);
        } else {
            if (msg != null) {
                msg.sendToTarget();
            }
        }
    }

    public void sendMessage(int what, int arg1, int arg2, String msg) {
        postMessage(what, arg1, arg2, msg);
    }

    public void sendMessage(int what, int arg1, int arg2, ServerInfoBean serverinfo) {
        postMessage(what, arg1, arg2, serverinfo);
    }

    /**
     * Same inline-or-queue choice as sendSessionStatusChanged; a null message from obtainMessage
     * is silently dropped.
     */
    private void postMessage(int what, int arg1, int arg2, Object object) {
        Message msg = obtainMessage(what, arg1, arg2, object);
        if (msg != null) {
            if (Thread.currentThread() == handler.getLooper().getThread()) {
                handleMessage(msg);
            } else {
                msg.sendToTarget();
            }
        }
    }

    /**
     * Returns null when handler is null or obtaining the message throws; the exception is logged
     * instead of propagated.
     */
    private Message obtainMessage(int what, int arg1, int arg2, Object object) {
        Message msg = null;
        try {
            if (handler != null) {
                msg = handler.obtainMessage(what);
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                msg.obj = object;
            }
        } catch (Exception e) {
            logger.error("obtainMessage exception:\n", e);
        }

        return msg;
    }

    /**
     * Puts object in msg.obj and, only when obj is non-null, stores obj in a Bundle under key.
     */
    private Message buildMessage(int what, int arg1, int arg2, Object object, String key, Object obj) {
        Message msg = obtainMessage(what, arg1, arg2, object);
        if ((msg != null) && (obj != null)) {
            Bundle data = new Bundle();
            // obj must implement Serializable or this cast throws ClassCastException.
            data.putSerializable(key, (Serializable) obj);
            msg.setData(data);
        }

        return msg;
    }

    /**
     * messageId must be a SessionMessage ordinal; an out-of-range value throws here, since this
     * lookup is not wrapped in a try.
     */
    private void handleSessionMsg(long id, int messageId, long option) {
        ClientService.SessionMessage msgId = ClientService.SessionMessage.values()[messageId];
        logger.trace("sessionId:{}, id:{}, option:{}", id, msgId, option);

        if (listener != null) {
            // Through the handler, in order with the status messages, so the session listeners'
            // broadcasts never overlap.
            handler.post(() -> listener.onSessionEvent(id, msgId, option));
        }
    }

    /**
     * Unlike handleSessionMsg, this calls the listener directly on the current thread; messageId
     * must be a BuilderMessage ordinal or the lookup throws.
     */
    private void handleBuilderMsg(long id, int messageId, long option) {
        SessionBuilder.BuilderMessage msgId = SessionBuilder.BuilderMessage.values()[messageId];
        logger.trace("sessionId:{}, id:{}, option:{}", id, msgId, option);

        if (listener != null) {
            listener.onBuilderEvent(id, msgId, option);
        }
    }

    /**
     * Posted to the handler, so onSessionCommand runs on the looper thread in queue order with
     * status messages.
     */
    private void handleSessionCommand(final long id, final SessionCmdBean cmd) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSessionCommand(id, cmd);
                }
            }
        });
    }

    /**
     * This and the other session data handlers below call the listener synchronously on the
     * calling thread, with no handler hop.
     */
    private void handleSessionDataChat(long id, byte[] jsonChat) {
        if (listener != null) {
            listener.onChatData(id, jsonChat);
        }
    }

    private void handleSessionDataClipboard(long id, int showNotification, byte[] jsonClipboard) {
        if (listener != null) {
            listener.onClipboardData(id, showNotification, jsonClipboard);
        }
    }

    private void handleSessionDataCommand(long id, byte[] jsonCommand) {
        if (listener != null) {
            listener.onCommandData(id, jsonCommand);
        }
    }

    private void handleSessionDataCmpt(long id, byte[] jsonCmpt) {
        if (listener != null) {
            listener.onCmptData(id, jsonCmpt);
        }
    }

    private void handleSessionDataProfile(long id, byte[] jsonProfile) {
        if (listener != null) {
            listener.onProfileData(id, jsonProfile);
        }
    }

    private void handleSessionDataPush(long id, int index, byte[] jsonPush) {
        if (listener != null) {
            listener.onPushData(id, index, jsonPush);
        }
    }

    /**
     * The two ints go to onCursorUpdate's type and hotspot parameters in that order.
     */
    private void handleSessionDataCursorUpdate(long id, int posX, int poxY, byte[] data) {
        logger.trace("sessionId:{}, position:{}x{}", id, posX, poxY);

        if (listener != null) {
            listener.onCursorUpdate(id, posX, poxY, data);
        }
    }

    /**
     * Upload and download progress carry paths as raw byte arrays plus total size, transferred
     * size and a status code, unchanged.
     */
    private void handleSessionDataFileUpload(long id, byte[] remoteFullpath, byte[] localFullpath, long totlaSize, long size, int status) {
        logger.trace("sessionId:{}, src:{}, dst:{}, fileSize:{}, tranSize:{}, status:{}", id, remoteFullpath, localFullpath, totlaSize, size, status);

        if (listener != null) {
            listener.onFileUploadProgress(id, remoteFullpath, localFullpath, totlaSize, size, status);
        }
    }

    private void handleSessionDataFileDownload(long id, byte[] remoteFullpath, byte[] localFullpath, long totlaSize, long size, int status) {
        logger.trace("sessionId:{}, src:{}, dst:{}, fileSize:{}, tranSize:{}, status:{}", id, remoteFullpath, localFullpath, totlaSize, size, status);

        if (listener != null) {
            listener.onFileDownloadProgress(id, remoteFullpath, localFullpath, totlaSize, size, status);
        }
    }

    /**
     * Returns 0 without reaching native code when not initialized; otherwise returns whatever
     * nativeConnectToServer returns.
     */
    public long connectToServer(ServerBean mServerBean, SessionConnectOption option, long timeoutMs, ClientInfoBean clientInfo) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return 0;
        }

        return nativeConnectToServer(mServerBean, option, timeoutMs, clientInfo);
    }

    /**
     * Returns 0 when not initialized, the same value a caller may also get from the native call.
     */
    public int disconnectFromServer(long sessionId) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return 0;
        }

        return nativeDisconnectFromServer(sessionId);
    }

    /**
     * Returns false when not initialized, otherwise the native result.
     */
    public boolean connectorAuth(long sessionId, ServerBean serverBean, SessionConnectOption option) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return false;
        }

        return nativeConnectorAuth(sessionId, serverBean, option);
    }

    public void sessionStart(long sessionId) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeSessionStart(sessionId);
    }

    public boolean sessionStop(long sessionId, int reason) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return false;
        }

        return nativeSessionStop(sessionId, reason);
    }

    public void sessionPause(long sessionId) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeSessionPause(sessionId);
    }

    public void sessionResume(long sessionId) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeSessionResume(sessionId);
    }

    public void audioStop(long sessionId) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeAudioStop(sessionId);
    }

    public void audioStart(long sessionId) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeAudioStart(sessionId);
    }

    /**
     * Returns false when not initialized, otherwise the native send result.
     */
    public boolean sessionCmdSend(long sessionId, SessionCmdBean cmd) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return false;
        }

        return nativeSessionCmdSend(sessionId, cmd);
    }

    public void sendClipboardData(long sessionId, String str) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeSendClipboardData(sessionId, str);
    }

    public void sendDataCommand(long sessionId, String str) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        logger.trace("command:{}", str);
        nativeSendDataCommand(sessionId, str);
    }

    /**
     * A null bean is logged and ignored; button, x and y map to the native buttonPressFlag, x and
     * y parameters.
     */
    public void sendMouseEvent(long sessionId, PointerEvent bean) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        if (bean == null) {
            logger.error("Empty SessionInputControlBean");
            return;
        }

        nativeSendMouseEvent(sessionId, bean.button, bean.x, bean.y);
    }

    /**
     * The fields map to native parameters as button to keyCode, y to eventAction and x to
     * metaState; the bean is dereferenced without a null check.
     */
    public void sendKeyboardEvent(long sessionId, PointerEvent bean) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeSendKeyboardEvent(sessionId, bean.button, bean.y, bean.x);
    }

    public boolean readVideoFormat(long sessionId, VideoFormat video) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return false;
        }

        return nativeReadVideoFormat(sessionId, video);
    }

    /**
     * Returns 0 when not initialized; the buffer and info object are handed to native code as they
     * are.
     */
    public int readVideoBuffer(long sessionId, ByteBuffer buf, VideoBufferInfo info) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return 0;
        }

        return nativeReadVideoBuffer(sessionId, buf, info);
    }

    public void requestVideoIdr(long sessionId) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeRequestVideoIDR(sessionId);
    }

    /**
     * Also called by sendSessionStatusChanged for stopped sessions; when not initialized the bean
     * is left as constructed.
     */
    public void getBenchmark(long sessionId, BenchmarkBean bean, int intervalSec) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeGetBenchmark(sessionId, bean, intervalSec);
    }

    /**
     * Only the five listed option types are forwarded, using the enum's value field as the native
     * type code; anything else is logged and ignored.
     */
    public void setOption(ClientService.SessionOption type, Object v) {
        logger.trace("option:{}, value:{}", type, v);

        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        switch (type) {
            case OPT_BACKGROUND_TIMEOUT:
            case OPT_BACKGROUND_TIMEOUT_FILE:
            case OPT_ENABLE_NETWORK_DEGRADATION:
            case OPT_RELAY_SSL_PROBE:
            case OPT_ENABLE_ON_PREMISE:
                // v must be a non-null Integer; another type throws ClassCastException and null
                // throws NullPointerException on unboxing.
                nativeSetOption(type.value, (Integer) v);
                break;

            default:
                logger.warn("Unknown SessionManagerOption:{}", type);
        }
    }

    /**
     * Forwards three option types, using type.ordinal() as the native code, so reordering
     * ServiceOption constants changes the code sent; v must be a non-null Integer.
     */
    public void setSessionOption(long sessionId, ClientService.ServiceOption type, Object v) {
        logger.trace("sessionId:{}, option:{}, value:{}", sessionId, type, v);

        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        switch (type) {
            case OPT_ENABLE_MOUSE_CMD_MODE:
            case OPT_ENABLE_KBD_CMD_MODE:
            case OPT_LEGACY_SWITCH_MONITOR:
                nativeSetSessionOption(sessionId, type.ordinal(), (Integer) v);
                break;

            default:
                logger.warn("Unknown SessionOption type:{}", type);
        }
    }

    /**
     * Only host and port are traced; the credential goes to native code without being logged.
     */
    public void setProxy(String host, int port, String credential) {
        logger.trace("host:{}, port:{}", host, port);

        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeSetProxy(host, port, credential);
    }

    /**
     * The array is passed to native code as given.
     */
    public void setDnsServers(String[] servers) {
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeSetDnsServers(servers);
    }

    /**
     * Static, so it works without a JNILib2 instance and without the nativePtr check.
     */
    public static boolean setContext(Context context) {
        return nativeSetContext(context);
    }

    /**
     * Returns the same instance on every call.
     */
    public final FileManagerApi.FileOperations getFileOperations() {
        return fileOperations;
    }

    /**
     * header must be non-null because its computerName is read for logging before the result is
     * forwarded.
     */
    private void onGetRootList(long id, FileManagerJni.RootHeader header, FileManagerJni.RootLinkInfo[] links, FileManagerJni.DriveInfo[] drives) {
        logger.trace("");

        logger.trace("Remote FileServer's name:{}", header.computerName);

        fileManagerListener.onRootList(id, header, links, drives);
    }

    /**
     * Forwards the link header and file list unchanged to onRootLinkList.
     */
    private void onGetLinkList(long id, FileManagerJni.RootLinkHeader header, FileManagerJni.FileInfo[] list) {
        logger.trace("");

        fileManagerListener.onRootLinkList(id, header, list);
    }

    private void onGetFileList(long id, FileManagerJni.FileInfoHeader header, FileManagerJni.FileInfo[] list) {
        fileManagerListener.onFileInfoList(id, header, list);
    }

    /**
     * Converts the raw type and error ints through fromValue before passing them to
     * onStreamOpened, with uid passed unchanged.
     */
    private void onFileOpResult(long id, long uid, int type, int error) {
        logger.trace("id:{}, tid:{}, type:{}, error:{}", id, uid, type, error);
        FileManagerJni.FileOpType fileOpType = FileManagerJni.FileOpType.fromValue(type);
        FileManagerJni.FileErrorCode fileErrorCode = FileManagerJni.FileErrorCode.fromValue(error);
        fileManagerListener.onStreamOpened(id, uid, fileOpType, fileErrorCode);
    }

    /**
     * Forwards the raw state int unchanged to onStatusChanged.
     */
    private void onFileCmdStatusChanged(long id, int state) {
        logger.trace("");
        fileManagerListener.onStatusChanged(id, state);
    }

    /**
     * state is converted to a FileChunk via fromValue and forwarded to onFileData with name, size,
     * tag and time.
     */
    private void onFileTransferProgress(long id, String name, long size, long tag, long time, int state) {
        logger.trace("");
        fileManagerListener.onFileData(id, name, size, tag, time, FileManagerJni.FileChunk.fromValue(state));
    }

    /**
     * reason is converted to a FileErrorCode and forwarded to onFileOpened.
     */
    private void onFileTransferFailed(long id, String name, int reason) {
        logger.trace("");
        fileManagerListener.onFileOpened(id, name, FileManagerJni.FileErrorCode.fromValue(reason));
    }

    /**
     * Forwards the name to onPathResult.
     */
    private void onFileTransferDone(long id, String name) {
        logger.trace("");
        fileManagerListener.onPathResult(id, name);
    }

    /**
     * Maps state as a SessionState ordinal; an out-of-range value is logged and null is still
     * forwarded to onBlockReceived.
     */
    private void onFTCSessionStatusChanged(long id, long ftcId, int state) {
        logger.trace("");
        SessionState sessionState = null;
        try {
            sessionState = SessionState.values()[state];
        } catch (Exception e) {
            logger.error("onFTCSessionStatusChanged exception:\n", e);
        }
        fileManagerListener.onBlockReceived(id, ftcId, sessionState);
    }

    /**
     * Native entry points; only some of them have Java wrappers in this class.
     */
    private static native void nativeClassInitialize();

    private native long nativeInitialize();

    private native void nativeStart(int sessionCountLimit);

    private native void nativeStop();

    private native void nativeDeinitialize();


    /**
     * The session-level natives below take the session id as their first parameter.
     */
    private native long nativeConnectToServer(ServerBean mServerBean, SessionConnectOption option, long timeoutMs, ClientInfoBean clientInfo);

    private native int nativeDisconnectFromServer(long id);

    private native boolean nativeConnectorAuth(long id, ServerBean serverBean, SessionConnectOption option);


    private native void nativeSessionStart(long id);

    private native boolean nativeSessionStop(long id, int reason);

    private native void nativeSessionPause(long id);

    private native void nativeSessionResume(long id);


    private native boolean nativeSessionCmdSend(long id, SessionCmdBean cmd);

    private native boolean nativeSessionCmdRead(long id, SessionCmdBean cmd);

    private native boolean nativeSessionDataSend(long id, SessionDataBean data);

    private native boolean nativeSessionDataRead(long id, SessionDataBean data);


    private native void nativeSendChatData(long id, String msg);

    private native void nativeSendClipboardData(long id, String text);

    private native void nativeSendDataCommand(long id, String text);

    private native void nativeSendDataCmpt(long id, String msg);

    private native void nativeSendProfileData(long id, int index, String msg);


    private native void nativeSendMouseEvent(long id, int buttonPressFlag, int x, int y);

    private native void nativeSendKeyboardEvent(long id, int keyCode, int eventAction, int metaState);

    private native void nativeSendJoystickEvent(long id, int key, long timeStamp, long angleRadian);


    private native boolean nativeReadVideoFormat(long id, VideoFormat format);

    private native int nativeReadVideoBuffer(long id, ByteBuffer buf, VideoBufferInfo info);

    private native void nativeRequestVideoIDR(long id);

    private native boolean nativeVideoRecordingStart(long id);

    private native String nativeVideoRecordingStop(long id);


    private native boolean nativeAudioInit(long id, AudioFormatBean audioFormat);

    private native void nativeAudioClose(long id);

    private native boolean nativeAudioGetShortArray(long id, short[] array, long requestSize);

    private native void nativeAudioStart(long id);

    private native void nativeAudioStop(long id);


    private native void nativeSetOption(int type, int value);

    private native void nativeSetOptionString(int type, String value);

    private native void nativeSetPolicy(int policyJson);

    private native void nativeSetSessionOption(long id, int type, int value);

    private native void nativeSetProxy(String host, int port, String credential);

    private native void nativeSetDnsServers(String[] servers);

    private static native boolean nativeSetContext(Context context);

    private native void nativeGetBenchmark(long id, BenchmarkBean bean, int intervalSec);

    private native void nativeFMGetRootList(long id);

    private native void nativeFMGetLinkList(long id, int linkId, short fileBeginIndex, short maxFileToGet);

    private native void nativeFMGetFileList(long id, String path);

    private native void nativeFMPathChg(long id, String path);

    private native void nativeFileOpCopyMv(long id, String srcPath, String dstPath, short[] pItems, boolean fileCut);

    private native void nativeFileOpNewFolder(long id, String path, String name);

    private native void nativeFileOpDelete(long id, String pathName, short[] pItems);

    private native void nativeFileOpRename(long id, String path, String newName, short itemIndex);


    private native void nativeFtcConnect(long id);

    private native void nativeFtcDisconnect(long id, long tid);

    private native void nativeFtcStartDownload(long id, String remotePath, String remoteFile, String localFile);

    private native void nativeFtcStartUpload(long id, String remotePath, String remoteFile, String localFile);

    private native void nativeFtcCancelFileTransfer(long id, String remoteFile);

    private native void nativeFtcCancelFileTransferList(long id, String[] pathList);


    /**
     * Routes FileManagerApi calls to native file-transfer and file-manager entry points; each
     * method first applies the same nativePtr guard and then makes exactly one native call.
     */
    private class NativeFileOperations implements FileManagerApi.FileOperations {
        /**
         * Passes src, dst and filebox as the native remotePath, remoteFile and localFile of a
         * download.
         */
        @Override
        public void copyFile(long id, String src, String dst, String filebox) {
            if (nativePtr == 0) {
                logger.error("--> not initialized");
                return;
            }

            nativeFtcStartDownload(id, src, dst, filebox);
        }

        /**
         * Starts a native upload with src, dst and filebox as remotePath, remoteFile and
         * localFile; the log labels src as the file id and dst as the local path.
         */
        @Override
        public void moveFile(long id, String src, String dst, String filebox) {
            if (nativePtr == 0) {
                logger.error("--> not initialized");
                return;
            }

            logger.info("startUpload, fileId:{}, localFullPath:{}", src, dst);

            nativeFtcStartUpload(id, src, dst, filebox);
        }

        /**
         * Calls nativeFtcCancelFileTransfer for the given file; deleteAll below does the same for
         * a whole array through nativeFtcCancelFileTransferList.
         */
        @Override
        public void deleteFile(long id, String file) {
            if (nativePtr == 0) {
                logger.error("--> not initialized");
                return;
            }

            nativeFtcCancelFileTransfer(id, file);
        }

        @Override
        public void deleteAll(long id, String[] files) {
            if (nativePtr == 0) {
                logger.error("--> not initialized");
                return;
            }

            nativeFtcCancelFileTransferList(id, files);
        }

        /**
         * Calls nativeFMGetRootList for the session, whose reply arrives through onGetRootList.
         */
        @Override
        public void closeHandle(long id) {
            if (nativePtr == 0) {
                logger.error("--> not initialized");
                return;
            }

            nativeFMGetRootList(id);
        }

        @Override
        public void listDirectory(long id, String dir) {
            if (nativePtr == 0) {
                logger.error("--> not initialized");
                return;
            }

            nativeFMGetFileList(id, dir);
        }

        /**
         * Passes dir and the index array to nativeFileOpDelete as pathName and pItems.
         */
        @Override
        public void readChunk(long id, String dir, short[] index) {
            if (nativePtr == 0) {
                logger.error("--> not initialized");
                return;
            }

            nativeFileOpDelete(id, dir, index);
        }

        /**
         * Passes dir, name and index to nativeFileOpRename as path, newName and itemIndex.
         */
        @Override
        public void setAttributes(long id, String dir, String name, short index) {
            if (nativePtr == 0) {
                logger.error("--> not initialized");
                return;
            }

            nativeFileOpRename(id, dir, name, index);
        }

        /**
         * Passes path and name to nativeFileOpNewFolder.
         */
        @Override
        public void renameFile(long id, String path, String name) {
            if (nativePtr == 0) {
                logger.error("--> not initialized");
                return;
            }

            nativeFileOpNewFolder(id, path, name);
        }
    }
}
