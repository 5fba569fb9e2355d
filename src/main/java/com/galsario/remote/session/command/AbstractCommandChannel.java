/*
 * Turns desktop settings into SessionCmdBean commands with plugin id 0 and a message type equal to
 * a DesktopCommandType ordinal cast to short. Each is passed to the abstract send, leaving
 * transport and binding to the subclass. The client-request methods share the CLIENT_REQUEST type:
 * wparam holds a ClientRequestType ordinal, and lparam holds either a ClientRequestState ordinal
 * or a raw number. Because enum ordinals are the values sent, reordering any of those enums
 * changes every command built here.
 */
package com.galsario.remote.session.command;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.session.command.CommandTypes.ClientRequestState;
import com.galsario.remote.session.command.CommandTypes.ClientRequestType;
import com.galsario.remote.session.command.CommandTypes.DesktopCommandType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCommandChannel implements CommandChannel {
    /**
     * An instance field rather than static, protected so subclasses log under the same tag.
     */
    protected final Logger logger = LoggerFactory.getLogger("ST-CmdChannel");

    @Override
    public final void setFps(final int fps) {
        logger.trace("value:{}", fps);

        SessionCmdBean cmd = new SessionCmdBean();
        // A zero fps is replaced by 30, so setFps(0) sends 30 in both lparam and wparam;
        // setFps(60) sends 60, and negative values pass through unchanged.
        int iFPS = 30;
        if (fps != 0)
            iFPS = fps;
        cmd.setPluginId((short) 0)
           .setMsgType((short) DesktopCommandType.CMD_DESKTOP_TYPE_SET_FPS.ordinal())
           .setLparam(iFPS)
           .setWparam(iFPS);

        send(cmd);
    }

    @Override
    public void setBlankScreen(final boolean enable) {
        logger.trace("");

        SessionCmdBean cmd = new SessionCmdBean();
        // The ternary yields ENABLE ordinal 1 or DISABLE ordinal 0, so setBlankScreen(true) sends
        // lparam 1 with wparam 6.
        cmd.setPluginId((short) 0)
           .setMsgType((short) DesktopCommandType.CMD_DESKTOP_TYPE_CLIENT_REQUEST.ordinal())
           .setLparam(((enable) ? ClientRequestState.CLIENT_REQ_ENABLE : ClientRequestState.CLIENT_REQ_DISABLE).ordinal())
           .setWparam(ClientRequestType.CLIENT_REQ_TYPE_BLANK_SCREEN.ordinal());

        send(cmd);
    }

    @Override
    public void setLockInput(final boolean enable) {
        logger.trace("");

        SessionCmdBean cmd = new SessionCmdBean();
        cmd.setPluginId((short) 0)
           .setMsgType((short) DesktopCommandType.CMD_DESKTOP_TYPE_CLIENT_REQUEST.ordinal())
           .setLparam(((enable) ? ClientRequestState.CLIENT_REQ_ENABLE : ClientRequestState.CLIENT_REQ_DISABLE).ordinal())
           .setWparam(ClientRequestType.CLIENT_REQ_TYPE_LOCK_INPUT.ordinal());

        send(cmd);
    }

    @Override
    public void setDisplay(final int index) {
        logger.trace("index:{}", index);

        SessionCmdBean cmd = new SessionCmdBean();
        // Unlike the on/off requests, lparam carries the display index itself; setDisplay(2) sends
        // lparam 2 with wparam 5.
        cmd.setPluginId((short) 0)
           .setMsgType((short) DesktopCommandType.CMD_DESKTOP_TYPE_CLIENT_REQUEST.ordinal())
           .setLparam(index)
           .setWparam(ClientRequestType.CLIENT_REQ_TYPE_DISPLAY.ordinal());

        send(cmd);
    }

    @Override
    public void setAutoLogin(final boolean isAutoLogin) {
        logger.trace("enable:{}", isAutoLogin);

        SessionCmdBean cmd = new SessionCmdBean();
        cmd.setPluginId((short) 0)
           .setMsgType((short) DesktopCommandType.CMD_DESKTOP_TYPE_CLIENT_REQUEST.ordinal())
           .setLparam(((isAutoLogin) ? ClientRequestState.CLIENT_REQ_ENABLE : ClientRequestState.CLIENT_REQ_DISABLE).ordinal())
           .setWparam(ClientRequestType.CLIENT_REQ_TYPE_DO_AUTOLOGIN.ordinal());

        send(cmd);
    }

    @Override
    public void setSessionId(final int rdpSessionId) {
        logger.trace("rdp session id = {}", rdpSessionId);

        SessionCmdBean cmd = new SessionCmdBean();
        // The session id is sent as-is in lparam, with wparam 4.
        cmd.setPluginId((short) 0)
           .setMsgType((short) DesktopCommandType.CMD_DESKTOP_TYPE_CLIENT_REQUEST.ordinal())
           .setLparam(rdpSessionId)
           .setWparam(ClientRequestType.CLIENT_REQ_TYPE_SESSION.ordinal());

        send(cmd);
    }

    @Override
    public void setCursorHidden(final boolean hidden) {
        logger.trace("hide:{}", hidden);

        // show:1, hide:0
        SessionCmdBean cmd = new SessionCmdBean();
        // Only wparam is set for cursor blending; lparam is left as the bean has it.
        cmd.setPluginId((short) 0)
           .setMsgType((short) DesktopCommandType.CMD_DESKTOP_TYPE_CURSOR_BLENDING.ordinal())
           .setWparam((!hidden)?1:0);

        send(cmd);
    }

    @Override
    public void sendIconStart() {
        logger.trace("");

        // Icon start and stop carry no parameters, only plugin id 0 and message types 13 and 14.
        final SessionCmdBean cmd = new SessionCmdBean().setPluginId((short) 0)
                                                       .setMsgType((short) DesktopCommandType.CMD_DESKTOP_TYPE_SEND_ICON_START.ordinal());
        send(cmd);
    }

    @Override
    public void sendIconStop() {
        SessionCmdBean cmd = new SessionCmdBean();
        cmd.setPluginId((short) 0)
           .setMsgType((short) DesktopCommandType.CMD_DESKTOP_TYPE_SEND_ICON_STOP.ordinal());
        send(cmd);
    }
}
