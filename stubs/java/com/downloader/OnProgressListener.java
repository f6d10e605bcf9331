package com.downloader;

/** Stand-in for PRDownloader's listener (the library is not served): bytes received so far. */
public interface OnProgressListener {
    void onProgress(Progress progress);
}
