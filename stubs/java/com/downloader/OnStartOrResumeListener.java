package com.downloader;

/** Stand-in for PRDownloader's listener (the library is not served): called when a download starts. */
public interface OnStartOrResumeListener {
    void onStartOrResume();
}
