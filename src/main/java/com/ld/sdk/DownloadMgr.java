/*
 * Downloads one file through PRDownloader into the app cache directory under the fixed name
 * ld_download.apk, turning byte progress into a percent for the listener. Completion reports the
 * full path, and clearTask cancels the held request. A second onDownload replaces the held
 * request, so clearTask cancels only the latest one.
 */
package com.ld.sdk;

import android.content.Context;

import com.ld.sdk.account.api.UpdateDownloadListener;
import com.ld.sdk.common.downloader.DownloadRequest;
import com.ld.sdk.common.downloader.Error;
import com.ld.sdk.common.downloader.OnDownloadListener;
import com.ld.sdk.common.downloader.PRDownloader;
import com.ld.sdk.common.util.LdUtils;

/**
 * 下载安装包到缓存目录, 由 PRDownloader 完成
 */
public class DownloadMgr {
    private static final DownloadMgr mInstance = new DownloadMgr();
    private static final String FILE_NAME = "ld_download.apk";
    private DownloadRequest mRequest;

    public static DownloadMgr getInstance() {
        return mInstance;
    }

    public void onDownload(Context context, String url, final UpdateDownloadListener listener) {
        final String dir = LdUtils.getDiskCachePath(context);
        // Percent is current*100/total, for example 512 of 2048 bytes gives 25; an unknown length
        // (total -1) reports 0.
        mRequest = PRDownloader.download(url, dir, FILE_NAME).build().setOnProgressListener(p ->
                listener.progress(p.totalBytes > 0 ? (int) (p.currentBytes * 100 / p.totalBytes) : 0, p.currentBytes, p.totalBytes));
        mRequest.start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                // Same directory and name the request wrote to, so the caller gets the saved
                // file's path.
                listener.complete(dir + "/" + FILE_NAME);
            }

            @Override
            public void onError(Error error) {
                listener.error();
            }
        });
    }

    /** 取消正在进行的下载 */
    public void clearTask() {
        if (mRequest != null) {
            mRequest.cancel();
            // Cancelling sets the request's flag, so callbacks already posted to the main thread
            // are dropped.
            mRequest = null;
        }
    }
}
