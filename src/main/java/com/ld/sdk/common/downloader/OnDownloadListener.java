/*
 * Final download outcomes; DownloadRequest posts one of them on the main thread unless cancelled.
 */
package com.ld.sdk.common.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
