/*
 * Device listing: a list of entries, each with a device UUID string, an online_srs count and that
 * device's network interfaces as FulongNetworkInterfaceJson.
 */
package com.galsario.fulong.json;

import java.util.List;

public class FulongMdsesJson
{
    private List<FulongMdsJson> mds;

    public List<FulongMdsJson> getMds()
    {
        return mds;
    }

    /**
     * An inner class, so creating it with new needs an enclosing FulongMdsesJson.
     */
    public class FulongMdsJson
    {
        private String dev_uuid;
        private Integer online_srs;
        private List<FulongNetworkInterfaceJson> interfaces;

        public String getDevUUID()
        {
            return dev_uuid;
        }

        public Integer getOnlineSrs()
        {
            return online_srs;
        }

        public List<FulongNetworkInterfaceJson> getInterfaces()
        {
            return interfaces;
        }

    }
}
