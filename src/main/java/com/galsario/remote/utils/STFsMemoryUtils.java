/*
 * Reports the total and free bytes of the system, data and external storage partitions through
 * StatFs. get() fills one FsMemory per call by running each directory through getTotalMemorySize
 * and getAvailableMemorySize, both of which multiply a block count by the block size. Nothing is
 * cached, so every call queries the file systems afresh.
 */
package com.galsario.remote.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class STFsMemoryUtils {
    private static final Logger mLogger = LoggerFactory.getLogger("ST-Utils");

    /**
     * Fields left unmeasured keep the long default of 0, which is how an unmounted external volume
     * shows up in the result.
     */
    public static FsMemory get() {
        mLogger.trace("");
        FsMemory fs = new FsMemory();

        // 1> OS partition - the system root directory
        File osRootDir = Environment.getRootDirectory();
        fs.osTotalSize = getTotalMemorySize(osRootDir);
        fs.osAvailableSize = getAvailableMemorySize(osRootDir);

        // 2> Internal storage - the data partition
        File internalRootDir = Environment.getDataDirectory();
        fs.internalTotalSize = getTotalMemorySize(internalRootDir);
        fs.internalAvailableSize = getAvailableMemorySize(internalRootDir);

        // 3> External storage - only measured when mounted,
        //                       sizes stay 0 otherwise.
        if (isExternalMemoryAvailable()) {
            File externalRootDir = Environment.getExternalStorageDirectory();
            fs.externalTotalSize = getTotalMemorySize(externalRootDir);
            fs.externalAvailableSize = getAvailableMemorySize(externalRootDir);
        }

        return fs;
    }

    /**
     * Only the MEDIA_MOUNTED state counts, so a volume mounted read-only reports a different state
     * and is treated as unavailable.
     */
    public static boolean isExternalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the size in bytes; a null directory gives 0 rather than an exception.
     */
    public static long getTotalMemorySize(File path) {
        if (path == null) return 0;

        long totalBlocks = 0;
        long blockSize = 0;
        StatFs stat = new StatFs(path.getPath());
        blockSize = stat.getBlockSize();
        // API 18 and later offer long block counts; older releases only have the int form, which
        // is widened to long here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalBlocks = stat.getBlockCountLong();
        } else {
            totalBlocks = stat.getBlockCount();
        }

        // Because totalBlocks is a long, the product is done in 64-bit arithmetic: 1,000,000
        // blocks of 4096 bytes gives 4,096,000,000, which would overflow an int.
        return totalBlocks * blockSize;
    }

    /**
     * Same calculation as getTotalMemorySize, but over the blocks StatFs reports as available to
     * the app rather than all blocks.
     */
    public static long getAvailableMemorySize(File path) {
        if (path == null) return 0;

        long availableBlocks = 0;
        long blockSize = 0;
        StatFs stat = new StatFs(path.getPath());
        blockSize = stat.getBlockSize();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            availableBlocks = stat.getAvailableBlocks();
        }

        return availableBlocks * blockSize;
    }


    /**
     * Plain holder of byte counts filled by get(); toString prints every field for logging.
     */
    public static class FsMemory {
        public long osTotalSize;
        public long osAvailableSize;

        public long internalTotalSize;
        public long internalAvailableSize;

        public long externalTotalSize;
        public long externalAvailableSize;

        @Override
        public String toString() {
            return "FsMemory{" +
                    "osTotalSize=" + osTotalSize +
                    ", osAvailableSize=" + osAvailableSize +
                    ", internalTotalSize=" + internalTotalSize +
                    ", internalAvailableSize=" + internalAvailableSize +
                    ", externalTotalSize=" + externalTotalSize +
                    ", externalAvailableSize=" + externalAvailableSize +
                    '}';
        }
    }
}
