/*
 * Actions fired by the QR dialog's Close and Refresh buttons.
 */
package com.ld.sdk.charge;

/**
 * 扫码弹窗的操作
 */
public interface ScanQRCodeListener {
    void closePay();

    void resetQRCode();
}
