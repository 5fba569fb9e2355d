/*
 * Fans one parsed FulongCommandJson out to registered CommandListener objects. addListener builds
 * a listener list that is created lazily and holds no duplicates. dispatch checks each flag or
 * field of the command and calls the matching callback on every listener, passing itself as the
 * dispatcher. Callbacks run on the calling thread while the dispatcher's lock is held. Each
 * listener receives all of its callbacks, in the fixed order of the checks, before the next
 * listener is visited, and copy yields a second dispatcher sharing the same list.
 */
package com.galsario.fulong.command;

import com.galsario.fulong.json.FulongActionJson;
import com.galsario.fulong.json.FulongCommandJson;
import com.galsario.fulong.json.FulongReportInventory;
import com.galsario.fulong.json.FulongWakeupJson;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandDispatcher {
    private static Logger log = LoggerFactory.getLogger("ST-Fulong");

    /**
     * Null until the first addListener call; dispatch treats null and empty the same way and only
     * logs a trace.
     */
    private ArrayList<CommandListener> listeners;

    /**
     * The new dispatcher gets the same list reference, so a listener added through either one is
     * seen by both. If the source list is still null, each dispatcher later creates its own list
     * on its first addListener, and the two then share nothing.
     */
    public static CommandDispatcher copy(CommandDispatcher cmdDispatch) {
        CommandDispatcher cmdDispatcher = new CommandDispatcher();
        cmdDispatcher.listeners = cmdDispatch.listeners;
        return cmdDispatcher;

    }

    /**
     * Registration order is the order of calls in dispatch; adding a listener equal to one already
     * present, as judged by contains, changes nothing.
     */
    public synchronized void addListener(CommandListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<CommandListener>();
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * One command can trigger many callbacks: a command with updatePolicy true and reboot 2 calls
     * onUpdatePolicy and then onRebootOption2 on the first listener, then the same two calls on
     * the second listener.
     */
    public synchronized void dispatch(FulongCommandJson cmdJson) {
        if (cmdJson == null) {
            log.trace("command is NULL");
            return;
        }
        if (listeners != null && listeners.size() > 0) {
            for (CommandListener listener : listeners) {
                if (cmdJson.isUpdatePolicy()) {
                    listener.onUpdatePolicy(this);
                }

                if (cmdJson.isForceLogOff()) {
                    listener.onForceLogOff(this);
                }

                if (cmdJson.isForceDisconn()) {
                    listener.onForceDisconn(this);
                }
                if (cmdJson.getReboot() != null) {
                    // Only values 1 to 5 reach a callback; any other number, such as 0 or 6,
                    // matches no case and is skipped without a log.
                    switch (cmdJson.getReboot()) {
                        case 1:
                            listener.onRebootOption1(this);
                            break;
                        case 2:
                            listener.onRebootOption2(this);
                            break;
                        case 3:
                            listener.onRebootOption3(this);
                            break;
                        case 4:
                            listener.onRebootOption4(this);
                            break;
                        case 5:
                            listener.onRebootOption5(this);
                            break;
                    }
                }
                if (cmdJson.getActionReboot() != null) {
                    listener.onActionReboot(this, cmdJson.getActionReboot());
                }
                // Wake-up and inventory lists are forwarded only when non-empty, so these two
                // callbacks never receive an empty list from here.
                if (cmdJson.getWakeUp() != null && cmdJson.getWakeUp().size() > 0) {
                    listener.onWakeUp(this, cmdJson.getWakeUp());
                }
                if (cmdJson.isApiTracking()) {
                    listener.onApiTracking(this);
                }
                if (cmdJson.isChangeUuid()) {
                    listener.onChangeUuid(this);
                }
                if (cmdJson.isRemoveRmm()) {
                    listener.onRemoveRmm(this);
                }
                if (cmdJson.getReportInventory() != null && cmdJson.getReportInventory().size() > 0) {
                    listener.onReportInventory(this, cmdJson.getReportInventory());
                }
                if (cmdJson.isUploadLog()) {
                    listener.onUploadLog(this);
                }
                if (cmdJson.isGatewayRelay()) {
                    listener.onGatewayRelay(this);
                }
                if (cmdJson.isAutoUpdate()) {
                    listener.onAutoUpdate(this);
                }
                if (cmdJson.getActionApk() != null) {
                    listener.onActionApk(this, cmdJson.getActionApk());
                }
                if (cmdJson.getActionFile() != null) {
                    listener.onActionFile(this, cmdJson.getActionFile());
                }
                // The update preference goes to the generic onIntegerSetting and the googleFcm
                // value goes to onBooleanSetting; neither callback carries anything else that says
                // which setting it holds.
                if (cmdJson.getUpdatePreference() != null) {
                    listener.onIntegerSetting(this, cmdJson.getUpdatePreference());
                }
                if (cmdJson.getGoogleFcm() != null) {
                    listener.onBooleanSetting(this, cmdJson.getGoogleFcm());
                }
                // These null checks also guard unboxing: the listener methods for policy interval,
                // inventory delay, infra gen and copy paste take primitives, so a null value would
                // throw on the call.
                if (cmdJson.getPolicyInterval() != null) {
                    listener.onPolicyInterval(this, cmdJson.getPolicyInterval());
                }
                if (cmdJson.getInventoryDelay() != null) {
                    listener.onInventoryDelay(this, cmdJson.getInventoryDelay());
                }
                if (cmdJson.getUpdateInfraGen() != null) {
                    listener.onUpdateInfraGen(this, cmdJson.getUpdateInfraGen());
                }
                if (cmdJson.isCopyPaste() != null) {
                    listener.onCopyPaste(this, cmdJson.isCopyPaste());
                }
            }

        } else {
            log.trace("listeners is empty");
        }
    }

    /**
     * Callback contract driven by dispatch; each method receives the dispatcher that called it.
     */
    public interface CommandListener {
        void onUpdatePolicy(CommandDispatcher dispatcher);

        void onPolicyInterval(CommandDispatcher dispatcher, int policyInterval);

        void onActionReboot(CommandDispatcher dispatcher, FulongActionJson action);

        void onBooleanSetting(CommandDispatcher dispatcher, Boolean setting);

        void onIntegerSetting(CommandDispatcher dispatcher, Integer setting);

        void onWakeUp(CommandDispatcher dispatcher, List<FulongWakeupJson> wakeupList);

        void onCopyPaste(CommandDispatcher dispatcher, boolean copyPaste);

        void onForceLogOff(CommandDispatcher dispatcher);

        void onActionApk(CommandDispatcher dispatcher, FulongActionJson action);

        void onReportInventory(CommandDispatcher dispatcher, List<FulongReportInventory> action);

        void onInventoryDelay(CommandDispatcher dispatcher, int delay);

        void onForceDisconn(CommandDispatcher dispatcher);

        void onActionFile(CommandDispatcher dispatcher, FulongActionJson action);

        void onUpdateInfraGen(CommandDispatcher dispatcher, int infraGen);

        /**
         * The five reboot options answer reboot values 1 to 5 in turn; per listener and per
         * dispatch, at most one of them fires.
         */
        void onRebootOption1(CommandDispatcher dispatcher);

        void onRebootOption2(CommandDispatcher dispatcher);

        void onRebootOption3(CommandDispatcher dispatcher);

        void onRebootOption4(CommandDispatcher dispatcher);

        void onRebootOption5(CommandDispatcher dispatcher);

        void onApiTracking(CommandDispatcher dispatcher);

        void onChangeUuid(CommandDispatcher dispatcher);

        void onUploadLog(CommandDispatcher dispatcher);

        void onRemoveRmm(CommandDispatcher dispatcher);

        void onGatewayRelay(CommandDispatcher dispatcher);

        void onAutoUpdate(CommandDispatcher dispatcher);
    }

}
