/*
 * Gson-mapped websocket section with two string values, api_gateway and ping_pong. They are kept
 * as raw strings, with no parsing done here.
 */
package com.galsario.remote.service.config;

import com.google.gson.annotations.SerializedName;

public class WebSocketConfig {

    @SerializedName("api_gateway")
    private String apiGateway;

    @SerializedName("ping_pong")
    private String pingPong;

    public String getApiGateway() {
        return apiGateway;
    }

    public void setApiGateway(String apiGateway) {
        this.apiGateway = apiGateway;
    }

    public String getPingPong() {
        return pingPong;
    }

    public void setPingPong(String pingPong) {
        this.pingPong = pingPong;
    }
}
