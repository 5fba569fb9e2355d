/*
 * Lists fixed screen-size presets plus two native-size entries. Stored text is turned back into a
 * preset either by its label or by a numeric setting index.
 */
package com.galsario.remote.bean;

import android.text.TextUtils;

public class ResolutionPresets {

    public static enum Resolution {
        RESOLUTION_800_600("800_600", 800, 600),
        RESOLUTION_1024_600("1024_600", 1024, 600),
        RESOLUTION_1024_768("1024_768", 1024, 768),
        RESOLUTION_1280_720("1280_720", 1280, 720),
        RESOLUTION_1280_768("1280_768", 1280, 768),
        RESOLUTION_1280_800("1280_800", 1280, 800),
        RESOLUTION_1366_768("1366_768", 1366, 768),
        RESOLUTION_1920_1080("1920_1080", 1920, 1080),
        /**
         * Both native entries carry 0 by 0, so width and height give a pixel size only for the
         * eight fixed presets.
         */
        RESOLUTION_SERVER_NATIVE("server_native", 0, 0),
        RESOLUTION_CLIENT_NATIVE("client_native", 0, 0);

        public String label;
        public int width;
        public int height;

        private Resolution(String code, int width, int height) {
            this.label = code;
            this.width = width;
            this.height = height;
        }

        /**
         * Compares the text against each label in declaration order, ignoring case. For example
         * "SERVER_NATIVE" returns RESOLUTION_SERVER_NATIVE, while null, empty or an unknown label
         * such as "640_480" returns null.
         */
        public static Resolution fromLabel(String code) {
            if (TextUtils.isEmpty(code)) {
                return null;
            }
            for (Resolution resolution : Resolution.values()) {
                if (resolution.label.equalsIgnoreCase(code)) {
                    return resolution;
                }
            }
            return null;
        }

        // maps a numeric setting value ("0".."3") to a resolution
        public static Resolution fromIndex(String resolutionStr) {
            if (TextUtils.isEmpty(resolutionStr)) {
                return null;
            }

            // Only four of the ten presets can be reached by index. Any other text, such as "4" or
            // " 1", leaves this null.
            Resolution resolution = null;
            if ("0".equals(resolutionStr)) {
                resolution = RESOLUTION_800_600;
            } else if ("1".equals(resolutionStr)) {
                resolution = RESOLUTION_1024_768;
            } else if ("2".equals(resolutionStr)) {
                resolution = RESOLUTION_SERVER_NATIVE;
            } else if ("3".equals(resolutionStr)) {
                resolution = RESOLUTION_CLIENT_NATIVE;
            }

            return resolution;
        }
    }
}
