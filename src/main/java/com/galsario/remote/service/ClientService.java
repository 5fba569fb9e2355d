/*
 * Runs the remote-session engine as an Android service: it owns the native library wrapper, the
 * connection builders that set up sessions, the live sessions, and the relays that pass their
 * events on to registered listeners. Calls from the UI through the service interface mostly post
 * work onto one dedicated handler thread, and native callbacks update the builder and session maps
 * and fan out through RemoteCallbackList broadcasters. Server start and stop travel as handler
 * messages that move a shared state builder through starting, started, stopping and stopped or
 * quit. Each change is pushed to status listeners. The handler, looper and native wrapper are
 * created in onCreate, so every other entry point relies on onCreate having run first.
 */
package com.galsario.remote.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galsario.fulong.StateNotifier;
import com.galsario.fulong.auth.AuthProvider;
import com.galsario.fulong.auth.AuthManager;
import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.remote.AccountItem;
import com.galsario.remote.ApiClientProvider;
import com.galsario.remote.AppEnvironment;
import com.galsario.remote.AppSettings;
import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.PointerEvent;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerExtra;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionMessage.ChatMessage;
import com.galsario.remote.bean.SessionMessage.ClipboardMessage;
import com.galsario.remote.bean.SessionMessage.CommandDataJson;
import com.galsario.remote.bean.SessionMessage.CommandMessage;
import com.galsario.remote.bean.SessionMessage.CompatMessage;
import com.galsario.remote.bean.SessionMessage.CursorMessage;
import com.galsario.remote.bean.SessionMessage.FileTransferMessage;
import com.galsario.remote.bean.SessionMessage.ProfileMessage;
import com.galsario.remote.bean.SessionMessage.TransferDirection;
import com.galsario.remote.clipboard.ClipboardController;
import com.galsario.remote.clipboard.ClipboardSync;
import com.galsario.remote.filemanager.FileManagerApi;
import com.galsario.remote.filemanager.FileManagerJni;
import com.galsario.remote.login2.SessionManager;
import com.galsario.remote.lookup.ServerAddressFactory;
import com.galsario.remote.service.config.DeviceInfo2;
import com.galsario.remote.service.config.WebSocketConfig;
import com.galsario.remote.session.builder.ConnectConfigFactory;
import com.galsario.remote.session.builder.ConnectionHint;
import com.galsario.remote.session.builder.DesktopSession;
import com.galsario.remote.session.builder.FileTransferSession;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.builder.SessionBuilder2;
import com.galsario.remote.session.builder.SessionBuilderFactory;
import com.galsario.remote.session.builder.SessionStatusFlags;
import com.galsario.remote.session.builder.SessionTimeLimit;
import com.galsario.remote.session.builder.SessionTimeoutBuilder;
import com.galsario.remote.session.filebrowser.FileManagerCallback;
import com.galsario.remote.session.video.VideoHost;
import com.galsario.remote.utils.HashKeyUtils;
import com.galsario.remote.utils.SessionTracker;
import com.galsario.remote.utils.net.AddressUtils;
import com.galsario.remote.ws.client.WsClientListener.ConnectStatus;
import com.galsario.remote.ws.service.WebSocketService;
import com.galsario.remote.ws.service.WebSocketServiceImpl;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves two roles at once: it receives native session and builder callbacks as the library's
 * SessionListener, and it exposes session control to clients through ClientServiceInterface,
 * handed out by LocalBinder in onBind.
 */
