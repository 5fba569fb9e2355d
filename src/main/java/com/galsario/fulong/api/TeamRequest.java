/*
 * Fetches team data, for one team id or for the bare team resource, with the session header, and
 * parses it as FulongTeamsJson.
 */
package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongTeamsJson;
import com.galsario.fulong.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Locale;

public class TeamRequest extends ApiRequest {
    public TeamRequest(FulongContext client, String teamId) {
        super(client);

        // An id that UrlUtils treats as empty asks for plain "team"; otherwise "A B" becomes
        // "team/A%20B". If encoding throws, the error is only logged and no resource name is set.
        if (!UrlUtils.isEmpty(teamId)) {
            try {
                teamId = URLEncoder.encode(teamId, "UTF-8").replace("+", "%20");
                setResourceName(String.format(Locale.US, "team/%s", teamId));
            } catch (UnsupportedEncodingException e) {
                log.error("Exception\n",e);
            } catch (Exception e) {
                log.error("Exception\n",e);
            }
        } else {
            setResourceName("team");
        }
    }

    @Override
    public Type getResponseType() {
        return FulongTeamsJson.class;
    }

    @Override
    public int getRequestCode() {
        return 38;
    }

    @Override
    public String getActionName() {
        return "team";
    }
}
