/*
 * Inflates the whiteboard layout into a host RelativeLayout, wraps it in a WhiteboardPresenter,
 * and connects that presenter to the remote session. Command headers built at construction are the
 * keys for CmdCallback handlers, which are registered and unregistered in matching pairs on a
 * CmdMessageReceiver, plus one DataCallback on a DataMessageReceiver. The handlers update toolbar
 * tools, post messages to the presenter's handler, or toggle keyboard and mouse through
 * ToolbarStateListener. attach must run before any other method because it creates the presenter.
 * setHandler must run before anything calls postRecordingState, since that posts to the stored
 * handler.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.command.CommandTypes;
import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.whiteboard.tool.HandlerTextTool;
import com.galsario.remote.whiteboard.tool.MessageTool;
import com.galsario.zoom.ZoomController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhiteboardManager {
    private static final Logger LOG  = LoggerFactory.getLogger("ST-WB");

    /**
     * Inflated whiteboard root; saveState reads the undo and redo views straight from it.
     */
    private RelativeLayout layout;
    private WhiteboardPresenter board;
    private ServerInfoBean serverInfo;
    /**
     * Null until setHandler is called, so postRecordingState and the handlers that post to it
     * throw NullPointerException if they run first.
     */
    private Handler handler;
    /**
     * Optional; every use below checks it for null, so keyboard and mouse toggles are dropped when
     * no listener is set.
     */
    private ToolbarStateListener toolbarListener;

    /**
     * Receives keyboard and mouse enablement from the server toggle commands and from hide, which
     * turns both off.
     */
    public interface ToolbarStateListener {
        void setKeyboardEnabled(boolean on);
        void setMouseEnabled(boolean on);
    }

    public void attach(RelativeLayout root, final View iconBar, ServerInfoBean server,
                       ZoomController zoomController) {
        LayoutInflater inflater = (LayoutInflater) root.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing root as parent with attachToRoot false gives the view layout params from root
        // without adding it, so it can be inserted at a chosen index below.
        layout = (RelativeLayout) inflater
                .inflate(R.layout.wb_root, root, false);

        // Hidden before it is added to root, so inserting it does not change what is on screen.
        layout.setVisibility(View.GONE);

        this.serverInfo = server;
        board = new WhiteboardPresenter(layout, zoomController, server);

        // Inserting at the icon bar's index puts the whiteboard before it in root's child order,
        // so the icon bar is drawn on top; if iconBar is not a child, indexOfChild gives -1 and
        // addView appends at the end instead.
        int pos = root.indexOfChild(iconBar);
        root.addView(
                layout,
                pos,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
    }
    
    public void setToolbarListener(ToolbarStateListener listener) {
        toolbarListener = listener;
    }

    /**
     * Passes the handler to the presenter and to the settings and exit tools, which are fetched by
     * view id and cast; a missing tool is skipped, but a tool of another class would fail the
     * cast.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        board.setHandler(handler);

        HandlerTextTool setting = (HandlerTextTool) board.getToolManager().getButton(
                R.id.wb_toolbar_setting);
        if (null != setting)
            setting.setHandler(handler);

        MessageTool exit = (MessageTool) board.getToolManager().getButton(
                R.id.wb_toolbar_exit);
        if (null != exit)
            exit.setHandler(handler);
    }

    public boolean isRedoUndoReady() {
        return this.board.isStarted();
    }

    public void show() {
        board.start();
    }

    /**
     * Stops the presenter, then turns off keyboard and mouse input through the listener, so
     * neither stays enabled after hiding.
     */
    public void hide() {
        board.stop();
        if (null != toolbarListener) {
            toolbarListener.setKeyboardEnabled(false);
            toolbarListener.setMouseEnabled(false);
        }
    }

    /*
     * Plugin registration and comms
     */
    public void registerCommands(CmdMessageReceiver cmdMessageReceiver) {
        if (null == cmdMessageReceiver)
            return;

        // Each header is bound to a handler instance created here; unregisterCommands passes the
        // same header fields, so exactly these bindings are removed.
        cmdMessageReceiver.registerCallback(hotswapCheckAuthCmd, new HotswapAckHandler());
        cmdMessageReceiver.registerCallback(hotswapDoRunCmd, new DoRunAckHandler());
        cmdMessageReceiver.registerCallback(minimizeCmd, new SwitchModeParamHandler());
        cmdMessageReceiver.registerCallback(pageNavCmd, new SwitchModeAckHandler());
        cmdMessageReceiver.registerCallback(mouseCmd, new UndoRedoHandler());
        cmdMessageReceiver.registerCallback(keyboardCmd, new NoOpHandler());

        cmdMessageReceiver.registerCallback(switchModeCmd, new EnableAckHandler());
        cmdMessageReceiver.registerCallback(undoRedoCmd, new OpPageAckHandler());
        cmdMessageReceiver.registerCallback(clearAllCmd, new OpUndoRedoAckHandler());
        cmdMessageReceiver.registerCallback(saveCmd, new ClearAllAckHandler());
        cmdMessageReceiver.registerCallback(opPageCmd, new SaveAckHandler());
        cmdMessageReceiver.registerCallback(recordingCmd, new VideoRecordingAckHandler());

        // The toggle commands are bound only when the server type is not 5; unregisterCommands
        // repeats the same test, so the two stay symmetric as long as serverInfo is not replaced
        // between them.
        if (5 != this.serverInfo.type()) {
            cmdMessageReceiver.registerCallback(mouseToggleCmd, new MouseEventHandler());
            cmdMessageReceiver.registerCallback(keyboardToggleCmd, new KeyboardEventHandler());
        }
    }

    public void unregisterCommands(CmdMessageReceiver cmdMessageReceiver) {
        if (null == cmdMessageReceiver)
            return;

        // plugin hotswap command
        cmdMessageReceiver.unregisterCallback(hotswapCheckAuthCmd);
        cmdMessageReceiver.unregisterCallback(hotswapDoRunCmd);
        // whiteboard current defined command
        cmdMessageReceiver.unregisterCallback(minimizeCmd);
        cmdMessageReceiver.unregisterCallback(pageNavCmd);
        cmdMessageReceiver.unregisterCallback(mouseCmd);
        cmdMessageReceiver.unregisterCallback(keyboardCmd);
        cmdMessageReceiver.unregisterCallback(switchModeCmd);
        cmdMessageReceiver.unregisterCallback(undoRedoCmd);
        cmdMessageReceiver.unregisterCallback(clearAllCmd);
        cmdMessageReceiver.unregisterCallback(saveCmd);
        cmdMessageReceiver.unregisterCallback(opPageCmd);
        cmdMessageReceiver.unregisterCallback(recordingCmd);

        if (5 != this.serverInfo.type()) {
            cmdMessageReceiver.unregisterCallback(mouseToggleCmd);
            cmdMessageReceiver.unregisterCallback(keyboardToggleCmd);
        }
    }

    public void registerDataHandler(DataMessageReceiver dataMessageReceiver) {
        if (null == dataMessageReceiver)
            return;

        // The toolbar-state data header gets a callback that ignores its message, so data on that
        // header is accepted and dropped.
        dataMessageReceiver.registerCallback(toolbarStateCmd, new NoOpAckListener());
    }

    public void unregisterDataHandler(DataMessageReceiver dataMessageReceiver) {
        if (null == dataMessageReceiver)
            return;

        dataMessageReceiver.unregisterCallback(toolbarStateCmd);
    }

    /**
     * Posts to the stored handler so setPageNavigationVisible runs on that handler's thread rather
     * than the caller's.
     */
    public void postRecordingState(final Boolean enabled) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                board.setPageNavigationVisible(enabled);
            }
        });
    }

     /**
      * Reads the enabled state directly from the undo and redo views, so it saves what the views
      * show right now; both ids must exist in wb_root or findViewById returns null and isEnabled
      * throws.
      */
     public void saveState(Bundle args) {
         View toolbarRedo = layout.findViewById(R.id.wb_toolbar_redo);
         boolean isRedoEnable = toolbarRedo.isEnabled();
         View toolbarUndo = layout.findViewById(R.id.wb_toolbar_undo);
         boolean isUndoEnable = toolbarUndo.isEnabled();
         args.putBoolean("isRedoEnable", isRedoEnable);
         args.putBoolean("isUndoEnable", isUndoEnable);

         board.saveState(args);
     }

    /**
     * The presenter is restored first and the two flags are applied after it, so they are the last
     * values set; a Bundle without the keys gives false for both, disabling undo and redo.
     */
    public void restoreState(Bundle args) {
        this.board.restoreState(args);
        boolean isRedoEnable = args.getBoolean("isRedoEnable");
        boolean isUndoEnable = args.getBoolean("isUndoEnable");
        this.board.setToolEnabled(isRedoEnable, R.id.wb_toolbar_redo);
        this.board.setToolEnabled(isUndoEnable, R.id.wb_toolbar_undo);

    }

    /*
     * WhiteboardManager related commands and broadcasts
     */
    private final String hotswapCheckAuthCmd = SessionCmdBean.buildHeader(
            (short) 0,
            (short) (CommandTypes.DesktopCommandType.CMD_DESKTOP_TYPE_PLUGIN_HOTSWAP.ordinal()),
            CommandTypes.PluginHotswapType.PLUGIN_HOTSWAP_CHECK_AUTH.ordinal());
    /**
     * Header fields are instance initializers and run at construction, before any method, so
     * declaring them after the methods is harmless; each is built once, so register and unregister
     * pass equal strings.
     */
    private final String hotswapDoRunCmd = SessionCmdBean.buildHeader(
            (short) 0,
            (short) (CommandTypes.DesktopCommandType.CMD_DESKTOP_TYPE_PLUGIN_HOTSWAP.ordinal()),
            CommandTypes.PluginHotswapType.PLUGIN_HOTSWAP_DO_RUN.ordinal());

    /**
     * All whiteboard headers share the arguments 16 and 1 and differ only in the third value,
     * which is passed to buildHeader unchanged.
     */
    private final String minimizeCmd = SessionCmdBean.buildHeader((short) 16, (short) 1, 0);
    private final String pageNavCmd = SessionCmdBean.buildHeader((short) 16, (short) 1, 32768);
    private final String switchModeCmd = SessionCmdBean.buildHeader((short) 16, (short) 1, 16);
    private final String undoRedoCmd = SessionCmdBean.buildHeader((short) 16, (short) 1, 32784);
    private final String clearAllCmd = SessionCmdBean.buildHeader((short) 16, (short) 1, 32785);
    private final String saveCmd = SessionCmdBean.buildHeader((short) 16, (short) 1, 32787);
    private final String opPageCmd = SessionCmdBean.buildHeader((short) 16, (short) 1, 32786);
    private final String recordingCmd = SessionCmdBean.buildHeader((short) 16, (short) 1, 32789);

    private final String keyboardCmd = SessionCmdBean.buildHeader((short) 16, (short) 1, 32769);
    private final String mouseCmd = SessionCmdBean.buildHeader((short) 16, (short) 1, 17);
    private final String mouseToggleCmd = SessionCmdBean.buildHeader((short) 16, (short) 1, 61437);
    private final String keyboardToggleCmd = SessionCmdBean.buildHeader((short) 16, (short) 1, 61438);

    /**
     * Built with SessionDataBean rather than SessionCmdBean because it keys the
     * DataMessageReceiver registration, not a command.
     */
    private final String toolbarStateCmd = SessionDataBean.buildHeader(16, 1);

    // noop ack handler for broadcast
    class NoOpAckListener implements DataMessageReceiver.DataCallback {
        @Override
        public void onData(SessionMessage msg) {
        }
    }
    // noop ack handler for command
    class NoOpHandler implements CmdMessageReceiver.CmdCallback {
        @Override
        public void onCommand(SessionCmdBean cmd) {
            cmd.getLparam();
        }
    }

    class SwitchModeAckHandler implements CmdMessageReceiver.CmdCallback {
        @Override
        public void onCommand(SessionCmdBean cmd) {
            // Parses and logs on the receiving thread, then posts onModeChanged with 32768 as the
            // third argument to the stored handler; the posted runnable reads cmd's lparam again
            // when it runs.
            final WBProtocol.ModeStateCmd msg = new WBProtocol.ModeStateCmd(cmd);
            LOG.info("SwitchModeAck:{}, ({}), <Param>:{}", WBProtocol.getAnnotationModeName(cmd.getLparam()), cmd.getLparam(), msg);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    board.onModeChanged(cmd.getLparam(), msg, 32768);
                }
            });
        }
    }

    class UndoRedoHandler implements CmdMessageReceiver.CmdCallback {
        @Override
        public void onCommand(SessionCmdBean cmd) {
            WBProtocol.ShortPairCmd status = new WBProtocol.ShortPairCmd(cmd);
            // Only an lparam of 0 updates the tools: firstValue drives undo and secondValue drives
            // redo, any nonzero value enabling. Example: firstValue 1, secondValue 0 enables undo
            // and disables redo. Unlike the mode handlers, this does not post to the handler.
            if (cmd.getLparam() == 0) {
                board.setToolEnabled(status.firstValue != 0, R.id.wb_toolbar_undo);
                board.setToolEnabled(status.secondValue != 0, R.id.wb_toolbar_redo);
            }
        }
    }

    class SwitchModeParamHandler implements CmdMessageReceiver.CmdCallback {
        @Override
        public void onCommand(SessionCmdBean cmd) {
            // Same flow as SwitchModeAckHandler, but passes 0 as the third argument to
            // onModeChanged and does not log.
            final WBProtocol.ModeStateCmd msg = new WBProtocol.ModeStateCmd(cmd);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    board.onModeChanged(cmd.getLparam(), msg, 0);
                }
            });
        }
    }

    // Stuff that needs to be handled for the plugin to run
    class HotswapAckHandler implements CmdMessageReceiver.CmdCallback {
        @Override
        public void onCommand(SessionCmdBean cmd) {
            // A cliFeatMust of 2 makes the presenter send DO_RUN, and DoRunAckHandler is bound to
            // that header. Otherwise message 602 goes to the presenter's handler, unless
            // cliFeatOpt is exactly 132, which sends 605. Example: cliFeatMust 1 with cliFeatOpt
            // 132 gives 605.
            WBProtocol.PluginFeatureCmd msg = new WBProtocol.PluginFeatureCmd(cmd);
            if (2 == msg.cliFeatMust) {
                board.sendPluginHotswap(CommandTypes.PluginHotswapType.PLUGIN_HOTSWAP_DO_RUN.ordinal());
            } else if (132 != msg.cliFeatOpt) {
                board.getHandler().sendEmptyMessage(602);
            } else {
                board.getHandler().sendEmptyMessage(605);
            }
        }
    }

    class DoRunAckHandler implements CmdMessageReceiver.CmdCallback {
        @Override
        public void onCommand(SessionCmdBean cmd) {
            WBProtocol.PluginFeatureCmd msg = new WBProtocol.PluginFeatureCmd(cmd);
            // A cliFeatMust of 2 sends the run state as true and then an auto-clear, in that
            // order; any other value sends 606 to the presenter's handler.
            if (2 == msg.cliFeatMust) {
                LOG.info("WB DoRun succ");
                board.sendRunState(true);
                board.sendAutoClear();
            } else { // Some sort of error happened.
                LOG.info("WB DoRun failed");
                board.getHandler().sendEmptyMessage(606);
            }
        }
    }

    class MouseEventHandler implements CmdMessageReceiver.CmdCallback {
        @Override
        public void onCommand(SessionCmdBean cmd) {
            // Any positive lparam enables mouse input; 0 or a negative value disables it.
            LOG.debug("WB MouseEvent:{}", cmd.getLparam() > 0 ? "ON" : "OFF");
            if (null != toolbarListener)
                toolbarListener.setMouseEnabled(cmd.getLparam() > 0 ? true : false);
        }
    }

    class KeyboardEventHandler implements CmdMessageReceiver.CmdCallback {
        @Override
        public void onCommand(SessionCmdBean cmd) {
            LOG.debug("WB KeyboardEvent:{}", cmd.getLparam() > 0 ? "ON" : "OFF");
            if (null != toolbarListener)
                toolbarListener.setKeyboardEnabled(cmd.getLparam() > 0 ? true : false);
        }
    }

    /**
     * This and the next three ack handlers only log lparam and change no state.
     */
    class ClearAllAckHandler implements CmdMessageReceiver.CmdCallback {
        @Override
        public void onCommand(SessionCmdBean cmd) {
            LOG.debug("ClearAll lparam:{}", cmd.getLparam());
        }
    }

    class SaveAckHandler implements CmdMessageReceiver.CmdCallback {
        @Override
        public void onCommand(SessionCmdBean cmd) {
            LOG.debug("Save lparam:{}", cmd.getLparam());
        }
    }

    class OpUndoRedoAckHandler implements CmdMessageReceiver.CmdCallback {
        @Override
        public void onCommand(SessionCmdBean cmd) {
            LOG.debug("OpUnReDoAck lparam:{}", cmd.getLparam());
        }
    }

    class OpPageAckHandler implements CmdMessageReceiver.CmdCallback {
        @Override
        public void onCommand(SessionCmdBean cmd) {
            LOG.debug("OpPageAck lparam:{}", cmd.getLparam());
        }
    }

    class EnableAckHandler implements CmdMessageReceiver.CmdCallback {
        @Override
        public void onCommand(SessionCmdBean cmd) {
            WBProtocol.ModeStateCmd msg = new WBProtocol.ModeStateCmd(cmd);
            // An lparam of 0 passes false and 1 passes true to setPageNavigationVisible through
            // postRecordingState; other values are ignored.
            switch (cmd.getLparam()) {
                case 0x00:
                    postRecordingState(false);
                    break;
                case 0x01:
                    postRecordingState(true);
                    break;
                default:
                    break;
            }
        }
    }

    class VideoRecordingAckHandler implements CmdMessageReceiver.CmdCallback {
        @Override
        public void onCommand(SessionCmdBean cmd) {
            LOG.debug("VideoRecordingAck lparam:{}", cmd.getLparam());
            WBProtocol.AnnotationVrCmd msg = new WBProtocol.AnnotationVrCmd(cmd);
            // A positive code activates the record tool. Otherwise the status picks a message: the
            // five general errors share one string, over-time and no-disk-space each have their
            // own, and any other status leaves resultMsg null.
            if (msg.code > 0) {
                board.setToolActivated(true, R.id.wb_toolbar_rec);
            } else {
                String resultMsg = null;
                switch (msg.status) {
                    case ANNOTATION_VR_ERR_START_FAILED:
                    case ANNOTATION_VR_ERR_IS_RECORDING:
                    case ANNOTATION_VR_ERR_RECORDER_NOT_FOUND:
                    case ANNOTATION_VR_ERR_CREATEPROCESS_FAILED: // no break
                    case ANNOTATION_VR_ERR_PROCESS_ERROR:
                        resultMsg = board.getResources().getString(R.string.wb_err_recording_general); break;
                    case ANNOTATION_VR_ERR_OVER_TIME:
                        resultMsg = board.getResources().getString(R.string.wb_err_recording_over_time); break;
                    case ANNOTATION_VR_ERR_NOT_ENOUGH_DISK_SPACE:
                        resultMsg = board.getResources().getString(R.string.wb_err_recording_no_space); break;
                }
                // A message is sent only when one was found, as the obj of message 608 on the
                // presenter's handler. The record tool is deactivated on every failure path, with
                // or without a message.
                if (!TextUtils.isEmpty(resultMsg)) {
                    Message uiMsg = board.getHandler().obtainMessage(608);
                    uiMsg.obj = resultMsg;
                    board.getHandler().sendMessage(uiMsg);
                }
                board.setToolActivated(false, R.id.wb_toolbar_rec);
            }
        }
    }

}
