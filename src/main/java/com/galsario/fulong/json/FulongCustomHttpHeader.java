package com.galsario.fulong.json;

import com.galsario.fulong.GsonHolder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Custom HTTP headers given as JSON text mapping header names to values. The text is kept as
 * given, so a copy built from toJson() parses the same. Text that cannot be read as such a map
 * gives a null key-value map.
 */
public class FulongCustomHttpHeader {
    private final String json;
    private Map<String, String> keyValueMap;

    public FulongCustomHttpHeader(String json) {
        this.json = json;
        try {
            this.keyValueMap = GsonHolder.getGson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
        } catch (JsonParseException e) {
            this.keyValueMap = null;
        }
    }

    public Map<String, String> getKeyValueMap() {
        return keyValueMap;
    }

    public String toJson() {
        return json;
    }

    /**
     * The headers as compact JSON on one line, fit for a single header value.
     */
    public String toSingleLineString() {
        return GsonHolder.getGson().toJson(keyValueMap);
    }
}
