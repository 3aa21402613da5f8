// Stand-in for the cloud SDK: records are kept in the app's own storage,
// one JSON file per class under <filesDir>/avoscloud/.
package com.avos.avoscloud;

public class AVFile {
    private final String mUrl;

    public AVFile(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
