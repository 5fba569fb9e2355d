/*
 * Turns remote command callbacks into queued command objects. Each overridden hook first runs the
 * base listener's handling, then builds a one-field JSON object and parses it with the shared Gson
 * into a FulongCommandJson. It then hands that object to the CommandQueue singleton, which
 * notifies its observers. A single lazily created instance is shared.
 */
package com.galsario.remote.command;

import com.galsario.fulong.GsonHolder;
import com.galsario.fulong.command.CommandDispatcher;
import com.galsario.fulong.command.EmptyCommandListener;
import com.galsario.fulong.json.FulongCommandJson;

public class CommandCallback extends EmptyCommandListener {

    private static CommandCallback instance = null;
    private CommandCallback() {}

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static CommandCallback getInstance() {
        if (instance == null) {
            synchronized (CommandCallback.class) {
                if (instance == null) {
                    instance = new CommandCallback();
                }
            }
        }
        return instance;
    }

    @Override
    public void onUpdatePolicy(CommandDispatcher dispatcher) {
        super.onUpdatePolicy(dispatcher);
        String commandJson = "{\n" +
                "\"update_policy\":true\n" +
                "}";
        FulongCommandJson updatePolicyCmd = GsonHolder.getGson().fromJson(commandJson, FulongCommandJson.class);
        CommandQueue.getInstance().enqueue(updatePolicyCmd);
    }

    @Override
    public void onUploadLog(CommandDispatcher dispatcher) {
        super.onUploadLog(dispatcher);
        String commandJson = "{\n" +
                "\"upload_log\":true\n" +
                "}";
        FulongCommandJson uploadLogCmd = GsonHolder.getGson().fromJson(commandJson, FulongCommandJson.class);
        CommandQueue.getInstance().enqueue(uploadLogCmd);
    }

    @Override
    public void onForceLogOff(CommandDispatcher dispatcher) {
        super.onForceLogOff(dispatcher);
        String commandJson = "{\n" +
                "\"force_logoff\":true\n" +
                "}";
        FulongCommandJson forceLogOffCmd = GsonHolder.getGson().fromJson(commandJson, FulongCommandJson.class);
        CommandQueue.getInstance().enqueue(forceLogOffCmd);
    }

    @Override
    public void onUpdateInfraGen(CommandDispatcher dispatcher, int infraGen) {
        super.onUpdateInfraGen(dispatcher, infraGen);
        // The int is concatenated straight into the JSON text, so infraGen 3 yields
        // {"update_infra_gen":3} and Gson reads it back as a number.
        String commandJson = "{\"update_infra_gen\":" + infraGen + "}";
        FulongCommandJson updateInfraGenCmd = GsonHolder.getGson().fromJson(
                commandJson,
                FulongCommandJson.class);
        CommandQueue.getInstance().enqueue(updateInfraGenCmd);
    }
}
