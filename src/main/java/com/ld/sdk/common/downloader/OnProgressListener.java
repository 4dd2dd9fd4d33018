/*
 * Receives one Progress per written chunk, on the main thread.
 */
package com.ld.sdk.common.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
