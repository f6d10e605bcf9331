/*
 * start() runs a thread that fetches the url into the file and posts each callback to the main
 * looper.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for PRDownloader's request (the library is not served): start() downloads the url with
 * OkHttp on its own thread into dirPath/fileName and calls the listeners back on the main thread.
 */
public class DownloadRequest {
    private final String url, dirPath, fileName;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /**
     * The listener is dropped here, like the cancel listener below; the library keeps both.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /**
     * Returns nothing, where the library's start returns the download id.
     */
    public void start(OnDownloadListener listener) {
        new Thread(() -> {
            File dir = new File(dirPath);
            dir.mkdirs();
            File file = new File(dir, fileName);
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                if (onStartOrResumeListener != null) main.post(onStartOrResumeListener::onStartOrResume);
                long total = response.body().contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        Progress progress = new Progress(done, total);
                        if (onProgressListener != null) main.post(() -> onProgressListener.onProgress(progress));
                    }
                }
                main.post(listener::onDownloadComplete);
            } catch (IOException | IllegalArgumentException e) {
                file.delete();
                main.post(() -> listener.onError(new Error(e.toString())));
            }
        }).start();
    }
}
