/*
 * Keyboard and remote focus helpers that walk the whole view tree from root, parent before
 * children and children in index order. EditTexts found in that order define the Tab order.
 * keepTabFocusOnEditTexts links each field to the next and enableEditTextTabCycle links the last
 * back to the first, so a full cycle needs both. requestFirstEditTextFocus focuses the first
 * field.
 */
package com.ld.sdk.common.util;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 键盘/遥控器焦点: 去掉默认高亮, Tab 在输入框之间循环
 */
public class FocusHighlightHelper {
    public static void disableDefaultFocusHighlight(View root) {
        // setDefaultFocusHighlightEnabled exists only from API 26, so older devices keep their
        // highlight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (View v : views(root, new ArrayList<>())) {
                v.setDefaultFocusHighlightEnabled(false);
            }
        }
    }

    /** Tab 从一个输入框到下一个 */
    public static void keepTabFocusOnEditTexts(View root) {
        List<EditText> list = editTexts(root);
        for (int i = 0; i + 1 < list.size(); i++) {
            // Links by view id: with fields A, B and C this sets A to B and B to C.
            list.get(i).setNextFocusForwardId(list.get(i + 1).getId());
        }
    }

    /** 最后一个输入框的 Tab 回到第一个 */
    public static void enableEditTextTabCycle(View root) {
        List<EditText> list = editTexts(root);
        if (list.size() > 1) {
            // Closes the loop from C back to A; with a single field no link is set.
            list.get(list.size() - 1).setNextFocusForwardId(list.get(0).getId());
        }
    }

    public static void requestFirstEditTextFocus(View root) {
        List<EditText> list = editTexts(root);
        if (!list.isEmpty()) {
            list.get(0).requestFocus();
        }
    }

    private static List<EditText> editTexts(View root) {
        List<EditText> list = new ArrayList<>();
        for (View v : views(root, new ArrayList<>())) {
            if (v instanceof EditText) {
                list.add((EditText) v);
            }
        }
        return list;
    }

    /**
     * Recursive pre-order walk that includes the root itself.
     */
    private static List<View> views(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
