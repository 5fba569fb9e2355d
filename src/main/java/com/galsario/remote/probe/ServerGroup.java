/*
 * Describes one named bucket of server items, built from a tag, a schedule entry or explicit
 * values. The view model fills its servers map with items keyed by server uuid. Nested filters
 * plug into ChainFilter to drop groups by type and tag or by emptiness, and GroupComparator orders
 * groups by type and then by name.
 */
package com.galsario.remote.probe;

import androidx.annotation.NonNull;

import com.galsario.fulong.json.FulongScheduleServerJson;
import com.galsario.remote.bean.Tag;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.ScheduleFormatter;
import com.galsario.remote.utils.SortableLinkedMap;

import java.io.Serializable;
import java.util.Comparator;

public class ServerGroup implements Serializable {

    private final Integer tagId;
    private final GroupType type;
    private String name;
    private int count;

    public enum GroupType {
        DEFAULT_GROUP,
        GROUP,
        SCHEDULE
    }

    public final SortableLinkedMap<String, ServerItem> servers = new SortableLinkedMap<>();

    /**
     * Schedule groups start with a count of zero and take their tag id from the schedule's id,
     * with the name produced by ScheduleFormatter.
     */
    public ServerGroup(GroupType type, @NonNull FulongScheduleServerJson schedule) {
        this.type = type;
        this.name = ScheduleFormatter.formatSchedule(schedule);
        this.count = 0;
        this.tagId = schedule.getId();
    }

    /**
     * The tag's state value becomes the initial count.
     */
    public ServerGroup(GroupType type, @NonNull Tag tag) {
        this.type = type;
        this.name = tag.getName();
        this.count = tag.getState();
        this.tagId = tag.getId();
    }

    public ServerGroup(GroupType type, String name, Integer tagId, int count) {
        this.type = type;
        this.name = name;
        this.count = count;
        this.tagId = tagId;
    }

    /**
     * Copies type, name, tag id and count only; the copy's servers map starts empty.
     */
    @NonNull
    public static ServerGroup copy(@NonNull ServerGroup other) {
        return new ServerGroup(other.getType(), other.getName(), other.getTagId(), other.getCount());
    }

    public GroupType getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public Integer getTagId() {
        return tagId;
    }

    /**
     * The default group is keyed by the enum constant name and any other group by its tag id in
     * decimal, so a tag id of 42 gives the key "42"; non-default groups therefore need a non-null
     * tag id here.
     */
    public String getKey() {
        return GroupType.DEFAULT_GROUP == this.type ?
                GroupType.DEFAULT_GROUP.toString() : Integer.toString(tagId);
    }

    public int getCount() {
        return count;
    }

    public ServerGroup setCount(int count) {
        this.count = count;
        return this;
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();

        sb.append("Type:" + type)
                .append(" Name:" + name)
                .append(" TagId:" + tagId)
                .append(" Cnt:" + count);

        return sb.toString();

    }

    public static class GroupTypeFilter extends ChainFilter<ServerGroup> {

        private Integer tagId;
        private GroupType type;

        public GroupTypeFilter(ChainFilter<ServerGroup> next) {
            super(next);
        }

        public GroupTypeFilter setFilter(Integer tagId, GroupType type) {
            this.tagId = tagId;
            this.type = type;
            return this;
        }

        /**
         * With no type set nothing is removed. Otherwise a group is kept only when its type equals
         * the filter type and, if a tag id is set, its tag id matches too; e.g. setFilter(5,
         * GROUP) keeps a GROUP with tag 5 but drops a SCHEDULE with tag 5 and a GROUP with tag 6.
         */
        @Override
        protected boolean matchesOwn(ServerGroup item) {
            if (type == null) {
                return false;
            }
            // without a tag id, every group of the given type is kept
            if (tagId == null && ObjectUtils.equalsCompat(item.type, this.type)) {
                return false;
            }
            return !ObjectUtils.equalsCompat(item.tagId, tagId) || !ObjectUtils.equalsCompat(item.type, this.type);
        }
    }

    public static class EmptyGroupFilter extends ChainFilter<ServerGroup> {

        private boolean includeEmpty;

        public EmptyGroupFilter(ChainFilter<ServerGroup> next) {
            super(next);
        }

        public EmptyGroupFilter setIncludeEmpty( boolean include) {
            this.includeEmpty = include;
            return this;
        }

        /**
         * Groups holding at least one server are never removed here. Empty groups are removed
         * unless setIncludeEmpty(true) was called, since includeEmpty starts false.
         */
        @Override
        protected boolean matchesOwn(ServerGroup item) {
            if (item.servers == null || item.servers.size() <= 0) {
                return !includeEmpty;
            }
            return false;
        }
    }

    /**
     * Orders by GroupType declaration order, so DEFAULT_GROUP precedes GROUP, which precedes
     * SCHEDULE. Within one type it orders by name ignoring case, e.g. "alpha" before "Beta".
     */
    public static class GroupComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            ServerGroup g1 = (ServerGroup) o1;
            ServerGroup g2 = (ServerGroup) o2;
            return compareGroups(g1, g2);
        }

        public int compareGroups(ServerGroup g1, ServerGroup g2) {
            if (g1.getType().ordinal() < g2.getType().ordinal()) {
                return -1;
            } else if (g1.getType().ordinal() > g2.getType().ordinal()) {
                return 1;
            } else {
                String n1 = g1.getName();
                String n2 = g2.getName();
                if (n2.compareToIgnoreCase(n1) < 0) {
                    return 1;
                }
                if (n2.compareToIgnoreCase(n1) > 0) {
                    return -1;
                }
                return 0;
            }
        }
    }
}
