package com.downloader;

import android.content.Context;

/**
 * Stand-in for PRDownloader (the library is not served): download(url, dirPath, fileName) builds
 * a request that fetches url into dirPath/fileName.
 */
public class PRDownloader {
    public static void initialize(Context context) {
    }

    public static void initialize(Context context, PRDownloaderConfig config) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
