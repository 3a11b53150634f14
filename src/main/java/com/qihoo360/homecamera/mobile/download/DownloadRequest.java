package com.qihoo360.homecamera.mobile.download;

import java.io.File;

/**
 * One file to download: the address (uri) and where it goes (folder/title).
 */
public class DownloadRequest {

    private final String mUri;
    private final File mFolder;
    private final CharSequence mTitle;

    private DownloadRequest(String uri, File folder, CharSequence title) {
        mUri = uri;
        mFolder = folder;
        mTitle = title;
    }

    public String getUri() {
        return mUri;
    }

    /** The file the download writes. */
    public File getFile() {
        return new File(mFolder, mTitle.toString());
    }

    public static class Builder {
        private String mUri;
        private File mFolder;
        private CharSequence mTitle;

        public Builder setUri(String uri) {
            mUri = uri;
            return this;
        }

        public Builder setFolder(File folder) {
            mFolder = folder;
            return this;
        }

        /** The file name inside the folder. */
        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(mUri, mFolder, mTitle);
        }
    }
}
