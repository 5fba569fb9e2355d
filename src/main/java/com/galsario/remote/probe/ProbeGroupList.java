/*
 * Models a selectable list of probe groups and the rules for ordering and filtering them. Each
 * ProbeGroup carries an id, a name, an int type and a server count. The type decides sort order
 * before the name does: 0 for the ungrouped entry, and 1, 2 or 3 for groups built from a
 * ServerGroup. The comparator sorts by type and then by name ignoring case. The filter adds an
 * empty-count rule on top of a ChainFilter.
 */
package com.galsario.remote.probe;

import com.galsario.remote.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ProbeGroupList {
    public int total;
    public int selectedIndex;
    public final List<ProbeGroup> groups = new ArrayList<>();


    public ProbeGroupList(int selectedIndex, int total) {
        this.selectedIndex = selectedIndex;
        this.total = total;
    }



    public static class ProbeGroupComparator implements Comparator {
        @Override
        @SuppressWarnings("unchecked")
        public int compare(Object o1, Object o2) {
            return compareGroups((ProbeGroup) o1, (ProbeGroup) o2);
        }

        /**
         * Ascending by type, then by name ignoring case; for example type 0 "Ungrouped" precedes
         * type 1 "alpha", and with equal types "Alpha" precedes "beta" because comparing "Alpha"
         * with "beta" is negative, which returns 1 for g1 "beta".
         */
        public int compareGroups(ProbeGroup g1, ProbeGroup g2) {
            if (g1.type < g2.type) return -1;

            if (g1.type > g2.type) return 1;

            if (g2.name.compareToIgnoreCase(g1.name) < 0) {
                return 1;
            } else if (g2.name.compareToIgnoreCase(g1.name) > 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public static class ProbeGroup {
        public Integer groupId;
        public String name;
        /**
         * New groups default to type 1 unless a factory sets another.
         */
        public int type = 1;
        public int count;

        public void setCount(int count) {
            this.count = count;
        }

        /**
         * A group matches only when both its id and its type agree, so ids may repeat across
         * types.
         */
        public boolean matches(Integer groupId, int type) {
            return ObjectUtils.equalsCompat(this.groupId, groupId)
                            && this.type == type;
        }

        public static ProbeGroup fromServerGroup(ServerGroup serverGroup) {
            ProbeGroup probeGroup = new ProbeGroup();
            probeGroup.name = serverGroup.getName();
            probeGroup.groupId = serverGroup.getTagId();
            // Any other group type leaves the default type 1.
            switch (serverGroup.getType()) {
                case DEFAULT_GROUP:
                    probeGroup.type = 1;
                    break;
                case GROUP:
                    probeGroup.type = 2;
                    break;
                case SCHEDULE:
                    probeGroup.type = 3;
                    break;
            }
            return probeGroup;
        }

        /**
         * Type 0 with a null id, so the ungrouped entry sorts ahead of every typed group.
         */
        public static ProbeGroup ofUngrouped(String name) {
            ProbeGroup probeGroup = new ProbeGroup();
            probeGroup.type = 0;
            probeGroup.name = name;
            return probeGroup;
        }

        public static ProbeGroup ofGroupName(String name) {
            ProbeGroup probeGroup = new ProbeGroup();
            probeGroup.type = 1;
            probeGroup.name = name;
            return probeGroup;
        }
    }

    public static class ProbeGroupFilter extends ChainFilter<ProbeGroup> {
        private boolean includeEmpty;

        public ProbeGroupFilter(ChainFilter<ProbeGroup> filter) {
            super(filter);
        }

        public ProbeGroupFilter setIncludeEmpty(boolean includeEmpty) {
            this.includeEmpty = includeEmpty;
            return this;
        }

        // True for an empty group unless empty groups are included
        @Override
        protected boolean matchesOwn(ProbeGroup element) {

            // Groups with a zero or negative count count as empty.
            return (element.count <= 0 && !includeEmpty);
        }
    }
}
