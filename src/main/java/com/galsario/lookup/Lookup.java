/*
 * Keeps one process-wide Lookup holding the caller's AppInfo, which is validated when set and read
 * back by later calls. setAppInfo must run before getAppInfo, which otherwise throws.
 */
package com.galsario.lookup;

import com.galsario.lookup.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Lookup {
    private static final Logger logger = LoggerFactory.getLogger("ST-Lookup");

    static {
        // Runs once, when the class is first loaded.
        logger.info("Lookup version r:{}-{}", "1.0.9", "75");
    }

    public interface AppInfo {
        String getAppId();
        String getAppSecret();
        String getVersion();
        String getLanguage();
        String getPlatform();
        String getChannel();
    }

    private static Lookup instance = null;
    private Lookup(){}

    /**
     * Creates the instance lazily on the first call; there is no locking around the check.
     */
    public static Lookup getInstance() {
        if(instance == null){
            instance = new Lookup();
        }

        return instance;
    }

    private AppInfo appInfo;

    public void setAppInfo(AppInfo appInfo) {
        if(appInfo == null){
            throw new IllegalArgumentException("appInfo is null");
        }

        if(!StringUtils.isVersion(appInfo.getVersion())){
            throw new IllegalArgumentException("client version<"+appInfo.getVersion()+"> mast format to x.x.x.x");
        }

        this.appInfo = appInfo;
    }

    public AppInfo getAppInfo() {
        AppInfo tmp = appInfo;
        if(tmp == null){
            throw new IllegalStateException("Please call init first!");
        }
        return tmp;
    }
}
