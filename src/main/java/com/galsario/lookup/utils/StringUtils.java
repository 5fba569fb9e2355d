/*
 * Small string helpers for building a user-agent line, joining paths and checking a four-part
 * version string.
 */
package com.galsario.lookup.utils;

public class StringUtils {
    public static String formatUserAgent(String appName, String appVersion, String platform, String deviceModel, String language) {
        return String.format("%s/%s %s %s %s", appName, appVersion.replaceAll("[a-zA-Z]", "0"), platform, deviceModel, language).trim();
    }

    public static String joinPath(String base, String path){
        // Runs of slashes collapse to one, so a/ joined with /b gives a/b.
        return (base+"/"+path).replaceAll("/+", "/");
    }

    public static boolean isVersion(String version) {
        if(isEmpty(version)) {
            return false;
        }

        return version.matches("\\d+\\.\\d+\\.\\d+\\.[0-9a-zA-Z]+");
    }

    public static boolean isEmpty(CharSequence value){
        return value == null || value.length() == 0;
    }
}
