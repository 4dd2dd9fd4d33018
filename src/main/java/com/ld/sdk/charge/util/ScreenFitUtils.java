/*
 * Reports whether a marker file named ld_screen_fit exists at the root of shared storage.
 */
package com.ld.sdk.charge.util;

import android.os.Environment;

import java.io.File;

public class ScreenFitUtils {
    /** 共享存储根目录下有标记文件 ld_screen_fit 时, 弹窗用固定比例宽度 */
    public static boolean isFileExists() {
        return new File(Environment.getExternalStorageDirectory(), "ld_screen_fit").exists();
    }
}
