/*
 * Callbacks for one update download: the saved path, percent progress, or failure.
 */
package com.ld.sdk.account.api;

public interface UpdateDownloadListener {
    void complete(String downloadPath);

    void progress(int percent, long downloadedBytes, long totalBytes);

    void error();
}
