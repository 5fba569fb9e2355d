/*
 * Java-side shapes for results the native file manager delivers: plain field holders for root,
 * drive, link and file listings, and enums decoded from int codes. Each fromValue maps an in-range
 * number to the constant at that position and any other number to a fixed fallback. Reordering or
 * inserting enum constants therefore changes the meaning of the codes the native side sends.
 */
package com.galsario.remote.filemanager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Structures and codes the native file manager reports through JNILib2's file callbacks. The
 * native side fills the fields directly; codes are passed as ordinals.
 */
public final class FileManagerJni {

    private static final Logger LOG = LoggerFactory.getLogger("ST-FileManager");

    private FileManagerJni() {
    }

    /**
     * Kind of a file operation a result belongs to.
     */
    public enum FileOpType {
        NONE, GET_FILE_LIST, NEW, RENAME, DELETE, COPY, MOVE, FILE_OP, CHG_PATH;

        public static FileOpType fromValue(int value) {
            // For example, 3 gives RENAME, while -1 or 9 falls back to NONE.
            return value >= 0 && value < values().length ? values()[value] : NONE;
        }
    }

    public enum FileErrorCode {
        FM_ERR_NONE, FM_ERR_NULLPATH, FM_ERR_CANCEL, FM_ERR_EMPTY;

        /**
         * Unknown codes count as a failed path.
         */
        public static FileErrorCode fromValue(int value) {
            return value >= 0 && value < values().length ? values()[value] : FM_ERR_NULLPATH;
        }
    }

    /**
     * State of one file transfer.
     */
    public enum FileChunk {
        FTC_TX_UNINIT, FTC_TX_PROGRESS, FTC_TX_FINISH, FTC_TX_FAILED, FTC_TX_CANCEL;

        public static FileChunk fromValue(int value) {
            // Unknown states count as a failed transfer, so 7 gives FTC_TX_FAILED.
            return value >= 0 && value < values().length ? values()[value] : FTC_TX_FAILED;
        }
    }

    public static class RootHeader {
        public String computerName;
    }

    public static class RootLinkInfo {
        public String name;
        public String path;
        public int rootLinkId;
    }

    public static class DriveInfo {
        public char drive;
        public String name;
        public byte type;
    }

    public static class RootLinkHeader {
        public String path;
        public int count;
    }

    public static class FileInfoHeader {
        public String path;
        public int count;
    }

    public static class FileInfo {
        public String name;
        public long size;
        /**
         * Seconds since the epoch.
         */
        public long accessTime;
        public short sequence;
        public boolean folder;
        public int attribute;

        public boolean isFolder() {
            return folder;
        }
    }

    /**
     * Logs the status the native file command channel reports.
     */
    public static class StatusHandler {
        public static void handle(int status) {
            // Logged at trace level only; the status has no other effect here.
            LOG.trace("file command status:{}", status);
        }
    }
}
