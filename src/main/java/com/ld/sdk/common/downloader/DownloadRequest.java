/*
 * One download. start spawns a thread that fetches the URL, requires status 200 and streams the
 * body to dirPath/fileName in 64 KiB chunks. It posts a Progress after each chunk, then completion
 * or error, all to the main thread. cancel sets a volatile flag that stops the loop and that every
 * posted callback checks, so nothing is delivered once cancel has run. build and
 * setOnProgressListener return this for chaining.
 */
package com.ld.sdk.common.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一次下载: 工作线程把 url 写入 dirPath/fileName, 进度和结果在主线程回调
 */
public class DownloadRequest {
    private final String mUrl;
    private final String mDirPath;
    private final String mFileName;
    private OnProgressListener mProgressListener;
    /**
     * Volatile because cancel runs on the caller's thread while the worker and main thread read
     * it.
     */
    private volatile boolean mCancelled;

    DownloadRequest(String url, String dirPath, String fileName) {
        mUrl = url;
        mDirPath = dirPath;
        mFileName = fileName;
    }

    public DownloadRequest build() {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        mProgressListener = listener;
        return this;
    }

    public void start(final OnDownloadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
                // Any status other than 200, a redirect included, becomes an IOException and
                // reaches onError.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                // -1 when the server sends no length; DownloadMgr then shows 0 percent.
                long total = conn.getContentLength();
                // A failed mkdirs surfaces as FileNotFoundException from the output stream, which
                // is handled as an error.
                new File(mDirPath).mkdirs();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(new File(mDirPath, mFileName))) {
                    byte[] buffer = new byte[64 * 1024];
                    long done = 0;
                    // Ends at end of stream or on cancel; a cancelled download leaves a partial
                    // file behind.
                    for (int n; (n = in.read(buffer)) > 0 && !mCancelled; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // A new Progress per chunk, because the posted lambdas run later and a
                        // shared object would show only the latest counts.
                        final Progress progress = new Progress(done, total);
                        main.post(() -> {
                            if (!mCancelled && mProgressListener != null) {
                                mProgressListener.onProgress(progress);
                            }
                        });
                    }
                }
                // Also reached after a cancel, so the flag check drops the completion.
                main.post(() -> {
                    if (!mCancelled) {
                        listener.onDownloadComplete();
                    }
                });
            } catch (IOException e) {
                // MalformedURLException and FileNotFoundException are IOExceptions too, so bad
                // URLs and unwritable paths end here.
                main.post(() -> {
                    if (!mCancelled) {
                        listener.onError(new Error(e.toString()));
                    }
                });
            }
        }).start();
    }

    public void cancel() {
        // Does not close the connection; the worker stops after its current read.
        mCancelled = true;
    }
}
