package com.downloader;

/** Stand-in for PRDownloader's error (the library is not served): what went wrong. */
public class Error {
    public final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
