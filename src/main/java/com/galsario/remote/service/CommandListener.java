/*
 * Callbacks for server commands: onCommand receives each raw command with the queue's error text,
 * and the others are the specific actions a command can lead to.
 */
package com.galsario.remote.service;

import com.galsario.fulong.json.FulongCommandJson;

public interface CommandListener {
    void onCommand(FulongCommandJson command, String error);
    void onPolicyUpdate();
    void onUploadLog();
    void onInfraGenUpdate(int infraGen);
    void onForceLogOff(String reason, boolean isProperty);
}
