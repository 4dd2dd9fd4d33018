/*
 * Shows a non-cancelable dialog with the QR code of a URL and two buttons that call
 * ScanQRCodeListener. The dialog never closes itself; callers must call dismiss. showQRCode marks
 * it showing at once and builds the views on the activity's UI thread. resetQRCode and dismiss
 * also run there and use the image view and dialog made by showQRCode, so they must come after it.
 */
package com.ld.sdk.charge;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 扫码支付弹窗: 显示 url 的二维码, 刷新与关闭交给 ScanQRCodeListener.
 * 可在任意线程调用, 弹窗在 activity 的 UI 线程上创建和更新.
 */
public class ScanQRCodeDialog {
    /**
     * Side length in pixels of the square QR bitmap.
     */
    private static final int QR_SIZE = 400;
    private final Activity mActivity;
    private Dialog mDialog;
    private ImageView mImageView;
    /**
     * Volatile because it is written by whichever thread calls showQRCode or dismiss and can be
     * read from any other.
     */
    private volatile boolean mShowing;

    public ScanQRCodeDialog(Activity activity) {
        mActivity = activity;
    }

    public void showQRCode(String url, ScanQRCodeListener listener) {
        // Set before the posted build runs, so isShowing is already true before the dialog
        // appears.
        mShowing = true;
        mActivity.runOnUiThread(() -> {
            LinearLayout layout = new LinearLayout(mActivity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            mImageView = new ImageView(mActivity);
            mImageView.setImageBitmap(encode(url));
            layout.addView(mImageView);
            layout.addView(button("刷新二维码", v -> listener.resetQRCode()));
            layout.addView(button("关闭", v -> listener.closePay()));
            mDialog = new Dialog(mActivity);
            // The back key and outside touches do not close it; only the listener's closePay path
            // followed by dismiss does.
            mDialog.setCancelable(false);
            mDialog.setContentView(layout);
            mDialog.show();
        });
    }

    public void resetQRCode(String url) {
        mActivity.runOnUiThread(() -> mImageView.setImageBitmap(encode(url)));
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void dismiss() {
        // Cleared immediately, before the dialog has actually closed on the UI thread.
        mShowing = false;
        mActivity.runOnUiThread(() -> mDialog.dismiss());
    }

    private Button button(String text, View.OnClickListener click) {
        Button button = new Button(mActivity);
        button.setText(text);
        button.setOnClickListener(click);
        return button;
    }

    private static Bitmap encode(String url) {
        try {
            // An encoding failure returns null, which leaves the image view empty.
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Row-major index y*400+x; set modules are black and the rest white.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
