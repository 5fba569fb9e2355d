package com.galsario.remote.utils;

import android.text.TextUtils;

public class VersionComparator {

    /**
     * Returns:
     * 1 when versionName > otherVersionName
     * -1 when versionName < otherVersionName or versionName is empty
     * 0 when equal
     * -2 when a segment is not a number
     */
    public static int compareVersions(String versionName, String otherVersionName) {
        // An empty first version always gives -1, even when the other is empty too.
        if (TextUtils.isEmpty(versionName)) {
            return -1;
        }

        // Segments split on literal dots and compare as numbers: "1.10" beats "1.9", and "1.2"
        // equals "1.2.0".
        String[] vals1 = versionName.split("\\.");
        String[] vals2 = otherVersionName.split("\\.");
        int i = 0;
        // missing segments of the shorter version count as "0"
        while (i < vals1.length || i < vals2.length)
        {
            String val1 = "0";
            if (i < vals1.length) val1 = vals1[i];
            String val2 = "0";
            if (i < vals2.length) val2 = vals2[i];

            int result = compareSegments(val1, val2);
            // The first differing segment decides, so "1.a" against "2.b" gives -1 before any
            // parse fails.
            if (result != 0) return result;
            i++;
        }
        return 0;
    }

    private static int compareSegments(String val1, String val2) {
        int int1 = 0;
        int int2 = 0;
        try {
            int1 = Integer.parseInt(val1);
            int2 = Integer.parseInt(val2);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Either segment not parsing as an int stops the comparison with -2.
            return -2;
        }

        if (int1 > int2) return 1;
        else if (int1 < int2) return -1;

        return 0;
    }
}
