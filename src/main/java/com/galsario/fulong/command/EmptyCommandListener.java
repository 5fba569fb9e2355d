/*
 * Implements every CommandListener callback with an empty body, so a subclass can override only
 * the commands it handles while all others are ignored.
 */
package com.galsario.fulong.command;

import com.galsario.fulong.json.FulongActionJson;
import com.galsario.fulong.json.FulongReportInventory;
import com.galsario.fulong.json.FulongWakeupJson;

import java.util.List;

/**
 * Not abstract, so it can also be registered directly as a listener that ignores every command.
 */
public class EmptyCommandListener implements CommandDispatcher.CommandListener {

    @Override
    public void onUpdatePolicy(CommandDispatcher dispatcher) {

    }

    /**
     * The int is already unboxed by dispatch, which calls this only when the policy interval is
     * non-null.
     */
    @Override
    public void onPolicyInterval(CommandDispatcher dispatcher, int policyInterval) {

    }

    @Override
    public void onActionReboot(CommandDispatcher dispatcher, FulongActionJson action) {

    }

    @Override
    public void onBooleanSetting(CommandDispatcher dispatcher, Boolean setting) {

    }

    @Override
    public void onIntegerSetting(CommandDispatcher dispatcher, Integer setting) {

    }

    /**
     * dispatch calls this only with a non-empty list; onReportInventory gets the same guarantee.
     */
    @Override
    public void onWakeUp(CommandDispatcher dispatcher, List<FulongWakeupJson> wakeupList) {

    }

    /**
     * The value comes from isCopyPaste and is delivered whenever it is non-null, so false arrives
     * here as well as true.
     */
    @Override
    public void onCopyPaste(CommandDispatcher dispatcher, boolean copyPaste) {

    }

    @Override
    public void onForceLogOff(CommandDispatcher dispatcher) {

    }

    @Override
    public void onActionApk(CommandDispatcher dispatcher, FulongActionJson action) {

    }

    @Override
    public void onReportInventory(CommandDispatcher dispatcher, List<FulongReportInventory> action) {

    }

    @Override
    public void onInventoryDelay(CommandDispatcher dispatcher, int delay) {

    }

    @Override
    public void onForceDisconn(CommandDispatcher dispatcher) {

    }

    @Override
    public void onActionFile(CommandDispatcher dispatcher, FulongActionJson action) {

    }

    @Override
    public void onUpdateInfraGen(CommandDispatcher dispatcher, int infraGen) {

    }

    /**
     * Fired for reboot value 1; the other four options follow the same numbering.
     */
    @Override
    public void onRebootOption1(CommandDispatcher dispatcher) {

    }

    @Override
    public void onRebootOption2(CommandDispatcher dispatcher) {

    }

    @Override
    public void onRebootOption3(CommandDispatcher dispatcher) {

    }

    @Override
    public void onRebootOption4(CommandDispatcher dispatcher) {

    }

    @Override
    public void onRebootOption5(CommandDispatcher dispatcher) {

    }

    @Override
    public void onApiTracking(CommandDispatcher dispatcher) {

    }

    @Override
    public void onChangeUuid(CommandDispatcher dispatcher) {

    }

    @Override
    public void onUploadLog(CommandDispatcher dispatcher) {

    }

    @Override
    public void onRemoveRmm(CommandDispatcher dispatcher) {

    }

    @Override
    public void onGatewayRelay(CommandDispatcher dispatcher) {

    }

    @Override
    public void onAutoUpdate(CommandDispatcher dispatcher) {

    }
}
