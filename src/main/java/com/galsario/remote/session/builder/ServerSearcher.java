/*
 * Declares a cancellable search over candidate servers with retry and timeout limits, exposing its
 * probe error.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.discovery.ProbeErrors;

import java.util.List;

public interface ServerSearcher {
    List<ServerBean> searchServers(List<ServerBean> serverBeans, int retry, int timeoutInSeconds) throws InterruptedException;
    void cancel();
    ProbeErrors.ProbeError getDiscoverer();
}
