/*
 * Gson-mapped envelope of a server text message. Only the messages text and the commands block
 * have getters; data, dev_uuid and user are parsed but not exposed.
 */
package com.galsario.remote.ws.message;

import com.google.gson.annotations.SerializedName;

public class WsMessage {
    @SerializedName("messages")
    private String messages;
    @SerializedName("data")
    private Object data;
    @SerializedName("dev_uuid")
    private String devUuid;
    @SerializedName("user")
    private String user;
    @SerializedName("commands")
    private Commands commands;

    public Commands getCommands() {
        return commands;
    }

    public String getMessages() {
        return messages;
    }
}
