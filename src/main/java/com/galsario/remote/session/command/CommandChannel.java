package com.galsario.remote.session.command;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.service.ClientServiceInterface;

/**
 * Contract for a command channel: bind attaches a service and session id, send delivers a
 * SessionCmdBean, and the setters build specific desktop commands, which AbstractCommandChannel
 * supplies on top of send.
 */
public interface CommandChannel {

    void bind(long sessionId, ClientServiceInterface service);
    void unbind(long sessionId, ClientServiceInterface service);

    void send(SessionCmdBean cmd);

    void  setFps(int fps);
    void  setBlankScreen(boolean enable);
    void  setLockInput(boolean enable);
    void  setDisplay(int index);
    void  setAutoLogin(boolean enabled);
    void  setSessionId(int sessionId);
    void  setCursorHidden(boolean hidden);
    void  sendIconStart();
    void  sendIconStop();
}
