/*
 * Wakes a host by wake-on-LAN in one of two ways. With a direct target, execute sends one magic
 * packet through WakeOnLanHelperJni and reports success at once. Without one, it starts a
 * ServiceTokenTask for the uuid with sessionType as flags. handleResponse then converts the
 * returned servers and sends a packet to each server of net device type 0. It reports success if
 * at least one packet went out. Otherwise it reports error 3 when none did, error 2 when the token
 * or server list is missing, and error 5 on a failed request. Every finished response also updates
 * CommandQueue.
 */
package com.galsario.remote.wol;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongServiceTokenJson;
import com.galsario.fulong.task.ApiResult;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.ServiceTokenTask;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.command.CommandQueue;
import com.galsario.remote.utils.ServerBeanConverter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service Token Task for WOL
 *
 */
public class WakeOnLanTask implements WakeupTask {
    private final Logger logger = LoggerFactory.getLogger("ST-Wakeup");
    private final WakeOnLanHelperJni wolJni;

    private final FulongContext fulongContext;
    private final String uuid;

    private final WakeOnLanTarget target;
    private final int sessionType;
    private FulongTask currentRequest;

    /**
     * Create WOL Task
     *
     * @param wolJni    wake on lan native interface
     * @param ctx       fulong context
     * @param uuid      id of target host
     * @param sessionType  session type
     * @param target    wol target for direct wake
     */
    WakeOnLanTask(@NonNull final WakeOnLanHelperJni wolJni,
                  final FulongContext ctx,
                  final String uuid,
                  final int sessionType,
                  final WakeOnLanTarget target) {
        if (wolJni==null) throw new IllegalArgumentException("WOLJni should not be null");
        // Either a direct target is given, or both a uuid and a context are needed for the token
        // lookup.
        if (target==null && (TextUtils.isEmpty(uuid) || ctx==null)) {
            throw new IllegalArgumentException("FLCtx should not be null");
        }

        this.wolJni = wolJni;
        this.fulongContext=ctx;
        this.uuid=uuid;
        this.sessionType=sessionType;
        this.target=target;
    }

    @Override
    public void execute(final WakeupCallback callback) {
        if (target==null) {
            // The session type travels as the request flags, so the service can return servers for
            // that kind of session.
            currentRequest = new ServiceTokenTask.Builder(fulongContext, uuid).setFlags(sessionType)
                    .build();

            currentRequest.start((task, errorCode, finished) -> { handleResponse(callback, task, errorCode, finished); });
        } else {
            sendWakeOnLan(wolJni, target.ip, target.mac, target.port);
            // On this path the callback is called without a null check, so a caller must pass one.
            callback.onSuccess(null);
        }
    }

    private void handleResponse(final WakeupCallback callback,
                                final FulongTask task,
                                final int errorCode,
                                final boolean finished) {
        // Only the final listener call carries a task result.
        if (!finished) return;

        ApiResult apiResult = task.getTaskRecord();
        String message = apiResult==null ? "" : apiResult.getMessage();
        switch (errorCode) {
            // 2: the request succeeded
            case 2:
                // The cast holds because this listener is registered only on the ServiceTokenTask
                // built in execute.
                FulongServiceTokenJson json = ((ServiceTokenTask) task).getToken();
                if (json != null) {
                    List<ServerBean> serverBeanList = ServerBeanConverter.convertToServerList(
                            json.getServer(),
                            fulongContext,
                            null);

                    if (serverBeanList == null || serverBeanList.size() == 0) {
                        // An empty conversion is reported as error 2. The break leaves the switch
                        // but still reaches the CommandQueue update below.
                        if (callback != null) callback.onError(2, null);
                        break;
                    }

                    boolean sent = false;
                    // Each type-0 server gets its own packet, and an exception for one server is
                    // logged without stopping the others. For example, if createTarget rejects one
                    // server's empty ip, the remaining servers are still tried.
                    for (ServerBean server: serverBeanList) {
                        try {
                            if (server.getMacNetDevType() == 0) {
                                WakeOnLanTarget target = WolTargetFactory.createTarget(server);
                                WakeOnLanTask.sendWakeOnLan(wolJni, target.ip, target.mac, target.port);
                                sent = true;
                            }
                        } catch (Exception e) { logger.error("WakOnLanTaskImpl WOL error:\n", e); }
                    }

                    // One success is enough. For three type-0 servers where only one send
                    // completes, the result is onSuccess, and error 3 comes only when none
                    // completed.
                    if (sent) {
                        if (callback != null) callback.onSuccess(null);
                    } else {
                        if (callback != null) callback.onError(3, null);
                    }
                } else if (callback != null) {
                    callback.onError(2, null);
                }
                break;
            default:
                if (callback != null)
                    callback.onError(5, message);
                break;
        }

        // This is reached from every branch once finished, after the callback has run.
        CommandQueue commandQueue = CommandQueue.getInstance();
        commandQueue.setError(message);
        commandQueue.setState(task.getTaskResult());
    }

    private static void sendWakeOnLan(WakeOnLanHelperJni wolJni, String ip, byte[] mac, int port) {
        wolJni.sendWakeOnLan(ip, mac, port);
    }
}
