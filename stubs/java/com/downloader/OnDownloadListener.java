package com.downloader;

/** Stand-in for PRDownloader's listener (the library is not served): the end of a download. */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