public class ClientService extends Service implements JNILib2.SessionListener, ClientServiceInterface {
    private static final Logger LOG = LoggerFactory.getLogger("ST-STR");
    /**
     * Static, so it outlives any one service instance; SessionEventBroadcaster overwrites it with
     * each non-null status it relays, and it starts as stopped.
     */
    private static Session.SessionStatus lastSessionStatus = Session.SessionStatus.STATUS_SESSION_STOP;
    private final NetworkMonitor networkMonitor = new NetworkMonitor();
    /**
     * Live sessions keyed by the same id their builder was stored under in sessionBuilders, since
     * onSessionAddedInfo looks up both maps with one id; a stopped session may stay here until
     * removeSession drops it.
     */
    private final ConcurrentHashMap<Long, Session> sessions = new ConcurrentHashMap<>();
    /**
     * Builders for connections still being set up, keyed by the id that startConnector computes
     * and returns; entries leave only through removeConnector.
     */
    private final ConcurrentHashMap<Long, SessionBuilder> sessionBuilders = new ConcurrentHashMap();
    /**
     * Holds the delayed runnable that ends a time-limited session, so removeSession can cancel it
     * with handler.removeCallbacks; a plain HashMap, written from onSessionAddedInfo and read in
     * removeSession.
     */
    private HashMap<Long, Runnable> scheduledTimeups = new HashMap<Long, Runnable>();
    /**
     * Benchmark results of stopped desktop and camera sessions, kept until removeConnector hands
     * them back to a stopped session set up for retry.
     */
    private final ConcurrentHashMap<Long, BenchmarkBean> benchmarks = new ConcurrentHashMap<>();
    /**
     * Bitmask of the address families seen in the last DNS server list: bit 1 for IPv4, bit 2 for
     * IPv6; it is passed to each new builder as its retry count.
     */
    private int networkType = 0;
    /**
     * Remote status listeners; refreshServerStatus walks them with beginBroadcast and
     * finishBroadcast, which must be paired and must not be nested on the same list.
     */
    private final RemoteCallbackList<ServiceStatusListener> statusCallbacks = new RemoteCallbackList<>();
    private final List<Messenger> messengers = new ArrayList<>();
    /**
     * Mutable holder of the server state; every setStarting, setStarted, setStopping, setStopped
     * or setQuit must be followed by refreshServerStatus, or serverStatus and the listeners keep
     * the old state.
     */
    private final StreamerState.StreamerStateBuilder statusHolder = new StreamerState.StreamerStateBuilder();
    /**
     * Last snapshot built from statusHolder; start, stop and the websocket policy observer read
     * its state to decide whether to act.
     */
    private StreamerState serverStatus = statusHolder.build();
    private ServiceListener serviceController;
    private JNILib2 jniLib;
    /**
     * Volatile because onCreate sets looper and handler, while binder threads and native callbacks
     * read them to post work or to check which thread they run on.
     */
    private volatile Looper looper;
    private volatile Handler handler;
    private final LocalBinder localBinder = new LocalBinder();
    private ServiceController serviceCallback;
    /**
     * Registered in onCreate with the service handler, so onReceive runs on the service thread,
     * and unregistered first in onDestroy.
     */
    private BroadcastReceiver idleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.trace("action:{}", intent.getAction());
            switch (intent.getAction()) {
                case PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED:
                    break;
                default:
                    break;
            }
        }
    };
    private ClipboardController deviceMonitor;
    private VideoListener videoListener = new VideoListener();
    private final SessionEventBroadcaster sessionBroadcaster = new SessionEventBroadcaster();
    private final SessionBuilderRelay builderBroadcaster = new SessionBuilderRelay();
    /**
     * Network changes switch the shared StateNotifier on or off, and DNS changes are handed to the
     * native layer together with the recorded address families.
     */
    private NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListener() {
        @Override
        public void onNetworkChanged(Context context, NetworkInfo networkInfo) {
            StateNotifier.getInstance().setEnabled(true);
        }

        @Override
        public void onDisconnected(Context context) {
            StateNotifier.getInstance().setEnabled(false);
        }

        @Override
        public void onDnsChanged(List<InetAddress> addresses) {
            LOG.trace("+");
            // Each DNS address is forwarded as its host address string; a null list sends an empty
            // array to the native layer and leaves networkType as it was.
            List<String> strings = new ArrayList<>();
            if (addresses != null) {
                int type = 0;
                for (InetAddress address : addresses) {
                    String ip = address.getHostAddress();
                    strings.add(ip);
                    if (AddressUtils.isIpv4(ip)) {
                        type |= 1;
                    } else if (AddressUtils.isIpv6(ip)) {
                        type |= 2;
                    }
                }
                // Example: one IPv4 and one IPv6 server give 1 | 2 = 3, while only IPv4 servers
                // give 1; an address that neither check accepts adds no bit.
                networkType = type;
            }
            // The array is sized from the list, so the native layer gets exactly the strings
            // collected above, in the same order.
            jniLib.setDnsServers(strings.toArray(new String[strings.size()]));
            LOG.trace("-");
        }
    };
    /**
     * Results from the native file manager: listing and operation results go to the single
     * registered fileManagerListener when there is one, and per-file progress goes to the transfer
     * tracker of the matching session.
     */
    private FileManagerApi.ResultCallback fileManagerCallback = new FileManagerApi.ResultCallback() {
        @Override
        public void onRootList(long eventId, FileManagerJni.RootHeader header, FileManagerJni.RootLinkInfo[] linkInfos, FileManagerJni.DriveInfo[] driveInfos) {
            LOG.trace("");

            if (fileManagerListener != null) {
                fileManagerListener.onRootListReceived(eventId, header, linkInfos, driveInfos);
            }
        }

        @Override
        public void onRootLinkList(long eventId, FileManagerJni.RootLinkHeader header, FileManagerJni.FileInfo[] fileInfos) {
            LOG.trace("");
            if (fileManagerListener != null) {
                fileManagerListener.onRootLinkListReceived(eventId, header, fileInfos);
            }
        }

        @Override
        public void onFileInfoList(long sessionId, FileManagerJni.FileInfoHeader header, FileManagerJni.FileInfo[] fileInfos) {
            LOG.trace("");
            if (fileManagerListener != null) {
                fileManagerListener.onFileListReceived(sessionId, header, fileInfos);
            }
        }

        @Override
        public void onStreamOpened(long eventId, long transactionId, FileManagerJni.FileOpType opType, FileManagerJni.FileErrorCode errorCode) {
            LOG.trace("id:{}, tid:{}, opType:{}, error:{}", eventId, transactionId, opType, errorCode);
            if (fileManagerListener != null) {
                fileManagerListener.onOperationResult(eventId, transactionId, opType, errorCode);
            }
        }

        @Override
        public void onStatusChanged(long transactionId, int status) {
            LOG.trace("");
            // StatusHandler sees the status before the listener does, and it still runs when no
            // listener is registered.
            FileManagerJni.StatusHandler.handle(status);
            if (fileManagerListener != null) {
                fileManagerListener.onResult(transactionId, status);
            }
        }

        @Override
        public void onFileData(long sessionId, String filePath, long fileType, long dirCount, long fileCount, FileManagerJni.FileChunk result) {
            LOG.trace("");
            // The session found for this id is cast to FileTransferSession, so these progress
            // callbacks assume the id belongs to a file transfer session.
            Session session = getSessionById(sessionId);
            if (session != null) {
                FileTransferSession fileTransferSession = (FileTransferSession) session;
                fileTransferSession.getTransferTracker().updateProgress(filePath, dirCount, result);
            }
        }

        @Override
        public void onPathResult(long sessionId, String path) {
            LOG.trace("");
            Session session = getSessionById(sessionId);
            if (session != null) {
                FileTransferSession fileTransferSession = (FileTransferSession) session;
                fileTransferSession.getTransferTracker().updateStatus(path, FileManagerJni.FileChunk.FTC_TX_FINISH);
            }
        }

        @Override
        public void onFileOpened(long sessionId, String path, FileManagerJni.FileErrorCode errorCode) {
            LOG.trace("");
            Session session = getSessionById(sessionId);
            if (session != null) {
                FileTransferSession fileTransferSession = (FileTransferSession) session;
                FileManagerJni.FileChunk result;
                // FM_ERR_CANCEL becomes FTC_TX_CANCEL in the tracker; every other error code
                // becomes FTC_TX_FAILED.
                if (errorCode == FileManagerJni.FileErrorCode.FM_ERR_CANCEL) {
                    result = FileManagerJni.FileChunk.FTC_TX_CANCEL;
                } else {
                    result = FileManagerJni.FileChunk.FTC_TX_FAILED;
                }
                fileTransferSession.getTransferTracker().updateStatus(path, result);
            }
        }

        @Override
        public void onBlockReceived(long sessionId, long transactionId, JNILib2.SessionState state) {
            LOG.trace("");
            if (fileManagerListener != null) {
                fileManagerListener.onTransferInfo(sessionId, transactionId, state);
            }
        }
    };

    private AppEnvironment getApp() {
        return (AppEnvironment) getApplication();
    }

    private ApiClientProvider userConfig;
    private SessionManager infraManager;
    private WebSocketService websocketClient;
    /**
     * Websocket events are mapped onto the command listener: an open connection triggers
     * onUploadLog, a close triggers onPolicyUpdate, and each received message is passed as the
     * site URL to onForceLogOff without reauth.
     */
    private final WebSocketService.MessageListener websocketListener =
            new WebSocketService.MessageListener() {
                @Override
                public void onOpen() {
                    LOG.trace("");
                    serviceEventListener.onUploadLog();
                }

                @Override
                public void onClosed() {
                    LOG.trace("");
                    serviceEventListener.onPolicyUpdate();
                }

                @Override
                public void onMessage(String data) {
                    LOG.trace("");
                    serviceEventListener.onForceLogOff(data, false);
                }
            };
    private final WebSocketService.StatusListener websocketCallback = new WebSocketService.StatusListener() {
        @Override
        public void onRetry(long retryTime) {
        }

        @Override
        public void onWsStatus(ConnectStatus status) {
        }

        @Override
        public void onServiceState(WebSocketService.ServiceState state) {
        }
    };

    /**
     * Reacts to policy changes published by the PolicyManager observable; it is added in onCreate
     * only when websockets are enabled, and onDestroy removes all observers.
     */
    private class WebSocketPolicyObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // Acts only while the server is started and the data is a websocket policy; in any
            // other state the update is ignored and the next startServer reads the policy itself.
            if (websocketClient != null && serverStatus.state == ServerStatus.STATUS_SERVER_STARTED && data instanceof FulongPolicySRCJson.PolicySRC.WebSocket) {
                FulongPolicySRCJson.PolicySRC.WebSocket websocketPolicy = (FulongPolicySRCJson.PolicySRC.WebSocket) data;
                // An empty gateway address stops the client; a non-empty one sets it as the
                // address and starts the client again.
                if (TextUtils.isEmpty(websocketPolicy.getApiGateWay())) {
                    websocketClient.stop();
                } else {
                    websocketClient.setOption(WebSocketService.ServiceOption.OPTION_ADDRESS, websocketPolicy.getApiGateWay());
                    try {
                        // The ping-pong value is multiplied by 1000, so 30 becomes 30000; if
                        // converting it throws, the exception is logged and the client still
                        // starts with the address set.
                        websocketClient.setOption(WebSocketService.ServiceOption.OPTION_PING_PONG, Long.valueOf(((FulongPolicySRCJson.PolicySRC.WebSocket) data).getPingPong()) * 1000);
                    } catch (Exception ex) {
                        LOG.warn("parser websocketPolicy pingPong exception:\n", ex);
                    }
                    websocketClient.start();
                }
            }
        }
    }

    /**
     * Commands arriving from the cloud command service; onForceLogOff and onInfraGenUpdate both
     * stop the server through the handler before they update the login manager.
     */
    private final CommandListener serviceEventListener = new CommandDispatcher() {

        @Override
        public void onPolicyUpdate() {
            LOG.trace("");
            if (serviceController != null) {
                serviceController.onSessionChanged(0L);
            }
        }

        @Override
        public void onUploadLog() {
            LOG.trace("");
            if (serviceController != null) {
                File dirFile = ((AppEnvironment) getApplicationContext()).getDataDirectory();
                ((com.galsario.remote.RemoteApp) getApplication()).getSharedState().addTask(infraManager.getSessionId(), serviceController.onFileReceived(dirFile));
            }
        }

        @Override
        public void onForceLogOff(String siteUrl, boolean reauth) {
            // The stop is queued with networkChanged set, so it runs later on the service thread,
            // after updateProxyAuth has already been called here.
            postServerStop(false, true);
            infraManager.updateProxyAuth(siteUrl, reauth);
        }

        @Override
        public void onInfraGenUpdate(int infraGen) {
            LOG.trace("infraGen:{}", infraGen);
            int sessionInfraGen = infraManager.parseInfraGen(infraManager.getSessionId());
            // The first element of the merge result decides whether the infrastructure generation
            // changed enough to restart; only then is the server stopped and the new generation
            // stored as the retry count.
            if ((Boolean) ServerAddressFactory.mergeInfraGen(sessionInfraGen, infraGen).first) {
                LOG.info("ClientService onInfraGenUpdate, from 0x{} to 0x{}",
                        Integer.toHexString(sessionInfraGen), Integer.toHexString(infraGen));
                postServerStop(false, true);
                infraManager.setRetryCount(infraGen);
            }
        }
    };

    /**
     * Forwards a verify result from the auth manager to onForceLogOff, so a failed verification
     * follows the same stop path as a forced log-off; startServer installs it and stopServer
     * clears it.
     */
    private final com.galsario.remote.AuthManager sessionFileListener = new com.galsario.remote.AuthManager() {
        @Override
        public void onVerifyResult(String siteUrl, boolean reauth) {
            serviceEventListener.onForceLogOff(siteUrl, reauth);
        }
    };
    private FileManagerCallback fileManagerListener;

    /**
     * Sets up everything the other methods rely on, in order: the service thread and handler, the
     * native wrapper bound to that looper, the login and config managers, the optional websocket
     * client, then receivers, the cloud command service and clipboard forwarding.
     */
    @Override
    public void onCreate() {
        LOG.trace("");
        // All posted work and every handler message runs on this one thread, which keeps the
        // session and builder maps updated in order; onDestroy quits it and waits for it to end.
        HandlerThread thread = new HandlerThread("ClientServiceThread");
        thread.start();
        this.looper = thread.getLooper();
        handler = new ServiceHandler(looper);
        // The wrapper gets the service looper, this object as its session listener and the file
        // manager callback, so its results land in the methods of this class.
        jniLib = new JNILib2(looper, this, this, fileManagerCallback);
        infraManager = getApp().getLoginDataManager();
        userConfig = getApp().getAppConfig();
        AppSettings appSettings = getApp().createSettings(null);
        // The websocket client exists only when the app settings enable it; the later code checks
        // websocketClient for null before it touches it.
        if (appSettings.isWebSocketEnabled()) {
            websocketClient = new WebSocketServiceImpl(looper, ConnectConfigFactory.create(4));
            ((PolicyManager) PolicyManager.getInstance()).addObserver(new WebSocketPolicyObserver());
        }
        // Publishes the initial state from statusHolder to status listeners and to serviceCallback
        // before serviceCallback is even assigned, so only the listeners can see it here.
        refreshServerStatus();
        try {
            this.serviceCallback = getApp().getServiceController();
        } catch (Exception ex) {
            LOG.error("Exception:\n", ex);
        }

        if (null != serviceCallback) {
            serviceCallback.bindService(this);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        // Passing handler makes the receiver run on the service thread instead of the main thread.
        registerReceiver(idleReceiver, intentFilter, null, handler);
        serviceController = new CloudCommandService(serviceEventListener, userConfig);
        // Clipboard text picked up for a session is sent through sendText, which posts the send
        // onto the service thread.
        deviceMonitor = ClipboardSync.getInstance(getApplicationContext());
        ((ClipboardSync) deviceMonitor).setSender(new ClipboardSync.ClipboardSender() {
            @Override
            public void send(long sessionId, String text) {
                sendText(sessionId, text);
            }
        });
    }

    /**
     * Handles both plain starts and action intents; returning START_STICKY lets the system
     * recreate the service and call this again with a null intent, which the null check below
     * allows for.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOG.trace("");
        if (null != serviceCallback) {
            serviceCallback.onSessionRemoveAll();
        }

        // Posted rather than run here so it reads serverStatus on the service thread; a restart
        // while stopped or quit moves the state to starting, and other states are only logged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (serverStatus.state) {
                    case STATUS_SERVER_STOP:
                    case STATUS_SERVER_QUIT:
                        LOG.info("Service start again, while state:{}, and change the service status to starting", serverStatus.state);
                        statusHolder.setStarting();
                        refreshServerStatus();
                        break;
                    default:
                        LOG.info("Service start again, while state:{}", serverStatus.state);
                        break;
                }
            }
        });

        // The session id extra defaults to 0 when absent; pause and resume pass it straight to the
        // native layer, and STOP_SESSION queues it as a message.
        if (intent != null) {
            String action = intent.getAction();
            long sessionId = intent.getLongExtra("SessionId", 0L);
            if (action != null) {
                LOG.trace("action:{}", action);
                switch (action) {
                    case Intent.ACTION_RUN:
                        break;
                    case "com.galsario.remote.action.START_SERVER":
                        startSessionManager();
                        break;
                    case "com.galsario.remote.action.STOP_SESSION":
                        // The id travels boxed in msg.obj, and the handler unboxes it with a Long
                        // cast.
                        handler.obtainMessage(MSG_STOP_SESSION_FROM_UI, sessionId).sendToTarget();
                        break;
                    case "com.galsario.remote.action.STOP_SERVER":
                        postServerStop(false, false);
                        break;
                    case "com.galsario.remote.action.CLOSE":
                        postServerStop(true, false);
                        break;
                    case "com.galsario.remote.action.PAUSE":
                        jniLib.sessionPause(sessionId);
                        break;
                    case "com.galsario.remote.action.RESUME":
                        jniLib.sessionResume(sessionId);
                        break;
                    default:
                        break;
                }
            } else {
                LOG.trace("start service from handleStartCommand");
            }
        }

        // START_STICKY asks the system to restart the service after the process is killed.
        return START_STICKY;
    }

    /**
     * Shuts the service thread down after one last server stop has run on it, and waits for the
     * thread to end before it tells serviceCallback to start the cloud side and drops the policy
     * observers.
     */
    @Override
    public void onDestroy() {
        LOG.trace("+");

        try {
            unregisterReceiver(idleReceiver);
        } catch (Exception ex) {
            LOG.error("unregisterBroadcasts exception:\n", ex);
        }

        // Anything still queued on the service thread at this point is discarded rather than run,
        // except the server stop queued right after.
        handler.removeCallbacksAndMessages(null);
        handler.obtainMessage(MSG_STOP_SERVER).sendToTarget();
        // The thread is taken before quitSafely so it can still be joined after the looper stops;
        // quitSafely lets the stop message already queued run first.
        Thread serviceThread = looper.getThread();
        looper.quitSafely();
        // Retries join after each interrupt, so this method returns only once the service thread
        // has really ended.
        while (true) {
            try {
                serviceThread.join();
                break;
            } catch (InterruptedException e) {
            }
        }

        if (null != serviceCallback) {
            serviceCallback.startCloud();
        }
        ((PolicyManager) PolicyManager.getInstance()).deleteObservers();
        LOG.trace("-");
    }

    /**
     * An intent whose action is ACTION_BIND_CLOUD_SERVICE gets the cloud command service as its
     * binder; any other action, or none, gets the in-process LocalBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        LOG.info("action:{}", action);
        if (action != null) {
            switch (action) {
                case "ACTION_BIND_CLOUD_SERVICE":
                    return (IBinder) serviceController;
                default:
                    break;
            }
        }
        return localBinder;
    }

    /**
     * Rebuilds the snapshot from statusHolder and pushes it to every remote status listener on
     * each call, while serviceCallback is told only when the state value changes.
     */
    private void refreshServerStatus() {
        ServerStatus oldState = serverStatus.state;
        StreamerState newStatus = this.statusHolder.build();
        this.serverStatus = newStatus;
        // Example: going from stopped to starting notifies both listeners and serviceCallback,
        // while a second refresh that stays at starting reaches only the listeners.
        int start = statusCallbacks.beginBroadcast();
        for (int i = 0; i < start; i++) {
            statusCallbacks.getBroadcastItem(i).onStatusChanged(newStatus);
        }

        statusCallbacks.finishBroadcast();

        if (oldState != newStatus.state) {
            if (null != serviceCallback) {
                serviceCallback.onStatusChanged(newStatus.state);
            }
        }
    }

    /**
     * Starts the native layer and then the outside connections; it returns at once when already
     * started, and on failure it leaves the state stopped without touching the network monitor,
     * cloud service, websocket or auth.
     */
    private void startServer() {
        LOG.trace("+");
        if (serverStatus.isStarted()) {
            LOG.trace("- server started");
            return;
        }

        // Listeners see starting before the native layer is initialized, so a slow initialize
        // shows up as starting.
        statusHolder.setStarting();
        refreshServerStatus();
        jniLib.initialize();
        try {
            // Starting the service with an explicit intent keeps it running past unbinding until
            // stopServer calls stopSelf.
            startService(new Intent(this, ClientService.class));
            jniLib.start(4);
            statusHolder.setStarted();
        } catch (Exception ex) {
            // On failure the state becomes stopped and the steps below are skipped.
            statusHolder.setStopped();
            LOG.warn("startService error:{}", ex);
            refreshServerStatus();
            LOG.trace("- start failed");
            return;
        }

        refreshServerStatus();
        // From here on the server counts as started: the network monitor feeds DNS changes to the
        // native layer and the cloud command service gets its start and a session change with id
        // 0.
        networkMonitor.register(this, null, networkListener);
        serviceController.onStart();
        serviceController.onSessionChanged(0L);
        DeviceInfo2 result = PolicyManager.getInstance().getPolicy();
        if (websocketClient != null) {
            try {
                WebSocketConfig websocketPolicy = result.getPolicy().getWebsocket();
                // The websocket is set up only when the current policy has a non-empty gateway;
                // any exception while reading the policy is logged and startup continues to the
                // auth step.
                if (websocketPolicy != null && !TextUtils.isEmpty(websocketPolicy.getApiGateway())) {
                    websocketClient.setOption(WebSocketService.ServiceOption.OPTION_CONNECTION_TIMEOUT, 15000);
                    websocketClient.setOption(WebSocketService.ServiceOption.OPTION_READ_TIMEOUT, 15000);
                    websocketClient.setOption(WebSocketService.ServiceOption.OPTION_DEVICE_UUID, userConfig.getClient().getUuid());
                    websocketClient.setOption(WebSocketService.ServiceOption.OPTION_AUTHORIZATION, userConfig.getClient().getAuthManager().getHeader());
                    websocketClient.setOption(WebSocketService.ServiceOption.OPTION_USER_AGENT, userConfig.getClient().getUserAgent());
                    websocketClient.setOption(WebSocketService.ServiceOption.OPTION_ADDRESS, websocketPolicy.getApiGateway());
                    try {
                        // The policy's ping-pong value is in seconds and the client option in
                        // milliseconds: 15 becomes 15000.
                        websocketClient.setOption(WebSocketService.ServiceOption.OPTION_PING_PONG, Long.valueOf(websocketPolicy.getPingPong()) * 1000);
                    } catch (Exception ex) {
                        LOG.warn("parser WebSocketPolicy pingPong exception:\n", ex);
                    }
                    this.websocketClient.setListener(websocketListener, websocketCallback);
                    websocketClient.start();
                } else {
                    LOG.info("SRC Policy doesn't support WebSocket");
                }
            } catch (Exception ex) {
                LOG.warn("parser WebSocket policy exception:\n", ex);
            }
        }
        // The auth manager reports verify results to sessionFileListener and is refreshed last,
        // once the server state is already started.
        AuthManager authManager = userConfig.getClient().getAuthManager();
        authManager.setListener(sessionFileListener);
        authManager.refresh();
        LOG.trace("-");
    }

    /**
     * Tears down in the reverse order of startServer and returns false without doing anything when
     * already stopped; quitApp picks quit over stopped as the final state, and the network flag is
     * not read here.
     */
    private boolean stopServer(boolean quitApp, boolean network) {
        LOG.trace("+ quitApp:{}", quitApp);
        if (serverStatus.isStopped()) {
            LOG.trace("- server stopped");
            return false;
        }

        // Builders are stopped and live sessions told to disconnect with the UI reason before the
        // state turns to stopping, so they still run against a working native layer.
        for (Map.Entry<Long, SessionBuilder> ht : sessionBuilders.entrySet()) {
            ht.getValue().stop(true);
        }

        for (Map.Entry<Long, Session> session : sessions.entrySet()) {
            session.getValue().sendDisconnectReason(Session.DisconnectReason.DISCON_REASON_UI);
        }

        // Listeners see stopping while the monitor, auth, websocket, cloud service and native
        // layer shut down, and stopped or quit once all of it has finished.
        statusHolder.setStopping();
        refreshServerStatus();
        networkMonitor.unregister(this);
        AuthManager authManager = userConfig.getClient().getAuthManager();
        authManager.setListener((AuthProvider.Listener) null);
        authManager.stop();

        if (null != websocketClient) {
            websocketClient.removeListener(websocketListener, websocketCallback);
            websocketClient.stop();
        }

        serviceController.onStop();
        jniLib.stop();
        jniLib.deinitialize();

        // Example: the CLOSE action and onTaskRemoved queue quitApp 1, which ends in
        // STATUS_SERVER_QUIT; STOP_SERVER and the forced log-off queue 0, which ends in
        // STATUS_SERVER_STOP.
        if (quitApp) {
            statusHolder.setQuit();
        } else {
            statusHolder.setStopped();
        }

        refreshServerStatus();
        // Stops the started state set by startService in startServer; the service is destroyed
        // once no client is bound either.
        stopSelf();
        LOG.trace("-");
        return true;
    }

    /**
     * Lets other components stop the server by intent: CLOSE queues a stop with quitApp set,
     * STOP_SERVER queues one without, and a failed startService is only logged.
     */
    public static void requestClose(Context context, boolean quitApp) {
        Intent intent = new Intent(context, ClientService.class);
        if (quitApp) {
            intent.setAction("com.galsario.remote.action.CLOSE");
        } else {
            intent.setAction("com.galsario.remote.action.STOP_SERVER");
        }

        try {
            context.startService(intent);
        } catch (Exception ex) {
            LOG.error("requestClose startService exception:\n", ex);
        }
    }

    /**
     * The native layer's auth result for a builder is handed to that builder; an id with no
     * builder left is logged and dropped.
     */
    @Override
    public void onSessionBuiltInfo(long builderId, SessionBuilder.SessionBuilderState result, SessionBuilder.BuilderError detail, ServerInfoBean bean) {
        SessionBuilder builder = sessionBuilders.get(builderId);
        if (builder == null) {
            LOG.warn("session id:{} already started", builderId);
            return;
        }

        builder.onAuthResult(result, detail, bean);
    }

    /**
     * Turns a finished builder into a live session under the same id: it reuses the builder's
     * session object, fills it from the server record, stores it, tells the tracker and listeners,
     * stops the builder and schedules any time limit.
     */
    @Override
    public void onSessionAddedInfo(final long id, ServerInfoBean sessionInfo) {
        LOG.trace("id:{}", id);
        final SessionBuilder builder = sessionBuilders.get(id);
        // Without a builder the event is ignored; with a session that is not stopped it is ignored
        // as a duplicate, while a stopped one is replaced below.
        if (builder == null) {
            LOG.warn("SessionMap, session {} already added", id);
            return;
        }
        Session session = sessions.get(id);
        if (session != null) {
            if (session.status != Session.SessionStatus.STATUS_SESSION_STOP) {
                LOG.warn("SessionMap, session {} already added", id);
                return;
            }
        }

        try {
            Session build = builder.getSession();
            // When reconnecting over a stopped session, the new session keeps the old start time
            // and flags, so elapsed time and flags carry over.
            if (session != null) {
                build.setStartTime(session.getStartTime());
                build.setSessionFlag(session.getSessionFlag());
                sessions.remove(id);
            }
            // The server record's fields are copied onto the session only when the builder still
            // has one; otherwise those session fields are left as the builder made them.
            ServerBean server = builder.getServerBean();
            if (server != null) {
                build.setServerName(server.getMacOsDomain());
                build.setSessionKey(server.getMacOsPwd());
                build.setSessionToken(server.getAccessKey());
                build.setClientName(server.getMacOsAcct());
                build.setSessionData(server.getMacPersonalCode());
            }
            sessions.put(id, build);
            LOG.info("SessionMap ADD {}, session:{}", id, build);
            // The session is listed under the account key of whoever is signed in at this moment.
            SessionTracker.getInstance(this).register(accountKey(), build);
            if (serviceCallback != null) {
                serviceCallback.onSessionAdded(build);
            }
            sessionBroadcaster.onSessionStatusChanged(id, build.status, build);
            // The builder is stopped with false here, the same call that stopServer and
            // stopConnector make with true; it stays in sessionBuilders until removeConnector.
            builder.stop(false);
            final SessionTimeLimit callback;
            // Only sessions with a time limit get a scheduled stop; the runnable is stored so
            // removeSession can cancel it.
            if ((callback = build.getCallback()) != null) {
                // The remaining time is the limit in milliseconds minus the uptime already passed:
                // a 3600 s limit started 1000 ms ago posts the stop after 3599000 ms, and a limit
                // already past gives a delay of zero or less, so the stop runs next.
                long interval = callback.maxDuration * 1000 - (SystemClock.uptimeMillis() - callback.startTime);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        stopSession(id, Session.DisconnectReason.DISCON_REASON_SCHEDULED_TIMEUP);
                    }
                };
                scheduledTimeups.put(id, runnable);
                handler.postDelayed(runnable, interval);
            }
        } catch (InterruptedException ex) {
            LOG.trace("onSessionAdd interruptedException:\n", ex);
        }
    }

    @Override
    public void onSessionRemoved(long id) {
        LOG.trace("id:{}", id);
        Session session = sessions.get(id);
        if (session != null) {
            // The key it was registered under: a sign-out may already have cleared the account.
            SessionTracker.getInstance(this).unregister(session.server.getAlias(), session);
        }
    }

    /** The signed-in account's key, under which the Recent tab lists its sessions. */
    private String accountKey() {
        AccountItem record = infraManager.getRecord();
        return HashKeyUtils.buildHexKey(record.remember, record.account, record.email);
    }

    /**
     * Drops the session and cancels its scheduled timeout; this runs on the caller's thread, not
     * posted.
     */
    @Override
    public void removeSession(final long id) {
        LOG.info("SessionMap REMOVE {}", id);
        Session session = sessions.remove(id);
        Runnable runnable = scheduledTimeups.get(id);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Marks the session started, tells serviceCallback through onSessionResumed and relays the
     * status; an unknown id still reaches both with a null session and a null status.
     */
    @Override
    public void onSessionStarted(final long id) {
        LOG.trace("id:{}", id);
        final Session session = sessions.get(id);
        if (session != null) {
            session.start();
        }

        if (serviceCallback != null) {
            serviceCallback.onSessionResumed(session);
        }

        sessionBroadcaster.onSessionStatusChanged(id, session == null ? null : session.status, session);
    }

    /**
     * Records why and how the session ended, tells the cloud command service, stops the session,
     * may end the app for background or idle timeouts, then reports how many sessions are paused
     * and running.
     */
    @Override
    public void onSessionStopped(long id, int dcr, BenchmarkBean info) {
        LOG.trace("id:{}, reason:{}", id, dcr);
        Session session = sessions.get(id);
        if (session != null) {
            try {
                // The native reason code indexes DisconnectReason by ordinal, so 0 gives the first
                // constant; a code out of range throws, the catch logs it, and the benchmark step
                // is skipped while the stop goes on.
                session.disconnectReason = Session.DisconnectReason.values()[dcr];
                LOG.trace("sessionDisconnectReason:{}", session.disconnectReason);
                // Desktop and camera sessions also keep their benchmark in benchmarks for a later
                // retry, while file transfer sessions only record it on the session.
                switch (session.sessionType) {
                    case DESKTOP:
                    case CAMERA:
                        session.onBenchmark(info);
                        benchmarks.put(id, info);
                        break;
                    case FILE_TRANSFER:
                        session.onBenchmark(info);
                        break;
                }
            } catch (Exception ex) {
                LOG.error("Cast SESSION_DISCONNECT_REASON_ENUM exception:\n", ex);
            }

            if (serviceController != null) {
                serviceController.onSessionAdded(session);
            }
            session.stop();

            AppSettings appSettings = ((AppEnvironment) getApplicationContext()).createSettings(null);
            if (appSettings != null) {
                // Only the background and idle reasons can end the app, and each only when its own
                // setting is on.
                switch (session.disconnectReason) {
                    case DISCON_REASON_BACKGROUND:
                        if (appSettings.isTerminateOnBackgroundTimeout()) {
                            LOG.info("Finish/Terminate client apps when run-in-background timeout");
                            ((AppEnvironment) getApplicationContext()).initialize(this, true);
                        }
                        break;
                    case DISCON_REASON_IDLE:
                        if (appSettings.isTerminateOnIdleTimeout()) {
                            LOG.info("Finish/Terminate client apps when Idle session timeout");
                            ((AppEnvironment) getApplicationContext()).initialize(this, true);
                        }
                        break;
                }
            }
        }

        // Counts are taken over every session still in the map, the stopped one included: two
        // paused and one resumed give pauseCount 2 and runningCount 1, with running set to the
        // resumed session.
        int pauseCount = 0;
        Session running = null;
        int runningCount = 0;
        for (Map.Entry<Long, Session> ht : sessions.entrySet()) {
            Session s = ht.getValue();
            if (Session.SessionStatus.STATUS_SESSION_PAUSED == s.status) {
                pauseCount++;
            } else if (Session.SessionStatus.STATUS_SESSION_RESUME == s.status) {
                running = s;
                runningCount++;
            }
        }

        if (serviceCallback != null) {
            serviceCallback.onSessionChanged(session, pauseCount, runningCount, running != null ? running.sessionType : null);
        }
        // An unknown id is still reported, with a stop status and a null session, so listeners
        // hear about stops that stopSession reported itself.
        sessionBroadcaster.onSessionStatusChanged(id, session == null ? Session.SessionStatus.STATUS_SESSION_STOP : session.status, session);
    }

    /**
     * Marks the session paused, tells serviceCallback and relays the new status; an unknown id
     * still reaches both with a null session.
     */
    @Override
    public void onSessionPaused(final long id) {
        Session session = sessions.get(id);
        if (session != null) {
            session.pause();
        }

        if (serviceCallback != null) {
            serviceCallback.onSessionPaused(session);
        }

        sessionBroadcaster.onSessionStatusChanged(id, session == null ? null : session.status, session);
    }

    @Override
    public void onSessionResumed(final long id) {
        Session session = sessions.get(id);
        if (session != null) {
            session.resume();
        }

        if (serviceCallback != null) {
            serviceCallback.onSessionResumed(session);
        }
        sessionBroadcaster.onSessionStatusChanged(id, session == null ? null : session.status, session);
    }

    /**
     * Session messages are handled by the session itself, and the callback relays each outcome to
     * the session listeners; an unknown id is ignored.
     */
    @Override
    public void onSessionEvent(final long sessionId, SessionMessage event, long sessionStatus) {
        final Session session = sessions.get(sessionId);
        if (session != null) {
            session.dispatchMessage(event, sessionStatus, new Session.SessionCallback() {
                @Override
                public void onSwitchUser(boolean hidden) {
                    sessionBroadcaster.onSwitchUser(session, hidden);
                }

                @Override
                public void onMultitouch(boolean pause) {
                    sessionBroadcaster.onMultitouch(session, pause);
                }

                @Override
                public void onNoControl(boolean enabled) {
                    sessionBroadcaster.onNoControl(session, enabled);
                }

                @Override
                public void onSessionLogId(long id) {
                }

                @Override
                public void onVideoShown() {
                    sessionBroadcaster.onVideoShown(session);
                }
            });
        }
    }

    /**
     * The event time is stored on the builder before it is relayed, so a builder listener
     * registered later can replay it from getEventTimes.
     */
    @Override
    public void onBuilderEvent(long builderId, SessionBuilder.BuilderMessage builderMsg, long value) {
        SessionBuilder builder = sessionBuilders.get(builderId);
        if (builder != null) {
            builder.putEventTime(builderMsg, value);
            builderBroadcaster.onBuilderMessage(builderId, builderMsg, value, builder.getServerBean());
        }
    }

    /**
     * Commands for a session are queued on it; a removed session only logs a warning.
     */
    @Override
    @Deprecated
    public void onSessionCommand(long id, final SessionCmdBean cmd) {
        Session session = getSessionById(id);
        if (session != null) {
            session.enqueueCommand(cmd);
        } else {
            LOG.warn("session:{} had removed", id);
        }
    }

    @Override
    public void onChatData(long id, byte[] data) {
        Session session = getSessionById(id);
        if (session != null) {
            session.enqueueDataEvent(new ChatMessage(id, data));
        }
    }

    /**
     * Chat, clipboard, compat, profile, cursor and file progress data from the native layer are
     * each wrapped in a message and queued on the session; data for an unknown id is dropped.
     */
    @Override
    public void onClipboardData(long id, int type, byte[] data) {
        LOG.info("New Streamer clipboard paste, session id:{}, type:{}", id, type);
        Session session = getSessionById(id);
        if (session != null) {
            session.enqueueDataEvent(new ClipboardMessage(id, type, data));
        }
    }

    /**
     * Command data is parsed by the session, which calls back with a command, a privilege change
     * or an auto-login type; these go out as command data, lock and quality events.
     */
    @Override
    public void onCommandData(long id, byte[] data) {
        final Session session = getSessionById(id);
        if (session != null) {
            CommandMessage commandMessage = new CommandMessage(id, data);
            session.handleSessionDataCommand(commandMessage.commandData, new Session.SessionCommandListener() {
                @Override
                public void onCommand(CommandDataJson cmd) {
                    sessionBroadcaster.onCommandData(session, cmd);
                }

                @Override
                public void onPrivilegeUpdated(boolean lock) {
                    sessionBroadcaster.onLocked(session, lock);
                }

                @Override
                public void onAutoLogin(int type) {
                    sessionBroadcaster.onQualityChanged(session, type);
                }
            });
        } else {
            LOG.info("session already stopped");
        }
    }

    @Override
    public void onCmptData(long id, byte[] data) {
        Session session = getSessionById(id);
        if (session != null) {
            session.enqueueDataEvent(new CompatMessage(id, data));
        }
    }

    @Override
    public void onProfileData(long id, byte[] data) {
        Session session = getSessionById(id);
        if (session != null) {
            session.enqueueDataEvent(new ProfileMessage(id, data));
        }
    }

    /**
     * The session is cast to DesktopSession, and the push type picks which observable takes the
     * raw bytes: 249 the state, 248 the info, 246 the benchmark; other types are ignored.
     */
    @Override
    public void onPushData(long id, int type, byte[] data) {
        DesktopSession desktopSession = (DesktopSession) getSessionById(id);
        if (desktopSession != null) {
            switch (type) {
                case 249:
                    desktopSession.stateObservable.setFromBytes(data);
                    break;
                case 248:
                    desktopSession.infoObservable.setFromBytes(data);
                    break;
                case 246:
                    desktopSession.benchmarkObservable.setFromBytes(data);
                    break;
            }
        }
    }

    @Override
    public void onCursorUpdate(long id, int subType, int flag, byte[] data) {
        Session session = getSessionById(id);
        if (session != null) {
            session.enqueueDataEvent(new CursorMessage(id, subType, flag, data));
        }
    }

    /**
     * Upload and download progress differ only in the direction placed in the FileTransferMessage.
     */
    @Override
    public void onFileUploadProgress(long id, byte[] src, byte[] dst, long fileSize, long filePosition, int result) {
        Session session = getSessionById(id);
        if (session != null) {
            session.enqueueDataEvent(new FileTransferMessage(id, TransferDirection.UPLOAD, src, dst, fileSize, filePosition, result));
        }
    }

    @Override
    public void onFileDownloadProgress(long id, byte[] src, byte[] dst, long fileSize, long filePosition, int result) {
        Session session = getSessionById(id);
        if (session != null) {
            session.enqueueDataEvent(new FileTransferMessage(id, TransferDirection.DOWNLOAD, src, dst, fileSize, filePosition, result));
        }
    }

    /**
     * A released session triggers a video message broadcast with no session argument; an unknown
     * id triggers nothing.
     */
    @Override
    public void onSessionReleased(long id) {
        Session session = getSessionById(id);
        if (session != null) {
            sessionBroadcaster.onVideoMessage();
        }
    }

    /**
     * A null status listener is ignored; otherwise it gets every snapshot from the next
     * refreshServerStatus on, but not the current one.
     */
    @Override
    public void registerClient(ServiceStatusListener callback) {
        LOG.trace("listener:{}", callback);
        if (callback != null) {
            this.statusCallbacks.register(callback);
        }
    }

    @Override
    public void unregisterClient(ServiceStatusListener callback) {
        LOG.trace("listener:{}", callback);
        if (callback != null) {
            this.statusCallbacks.unregister(callback);
        }
    }

    /**
     * Session options and the proxy are passed straight to the native layer on the caller's
     * thread.
     */
    @Override
    public void setSessionManagerOption(SessionOption opt, int value) {
        jniLib.setOption(opt, value);
    }

    @Override
    public void configConnectorProxy(String host, int port, String auth) {
        jniLib.setProxy(host, port, auth);
    }

    /**
     * Registers on the service thread and then replays each current builder's state and recorded
     * events, so a late listener catches up with builders already running.
     */
    @Override
    public void registerBuilderListener(final SessionBuilder.SessionCallback listener) {
        LOG.trace("listener:{}", listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                builderBroadcaster.addListener(listener);
                // The map is read on the service thread, the same thread that startConnector and
                // the builder relay use, so a replay does not overlap their posted work.
                Set<Map.Entry<Long, SessionBuilder>> set = sessionBuilders.entrySet();
                for (Map.Entry<Long, SessionBuilder> ht : set) {
                    SessionBuilder builder = ht.getValue();
                    if (builder == null) {
                        continue;
                    }
                    //Build current session status
                    listener.onSessionStateChanged(builder.getId(), builder.getStatus(), builder.buildResult());

                    //Build current session event
                    Map<SessionBuilder.BuilderMessage, Long> times = builder.getEventTimes();
                    // Event times are replayed in the map's own order, not in the order they
                    // happened.
                    for (Map.Entry<SessionBuilder.BuilderMessage, Long> t : times.entrySet()) {
                        listener.onBuilderMessage(builder.getId(), t.getKey(), t.getValue(), builder.getServerBean());
                    }
                }
            }
        });
    }

    @Override
    public void unregisterBuilderListener(final SessionBuilder.SessionCallback listener) {
        LOG.trace("listener:{}", listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                builderBroadcaster.removeListener(listener);
            }
        });
    }

    /**
     * Registers on the service thread and replays each live session's status and view flags, so a
     * listener added mid-session sees the same state as one added at the start.
     */
    @Override
    public void registerSessionListener(final SessionListener callback) {
        LOG.trace("listener:{}", callback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                sessionBroadcaster.addListener(callback);
                Set<Map.Entry<Long, Session>> set = sessions.entrySet();
                for (Map.Entry<Long, Session> ht : set) {
                    final Session session = ht.getValue();
                    if (session == null) {
                        continue;
                    }
                    // The replay goes to this new listener only, not through the broadcaster, so
                    // earlier listeners get no duplicates.
                    callback.onSessionStatusChanged(session.sessionId, session.status, session);

                    // Each view flag is mapped onto the listener event it matches; video is
                    // replayed only when enabled, and benchmark time is not replayed.
                    session.viewSettings.notifyListener(new SessionStatusFlags.SessionStatusListener() {
                        @Override
                        public void onHidden(boolean hidden) {
                            callback.onSwitchUser(session, hidden);
                        }

                        @Override
                        public void onPaused(boolean lock) {
                            callback.onMultitouch(session, lock);
                        }

                        @Override
                        public void onInputEnabled(boolean lock) {
                            callback.onNoControl(session, lock);
                        }

                        @Override
                        public void onVideoEnabled(boolean enabled) {
                            if (enabled) {
                                callback.onVideoShown(session);
                            }
                        }

                        @Override
                        public void onFullscreen(boolean enabled) {
                            callback.onFullscreen(session, enabled);
                        }

                        @Override
                        public void onQualityChanged(int quality) {
                            callback.onQualityChanged(session, quality);
                        }

                        @Override
                        public void onLocked(boolean lock) {
                            callback.onLocked(session, lock);
                        }

                        @Override
                        public void onAudioEnabled(boolean enabled) {
                            callback.onAudioEnabled(session, enabled);
                        }

                        @Override
                        public void onBenchmarkTime(Long milliseconds) {
                        }
                    });
                }
            }
        });
    }

    @Override
    public void unregisterSessionListener(final SessionListener callback) {
        LOG.trace("listener:{}", callback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                sessionBroadcaster.removeListener(callback);
            }
        });
    }

    /**
     * Removing a queued start first collapses repeated requests into one start message.
     */
    @Override
    public void startSessionManager() {
        LOG.trace("");
        handler.removeMessages(MSG_START_SERVER);
        handler.obtainMessage(MSG_START_SERVER).sendToTarget();
    }

    /**
     * Any stop already queued is dropped so only the latest flags take effect: a stop without quit
     * followed by a close leaves a single message with arg1 1.
     */
    private void postServerStop(boolean quitApp, boolean networkChanged) {
        LOG.trace("");
        handler.removeMessages(MSG_STOP_SERVER);
        // The booleans travel as arg1 and arg2, 1 for true and 0 for false, and the handler reads
        // them back with > 0.
        handler.obtainMessage(MSG_STOP_SERVER, quitApp ? 1 : 0, networkChanged ? 1 : 0).sendToTarget();
    }

    @Override
    public void stopSessionManager() {
        postServerStop(false, false);
    }

    /**
     * In-process clients bound with the default action get the service itself through getService.
     */
    public class LocalBinder extends Binder {

        public ClientServiceInterface getService() {
            return ClientService.this;
        }
    }

    /**
     * Returns the builder id at once and sets up the builder later on the service thread; a null
     * server gives 0, and the returned id is also used when setup fails and STOPPED is broadcast
     * for it.
     */
    @Override
    public long startConnector(final ServerBean serverBean, final SessionConfig builderOption) {
        if (serverBean == null) {
            LOG.warn("ServerBean NPE");
            return 0;
        }

        LOG.trace("builderOption:{}", builderOption);
        // The id comes from the server and session type before any builder exists, and both the
        // builder and the resulting session are stored under it.
        final long id = new SessionTimeoutBuilder()
                .setServer(serverBean)
                .setType(builderOption.sessionType)
                .computeTimeout();
        handler.post(new Runnable() {
            @Override
            public void run() {
                String uuid = serverBean.getUuid();
                String address = ConnectionHint.fromBean(serverBean).getAddress();
                Session.SESSION_TYPE sessionType = builderOption.sessionType;
                // A matching session that is not stopped gets FINISH broadcast under that
                // session's id instead of a new connection.
                Session session = createSession(uuid, address, sessionType);
                if (session != null && session.status != Session.SessionStatus.STATUS_SESSION_STOP) {
                    LOG.info("doConnectorStart, session already in background, should resume it");
                    builderBroadcaster.onSessionStateChanged(session.sessionId, SessionBuilder.SessionPhase.FINISH, null);
                } else {
                    // A builder already running for the same device and type means this call
                    // starts nothing new and broadcasts nothing.
                    SessionBuilder sessionBuilder = findSessionBuilder(uuid, sessionType);
                    if (sessionBuilder != null) {
                        LOG.info("doConnectorStart, connector already in progress");
                    } else {
                        LOG.trace("doConnectorStart serverBean hashcode:{}, uuid:{}", serverBean.hashCode(), uuid);
                        SessionBuilder2.Builder builderFactory = null;

                        try {
                            // A session type the factory rejects is logged, and the null factory
                            // then leads to a STOPPED broadcast for the returned id.
                            builderFactory = SessionBuilderFactory.create(sessionType);
                        } catch (IllegalArgumentException e) {
                            LOG.warn("SessionBuilderFactory.get IllegalArgumentException:", e);
                        }
                        if (builderFactory != null) {
                            String pkgName = getPackageName();
                            // If the package cannot be looked up, the version name stays an empty
                            // string.
                            String versionName = "";
                            try {
                                PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                versionName = pkgInfo.versionName;
                            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                                // version name stays empty
                            }

                            ClientInfoBean clientInfoBean = new ClientInfoBean.Builder()
                                    .setAppVersion(versionName)
                                    .setBundleId(pkgName)
                                    .setDisplayName(builderOption.extraTag)
                                    .setSpid(infraManager.getSessionId())
                                    .setUdid(userConfig.getClient().getUuid())
                                    .setExtraId("")
                                    .setOemId("")
                                    .setUpsellInfo("")
                                    .setUserAccount("")
                                    .build();

                            // The builder gets the current number of sessions as its connect mode,
                            // the address family mask as its retry count, and builderBroadcaster
                            // as its listener, so its phase changes reach every builder listener.
                            SessionBuilder build = builderFactory
                                    .setId(id)
                                    .setConnectMode(sessions.size())
                                    .setJniClient(jniLib)
                                    .setServerBean(serverBean)
                                    .setDeviceId(serverBean != null ? serverBean.getUuid() : null)
                                    .setListener(builderBroadcaster)
                                    .setBuilderOption(builderOption)
                                    .setService(serviceController)
                                    .setFulongContext(userConfig)
                                    .setContext(getApplicationContext())
                                    .setSessionType(sessionType)
                                    .setClientInfo(clientInfoBean)
                                    .setClipboardController(deviceMonitor)
                                    .setRetryCount(networkType)
                                    .setUserInfo(infraManager.getRecord().account, infraManager.getRecord().password)
                                    .build();

                            // Stored before start, so native callbacks that arrive once start
                            // begins can already find the builder by id.
                            sessionBuilders.put(id, build);
                            LOG.info("SessionBuilderMap ADD {}, builder:{}", id, build);
                            build.start();
                        } else {
                            LOG.warn("doConnectorStart, IllegalArgumentException: no SessionBuilderAbstract.Builder");
                            builderBroadcaster.onSessionStateChanged(id, SessionBuilder.SessionPhase.STOPPED, null);
                        }
                    }
                }
            }
        });
        return id;
    }

    /**
     * An id of 0 is rejected as the one startConnector returns for a null server; otherwise the
     * builder is stopped on the service thread, or STOPPED is broadcast if it has already gone.
     */
    @Override
    public void stopConnector(final long builderId) {
        LOG.trace("id:{}", builderId);
        if (0 == builderId) {
            LOG.warn("invalid session builder Id");
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                SessionBuilder builder = sessionBuilders.get(builderId);
                if (builder != null) {
                    builder.stop(true);
                } else {
                    LOG.info("doConnectorStop, connector already stopped");
                    builderBroadcaster.onSessionStateChanged(builderId, SessionBuilder.SessionPhase.STOPPED, null);
                }
            }
        });
    }

    /**
     * Removes the builder on the caller's thread; when a retry builder ended without a session,
     * the stopped session under the same id gets back the benchmark stored when it stopped.
     */
    @Override
    public void removeConnector(final long builderId) {
        LOG.info("doConnectorRemove, REMOVE {}", builderId);
        SessionBuilder builder = sessionBuilders.remove(builderId);
        // buildResult is read after removal, since the local reference is still held.
        if (builder != null && builder.buildResult().session == null) {
            SessionConfig builderOption = builder.getBuilderOption();
            if (builderOption != null && builderOption.retry) {
                Session session = sessions.get(builderId);
                if (session != null && session.status == Session.SessionStatus.STATUS_SESSION_STOP) {
                    session.onBenchmark(benchmarks.remove(builderId));
                }
            }
        }
    }

    /**
     * The builder is resumed on the service thread; an id of 0 or a builder already gone only
     * logs.
     */
    @Override
    public void resumeConnector(final long builderId) {
        if (0 == builderId) {
            LOG.warn("invalid session builder Id");
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                SessionBuilder builder = sessionBuilders.get(builderId);
                if (builder != null) {
                    builder.resume();
                } else {
                    LOG.info("connector already stopped");
                }
            }
        });
    }

    /**
     * Reads the builder map directly on the caller's thread; an id of 0 or a missing builder
     * returns null.
     */
    @Override
    public ServerBean getConnectorServer(long builderId) {
        if (0 == builderId) {
            LOG.warn("invalid session builder Id");
            return null;
        }

        SessionBuilder builder = sessionBuilders.get(builderId);
        if (builder != null) {
            return builder.getServerBean();

        } else {
            return null;
        }
    }

    /**
     * Starting an already added session only asks it for a key frame, on the service thread.
     */
    @Override
    public void startSession(final long sessionId) {
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Session session = sessions.get(sessionId);
                if (session == null) {
                    LOG.error("session haven't started, sessionId:{}", sessionId);
                } else {
                    session.requestKeyFrame();
                }
            }
        });
    }

    /**
     * Tries to send a disconnect reason; when there is no session or the send fails, it calls
     * onSessionStopped with reason NONE and no benchmark so listeners still hear that the session
     * stopped.
     */
    private void stopSession(final long sessionId, final Session.DisconnectReason reason) {
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.info("doSessionStop+, id:{}", sessionId);
                boolean ret = false;
                Session session = sessions.get(sessionId);
                if (session != null) {
                    ret = session.sendDisconnectReason(reason);
                }

                if (!ret) {
                    LOG.info("session already stopped, or had removed");
                    onSessionStopped(sessionId, Session.DisconnectReason.DISCON_REASON_NONE.ordinal(), null);

                }
                LOG.info("doSessionStop-, id:{}, ret:{}", sessionId, ret);
            }
        });
    }

    @Override
    public void stopSession(final long sessionId) {
        stopSession(sessionId, Session.DisconnectReason.DISCON_REASON_UI);
    }

    /**
     * Pausing stops the session's audio and, for a desktop session, releases its video.
     */
    @Override
    public void pauseSession(final long sessionId) {
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Session session = sessions.get(sessionId);
                if (session == null) {
                    LOG.info("session already stopped");
                } else {
                    session.pauseAudio();
                    if (session instanceof DesktopSession) {
                        DesktopSession desktopSession = (DesktopSession) session;
                        desktopSession.release();
                    }
                }
            }
        });
    }

    /**
     * Resuming requests audio again and, for a desktop session, attaches video with the shared
     * video listener.
     */
    @Override
    public void resumeSession(final long sessionId) {
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Session session = sessions.get(sessionId);
                if (session == null) {
                    LOG.info("session already stopped");
                } else {
                    session.requestAudio();
                    if (session instanceof DesktopSession) {
                        ((DesktopSession) session).attach(getApplicationContext(), videoListener);
                    }
                }
            }
        });
    }

    @Override
    public void release() {
        serviceCallback.stopCloud();
    }

    /**
     * Attach, detach and the decoder fallback run on the caller's thread and cast the session to
     * DesktopSession.
     */
    @Override
    public void attachSession(final long sessionId, VideoHost host) {
        LOG.trace("");
        Session session = sessions.get(sessionId);
        if (session == null) {
            LOG.info("session already stopped");
        } else {
            ((DesktopSession) session).attachVideo(host, videoListener);
        }
    }

    @Override
    public void detachSession(final long sessionId, VideoHost host) {
        LOG.trace("");
        Session session = sessions.get(sessionId);
        if (session == null) {
            LOG.info("session already stopped");
        } else {
            ((DesktopSession) session).detach(host);
        }
    }

    /**
     * Mouse, keyboard, command, text and session actions are each posted to the service thread and
     * dropped with a log line if the session is gone by then.
     */
    @Override
    public void sendMouse(final long sessionId, final PointerEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Session session = sessions.get(sessionId);
                if (session == null) {
                    LOG.info("session already stopped");
                } else {
                    session.sendMouse(event);
                }
            }
        });
    }

    @Override
    public void sendKeyboard(final long sessionId, final PointerEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Session session = sessions.get(sessionId);
                if (session == null) {
                    LOG.info("session already stopped");
                } else {
                    session.sendKeyEvent(event);
                }
            }
        });
    }

    @Override
    public void sendCommand(final long sessionId, final SessionCmdBean command) {
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Session session = sessions.get(sessionId);
                if (session == null) {
                    LOG.info("session already stopped");
                } else {
                    session.sendCommand(command);
                }
            }
        });
    }

    /**
     * Public and outside the service interface so the clipboard sender set up in onCreate can call
     * it.
     */
    public void sendText(final long sessionId, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Session session = sessions.get(sessionId);
                if (session == null) {
                    LOG.info("session already stopped");
                } else {
                    session.sendMessage(text);
                }
            }
        });
    }

    @Override
    public void sendSessionAction(final long sessionId, final ServerExtra action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Session session = sessions.get(sessionId);
                if (session == null) {
                    LOG.info("session already stopped");
                } else {
                    session.handleUserCommand(action);
                }
            }
        });
    }

    /**
     * Lookups and counts read the concurrent maps directly and need no handler post.
     */
    @Override
    public Session getSessionById(long id) {
        return sessions.get(id);
    }

    @Override
    public int getSessionCount() {
        return sessions.size();
    }

    @Override
    public int getSessionBuilderCount() {
        return sessionBuilders.size();
    }

    @Override
    public void fallbackFFmpeg(long sessionId) {
        Session session = sessions.get(sessionId);
        if (session == null) {
            LOG.info("session already stopped");
        } else {
            ((DesktopSession) session).reconnect();
        }
    }

    /**
     * Finds an existing session for the device and type without creating one; it returns null when
     * none matches.
     */
    @Override
    public Session createSession(String deviceId, String subDeviceId, Session.SESSION_TYPE sessionType) {
        Set<Map.Entry<Long, Session>> set = sessions.entrySet();
        for (Map.Entry<Long, Session> entry : set) {
            Session session = entry.getValue();
            // A session matches on type plus equal device id, two nulls counting as equal; when
            // the device id is empty, a non-empty equal sub-device id also matches, so an empty
            // sub-device id never matches that way.
            if (sessionType == session.sessionType) {
                if (TextUtils.equals(deviceId, session.deviceId)) {
                    return session;
                } else if (TextUtils.isEmpty(deviceId) && TextUtils.equals(subDeviceId, session.subDeviceId) && !TextUtils.isEmpty(subDeviceId)) {
                    return session;
                }
            }
        }

        return null;
    }

    /**
     * Matches builders on device id and session type only, so there is at most one active builder
     * per device and type from startConnector.
     */
    private SessionBuilder findSessionBuilder(String deviceId, Session.SESSION_TYPE sessionType) {
        Set<Map.Entry<Long, SessionBuilder>> set = sessionBuilders.entrySet();
        for (Map.Entry<Long, SessionBuilder> entry : set) {
            SessionBuilder builder = entry.getValue();
            if (TextUtils.equals(deviceId, builder.getDeviceId())) {
                if (sessionType == builder.getSessionType()) {
                    return builder;
                }
            }
        }
        return null;
    }

    /**
     * What codes for ServiceHandler; start and stop server requests drop earlier copies of
     * themselves before they are queued.
     */
    private static final int MSG_START_SERVER = 1;
    private static final int MSG_STOP_SERVER = 2;
    private static final int MSG_STOP_SESSION_FROM_UI = 3;
    private static final int MSG_VIDEO_MESSAGE = 4;

    /**
     * Runs on the service thread; each case calls into the service so that server start, stop and
     * session stop requests run in queue order.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_SERVER: {
                    LOG.trace("MSG_START_SERVER");
                    // Clears any start queued after this one, so a burst of start requests runs
                    // startServer once.
                    handler.removeMessages(MSG_START_SERVER);
                    startServer();
                }
                break;

                case MSG_STOP_SESSION_FROM_UI: {
                    LOG.trace("MSG_STOP_SESSION_FROM_UI");
                    // The session is stopped through stopSession, which posts the disconnect again
                    // on the same handler.
                    handler.removeMessages(MSG_STOP_SESSION_FROM_UI);
                    stopSession((Long) msg.obj, Session.DisconnectReason.DISCON_REASON_UI);
                }
                break;

                case MSG_STOP_SERVER: {
                    // arg1 carries quitApp and arg2 the network flag, as set by postServerStop.
                    LOG.trace("MSG_STOP_SERVER quitApp:{}", msg.arg1 > 0);
                    stopServer(msg.arg1 > 0, msg.arg2 > 0);
                }
                break;

                // Video messages arrive here from VideoListener, so onVideoMessage is broadcast
                // from the service thread.
                case MSG_VIDEO_MESSAGE: {
                    sessionBroadcaster.onVideoMessage();
                }
                break;

                default:
                    LOG.warn("Unknown message:" + msg);
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Removing the app's task queues a stop with quitApp set, so the final state is quit rather
     * than stopped.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        postServerStop(true, false);
    }

    /**
     * Only one file transfer listener is held: registering replaces the previous one, and
     * unregistering clears it whatever argument is given.
     */
    @Override
    public void registerFileTransferListener(FileManagerCallback callback) {
        fileManagerListener = callback;
    }

    @Override
    public void unregisterFileTransferListener(FileManagerCallback callback) {
        fileManagerListener = null;
    }

    /**
     * Gets each StreamerState snapshot that refreshServerStatus builds.
     */
    public interface ServiceStatusListener extends IInterface {
        void onStatusChanged(StreamerState status);
    }

    /**
     * Session events as relayed by SessionEventBroadcaster or replayed by registerSessionListener;
     * status changes can carry a null session and a null status for unknown ids.
     */
    public interface SessionListener extends IInterface {

        void onVideoMessage();

        void onSessionStatusChanged(long sessionId, Session.SessionStatus status, Session session);

        void onVideoShown(Session session);

        void onQualityChanged(Session session, int quality);

        void onCommandData(Session session, CommandDataJson values);

        void onSwitchUser(Session session, boolean hidden);

        void onMultitouch(Session session, boolean pause);

        void onNoControl(Session session, boolean enabled);

        void onAudioEnabled(Session session, boolean enabled);

        void onFullscreen(Session session, boolean enabled);

        void onLocked(Session session, boolean lock);
    }

    /**
     * Fans each session event out to all registered session listeners; the service calls these
     * methods both inline and from posted work, and each broadcast opens and closes its own round.
     */
    private class SessionEventBroadcaster extends NoOpSessionListener {
        private final RemoteCallbackList<SessionListener> listeners = new RemoteCallbackList<>();

        private void addListener(SessionListener callback) {
            if (callback != null) {
                listeners.register(callback);
            }
        }

        private void removeListener(SessionListener callback) {
            if (callback != null) {
                listeners.unregister(callback);
            }
        }

        @Override
        public void onSessionStatusChanged(long sessionId, Session.SessionStatus status, Session session) {
            // beginBroadcast returns how many listeners are in this round, and every round ends
            // with finishBroadcast.
            int start = listeners.beginBroadcast();
            for (int i = 0; i < start; i++) {
                listeners.getBroadcastItem(i).onSessionStatusChanged(sessionId, status, session);
            }

            // A null status, as sent for unknown ids, leaves lastSessionStatus unchanged.
            if (status != null) {
                lastSessionStatus = status;
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onSwitchUser(Session session, boolean hidden) {
            int start = listeners.beginBroadcast();
            for (int i = 0; i < start; i++) {
                listeners.getBroadcastItem(i).onSwitchUser(session, hidden);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onMultitouch(Session session, boolean pause) {
            int start = listeners.beginBroadcast();
            for (int i = 0; i < start; i++) {
                listeners.getBroadcastItem(i).onMultitouch(session, pause);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onNoControl(Session session, boolean lock) {
            int start = listeners.beginBroadcast();
            for (int i = 0; i < start; i++) {
                listeners.getBroadcastItem(i).onNoControl(session, lock);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onAudioEnabled(Session session, boolean enabled) {
            int start = listeners.beginBroadcast();
            for (int i = 0; i < start; i++) {
                listeners.getBroadcastItem(i).onAudioEnabled(session, enabled);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onVideoShown(Session session) {
            int start = listeners.beginBroadcast();
            for (int i = 0; i < start; i++) {
                listeners.getBroadcastItem(i).onVideoShown(session);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onQualityChanged(Session session, int quality) {
            int start = listeners.beginBroadcast();
            for (int i = 0; i < start; i++) {
                listeners.getBroadcastItem(i).onQualityChanged(session, quality);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onLocked(Session session, boolean lock) {
            int start = listeners.beginBroadcast();
            for (int i = 0; i < start; i++) {
                listeners.getBroadcastItem(i).onLocked(session, lock);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onCommandData(Session session, CommandDataJson values) {
            int start = listeners.beginBroadcast();
            for (int i = 0; i < start; i++) {
                listeners.getBroadcastItem(i).onCommandData(session, values);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onVideoMessage() {
            int start = listeners.beginBroadcast();
            for (int i = 0; i < start; i++) {
                listeners.getBroadcastItem(i).onVideoMessage();
            }
            listeners.finishBroadcast();
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Relays builder phase changes and builder messages to the registered builder listeners; it is
     * given to every builder as its listener.
     */
    private class SessionBuilderRelay implements SessionBuilder.SessionCallback {
        private final RemoteCallbackList<SessionBuilder.SessionCallback> listeners = new RemoteCallbackList<>();

        private void addListener(SessionBuilder.SessionCallback callback) {
            listeners.register(callback);
        }

        private void removeListener(SessionBuilder.SessionCallback callback) {
            listeners.unregister(callback);
        }

        /**
         * The file task registry gets the builder for this id before the listeners do, or null
         * when no builder is stored under that id.
         */
        private void broadcastSessionState(long sessionId, SessionBuilder.SessionPhase phase, SessionBuilder.SessionBuilderResult result) {
            com.galsario.remote.session.filetask.FileTaskRegistry.getInstance().onSessionEvent(sessionBuilders.get(sessionId));
            int start = listeners.beginBroadcast();
            for (int i = 0; i < start; i++) {
                listeners.getBroadcastItem(i).onSessionStateChanged(sessionId, phase, result);
            }
            listeners.finishBroadcast();
        }

        @Override
        public void onSessionStateChanged(final long sessionId, final SessionBuilder.SessionPhase phase, final SessionBuilder.SessionBuilderResult result) {
            LOG.trace("id:{}, st:{}, result:{}", sessionId, phase, result);
            // Phase changes that arrive on another thread are posted, so every broadcast runs on
            // the service thread whatever thread the builder reports from.
            if (Thread.currentThread() == looper.getThread()) {
                broadcastSessionState(sessionId, phase, result);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        broadcastSessionState(sessionId, phase, result);
                    }
                });
            }
        }

        @Override
        public void onBuilderMessage(long sessionId, SessionBuilder.BuilderMessage builderMsg, long value, ServerBean serverBean) {
            int start = listeners.beginBroadcast();
            for (int i = 0; i < start; i++) {
                listeners.getBroadcastItem(i).onBuilderMessage(sessionId, builderMsg, value, serverBean);
            }
            listeners.finishBroadcast();
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Posts a video message for each call; the message text is not passed on.
     */
    private class VideoListener implements com.galsario.video.MessageListener {
        @Override
        public void onMessage(String msg) {
            handler.obtainMessage(MSG_VIDEO_MESSAGE).sendToTarget();
        }
    }

    public enum ServiceOption {
        OPT_ENABLE_MOUSE_CMD_MODE,
        OPT_ENABLE_KBD_CMD_MODE,
        OPT_LEGACY_SWITCH_MONITOR
    }

    /**
     * Each option carries an explicit int value from 0 to 4.
     */
    public enum SessionOption {
        OPT_BACKGROUND_TIMEOUT(0),
        OPT_BACKGROUND_TIMEOUT_FILE(1),
        OPT_ENABLE_NETWORK_DEGRADATION(2),
        OPT_RELAY_SSL_PROBE(3),
        OPT_ENABLE_ON_PREMISE(4);

        public final int value;

        SessionOption(int value) {
            this.value = value;
        }
    }

    /**
     * Type of the event argument that onSessionEvent passes on to the session's dispatchMessage.
     */
    public enum SessionMessage {
        MSG_SWITCH_USER,
        MSG_MULTITOUCH,
        MSG_NO_CONTROL,
        MSG_SESSION_LOG_ID,
        MSG_VIDEO_SHOWUP
    }

    /**
     * States that statusHolder moves through: starting and started in startServer, stopping then
     * stopped or quit in stopServer.
     */
    public enum ServerStatus {
        STATUS_SERVER_UNDEFINED,
        STATUS_SERVER_STARTING,
        STATUS_SERVER_STARTED,
        STATUS_SERVER_STOPPING,
        STATUS_SERVER_STOP,
        STATUS_SERVER_QUIT
    }
}
