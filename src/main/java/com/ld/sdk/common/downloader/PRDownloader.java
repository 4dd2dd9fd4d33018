/*
 * Factory returning a new unstarted DownloadRequest; nothing runs until start is called.
 */
package com.ld.sdk.common.downloader;

/**
 * 简单的 HTTP 文件下载
 */
public class PRDownloader {
    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
