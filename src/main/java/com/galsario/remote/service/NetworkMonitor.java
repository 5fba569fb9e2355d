/*
 * Watches connectivity through the CONNECTIVITY_ACTION broadcast and, from Lollipop on, a
 * NetworkCallback, and reports to one NetworkListener. A broadcast with a connected active network
 * reports a network change and then re-reads the DNS servers; any other broadcast reports a
 * disconnect. The DNS list is compared with the last one, so the listener hears only real changes.
 * unregister drops both subscriptions and the listener, so later events reach no one.
 */
package com.galsario.remote.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;

import com.galsario.remote.utils.NetworkUtils;

import java.net.InetAddress;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkMonitor extends BroadcastReceiver {
    private final Logger LOG = LoggerFactory.getLogger("ST-Main");

    private final NetworkUtils.DnsResolver dnsResolver = new NetworkUtils.DnsResolver();

    /**
     * Last list reported to the listener; null until the first read.
     */
    private List<InetAddress> dnsServers;
    /**
     * Kept as Object and cast where used; non-null only between a Lollipop-or-later register and
     * unregister.
     */
    private Object networkCallback;
    private NetworkListener listener;

    private synchronized void setDnsServers(List<InetAddress> servers) {
        LOG.trace("+");
        boolean changed = false;
        // With both lists present, containsAll plus a size check ignores order: [a,b] against
        // [b,a] is unchanged, while [a,b] against [a] is a change.
        if (dnsServers != null && servers != null) {
            if (!dnsServers.containsAll(servers) || dnsServers.size() != servers.size()) {
                changed = true;
            }
        } else if (dnsServers != servers) {
            changed = true;
        }
        if (changed) {
            LOG.info("setDnsServers --> {}", servers);
            dnsServers = servers;
            notifyDnsChanged(dnsServers);
        } else if (dnsServers == null || dnsServers.isEmpty()) {
            LOG.warn("setDnsServers IllegalArgument: empty DnsServer");
        }
        LOG.trace("-");
    }

    private synchronized void setListener(NetworkListener l) {
        listener = l;
    }

    public interface NetworkListener {
        void onNetworkChanged(Context context, NetworkInfo info);
        void onDisconnected(Context context);
        void onDnsChanged(List<InetAddress> dnsSet);
    }

    /**
     * The listener is set before the receiver is registered, so the first broadcast already has a
     * target. Broadcasts run on the given handler's thread, or on the main thread when handler is
     * null.
     */
    public synchronized void register(final Context context, final Handler handler, NetworkListener listener) {
        LOG.trace("+");
        final String broadcast = ConnectivityManager.CONNECTIVITY_ACTION;

        setListener(listener);

        context.registerReceiver(this, new IntentFilter(broadcast), null, handler);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only link-property changes act, by re-reading DNS servers; the other overrides just
            // defer to the base class.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    LOG.trace("+");
                    super.onLinkPropertiesChanged(network, linkProperties);
                    setDnsServers(dnsResolver.getDnsServers(context));
                    LOG.trace("-");
                }
            };
            // A request built with no added criteria, so the callback follows the networks the
            // default request matches.
            manager.registerNetworkCallback(new NetworkRequest.Builder().build(), (ConnectivityManager.NetworkCallback) networkCallback);
        }

        // The first read runs against a null list, so any non-null result is reported as a change
        // right away.
        setDnsServers(dnsResolver.getDnsServers(context));
        LOG.trace("-");
    }

    public synchronized void unregister(Context context) {
        LOG.trace("+");
        // unregisterReceiver throws when the receiver is not registered; that is logged, so the
        // network callback below is still removed.
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            LOG.error("unregisterBroadcasts exception:\n", e);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != manager && null != networkCallback) {
                manager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) networkCallback);
                networkCallback = null;
            }
        }
        setListener(null);

        LOG.trace("-");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.trace("+");
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            LOG.trace("onReceive, NetworkInfo:{}", networkInfo);
            // A null active network or one that is not connected is treated as a disconnect.
            if (networkInfo != null && networkInfo.isConnected()) {
                notifyNetworkChanged(context, networkInfo);

                // for all network type
                setDnsServers(dnsResolver.getDnsServers(context));
            } else {
                notifyDisconnected(context);
            }
        }
        LOG.trace("-");
    }

    /**
     * The notify methods share the lock with setListener, so the listener cannot be swapped or
     * cleared during a call.
     */
    private synchronized void notifyNetworkChanged(Context context, NetworkInfo info) {
        if (listener != null) {
            listener.onNetworkChanged(context, info);
        }
    }

    private synchronized void notifyDisconnected(Context context) {
        if (listener != null) {
            listener.onDisconnected(context);
        }
    }

    private synchronized void notifyDnsChanged(List<InetAddress> dnsServers) {
        if (listener != null) {
            listener.onDnsChanged(dnsServers);
        }
    }
}
