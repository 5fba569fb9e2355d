/*
 * Pushes stored connection preferences into a ClientServiceInterface before a session runs: proxy
 * host, port and auth key, an optional network-degradation switch, and two background timeouts.
 * The single static method builds a fresh AppPreferences on each call and hands each value to the
 * service in turn. A null service makes it log and return without touching anything.
 */
package com.galsario.remote.service;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;

import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.PrefsUtils;
import com.galsario.remote.utils.ProxyAuthUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionConfigurator {
    private static final Logger log = LoggerFactory.getLogger("ST-Session");

    public static void applySessionOptions(final Context context, final ClientServiceInterface service) {
        log.trace("");

        if (service == null) {
            log.warn("service NPE");
            return;
        }

        AppPreferences pref = new AppPreferences(context);

        // With the proxy disabled or no default host, the service is still called, with a null
        // host, port 0 and a null auth key.
        String proxyHost = null;
        int proxyPort = 0;
        String proxyAuth = null;
        if (pref.isProxyEnabled()) {
            proxyHost = Proxy.getDefaultHost();
            if (!TextUtils.isEmpty(proxyHost)) {
                proxyAuth = ProxyAuthUtils.buildProxyAuthKey(pref.getSecurePrefs().getProxyUsername(), pref.getSecurePrefs().getProxyPassword());
                // A host of localhost, in any letter case, becomes 127.0.0.1. The port is read
                // only once a non-empty host exists.
                if ("localhost".equalsIgnoreCase(proxyHost)) {
                    proxyHost = "127.0.0.1";
                }
                proxyPort = Proxy.getDefaultPort();
            }
        }
        service.configConnectorProxy(proxyHost, proxyPort, proxyAuth);

        // The flag is sent as 1 or 0, and only when PrefsUtils reports support.
        if (PrefsUtils.isNetworkDegradationSupported()) {
            service.setSessionManagerOption(ClientService.SessionOption.OPT_ENABLE_NETWORK_DEGRADATION, pref.getNetworkDegradation() ? 1 : 0);
        }

        // Each timeout preference is a string. A value that fails to parse, such as non-numeric
        // text or null, is logged and leaves that option unset, while the other timeout is still
        // tried.
        String timeout = pref.getRunInBackgroundPref(context);
        try{
            int nTimeOut = Integer.parseInt(timeout);
            service.setSessionManagerOption(ClientService.SessionOption.OPT_BACKGROUND_TIMEOUT, nTimeOut);
        }catch (Exception e){
            log.error("ParseInt background timeout exception:\n", e);
        }

        timeout = pref.getRunInBackgroundFile(context);
        try{
            int nTimeOut = Integer.parseInt(timeout);
            service.setSessionManagerOption(ClientService.SessionOption.OPT_BACKGROUND_TIMEOUT_FILE, nTimeOut);
        }catch (Exception e){
            log.error("ParseInt background filetransfer timeout exception:\n", e);
        }
    }
}
