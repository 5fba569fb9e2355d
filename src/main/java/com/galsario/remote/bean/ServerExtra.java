/*
 * Serializable bag of connection extras in which only type is fixed at construction. The flags
 * start false, and token, user, host and the boxed port start null.
 */
package com.galsario.remote.bean;

import java.io.Serializable;

public class ServerExtra implements Serializable {
    public boolean relay = false;
    public boolean retry = false;
    public boolean secure = false;
    public boolean enabled = false;
    public final int type;

    public String token = null;
    public String user = null;
    public String host = null;

    public Integer port = null;

    public ServerExtra(int type){
        this.type = type;
    }

}
