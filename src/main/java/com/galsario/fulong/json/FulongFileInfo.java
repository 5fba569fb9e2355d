/*
 * Describes one file to fetch and place: a download URL, a checksum, a destination path, and flags
 * for creating the directory and overwriting. Gson maps the snake_case keys to camelCase fields
 * through @SerializedName, and the setters let code build the same object by hand.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

public class FulongFileInfo {

    @SerializedName(value="file_url")
    private String fileUrl;
    /**
     * No annotation, so the key is checksum as written; the value is stored as given and not
     * checked here.
     */
    private String checksum;

    @SerializedName(value="dest_path")
    private String destPath;


    /**
     * Primitive booleans: Gson runs the no-arg constructor, so an absent create_dir or overwrite
     * key leaves false, never null.
     */
    @SerializedName(value="create_dir")
    private boolean createDir;

    private boolean overwrite;

    public FulongFileInfo() {
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getDestPath() {
        return destPath;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public boolean isCreateDir() {
        return createDir;
    }

    public void setCreateDir(boolean createDir) {
        this.createDir = createDir;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }
}
