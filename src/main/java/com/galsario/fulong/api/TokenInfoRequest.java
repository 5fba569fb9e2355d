/*
 * Asks for token information about a named service with the session header. The private
 * constructor puts the encoded service name into the path. The builder always adds dev_uuid and
 * optionally adds category, multi_session and target_id through addParam.
 */
package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class TokenInfoRequest extends ApiRequest {
    public static class TokenInfoRequestBuilder {
        private TokenInfoRequest request;

        public TokenInfoRequestBuilder(FulongContext client, String service) {
            request = new TokenInfoRequest(client, service);
            // dev_uuid is added before any optional parameter.
            request.addParam("dev_uuid", client.getUuid());
        }

        public TokenInfoRequestBuilder setCategory(Integer category) {
            // A null category is skipped; any other value is sent as decimal text, so 3 becomes
            // "3".
            if (category != null) {
                request.addParam("category", String.valueOf(category));
            }

            return this;
        }

        public TokenInfoRequestBuilder setMultiSession(String multiSession) {
            // Values that UrlUtils treats as empty are left out instead of being sent blank;
            // setTargetId follows the same rule.
            if (!UrlUtils.isEmpty(multiSession)) {
                request.addParam("multi_session", multiSession);
            }

            return this;
        }

        public TokenInfoRequestBuilder setTargetId(String targetId) {
            if (!UrlUtils.isEmpty(targetId)) {
                request.addParam("target_id", targetId);
            }

            return this;
        }

        public TokenInfoRequest build() {
            return request;
        }
    }

    private TokenInfoRequest(FulongContext client, String service) {
        super(client);

        try {
            // "my svc" becomes "service/my%20svc". A null service makes encode throw; the
            // exception is caught and logged, leaving no resource name.
            service = URLEncoder.encode(service, "UTF-8").replace("+", "%20");
            setResourceName(String.format(Locale.US, "service/%s", service));
        } catch (UnsupportedEncodingException e) {
            log.error("Exception\n", e);
        } catch (Exception e) {
            log.error("Exception\n",e);
        }
    }

    @Override
    public int getRequestCode() {
        return 35;
    }

    @Override
    public String getActionName() {
        return "token_info";
    }
}
