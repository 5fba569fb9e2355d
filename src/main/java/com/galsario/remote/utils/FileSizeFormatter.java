/*
 * Turns byte counts into localized short size strings, and also formats dates and child-item
 * counts for file lists. formatSize and formatSizeWithFlags pass the value to formatSizeParts,
 * which scales it and picks a unit string resource, then join the number and unit with a space. A
 * null Context gives an empty string.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.content.res.Resources;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.file.FileItem;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileSizeFormatter {


    public static String formatSize(Context context, long sizeBytes) {
        return formatSizeWithFlags(context, sizeBytes, 0);
    }

    public static String formatSizeWithFlags(Context context, long sizeBytes, int flags) {

        if (context == null) {
            return "";
        }

        final SizeResult res = formatSizeParts(context.getResources(), sizeBytes, flags);

        return String.format(Locale.getDefault(),"%s %s", res.number, res.unit);
    }

    /**
     * Divides the absolute size by 1024 while it stays above 900, up to petabytes, and returns the
     * number and unit separately. Example: 1,500,000 bytes becomes 1464.8, which is above 900, so
     * it becomes 1.43 with unit megabyteShort. That prints "1.43" when flags is 0, or "1.4" when
     * flag bit 1 is set.
     */
    public static SizeResult formatSizeParts(Resources res, long size, int flags) {
        long multiplier = 1;
        boolean isNegative = (size < 0);
        float result = isNegative ? -size : size;
        int suffix = R.string.byteShort;

        // The 900 threshold switches units before the value reaches 1024. Example: 950 bytes
        // becomes 0.93 of kilobyteShort rather than "950" bytes.
        if (result > 900) {
            suffix = R.string.kilobyteShort;
            multiplier = 1024;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.megabyteShort;
            multiplier = 1024 * 1024;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.gigabyteShort;
            multiplier = 1024 * 1024 * 1024;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.terabyteShort;
            multiplier = 1024L * 1024 * 1024 * 1024;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.petabyteShort;
            multiplier = 1024L * 1024 * 1024 * 1024 * 1024;
            result = result / 1024;
        }
        String format;
        // Plain bytes, and scaled values of 100 or more, get no decimals. Scaled values below 1
        // always get two. Values from 1 to under 100 get two decimals, unless flag bit 1 is set,
        // which trims them to one (under 10) or none.
        if (multiplier != 1 && result < 100) {
            if (result < 1) {
                format = "%.2f";
            } else if (result < 10) {
                if ((flags & 1) != 0) {
                    format = "%.1f";
                } else {
                    format = "%.2f";
                }
            } else {
                if ((flags & 1) != 0) {
                    format = "%.0f";
                } else {
                    format = "%.2f";
                }
            }
        } else {
            format = "%.0f";
        }
        // The sign is restored only after scaling, so a negative size gets the same unit as its
        // magnitude. This String.format uses the default locale, so the decimal separator follows
        // it.
        return new SizeResult(String.format(format, isNegative ? -result : result),
                res.getString(suffix));
    }

    public static class SizeResult {
        public final String number;
        public final String unit;

        public SizeResult(String number, String unit) {
            this.number = number;
            this.unit = unit;
        }
    }

    /**
     * Formats an epoch-millisecond timestamp as day/month/year, building a new formatter on each
     * call.
     */
    public static String formatDate(long timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String date = sdf.format(timeStamp);

        return date;
    }

    /**
     * The unit text follows the count with no space. The plural resource is used only for counts
     * above 1, so both 0 and 1 take the singular.
     */
    public static String formatItemCount(Context context, FileItem item) {
        long childCount = item.getChildCount();
        return "" + childCount + context.getResources().getString(childCount > 1 ? R.string.item_units : R.string.item_unit);
    }
}
