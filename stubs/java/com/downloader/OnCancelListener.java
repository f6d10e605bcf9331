package com.downloader;

/** Stand-in for PRDownloader's listener (the library is not served); this downloader never cancels. */
public interface OnCancelListener {
    void onCancel();
}
