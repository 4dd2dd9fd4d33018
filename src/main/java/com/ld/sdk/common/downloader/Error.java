/*
 * Failure reason; DownloadRequest fills message from the exception's toString.
 */
package com.ld.sdk.common.downloader;

/** 下载失败的原因 */
public class Error {
    public final String message;

    public Error(String message) {
        this.message = message;
    }
}
