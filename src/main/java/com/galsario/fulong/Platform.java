/*
 * Lists client platforms, each with a label, a family number and a rank number. Two methods map
 * integer codes from two numbering schemes back to constants, and unknown codes give UNDEFINED.
 */
package com.galsario.fulong;

public enum Platform {
    UNDEFINED("undefined", 0, 0xffff),
    IPAD("iPad", 1, 0),
    IPHONE("iPhone", 1, 1),
    IPODTOUCH("iOS", 1, 6),
    ANDROID("android", 2, 2),
    WINDOWS_METRO("win8", 3, 10),
    WINDOWS_RT("winRT", 3, 10),
    WINDOWS_PHONE("winPhone", 3, 10),
    WINDOWS("win", 3, 5),
    MAC("mac", 4, 3),
    BLACKBERRY("bb", 5, 0xffff),
    LINUX("linux", 6, 4),
    CHROME("chrome", 7, 8),
    BROWSER("browser", 0, 0xffff),
    WEBOS("undefined", 0, 7),
    MDS_GATEWAY("undefined", 0, 9);

    public final String label;
    public final int family;
    public final int rank;

    Platform(String label, int family, int rank) {
        this.label = label;
        this.family = family;
        this.rank = rank;
    }

    static public Platform fromPlatformCode(int code) {
        // Each code returns the constant whose rank equals it; for example, 3 gives MAC. Rank 10
        // is shared by three Windows constants, and code 10 picks WINDOWS_METRO.
        switch (code) {
            case 0: return IPAD;
            case 1: return IPHONE;
            case 2: return ANDROID;
            case 3: return MAC;
            case 4: return LINUX;
            case 5: return WINDOWS;
            case 6: return IPODTOUCH;
            case 7: return WEBOS;
            case 8: return CHROME;
            case 9: return MDS_GATEWAY;
            case 10: return WINDOWS_METRO;
            default: return UNDEFINED;
        }
    }
    static public Platform fromLegacyCode(int code) {
        // Legacy codes match the family field instead: 3 gives WINDOWS among the family-3
        // constants, 5 gives BLACKBERRY, and 0 gives UNDEFINED. Neither method returns BROWSER.
        switch (code) {
            case 1: return IPHONE;
            case 2: return ANDROID;
            case 3: return WINDOWS;
            case 4: return MAC;
            case 5: return BLACKBERRY;
            case 6: return LINUX;
            case 7: return CHROME;
            default: return UNDEFINED;
        }
    }
}
