/*
 * Container for a host-list reply, holding schedule entries, servers, shared_servers and tags.
 * Each getter returns its list as read, which is null when that key was absent.
 */
package com.galsario.fulong.json;

import java.util.List;

public class FulongServersJson {

    private List<FulongScheduleServerJson> schedules;
    private List<FulongServerJson> servers;
    private List<FulongServerJson> shared_servers;
    private List<FulongTagsJson.FulongTagJson> tags;

    public List<FulongTagsJson.FulongTagJson> getTags() {
        return tags;
    }

    public List<FulongScheduleServerJson> getSchedules() {
        return schedules;
    }

    public List<FulongServerJson> getServers() {
        return servers;
    }

    public List<FulongServerJson> getSharedServers() {
        return shared_servers;
    }
}
