/*
 * Deserializes a lookup response string into FulongLookupJson, using a new Gson instance on each
 * call.
 */
package com.galsario.remote.utils;

import com.google.gson.Gson;
import com.galsario.fulong.json.FulongLookupJson;

public class LookupJsonParser {

    public FulongLookupJson parse(String resp) {
        Gson gson = new Gson();
        return gson.fromJson(resp, FulongLookupJson.class);
    }
}
