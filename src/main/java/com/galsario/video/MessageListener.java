/*
 * Callback contract delivering one text message per onMessage call.
 */
package com.galsario.video;

public interface MessageListener {
    public void onMessage(String msg);
}
