/*
 * Merges servers from three sources, keyed by uuid and each held in its own map: the fulong list
 * from onServersLoaded, discovery results and probe results. For each key a ServerSelector picks
 * one bean, and updateServerItem wraps it in a new ServerItem and files it into tag groups and
 * schedule groups. The callback then posts the rebuilt items and groups to LiveData. The
 * repository drives everything through the callback registered in the constructor, and
 * setFilterSources decides through fulongOnly whether servers outside the fulong list are shown.
 */
package com.galsario.remote.probe;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galsario.fulong.json.FulongScheduleServerJson;
import com.galsario.remote.Resource;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.Tag;
import com.galsario.remote.bean.TagPage;
import com.galsario.remote.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerListViewModel extends ViewModel {
    private static final Logger logger = LoggerFactory.getLogger("ST-Refresh");

    private final RefreshScheduler                                      repository;
    private final MutableLiveData<Resource<ProbeStrategy.ProbeResult>> resultStatus = new MutableLiveData<>();
    private final MutableLiveData<HandlerScheduler.RefreshSchedule>                                   command      = new MutableLiveData<>();
    /**
     * The list LiveData start with empty lists, and the callbacks clear and refill those same list
     * objects before reposting them, so getValue yields a list to reuse and observers receive the
     * same instances each time.
     */
    private final MutableLiveData<Collection<ServerItem>>                             serverItems  = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<List<ServerGroup>>                                  scheduleGroups  = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<List<ServerGroup>>                                  groups       = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<List<ProbeGroupList.ProbeGroup>>                    groupCounters  = new MutableLiveData<>(new ArrayList<>());

    /**
     * Current items by uuid. serverItems is posted this map's live values() view, so observers
     * also see later changes to the map.
     */
    private final Map<String, ServerItem>   serverItemMap      = new ConcurrentHashMap<>();
    private final Map<String, ServerBean>   fulongServers      = new ConcurrentHashMap<>();
    private final Map<String, ServerBean>   discoveredServers  = new ConcurrentHashMap<>();
    private final Map<String, ServerBean>   probedServers      = new ConcurrentHashMap<>();

    /**
     * Starts true, so until setFilterSources says otherwise, discovered and probed servers missing
     * from the fulong list are stored but not shown.
     */
    private boolean fulongOnly = true;

    private final ProbeStrategy.ProbeCallback listener = new ProbeStrategy.ProbeCallback() {
        @Override
        public void onResult(@NonNull Resource<ProbeStrategy.ProbeResult> resource) {
            logger.trace("result.status:{}", resource.status);
            // Only SUCCESS and ERROR rebuild the lists; every status, these included, is then
            // posted to resultStatus.
            switch (resource.status) {
                case SUCCESS:
                case ERROR:
                    final Set<String> serverKeys = new HashSet<>();
                    // In fulongOnly mode the key set comes only from the fulong list. Otherwise it
                    // comes from the fulong, discovered and probed maps together.
                    if (fulongOnly) {
                        serverKeys.addAll(fulongServers.keySet());
                    } else {
                        serverKeys.addAll(fulongServers.keySet());
                        serverKeys.addAll(discoveredServers.keySet());
                        serverKeys.addAll(probedServers.keySet());
                    }

                    List<ServerGroup> newGroups = groups.getValue();
                    List<ServerGroup> newScheduleGroups = scheduleGroups.getValue();

                    // Items are rebuilt from scratch so keys no longer in any source disappear.
                    // The group lists are emptied and then filled in place by updateServerItem.
                    serverItemMap.clear();
                    for (ServerGroup group : newGroups) {
                        group.servers.clear();
                    }
                    for (ServerGroup group : newScheduleGroups) {
                        group.servers.clear();
                    }
                    // When fulongOnly is off a key may have no fulong bean, so the selector can
                    // work from discovered or probed data alone; a null selection is skipped by
                    // updateServerItem.
                    for (String serverKey : serverKeys) {
                        ServerSelector selector = new ServerSelector()
                                .setFulongServer(fulongServers.get(serverKey))
                                .setDiscoveredServer(discoveredServers.get(serverKey))
                                .setProbedServer(probedServers.get(serverKey));
                        updateServerItem(selector.select(), serverItemMap, newGroups, newScheduleGroups);
                    }
                    serverItems.postValue(serverItemMap.values());
                    groups.postValue(newGroups);
                    scheduleGroups.postValue(newScheduleGroups);
                    break;
                default:
                    break;
            }
            resultStatus.postValue(resource);
        }

        @Override
        public void onGroups(@NonNull ProbeStrategy.ProbeType type) {
            switch (type) {
                case DISCOVERY:
                    discoveredServers.clear();
                    break;
                case PROBE:
                    probedServers.clear();
                    break;
            }
        }

        @Override
        public void onServerFound(@NonNull ServerBean server) {
            final String serverKey = server.getUuid();
            // Stored before the fulongOnly check, so a skipped server is still kept, and a full
            // rebuild after fulongOnly turns off can include it.
            probedServers.put(serverKey, server);
            if (fulongOnly) {
                if (!fulongServers.keySet().contains(serverKey)) {
                    logger.trace("skip probed server, due to fulong list no contains such srs");
                    return;
                }
            }
            // Only fulong and probe data feed this selection; discovered data for the same key is
            // left out until the next full rebuild, and lists are posted only when
            // updateServerItem reports a change.
            ServerSelector selector = new ServerSelector()
                    .setFulongServer(fulongServers.get(serverKey))
                    .setProbedServer(server);

            List<ServerGroup> newGroups = groups.getValue();
            List<ServerGroup> newScheduleGroups = scheduleGroups.getValue();
            if (updateServerItem(selector.select(), serverItemMap, newGroups, newScheduleGroups)) {
                serverItems.postValue(ServerListViewModel.this.serverItemMap.values());
                groups.postValue(newGroups);
                scheduleGroups.postValue(newScheduleGroups);
            }
        }

        @Override
        public void onServerDiscovered(@NonNull ServerBean server) {
            final String serverKey = server.getUuid();
            // Mirrors onServerFound for discovery: the server is stored first, skipped in
            // fulongOnly mode when it is not in the fulong list, and selected without probe data.
            discoveredServers.put(serverKey, server);
            if (fulongOnly) {
                if (!fulongServers.keySet().contains(serverKey)) {
                    logger.trace("skip discovery server, due to fulong list no contains such srs");
                    return;
                }
            }
            ServerSelector selector = new ServerSelector()
                    .setFulongServer(fulongServers.get(serverKey))
                    .setDiscoveredServer(server);

            List<ServerGroup> newGroups = groups.getValue();
            List<ServerGroup> newScheduleGroups = scheduleGroups.getValue();
            if (updateServerItem(selector.select(), serverItemMap, newGroups, newScheduleGroups)) {
                serverItems.postValue(ServerListViewModel.this.serverItemMap.values());
                groups.postValue(newGroups);
                scheduleGroups.postValue(newScheduleGroups);
            }
        }

        // Rebuilds everything from a fresh fulong list. Group and counter lists are cleared; the
        // default group goes first with a null name and tag id, then one GROUP with a counter per
        // tag, then one SCHEDULE group per schedule entry. Items are then made for fulong keys
        // only, whatever fulongOnly is, using any discovered or probed bean kept for the same key.
        @Override
        public void onServersLoaded(@NonNull List<ServerBean> servers,
                                    @NonNull List<FulongScheduleServerJson> scheduleServers,
                                    @Nullable TagPage tagPage) {
            logger.trace("");

            List<ProbeGroupList.ProbeGroup> newProbeGroups = groupCounters.getValue();
            newProbeGroups.clear();

            List<ServerGroup> newGroups = groups.getValue();
            newGroups.clear();

            newGroups.add(new ServerGroup(ServerGroup.GroupType.DEFAULT_GROUP, null, null, 0));

            List<ServerGroup> newScheduleGroups = scheduleGroups.getValue();
            newScheduleGroups.clear();

            if (tagPage != null) {
                final List<Tag> tags = tagPage.getTags();
                if (tags != null && tags.size() > 0) {
                    for (Tag tag : tags) {
                        ServerGroup group = new ServerGroup(ServerGroup.GroupType.GROUP, tag);
                        newGroups.add(group);
                        newProbeGroups.add(ProbeGroupList.ProbeGroup.fromServerGroup(group));
                    }
                }
            }

            if (scheduleServers != null && scheduleServers.size() > 0) {
                for (FulongScheduleServerJson scheduleServer : scheduleServers) {
                    ServerGroup group = new ServerGroup(ServerGroup.GroupType.SCHEDULE, scheduleServer);
                    newScheduleGroups.add(group);
                }
            }

            fulongServers.clear();
            for (ServerBean server : servers) {
                fulongServers.put(server.getUuid(), server);
            }
            final Set<String> serverKeys = new HashSet<>();
            serverKeys.addAll(fulongServers.keySet());

            serverItemMap.clear();
            for (String serverKey : serverKeys) {
                ServerSelector selector = new ServerSelector()
                        .setFulongServer(fulongServers.get(serverKey))
                        .setDiscoveredServer(discoveredServers.get(serverKey))
                        .setProbedServer(probedServers.get(serverKey));

                updateServerItem(selector.select(), serverItemMap, newGroups, newScheduleGroups);
            }

            // Each tag counter gets the number of servers filed into the group with the same tag
            // id; e.g. three servers with group id 7 set the tag-7 counter to 3.
            for (ServerGroup group : newGroups) {
                for (ProbeGroupList.ProbeGroup counter : newProbeGroups) {
                    if (counter.groupId.equals(group.getTagId())) {
                        counter.setCount(group.servers.size());
                    }
                }
            }

            serverItems.postValue(serverItemMap.values());

            groups.postValue(newGroups);
            scheduleGroups.postValue(newScheduleGroups);
            groupCounters.postValue(newProbeGroups);
        }
    };

    /**
     * Package-private, so the factory in this package creates it. Schedule commands from the
     * repository are forwarded with postValue, which LiveData accepts from any thread.
     */
    ServerListViewModel(@NonNull RefreshScheduler repository) {
        this.repository = repository;
        this.repository.setCallback(listener);
        this.repository.setScheduleCallback(cmd -> postCommand(cmd));
    }

    private void postCommand(HandlerScheduler.RefreshSchedule cmd) {
        command.postValue(cmd);
    }
    public MutableLiveData<Resource<ProbeStrategy.ProbeResult>> getResultStatus() {
        return this.resultStatus;
    }

    public MutableLiveData<HandlerScheduler.RefreshSchedule> getCommand() {
        return this.command;
    }

    public MutableLiveData<Collection<ServerItem>> getServerItems() {
        return this.serverItems;
    }

    public MutableLiveData<List<ServerGroup>> getGroups() {
        return this.groups;
    }

    public MutableLiveData<List<ServerGroup>> getScheduleGroups() {
        return this.scheduleGroups;
    }

    public MutableLiveData<List<ProbeGroupList.ProbeGroup>> getGroupCounters() {
        return this.groupCounters;
    }

    /**
     * Returns true when the map and groups changed. A null selection, or a new item that
     * equalsCompat reports equal to the stored one, leaves everything as it is. Otherwise a fresh
     * ServerItem replaces the stored one, so its selection, pinning and resolution start from
     * their defaults.
     */
    private static boolean updateServerItem(@Nullable ServerBean newServer,
                                     @NonNull Map<String, ServerItem> serverItemMap,
                                     @NonNull List<ServerGroup> newGroups,
                                     @NonNull List<ServerGroup> newScheduleGroups) {
        if (newServer == null) {
            return false;
        }
        final String serverKey = newServer.getUuid();
        ServerItem oldItem = serverItemMap.get(serverKey);
        ServerItem newItem = new ServerItem(newServer);

        if (ObjectUtils.equalsCompat(newItem, oldItem)) {
            logger.trace("no change");
            return false;
        }

        serverItemMap.put(serverKey, newItem);
        // Covers calls made before any group list was built, so untagged servers have a default
        // group to land in.
        if (newGroups.size() == 0) {
            newGroups.add(new ServerGroup(ServerGroup.GroupType.DEFAULT_GROUP, null, null, 0));
        }
        //put server to group
        final Integer tagId = newServer.getGroupId();
        // An untagged server (group id null or 0) goes to the default group. A tagged one goes to
        // the group with the same tag id, e.g. group id 7 to the GROUP whose tag id is 7, and to
        // no group when none has it. The label takes the matching group's name, which is null for
        // the default group built by the callbacks here.
        for (ServerGroup group : newGroups) {
            if (group.getType() == ServerGroup.GroupType.DEFAULT_GROUP &&
                    !hasTag(tagId)) {
                group.servers.put(serverKey, newItem);
                newItem.setLabel(group.getName());
                continue;
            }
            if (hasTag(tagId) && tagId.equals(group.getTagId())) {
                group.servers.put(serverKey, newItem);
                newItem.setLabel(group.getName());
            }
        }

        //put server to schedule group
        final Integer[] scheduleIds = newServer.getServerIds();
        // Each schedule group whose id appears in the server's id array also gets the item, and
        // its name overwrites the label, so the last matching schedule group in list order decides
        // the label.
        if (scheduleIds != null) {
            Set<Integer> newServerGroupIds = new HashSet<>(Arrays.asList(scheduleIds));
            for (ServerGroup group : newScheduleGroups) {
                if (newServerGroupIds.contains(group.getTagId())) {
                    newItem.setLabel(group.getName());
                    group.servers.put(serverKey, newItem);
                }
            }
        }
        return true;
    }

    /**
     * Treats both null and 0 as no tag.
     */
    private static boolean hasTag(@Nullable Integer tagId) {
        return !(tagId == null || tagId == 0);
    }

    /**
     * Both the value and the unit are passed unchanged to the repository's schedule.
     */
    public void setTimeout(long timeoutMs, @NonNull TimeUnit unit) {
        repository.schedule(timeoutMs, unit);
    }

    public void stopRefresh() {
        repository.cancel();
    }

    /**
     * The fulong request's flag wins when both requests are given; with both null the flag stays
     * as it was. The new flag affects later callbacks only, not the lists already posted.
     */
    public void setFilterSources(@Nullable ProbeRequest fulongRequest,
                                 @Nullable ProbeRequest probeRequest) {
        repository.setRequests(fulongRequest, probeRequest);
        if (fulongRequest != null) {
            fulongOnly = fulongRequest.isFulongOnly();
        } else if (probeRequest != null) {
            fulongOnly = probeRequest.isFulongOnly();
        }

    }
}
