/*
 * Creates the WOL-path and token-path wake tasks for one server.
 */
package com.galsario.remote.wol;

import com.galsario.remote.bean.ServerBean;

public interface WakeupFactory {
    WakeupTask createWolTask(ServerBean server);
    WakeupTask createFulongTask(ServerBean server);
}
