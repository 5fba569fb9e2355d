/*
 * Wraps a ServerBean with list state for display: selection, pinning, a group label, a resolution
 * preset and an optional detail object that is left out of serialization. Reading the server
 * through getServer pushes the current resolution into the bean, and isInactive and all three
 * nested filters go through that getter. TextFilter, OnlineFilter and TagFilter plug into
 * ChainFilter, where returning true removes an item.
 */
package com.galsario.remote.probe;

import androidx.annotation.Nullable;

import com.galsario.fulong.json.FulongServerDetailJson;
import com.galsario.remote.bean.ResolutionPresets;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.utils.EmptyChecks;
import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerItem implements Serializable {

    private static final Logger logger = LoggerFactory.getLogger("ST-ServerListItem");

    private final ServerBean server;
    private boolean selected = false;
    private boolean pinned = false;
    private String label;
    /**
     * Starts at the bean class's default preset. A later setResolution(null) leaves whatever
     * preset was last applied to the bean in place, because applyResolution skips null.
     */
    private ResolutionPresets.Resolution resolution = ServerBean.defaultResolution;
    /**
     * Because this field is transient, a deserialized item has a null detail until setDetail is
     * called again.
     */
    private transient FulongServerDetailJson detail;


    public ServerItem(ServerBean server) {
        this.server = server;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isPinned() {
        return pinned;
    }

    public ServerItem setPinned(boolean pinned) {
        this.pinned = pinned;
        return this;
    }

    public ServerItem setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getLabel() {
        return this.label;
    }

    public ServerItem setResolution(ResolutionPresets.Resolution resolution) {
        // Compares by reference; storing the value does not touch the bean until getServer is next
        // called.
        if (this.resolution != resolution) {
            this.resolution = resolution;
        }
        return this;
    }

    /**
     * Returns the wrapped bean itself after applying the stored resolution to it, so every read
     * changes the shared bean; the method is synchronized on this item.
     */
    synchronized public ServerBean getServer() {
        return applyResolution(server);
    }

    public ServerItem setDetail(FulongServerDetailJson jobj) {
        this.detail = jobj;
        return this;
    }

    public FulongServerDetailJson getDetail() {
        return this.detail;
    }

    private ServerBean applyResolution(@Nullable ServerBean server) {
        if (server != null) {
            final ResolutionPresets.Resolution res = resolution;
            if (res != null) {
                server.applyResolutionType(res);
            }
        }
        return server;
    }

    @Override
    public String toString() {

        StringBuffer buf = new StringBuffer();

        if (server == null) {
            buf.append("null");
        } else {
            buf.append(" Online:").append(server.isMacOnline() ? "Yes" : "No");
            buf.append(" Resolution:" + resolution);
            buf.append(server.toLogString());
        }

        return buf.toString();
    }

    /**
     * Calls getServer, so it also applies the resolution as a side effect.
     */
    public boolean isInactive() {

        ServerBean serverBean = getServer();
        if (serverBean != null && serverBean.isMacOnline()) {
            return false; //we don't care other settings if it is online
        }

        // An offline server, or a missing one, is inactive outright when its net device type is
        // zero.
        if (serverBean == null || serverBean.getMacNetDevType() == 0) {
            return true;
        }

        // offline: inactive when fulong flag 6 is set and the server type is 2
        return serverBean.hasFulongFlag(6) && 2 == serverBean.getMacServerType();
    }


    /**
     * Keeps an item when the query occurs, ignoring case, in the mac name or shared spid, or also
     * in the logon user or host name when those options are on; e.g. query "Lab" keeps a server
     * named "lab-02". A null or empty query or a null server removes the item.
     */
    public static class TextFilter extends ChainFilter<ServerItem> {

        private String query;
        private boolean includeSecondary;
        private boolean includeTertiary;

        public TextFilter(ChainFilter<ServerItem> next) {
            super(next);
        }

        public TextFilter setQuery(String query) {
            this.query = query;
            return this;
        }

        public TextFilter setIncludeSecondary(boolean include) {
            this.includeSecondary = include;
            return this;
        }

        public TextFilter setIncludeTertiary(boolean include) {
            this.includeTertiary = include;
            return this;
        }

        @Override
        protected boolean matchesOwn(ServerItem item) {
            ServerBean server = item.getServer();

            if (server != null && !EmptyChecks.isNullOrEmpty(query)) {
                final String lq = query.toLowerCase();
                String name = server.getMacName();
                if (!EmptyChecks.isNullOrEmpty(name) && name.toLowerCase().contains(lq)) {
                    return false;
                }
                name = server.getSharedSpid();
                if (!EmptyChecks.isNullOrEmpty(name) && name.toLowerCase().contains(lq)) {
                    return false;
                }
                if (includeSecondary) {
                    name = server.getLogonUser();
                    if (!EmptyChecks.isNullOrEmpty(name) && name.toLowerCase().contains(lq)) {
                        return false;
                    }
                }
                if (includeTertiary) {
                    name = server.getHostName();
                    if (!EmptyChecks.isNullOrEmpty(name) && name.toLowerCase().contains(lq)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Keeps only servers that report online; null beans and offline ones are removed.
     */
    public static class OnlineFilter extends ChainFilter<ServerItem> {

        public OnlineFilter(ChainFilter<ServerItem> next) {
            super(next);
        }

        @Override
        protected boolean matchesOwn(ServerItem item) {
            ServerBean server = item.getServer();
            return server == null || !server.isMacOnline();
        }
    }

    /**
     * Keeps servers whose group id equals the configured tag id according to equalsCompat; null
     * beans are removed.
     */
    public static class TagFilter extends ChainFilter<ServerItem> {

        private Integer tagId;

        public TagFilter(ChainFilter<ServerItem> next) {
            super(next);
        }

        public TagFilter setTagId(Integer tagId) {
            this.tagId = tagId;
            return this;
        }

        @Override
        protected boolean matchesOwn(ServerItem item) {
            ServerBean server = item.getServer();
            return server == null || !ObjectUtils.equalsCompat(server.getGroupId(), tagId);
        }
    }
}
