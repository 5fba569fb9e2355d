/*
 * Holds the state shared by AppLink builders. Each setter stores a value and returns the same
 * builder so calls chain. The protected fields are read by a subclass's build, for example when
 * AppLinkUriBuilder.buildUri assembles a URI from them.
 */
package com.galsario.remote.applink;

import android.net.Uri;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAppLinkBuilder implements AppLinkBuilder {
    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    protected Uri     uri;
    protected String  targetScheme;
    protected String  host;
    protected String  scheme;
    protected String  authority;
    protected String  path;
    protected String  account;
    protected String  password;
    protected String  uuid;
    protected String  mac;
    protected String  sos;
    protected String  resolution;

    /**
     * Not declared in AppLinkBuilder, so only callers holding this type can change the target
     * scheme.
     */
    public final AppLinkBuilder setTargetScheme(String scheme) {
        this.targetScheme = scheme;
        return this;
    }

    @Override
    public final AppLinkBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    @Override
    public final AppLinkBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

}
