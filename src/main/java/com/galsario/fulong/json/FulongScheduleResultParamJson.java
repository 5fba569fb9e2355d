/*
 * Gson model with public fields describing the outcome of a scheduled action on a device:
 * identifiers, an action kind, a result code, a log flag and per-file download results.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FulongScheduleResultParamJson {

    @SerializedName(value = "dev_uuid")
    public String uid;

    /**
     * The int fields action_id, action_kind and result are always written, and default to 0 when
     * never set.
     */
    @SerializedName(value = "action_id")
    public int actionId;

    @SerializedName(value = "action_kind")
    public int actionKind;

    @SerializedName(value = "domain")
    public String domain;

    @SerializedName(value = "user")
    public String user;

    public String schedule;

    @SerializedName(value = "action_log_id")
    public String actionLogId;

    public int result;

    /**
     * Boxed, so with Gson's default settings a null value is left out of the output instead of
     * being written as false.
     */
    @SerializedName(value = "log_file")
    public Boolean logFile;

    public DataObject data;

    public static class DataObject {

        @SerializedName(value = "download_result")
        public List<DownloadResult> downloadResults;

        /**
         * One entry per downloaded file, holding its destination path and its own numeric result
         * code.
         */
        public static class DownloadResult {

            @SerializedName(value = "dest_path")
            public String destPath;

            @SerializedName(value = "result")
            public int result;

        }
    }

}
