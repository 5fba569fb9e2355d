/*
 * Lists servers. The builder only stores options; build() passes them to a private constructor,
 * which copies them into fields and turns them into request parameters. The reply is parsed as
 * FulongServersJson.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.json.FulongServersJson;
import com.galsario.fulong.util.UrlUtils;

import java.lang.reflect.Type;

public class ServersRequest extends ApiRequest {
    public static class ServersRequestBuilder {
        private boolean shareMode;
        private Integer clientVersion;
        private String group;
        private Integer category;
        private FulongContext context;

        public ServersRequestBuilder(FulongContext client) {
            context = client;
        }

        public ServersRequestBuilder setShareMode(boolean isSharedMode) {
            shareMode = isSharedMode;

            return this;
        }

        public ServersRequestBuilder setClientVersion(Integer clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        public ServersRequestBuilder setGroup(String group) {
            this.group = group;

            return this;
        }

        public ServersRequestBuilder setCategory(Integer category) {
            this.category = category;

            return this;
        }

        /**
         * Each call creates a new request from the builder's current values, so one builder can
         * produce several requests.
         */
        public ServersRequest build() {
            return new ServersRequest(this);
        }
    }

    private boolean shareMode;
    private Integer clientVersion;
    private String group;
    private Integer category;

    private ServersRequest(ServersRequestBuilder builder) {
        super(builder.context);

        setResourceName("servers");
        shareMode = builder.shareMode;
        clientVersion = builder.clientVersion;
        // This check runs after super() has already run, so a missing client version makes build()
        // throw IllegalArgumentException.
        if (clientVersion == null) {
            throw new IllegalArgumentException("Client version should not be NULL");
        }
        group = builder.group;
        category = builder.category;

        addParam("dev_uuid", builder.context.getUuid());
        // shareMode defaults to false, which is sent as "0".
        addParam("share_mode", shareMode ? "1" : "0");
        // The client version is sent under simple_mode.
        addParam("simple_mode", String.valueOf(clientVersion));
        if (!UrlUtils.isEmpty(group)) {
            addParam("group", group);
        }
        // Unlike group, category is always added; an unset category is sent as the text "null",
        // because String.valueOf returns that for a null Integer.
        addParam("category", String.valueOf(category));
    }

    @Override
    public Type getResponseType() {
        return FulongServersJson.class;
    }

    @Override
    public int getRequestCode() {
        return 7;
    }

    @Override
    public String getActionName() {
        return "srs_list";
    }
}
