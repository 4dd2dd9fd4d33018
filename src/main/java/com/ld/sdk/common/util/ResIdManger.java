/*
 * Finds resource ids by name and type in the running app's package through
 * Resources.getIdentifier. The layout, view and dimension helpers each go through getResId first,
 * then inflate, search or read with that id.
 */
package com.ld.sdk.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 按名字查找应用包内的资源
 */
public class ResIdManger {
    public static int getResId(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource matches the name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static View getResLayout(Context context, String name) {
        return LayoutInflater.from(context).inflate(getResId(context, "layout", name), null);
    }

    public static View getResViewId(Context context, String name, View view) {
        return view.findViewById(getResId(context, "id", name));
    }

    public static int getResDrawable(Context context, String name) {
        return getResId(context, "drawable", name);
    }

    /** 尺寸, 单位像素 */
    public static float getResDimen(Context context, String name) {
        return context.getResources().getDimension(getResId(context, "dimen", name));
    }
}
