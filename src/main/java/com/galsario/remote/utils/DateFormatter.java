package com.galsario.remote.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time in milliseconds for display.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    /**
     * A null pattern uses the locale's medium date and short time.
     */
    public static String format(long timeMillis, String pattern) {
        DateFormat format = pattern == null
                ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                : new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(timeMillis));
    }
}
