/*
 * Turns one command into listener callbacks. Each flag that is set fires its own hook, in fixed
 * order, so one command can trigger several. A null command is ignored, and subclasses supply the
 * hooks.
 */
package com.galsario.remote.service;

import com.galsario.fulong.json.FulongCommandJson;

public abstract class CommandDispatcher implements CommandListener {
    @Override
    public final void onCommand(FulongCommandJson command, String error) {
        if (command == null) return;

        if (command.isForceDisconn()) {

        }

        if (command.isForceLogOff()) {
            // The caller's error text is passed as the reason, with isProperty false.
            onForceLogOff(error, false);
        }

        if (command.isUpdatePolicy()) {
            onPolicyUpdate();
        }

        if (command.isUploadLog()) {
            onUploadLog();
        }

        if (command.getUpdateInfraGen() != null) {
            onInfraGenUpdate(command.getUpdateInfraGen());
        }
    }
}
