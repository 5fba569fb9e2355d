/*
 * Holds the token, public IP and port returned by an echo exchange, each null when its key is
 * absent.
 */
package com.galsario.fulong.json;

public class FulongEchoJson {

    private String token;
    private String public_ip;
    private Integer port;

    public String getToken() {
        return token;
    }

    public String getPublicIp() {
        return public_ip;
    }

    public Integer getPort() {
        return port;
    }
}
