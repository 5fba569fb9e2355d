/*
 * Removes unwanted server entries from a list by running each one through a chain of pairwise
 * filters. ChainFilter.filter walks the input in order and compares each bean against every bean
 * already kept, asking each filter in turn whether the pair is acceptable. A bean is kept only if
 * all filters accept it against all kept beans. While nothing has been kept yet, a bean is tested
 * against a null candidate, so every filter must handle a null second argument.
 */
package com.galsario.remote.bean;

import android.text.TextUtils;

import com.galsario.remote.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerBeanFilter {

    private static final Logger log = LoggerFactory.getLogger("ST-Main");

    public interface Filter {
        boolean accept(ServerBean suspect, ServerBean candidate);
    }

    /**
     * The filter that used to remove the invalid ServerBean without an ip address or host name
     */
    public static class ValidHostFilter implements Filter {
        /**
         * Ignores the candidate. It rejects a null bean, or one whose getMacIP and getMacAddr are
         * both empty; either one alone is enough to pass.
         */
        @Override
        public boolean accept(ServerBean suspect, ServerBean candidate) {
            if (suspect == null) {
                return false;
            }

            String ip = suspect.getMacIP();
            String host = suspect.getMacAddr();
            if (TextUtils.isEmpty(ip) && TextUtils.isEmpty(host)) {
                log.warn("[ServerBeanFilter] --> Skip invalid IP or Host");
                return false;
            }
            return true;
        }
    }

    public static class DuplicateBeanFilter implements Filter {
        @Override
        public boolean accept(ServerBean suspect, ServerBean candidate) {
            if (ObjectUtils.equalsCompat(suspect, candidate)) {
                log.warn("[ServerBeanFilter] --> Skip the duplicated equal serverBean");
                return false;
            }
            return true;
        }
    }

    public static class DuplicateIpPortFilter implements Filter {
        /**
         * A null suspect is rejected. A null candidate means there is nothing to compare against,
         * so the suspect passes.
         */
        @Override
        public boolean accept(ServerBean suspect, ServerBean candidate) {
            if (suspect == null) {
                return false;
            }

            if (candidate == null) {
                return true;
            }

            // filter out server with duplicated IP:Port
            boolean isMatcher = ObjectUtils.equalsCompat(suspect.getMacIP(), candidate.getMacIP())
                    && ObjectUtils.equalsCompat(suspect.getMacPort(), candidate.getMacPort())
                    && ObjectUtils.equalsCompat(suspect.getMacAddr(), candidate.getMacAddr())
                    && ObjectUtils.equalsCompat(suspect.getMacWorkType(), candidate.getMacWorkType())
                    && ObjectUtils.equalsCompat(suspect.getMacRelayKey(), candidate.getMacRelayKey())
                    && ObjectUtils.equalsCompat(suspect.isLocalRelay(), candidate.isLocalRelay())
                    && ObjectUtils.equalsCompat(suspect.isMacConnectByHostname(), candidate.isMacConnectByHostname());

            // Beans count as duplicates only when all seven fields match. The same IP and port
            // reached through a different work type, relay key or hostname mode are both kept.
            if (isMatcher) {
                log.warn("[ServerBeanFilter] --> Skip the duplicated ip:port- [[{}][{}] : {}], mac:{}",
                        suspect.getMacIP(), suspect.getMacAddr(), suspect.getMacPort(), suspect.getMacHWAddrString());
            }

            return !isMatcher;
        }
    }

    public static class ChainFilter implements Filter {
        private final Filter[] filters;

        public ChainFilter(final Filter[] filters) {
            this.filters = filters;
        }

        /**
         * Returns null, not an empty list, for null or empty input. Example with
         * DuplicateIpPortFilter: for A, B and C, where B matches A on every compared field, A
         * passes against null, B is rejected against A, and C is tested against A and kept, giving
         * [A, C]. The input order decides which duplicate survives.
         */
        public List<ServerBean> filter(final List<ServerBean> candidates) {
            if (candidates == null || candidates.size() == 0) {
                log.warn("[ServerBeanFilter] --> empty candidates");
                return null;
            }

            List<ServerBean> result = new ArrayList<>();
            boolean accept = false;
            for (ServerBean bean : candidates) {
                if (result.size() == 0) {
                    accept = accept(bean, null);
                } else {
                    // Stops at the first kept bean that rejects this one. The loop runs at least
                    // once here, so accept reflects this bean and not the previous one.
                    for (ServerBean candidate : result) {
                        accept = accept(bean, candidate);
                        if (!accept) break;
                    }
                }
                if (accept) {
                    result.add(bean);
                }
            }

            return result;
        }

        @Override
        public boolean accept(ServerBean suspect, ServerBean candidate) {
            // With no filters, every pair passes. Otherwise the first rejecting filter ends the
            // check, so later filters neither run nor log.
            if (filters == null || filters.length == 0) {
                return true;
            }

            for (Filter filter : filters) {
                boolean accept = filter.accept(suspect, candidate);
                if (!accept) {
                    return accept;
                }
            }

            return true;
        }
    }
}
