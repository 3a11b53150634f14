package com.qihoo360.homecamera.mobile.entity;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One file to upload: a recorded story (toRequesParam) or a family chat voice message
 * (toFamilyGroupParam).
 */
public class UploadToken {

    public transient File file;

    public String sn;

    public boolean isPublic;

    public String fileName;

    public String duration;

    public String storyId;

    public String name;

    public String cover;

    public String video_url;

    /**
     * Size in bytes; the upload answer's value replaces the local one.
     */
    public int fsize;

    public String fhash;

    private UploadOOS uploadOOS;

    public UploadToken() {
    }

    public UploadToken(File file, String sn, boolean isPublic, String fileName, String duration) {
        this.file = file;
        this.sn = sn;
        this.isPublic = isPublic;
        this.fileName = fileName;
        this.duration = duration;
    }

    /**
     * The size known so far, read from the file when none is known yet.
     */
    public int getFsize() throws IOException {
        if (fsize <= 0 && file != null) {
            FileInputStream in = new FileInputStream(file);
            try {
                fsize = in.available();
            } finally {
                in.close();
            }
        }
        return fsize;
    }

    public UploadOOS getUploadOOS() {
        return uploadOOS;
    }

    public void setUploadOOS(UploadOOS uploadOOS) {
        this.uploadOOS = uploadOOS;
    }

    /**
     * Parameters of /storyRecord/upload and /storyRecord/addInfo; unset values are left out, and
     * the size is read from the file until the upload reply gives it.
     */
    public Map<String, String> toRequesParam() throws IOException {
        Map<String, String> params = new HashMap<>();
        put(params, "sn", sn);
        put(params, "storyId", storyId);
        put(params, "name", name);
        put(params, "cover", cover);
        put(params, "video_url", video_url);
        put(params, "fileName", fileName);
        put(params, "duration", duration);
        put(params, "isPublic", isPublic ? "1" : "0");
        if (getFsize() > 0) {
            params.put("fsize", String.valueOf(fsize));
        }
        put(params, "fhash", fhash);
        return params;
    }

    /**
     * Parameters of /chat/getUploadInfo.
     */
    public Map<String, String> toFamilyGroupParam() throws IOException {
        Map<String, String> params = new HashMap<>();
        put(params, "sn", sn);
        put(params, "fileName", file != null ? file.getName() : fileName);
        params.put("fsize", String.valueOf(getFsize()));
        return params;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    private static void put(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
