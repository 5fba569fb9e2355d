/*
 * Builds the two kinds of wake tasks from a ServerBean. Both take the API client from the
 * provider, or null if no provider was given, and both take the server's uuid. A WOL task also
 * takes the server category as its session type. When the server's MAC device type is 0, it also
 * gets a direct target, so WakeOnLanTask sends immediately instead of asking the service for
 * addresses.
 */
package com.galsario.remote.wol;

import com.galsario.fulong.FulongContext;
import com.galsario.remote.ApiClientProvider;
import com.galsario.remote.bean.ServerBean;

public class WakeupFactoryImpl implements WakeupFactory {
    private final ApiClientProvider appProvider;
    private final WakeOnLanHelperJni wolJni;

    public WakeupFactoryImpl(final ApiClientProvider provider,
                             final WakeOnLanHelperJni wolJni) {
        this.appProvider = provider;
        this.wolJni = wolJni;
    }

    @Override
    public WakeupTask createWolTask(ServerBean server) {
        if (server==null) throw new IllegalArgumentException("Server should not be null");

        FulongContext fulongContext = appProvider!=null ? appProvider.getClient() : null;

        String uuid = server.getUuid();
        int sessionType = server.getCategory();

        // This can be null
        WakeOnLanTarget target = null;
        int type = server.getMacNetDevType();
        // Only type 0 servers are accepted by WolTargetFactory, so other types keep a null target
        // and use the token lookup.
        if (type == 0) {
            target = WolTargetFactory.createTarget(server);
        }

        return new WakeOnLanTask(wolJni, fulongContext, uuid, sessionType, target);
    }

    @Override
    public WakeupTask createFulongTask(final ServerBean server) {
        if (server==null) throw new IllegalArgumentException("Server should not be null");

        FulongContext fulongContext = appProvider!=null ? appProvider.getClient() : null;

        String uuid = server.getUuid();
        return new FulongWakeupTask(fulongContext, uuid);
    }
}
