/*
 * Fetches details of one server by id with the session header, and parses them as
 * FulongServerDetailJson.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.json.FulongServerDetailJson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Locale;

public class ServerDetailRequest extends ApiRequest {
    public ServerDetailRequest(FulongContext client, String serverId) {
        super(client);

        try {
            // "srv 1" becomes "servers/srv%201". If encoding throws, including for a null id, the
            // error is logged and no resource name is set.
            String convertedId = URLEncoder.encode(serverId, "UTF-8").replace("+", "%20");
            setResourceName(String.format(Locale.US, "servers/%s", convertedId));
        } catch (UnsupportedEncodingException e) {
            log.error("Exception\n", e);
        } catch (Exception e) {
            log.error("Exception\n",e);
        }
    }

    @Override
    public Type getResponseType() {
        return FulongServerDetailJson.class;
    }

    @Override
    public int getRequestCode() {
        return 39;
    }

    @Override
    public String getActionName() {
        return "srs_details";
    }
}
