/*
 * Turns a bare host or a full address string into a java.net.URI, adding a scheme when none is
 * given and filling in 80 or 443 when the scheme is ws, wss, http or https and no port is written.
 * Every failure is reported as IllegalArgumentException, including an empty address, a scheme
 * separator that is not at the start, an out-of-range port and a URI syntax error.
 */
package com.galsario.remote.address;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressParser {

    public enum Scheme {
        HTTP,
        HTTPS,
        WS,
        WSS,
    }

    private static final Scheme DEFAULT_SCHEME = Scheme.HTTPS;

    public static URI toUri(String address, Scheme scheme) {
        if (TextUtils.isEmpty(address)) {
            throw new IllegalArgumentException("address is empty");
        }

        final Scheme cScheme = (null == scheme) ? DEFAULT_SCHEME : scheme;

        // make sure address has scheme
        final String cAddress;
        {
            final Pattern patternScheme = Pattern.compile("[a-zA-z]+://");
            final Matcher matcher = patternScheme.matcher(address);
            if (!matcher.find()) {
                cAddress = cScheme.name().toLowerCase() + "://" + address;
            } else {
                if (matcher.groupCount() > 1) {
                    throw new IllegalArgumentException("invalid address: " + address);
                }

                if (!address.startsWith(matcher.group(0))) {
                    throw new IllegalArgumentException("invalid address: " + address);
                }
                cAddress = address;
            }
        }

        try {
            final URI result;

            // parse and validate the uri, filling in the default port of the scheme
            {
                final URI uri = new URI(cAddress);
                final int port = uri.getPort();
                final String scheme2 = uri.getScheme();

                // getPort returns -1 when no port is written, so -1 is the only value below zero
                // that is accepted.
                if ((port > 65535) || (port < -1)) {
                    throw new IllegalArgumentException("invalid port:" + uri.getPort() + "of " + uri);
                }

                // if port has no specified value
                if (-1 == port) {
                    final int portScheme;
                    if ("ws".equalsIgnoreCase(scheme2)) {
                        portScheme = 80;
                    } else if ("wss".equalsIgnoreCase(scheme2)) {
                        portScheme = 443;
                    } else if ("http".equalsIgnoreCase(scheme2)) {
                        portScheme = 80;
                    } else if ("https".equalsIgnoreCase(scheme2)) {
                        portScheme = 443;
                    } else {
                        portScheme = -1;
                    }
                    if (-1 != portScheme) {
                        result = new URI(new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), portScheme, null, null, null)
                                + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())
                                + (uri.getRawFragment() == null ? "" : "#" + uri.getRawFragment()));
                    } else {
                        // Other schemes have no known default, so they keep no port and the parsed
                        // URI is returned unchanged.
                        result = uri;
                    }
                } else {
                    result = uri;
                }
            }
            return result;
        } catch (URISyntaxException ex) {
            // Syntax errors from either URI construction are rethrown as IllegalArgumentException
            // carrying the original input.
            throw new IllegalArgumentException("unsupported url: " + address);
        }
    }
}
