/*
 * Converts ServerConfig values to Region2 rows and back. Gson stores the nested endpoints object
 * as a JSON string, and fromRoom parses that string back into ServerConfig.Endpoints. A null input
 * gives null in both directions.
 */
package com.galsario.remote.database.mapper;

import com.google.gson.Gson;
import com.galsario.remote.database.ServerConfig;
import com.galsario.remote.database.room.Region2;

public class ExtraMapper {

    public Region2 toRoom(ServerConfig config) {
        if (config == null) {
            return null;
        }
        // A new Gson is built on each call, and the endpoints object is passed as text in the last
        // constructor argument.
        return new Region2(config.apiBase, config.trackingBase,
                config.relayBase, config.webBase,
                new Gson().toJson(config.endpoints));
    }

    public ServerConfig fromRoom(Region2 config) {
        if (config == null) {
            return null;
        }
        // If the stored json text is null, Gson's fromJson returns null, so the endpoints come
        // back null.
        return new ServerConfig(config.userId, config.version,
                config.code, config.name,
                new Gson().fromJson(config.json, ServerConfig.Endpoints.class));
    }
}
