/*
 * Turns server JSON records into ServerBean objects. convertToServerList fills one base bean with
 * account, identity, capability, group and probe-key data. It then derives one candidate per
 * endpoint source (each network interface, the relay, the previously selected endpoint and the
 * public address) and returns them all. convertToServerBean fills a single bean of a given
 * category and lets a relay endpoint replace its address; convertToServerBeans maps it over a
 * list. buildServerSummary counts servers in total, untagged, and per tag. Both single-record
 * converters log any exception and return what they built up to that point.
 */
package com.galsario.remote.utils;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongNetworkInterfaceJson;
import com.galsario.fulong.json.FulongRelayInfoJson;
import com.galsario.fulong.json.FulongServerJson;
import com.galsario.fulong.json.FulongTagsJson;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.TagPage;
import com.galsario.remote.bean.Tag;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerBeanConverter {
    private static final Logger log = LoggerFactory.getLogger("ST-Main");

    /**
     * Builds one ServerBean per candidate connection: network interfaces, relay,
     * the previously selected server and the public address.
     */
    public static List<ServerBean> convertToServerList(FulongServerJson fulongServerJson, FulongContext fulongContext, ServerBean selectedServerBean) {
        // Null input gives null rather than a list; once past this point, a list is always
        // returned.
        if (fulongServerJson == null) return null;

        // Candidates are keyed by their own hashCode, so two beans with the same hash collapse
        // into whichever was put last. ArrayMap keeps its keys sorted, so the returned order
        // follows the keys, not the order of insertion.
        ArrayMap<Integer, ServerBean> serverBeanArrayMap = new ArrayMap<>();
        try {
            // Cloning carries over whatever reset leaves of the selected bean. The category read
            // further down comes from this bean, since nothing in this method sets it.
            ServerBean finalServerBean = selectedServerBean == null ? new ServerBean() : (ServerBean) selectedServerBean.clone();
            if (selectedServerBean != null) {
                finalServerBean.reset();
            }
            /**
             * Account information:
             */
            FulongServerJson.FulongOSLogon osLogonJson = fulongServerJson.getOsLogon();
            if (osLogonJson != null) {
                finalServerBean.setLogonDomain(osLogonJson.getDomain());
                finalServerBean.setLogonUser(osLogonJson.getUser());
                finalServerBean.setLogon(Boolean.TRUE == osLogonJson.getLogonNow());
            } else {
                finalServerBean.setLogonDomain("");
                finalServerBean.setLogonUser("");
                finalServerBean.setLogon(false);
            }
            /**
             * Identification properties:
             */
            finalServerBean.setHostName(fulongServerJson.getHostName());
            finalServerBean.setMacName(fulongServerJson.getName());
            finalServerBean.setMacUid(fulongServerJson.getDevUUID());
            /**
             * Extra info; includes force authentication and device capability:
             */
            finalServerBean.setPublicIp(fulongServerJson.getPupIp());
            // equals tolerates a null flag and treats it as not connected.
            finalServerBean.setSessionEnabled(Boolean.TRUE.equals(fulongServerJson.getConnected())); //failsafe
            // A null capability throws here, and the outer catch then returns an empty list. These
            // flags are overwritten below: by the extra-info capability when extra info exists,
            // and otherwise by 1 when a capability is present.
            finalServerBean.setCapabilityFlags(fulongServerJson.getCapability().toLong());
            finalServerBean.setFulongInfo(fulongServerJson.getCapability());
            finalServerBean.setFeatureFlags(fulongServerJson.getAccessPermission());

            FulongServerJson.FulongServerExtraInfoJson extraInfo = fulongServerJson.getExtraInfo();
            if (extraInfo != null) {
                if (extraInfo.getForceAuth() != null) {
                    finalServerBean.setMacForceAuth(extraInfo.getForceAuth());
                }
                if (extraInfo.getCapability() != null) {
                    finalServerBean.setCapabilityFlags(extraInfo.getCapability().longValue());
                }
                if (extraInfo.getOs() != null) {
                    finalServerBean.setMacServerType(extraInfo.getOs().rank);
                }

                if (extraInfo.getDomain() != null) {
                    finalServerBean.setOsDomains(extraInfo.getDomain());
                }

            } else {
                if (fulongServerJson.getCapability() != null) {
                    finalServerBean.setCapabilityFlags(1L);
                }
                if (fulongServerJson.getOs() != null) {
                    finalServerBean.setMacServerType(fulongServerJson.getOs().rank);
                }
            }

            finalServerBean.setServerStatus(fulongServerJson.isOnline());

            finalServerBean.setVersion(fulongServerJson.getVersion());

            // Work type 0 is the base value. The relay and local-relay candidates switch to 2, and
            // the selected-endpoint candidate switches to 1.
            finalServerBean.setMacWorkType(0);
            {
                List<Integer> tagIds = fulongServerJson.getTagIds();
                Integer tag_id = fulongServerJson.getTagId();
                // tag_id wins when both are present, with a warning; otherwise the first of
                // tag_ids is used, and otherwise tag_id, which may be null. For example, tag_id
                // null and tag_ids [7, 9] give 7, while an empty tag_ids list falls through to the
                // last branch.
                if (tag_id != null && tagIds != null) {
                    // tag_id and tag_ids are not expected to be set at the same time
                    finalServerBean.setGroupId(tag_id);
                    log.warn("value of tag_id and tag_ids can't be both not null at the same time");
                } else if (tagIds != null && tagIds.size() > 0) {
                    // The array copy yields the same element as tagIds.get(0).
                    finalServerBean.setGroupId(tagIds.toArray(new Integer[tagIds.size()])[0]);
                } else {
                    finalServerBean.setGroupId(tag_id);
                }
            }

            // Category 3 probes by SPID from the share data. A null or empty share token or SPID
            // leaves the bean's earlier value in place.
            if (finalServerBean.getCategory() == 3) {
                if (!TextUtils.isEmpty(fulongServerJson.getShareToken()))
                    finalServerBean.setSharedToken(fulongServerJson.getShareToken());
                if (!TextUtils.isEmpty(fulongServerJson.getSpid()))
                    finalServerBean.setSharedSpid(fulongServerJson.getSpid());

                finalServerBean.setMacProbeKey(new SessionAuth.ProbeKey.ProbeKeyBuilder()
                        .withType(SessionAuth.ProbeKey.ProbeType.PROBE_TYPE_SPID)
                        .withSpid(finalServerBean.getSharedSpid()).build().computeDigest());

            } else {
                // Other categories choose the probe input this way: 8 and 20 to 23 use the shared
                // token as a session code, 9 and 10 use the shared credential as a relay key, and
                // every other category uses the context's auth endpoint as the SPID.
                switch (finalServerBean.getCategory()) {
                    case 8:
                    case 20:
                    case 21:
                    case 22:
                    case 23: {

                        finalServerBean.setMacProbeKey(new SessionAuth.ProbeKey.ProbeKeyBuilder()
                                .withType(SessionAuth.ProbeKey.ProbeType.PROBE_TYPE_SESSION_CODE)
                                .withSessionCode(finalServerBean.getSharedToken()).build().computeDigest());

                        break;
                    }
                    case 9:
                    case 10: {

                        finalServerBean.setMacProbeKey(new SessionAuth.ProbeKey.ProbeKeyBuilder()
                                .withType(SessionAuth.ProbeKey.ProbeType.PROBE_TYPE_RELAY_KEY)
                                .withRelayKey(finalServerBean.getSharedCredential()).build().computeDigest());

                        break;
                    }
                    default: {
                        finalServerBean.setMacProbeKey(new SessionAuth.ProbeKey.ProbeKeyBuilder()
                                .withType(SessionAuth.ProbeKey.ProbeType.PROBE_TYPE_SPID)
                                .withSpid(fulongContext.getAuthEndpoint())
                                .build().computeDigest());

                        break;
                    }
                }
            }

            /* use network_interface for current cloud servers */
            List<FulongNetworkInterfaceJson> interfaces = fulongServerJson.getNetworkInterfaces();
            // Records whether no candidate has been added yet. Each source below clears it, and it
            // decides the fallback at the end.
            boolean emptyNetworkInterface = interfaces == null || interfaces.size() <= 0 ? true : false;
            if (!emptyNetworkInterface) {
                for (FulongNetworkInterfaceJson interfaceJson : interfaces) {
                    // The kind is matched case-insensitively: LAN gives device type 0, WLAN gives
                    // 1, and any other kind, LOCALRELAY included, gives -1.
                    int type = ServerBean.ConnectionType.LAN.name().equalsIgnoreCase(interfaceJson.getKind()) ? 0 :
                            ServerBean.ConnectionType.WLAN.name().equalsIgnoreCase(interfaceJson.getKind()) ? 1 :
                                    -1;
                    // Each interface gets its own clone, so endpoint fields set here never leak
                    // between candidates or into the base bean.
                    ServerBean perBean = (ServerBean) finalServerBean.clone();
                    perBean.reset();
                    try {
                        String ip = interfaceJson.getIpAddr();
                        // Drops an IPv6 zone suffix, so "fe80::1%wlan0" becomes "fe80::1".
                        if (ip != null && ip.contains("%")) {
                            ip = ip.split("%")[0];
                        }
                        perBean.setMacIP(ip);
                    } catch (IllegalArgumentException e) {
                        log.warn("setMacIP:{} exception:\n", interfaceJson.getIpAddr(), e);
                    }
                    perBean.setMacPort(interfaceJson.getPort());
                    perBean.setMacRelayKey(interfaceJson.getKey());
                    perBean.setMacNetDevType(type);
                    perBean.setMacHWAddrString(interfaceJson.getMacAddr());
                    perBean.setMacKind(interfaceJson.getKind());
                    perBean.setLocalRelay(false);
                    // Local-relay interfaces get work type 2 and the local flag, whereas the cloud
                    // relay below keeps the flag false.
                    if (ServerBean.ConnectionType.LOCALRELAY.name().equalsIgnoreCase(interfaceJson.getKind())) {
                        perBean.setMacWorkType(2);
                        perBean.setLocalRelay(true);
                    }
                    serverBeanArrayMap.put(perBean.hashCode(), perBean);
                }
            }

            FulongRelayInfoJson.FulongRelayJson relayInterface = fulongServerJson.getRelayInterface();
            // The cloud relay becomes one more candidate. It is addressed by FQDN when one is
            // given, with device type -1 and work type 2.
            if (relayInterface != null) {
                ServerBean relayServerBean = (ServerBean) finalServerBean.clone();
                relayServerBean.reset();
                try {
                    relayServerBean.setMacIP(relayInterface.getIpAddr());
                } catch (IllegalArgumentException e) {
                    log.warn("set Relay MacIP:{} exception:\n", relayInterface.getIpAddr(), e);
                }
                if (!TextUtils.isEmpty(relayInterface.getFqdn())) {
                    relayServerBean.setMacAddr(relayInterface.getFqdn());
                }
                relayServerBean.setMacPort(relayInterface.getPort());
                relayServerBean.setMacRelayKey(relayInterface.getRelayKeySrc());
                relayServerBean.setMacNetDevType(-1);
                relayServerBean.setMacKind(ServerBean.ConnectionType.RELAY.name());
                relayServerBean.setMacWorkType(2);
                relayServerBean.setLocalRelay(false);
                serverBeanArrayMap.put(relayServerBean.hashCode(), relayServerBean);
                emptyNetworkInterface = false;
            }

            /* use selected ServerBean to add a candidate connection */
            if (selectedServerBean != null && selectedServerBean.getMacWorkType() == 1) {
                if (!TextUtils.isEmpty(selectedServerBean.getMacAddr()) || !TextUtils.isEmpty(selectedServerBean.getMacIP())) {
                    ServerBean selectedBean = (ServerBean) finalServerBean.clone();
                    selectedBean.reset();
                    try {
                        selectedBean.setMacIP(selectedServerBean.getMacIP());
                    } catch (IllegalArgumentException e) {
                        //IP is empty, ignore this exception
                    }
                    selectedBean.setMacAddr(selectedServerBean.getMacAddr());
                    selectedBean.setMacPort(selectedServerBean.getMacPort());
                    selectedBean.setMacNetDevType(selectedServerBean.getMacNetDevType());
                    selectedBean.setMacKind(selectedServerBean.getMacKind());
                    selectedBean.setMacHWAddr(selectedServerBean.getMacHWAddr());
                    selectedBean.setMacWorkType(1);
                    emptyNetworkInterface = false;
                    serverBeanArrayMap.put(selectedBean.hashCode(), selectedBean);
                }
            }

            /* create ip:port connection */
            if (!TextUtils.isEmpty(fulongServerJson.getPupIp()) && fulongServerJson.getPubPort() > 0) {
                try {
                    finalServerBean.setMacIP(fulongServerJson.getPupIp());
                } catch (IllegalArgumentException e) {
                    log.warn("set Public MacIP:{} exception:\n", fulongServerJson.getPupIp(), e);
                }
                finalServerBean.setMacPort(fulongServerJson.getPubPort());
                serverBeanArrayMap.put(finalServerBean.hashCode(), finalServerBean);
                emptyNetworkInterface = false;
            }

            /* no candidate connection so far: add the base bean itself */
            if (emptyNetworkInterface) {
                serverBeanArrayMap.put(finalServerBean.hashCode(), finalServerBean);
            }
        } catch (Exception e) {
            log.warn("ConvertToServerList exception:\n", e);
        }

        return new ArrayList<>(serverBeanArrayMap.values());
    }

    /**
     * Converts a FulongServerJson to a single ServerBean of the given category.
     */
    public static ServerBean convertToServerBean(FulongServerJson serverJson, int category) {
        // Null input gives null; otherwise a bean is always returned, though it may be only partly
        // filled if a step throws.
        if (serverJson == null) return null;

        // This is a fresh bean, so nothing from an earlier selection carries over. Unlike the list
        // variant, no public IP or probe key is set.
        ServerBean finalServerBean = new ServerBean();
        try {
            /**
             * Account information:
             */
            FulongServerJson.FulongOSLogon osLogonJson = serverJson.getOsLogon();
            if (osLogonJson != null) {
                finalServerBean.setLogonDomain(osLogonJson.getDomain());
                finalServerBean.setLogonUser(osLogonJson.getUser());
                finalServerBean.setLogon(Boolean.TRUE == osLogonJson.getLogonNow());
            } else {
                finalServerBean.setLogonDomain("");
                finalServerBean.setLogonUser("");
                finalServerBean.setLogon(false);
            }
            /**
             * Identification properties:
             */
            finalServerBean.setHostName(serverJson.getHostName());
            finalServerBean.setMacName(serverJson.getName());
            finalServerBean.setMacUid(serverJson.getDevUUID());
            /**
             * Extra info; includes force authentication and device capability:
             */
            finalServerBean.setSessionEnabled(Boolean.TRUE.equals(serverJson.getConnected())); //failsafe
            // A null capability throws here, and the bean is then returned holding only logon and
            // identity fields.
            finalServerBean.setCapabilityFlags(serverJson.getCapability().toLong());
            finalServerBean.setFulongInfo(serverJson.getCapability());
            finalServerBean.setFeatureFlags(serverJson.getAccessPermission());

            FulongServerJson.FulongServerExtraInfoJson extraInfo = serverJson.getExtraInfo();
            if (extraInfo != null) {
                if (extraInfo.getForceAuth() != null) {
                    finalServerBean.setMacForceAuth(extraInfo.getForceAuth());
                }
                if (extraInfo.getCapability() != null) {
                    finalServerBean.setCapabilityFlags(extraInfo.getCapability().longValue());
                }
                if (extraInfo.getOs() != null) {
                    finalServerBean.setMacServerType(extraInfo.getOs().rank);
                }

                if (extraInfo.getDomain() != null) {
                    finalServerBean.setOsDomains(extraInfo.getDomain());
                }

            } else {
                if (serverJson.getCapability() != null) {
                    finalServerBean.setCapabilityFlags(1L);
                }
                if (serverJson.getOs() != null) {
                    finalServerBean.setMacServerType(serverJson.getOs().rank);
                }
            }

            finalServerBean.setServerStatus(serverJson.isOnline());

            finalServerBean.setVersion(serverJson.getVersion());

            finalServerBean.setMacWorkType(0);
            {
                List<Integer> tagIds = serverJson.getTagIds();
                Integer tag_id = serverJson.getTagId();
                if (tag_id != null && tagIds != null) {
                    // tag_id and tag_ids are not expected to be set at the same time
                    finalServerBean.setGroupId(tag_id);
                    log.warn("value of tag_id and tag_ids can't be both not null at the same time");
                } else if (tagIds != null && tagIds.size() > 0) {
                    finalServerBean.setGroupId(tagIds.toArray(new Integer[tagIds.size()])[0]);
                } else {
                    finalServerBean.setGroupId(tag_id);
                }
            }

            // Schedule ids are copied into an array as server ids; a null list leaves them
            // untouched.
            if (serverJson.getScheduleIds() != null) {
                finalServerBean.setServerIds(serverJson.getScheduleIds().toArray(new Integer[serverJson.getScheduleIds().size()]));
            }

            if (!TextUtils.isEmpty(serverJson.getShareToken())) {
                finalServerBean.setSharedToken(serverJson.getShareToken());
            }

            // Here the category comes only from the caller.
            finalServerBean.setCategory(category);


            FulongRelayInfoJson.FulongRelayJson relayInterface = serverJson.getRelayInterface();
            // A relay does not become a separate bean here: reset and the relay fields overwrite
            // this single bean's connection data and give it work type 2.
            if (relayInterface != null) {
                finalServerBean.reset();
                try {
                    finalServerBean.setMacIP(relayInterface.getIpAddr());
                } catch (IllegalArgumentException e) {
                    log.warn("set Relay MacIP:{} exception:\n", relayInterface.getIpAddr(), e);
                }
                if (!TextUtils.isEmpty(relayInterface.getFqdn())) {
                    finalServerBean.setMacAddr(relayInterface.getFqdn());
                }
                finalServerBean.setMacPort(relayInterface.getPort());
                finalServerBean.setMacRelayKey(relayInterface.getRelayKeySrc());
                finalServerBean.setMacNetDevType(-1);
                finalServerBean.setMacKind(ServerBean.ConnectionType.RELAY.name());
                finalServerBean.setMacWorkType(2);
                finalServerBean.setLocalRelay(false);
            }

        } catch (Exception e) {
            log.warn("ConvertServerJsonToServerBean exception:\n", e);
        }

        return finalServerBean;
    }

    public static List<ServerBean> convertToServerBeans(List<FulongServerJson> serverJsons, int category) {
        // A null list gives null, and an empty list gives an empty list.
        if (serverJsons == null) return null;

        List<ServerBean> serverBeans = new ArrayList<>();

        for (FulongServerJson serverJson : serverJsons) {
            // A null entry yields a null element, because convertToServerBean returns null for it.
            ServerBean serverBean = convertToServerBean(serverJson, category);
            serverBeans.add(serverBean);
        }

        return serverBeans;
    }

    public static TagPage buildServerSummary(List<FulongServerJson> serverBeans, List<FulongServerJson> serverEssentialBeans, List<FulongTagsJson.FulongTagJson> tagJsons) {
        TagPage pageInfo = new TagPage();
        // tags stays null when no tag JSON is given, which makes every server count as untagged
        // below.
        List<Tag> tags = null;
        if (tagJsons != null) {
            tags = new ArrayList<>();
            for (FulongTagsJson.FulongTagJson tagJson : tagJsons) {
                tags.add(new Tag(tagJson));
            }
        }
        // Both lists are walked the same way; either may be null and is then skipped.
        List<FulongServerJson>[] serverJsons = new List[]{serverBeans, serverEssentialBeans};
        int count = 0;
        int runCount = 0;
        for (int i = 0; i < serverJsons.length; i++) {
            List<FulongServerJson> serverJsonList = serverJsons[i];
            if (serverJsonList != null) {
                // count totals every server from both lists and is stored as the page index.
                // runCount counts servers without tag ids, or every server when tags is null, and
                // is stored as the page size.
                count += serverJsonList.size();
                for (FulongServerJson json : serverJsonList) {
                    List<Integer> tag_ids = json.getTagIds();
                    if (tags == null || tag_ids == null || tag_ids.size() <= 0) {
                        runCount++;
                    } else {

                        // Each tag id adds one to the state of the first tag with that id; unknown
                        // ids are ignored, and a repeated id counts again. For example, servers
                        // with tag_ids [4] and [4, 5] and tags 4 and 6 raise tag 4 by 2 and leave
                        // tag 6 unchanged.
                        for (int j = 0; j < tag_ids.size(); j++) {
                            for (Tag tag : tags) {
                                if (tag.getId() == tag_ids.get(j).intValue()) {
                                    tag.setState(tag.getState() + 1);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        pageInfo.setTags(tags);
        pageInfo.setPageIndex(count);

        pageInfo.setPageSize(runCount);
        return pageInfo;
    }
}
