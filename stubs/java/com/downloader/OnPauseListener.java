package com.downloader;

/** Stand-in for PRDownloader's listener (the library is not served); this downloader never pauses. */
public interface OnPauseListener {
    void onPause();
}
