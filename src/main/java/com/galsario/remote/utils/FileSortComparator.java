/*
 * Orders file-browser entries for display. compare casts both arguments to BrowserItem, and
 * compareItems dispatches on the sort type to a per-key method on the wrapped FileItem. Each key
 * method first puts directories before files, whatever the sort order. It then compares its key,
 * applying the order, and on a tie falls back to the case-insensitive name comparison. The type
 * and order are set at construction and default to name, ascending.
 */
package com.galsario.remote.utils;

import com.galsario.remote.filebrowser.BrowserItem;
import com.galsario.remote.session.file.FileItem;
import com.galsario.remote.session.file.FileItem.ItemType;

import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSortComparator implements Comparator {
    public enum SortType {
        SORT_BY_FILE_NAME,
        SORT_BY_FILE_DATE,
        SORT_BY_FILE_SIZE,
        SORT_BY_FILE_TYPE;

        private static final Logger LOG = LoggerFactory.getLogger("ST-FileSortStrategy");

        /**
         * Maps an ordinal to a constant. An out-of-range index is caught, logged and returned as
         * null, so callers must handle a null result.
         */
        public static SortType fromValue(int val) {
            SortType type = null;
            try {
                type = SortType.values()[val];
            } catch (Exception e) {
                LOG.error("FileSortType unknown type:{}", val);
            }
            return type;
        }
    };

    public enum SortOrder {
        ASCENDING_ORDER,
        DESCENDING_ORDER;

        private static final Logger LOG = LoggerFactory.getLogger("ST-FileSortStrategy");

        /**
         * Same ordinal lookup as SortType.fromValue: 0 is ascending, 1 is descending, and any
         * other value logs and yields null.
         */
        public static SortOrder fromValue(int val) {
            SortOrder order = null;
            try {
                order = SortOrder.values()[val];
            } catch (Exception e) {
                LOG.error("FileSortOrder unknown type:{}", val);
            }
            return order;
        }
    };

    private SortType sortType = SortType.SORT_BY_FILE_NAME;
    private SortOrder sortOrder = SortOrder.ASCENDING_ORDER;

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((BrowserItem) lhs, (BrowserItem) rhs);
    }

    public FileSortComparator() {
    }

    /**
     * Both arguments must be non-null, because the switch statements below throw on a null enum.
     */
    public FileSortComparator(SortType type, SortOrder order) {
        sortType = type;
        sortOrder = order;
    }

    /**
     * Name ordering is also used for any type not listed. Each BrowserItem must wrap a non-null
     * FileItem, since the key methods call getType on it straight away.
     */
    public int compareItems(BrowserItem lhs, BrowserItem rhs) {
        switch (sortType) {
            case SORT_BY_FILE_NAME:
            default:
                return compareByName(lhs.getItem(), rhs.getItem());
            case SORT_BY_FILE_TYPE:
                return compareByType(lhs.getItem(), rhs.getItem());
            case SORT_BY_FILE_SIZE:
                return compareBySize(lhs.getItem(), rhs.getItem());
            case SORT_BY_FILE_DATE:
                return compareByDate(lhs.getItem(), rhs.getItem());
        }
    }

    /**
     * Only the name comparison is negated for descending order; the directory-first rule is not.
     * Example: directory "b" against file "a" gives -1 even when descending.
     */
    private int compareByName(FileItem lhs, FileItem rhs) {
        boolean lIsDir = ItemType.DIRECTORY == lhs.getType() ? true : false;
        boolean rIsDir = ItemType.DIRECTORY == rhs.getType() ? true : false;

        if (lIsDir != rIsDir) {
            return lIsDir ? -1 : 1;
        }

        int compareValue = lhs.getName2().compareToIgnoreCase(rhs.getName2());
        switch (sortOrder) {
            case ASCENDING_ORDER:
            default:
                return compareValue;
            case DESCENDING_ORDER:
                return -1 * compareValue;
        }
    }

    /**
     * Dates compare by sign only. Equal timestamps fall through to compareByName, which applies
     * the sort order itself, so same-dated items are ordered alphabetically, reversed when
     * descending.
     */
    private int compareByDate(FileItem lhs, FileItem rhs) {
        boolean lIsDir = ItemType.DIRECTORY == lhs.getType() ? true : false;
        boolean rIsDir = ItemType.DIRECTORY == rhs.getType() ? true : false;

        if (lIsDir != rIsDir) {
            return lIsDir ? -1 : 1;
        }

        long lDate = lhs.getModifiedTime();
        long rDate = rhs.getModifiedTime();
        if (lDate != rDate) {
            switch (sortOrder) {
                case ASCENDING_ORDER:
                    return lDate <= rDate ? -1 : 1;
                case DESCENDING_ORDER:
                    return lDate > rDate ? -1 : 1;
            }
        }
        return compareByName(lhs, rhs);
    }

    /**
     * Compares the text after the last dot, ignoring case. A file with no extension has "" and
     * sorts before any extension when ascending. Example: "a.txt" against "b.PDF" compares "txt"
     * with "PDF" and gives a positive result, so the PDF comes first when ascending. Equal
     * extensions fall back to the name order.
     */
    private int compareByType(FileItem lhs, FileItem rhs) {
        boolean lIsDir = ItemType.DIRECTORY == lhs.getType() ? true : false;
        boolean rIsDir = ItemType.DIRECTORY == rhs.getType() ? true : false;

        if (lIsDir != rIsDir) {
            return lIsDir ? -1 : 1;
        }

        String lName = lhs.getName2();
        String rName = rhs.getName2();

        String lType = getFileExtension(lName);
        String rType = getFileExtension(rName);
        int result = lType.compareToIgnoreCase(rType);

        if (!lType.equalsIgnoreCase(rType)) {
            switch (sortOrder) {
                case ASCENDING_ORDER:
                    return result;
                case DESCENDING_ORDER:
                    return -1 * result;
            }
        }
        return compareByName(lhs, rhs);
    }

    /**
     * Same pattern as compareByDate, keyed on getSize(). Two directories are also compared by
     * their sizes.
     */
    private int compareBySize(FileItem lhs, FileItem rhs) {
        boolean lIsDir = ItemType.DIRECTORY == lhs.getType() ? true : false;
        boolean rIsDir = ItemType.DIRECTORY == rhs.getType() ? true : false;

        if (lIsDir != rIsDir) {
            return lIsDir ? -1 : 1;
        }

        long lSize = lhs.getSize();
        long rSize = rhs.getSize();
        if (lSize != rSize) {
            switch (sortOrder) {
                case ASCENDING_ORDER:
                    return lSize <= rSize ? -1 : 1;
                case DESCENDING_ORDER:
                    return lSize > rSize ? -1 : 1;
            }
        }
        return compareByName(lhs, rhs);
    }

    /**
     * Returns "" for a null or empty name, for a name without a dot, and for a name ending in a
     * dot. "archive.tar.gz" gives "gz", and ".profile" gives "profile".
     */
    private String getFileExtension(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');

            if (i > -1 && i < fileName.length() - 1) {
                return fileName.substring(i + 1);
            }
        }
        return "";
    }
}
