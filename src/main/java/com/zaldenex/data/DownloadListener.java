/*
 * Callbacks a download reports to: progress, headers, state text, and how it ended.
 */
package com.zaldenex.data;

/**
 * Downloader callbacks
 */
public interface DownloadListener {

    void downloading(long downloaded, long total);

    void onCancel();

    void onComplete();

    void state(String state);

    void viewHttpHeaders(String httpHeaders);
}
