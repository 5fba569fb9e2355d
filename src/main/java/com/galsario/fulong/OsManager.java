/*
 * Keeps one process-wide OsInfo that other classes read for build id, platform, OS name and
 * version, and client version. setOsInfo must be called first, because getOsInfo throws
 * IllegalStateException until a value is stored.
 */
package com.galsario.fulong;

import com.galsario.fulong.util.UrlUtils;

public class OsManager {
    private static OsManager instance = new OsManager();
    private OsInfo osInfo;

    public static OsManager getInstance() {
        return instance;
    }

    private OsManager() {

    }

    public void setOsInfo(OsInfo osInfo) {
        if (osInfo == null) {
            throw new IllegalArgumentException("Os is null");
        } else if (!UrlUtils.isIpAddress(osInfo.getClientVersion())) {
            throw new IllegalArgumentException("client version<" + osInfo.getClientVersion() + "> mast format to x.x.x.x");
        } else {
            this.osInfo = osInfo;
        }
    }

    public OsInfo getOsInfo() {
        if (osInfo == null) {
            throw new IllegalStateException("Os is null");
        }
        return osInfo;
    }

    public interface OsInfo {
        long getBuildId();

        int getOsLevel();

        Platform getPlatform();

        String getOsName();

        String getOsVersion();

        String getClientVersion();
    }
}
