/*
 * Heartbeat reply holding interval settings and a list of FulongNotificationJson entries; either
 * one is null when its key is absent.
 */
package com.galsario.fulong.json;

import java.util.List;

public class FulongHeartbeatJson
{
    private FulongIntervalsJson intervals;
    private List<FulongNotificationJson> notifications;

    public FulongIntervalsJson getIntervals()
    {
        return intervals;
    }

    public List<FulongNotificationJson> getNotifications() {
        return notifications;
    }

    public class FulongIntervalsJson
    {
        /**
         * Stored as sent and null when absent; no unit, range or fallback is applied here, so
         * callers must handle null.
         */
        private Integer default_interval;
        private Integer session_interval;
        private Integer relay_interval;

        public Integer getDefaultInterval()
        {
            return default_interval;
        }

        public Integer getSessionInterval()
        {
            return session_interval;
        }

        public Integer getRelayInterval()
        {
            return relay_interval;
        }
    }
}
