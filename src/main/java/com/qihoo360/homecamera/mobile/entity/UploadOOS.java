package com.qihoo360.homecamera.mobile.entity;

import java.util.Map;

/**
 * Answer that tells where and how to upload a file: post holds the headers the upload request
 * carries.
 */
public class UploadOOS extends Head {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;
        private String url;
        private String uploadUrl;
        private String downUrl;
        private Map<String, String> post;

        public String getToken() {
            return token;
        }

        public String getUrl() {
            return url;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public Map<String, String> getPost() {
            return post;
        }
    }
}
