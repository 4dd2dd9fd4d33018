/*
 * EditText that reports every finished text change to an optional TextWatcherListener, along with
 * the cursor position. Callers read the text through getTextContent and getTextLength, which trim
 * leading and trailing whitespace. The listener gets the untrimmed text.
 */
package com.ld.sdk.account.ui.stackview.weight;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框: 内容去掉首尾空白, 每次改动通知 TextWatcherListener
 */
public class MyEditText extends EditText {
    private TextWatcherListener mListener;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made before setTextWatcherListener are not reported.
                if (mListener != null) {
                    mListener.afterTextChanged(MyEditText.this, s.toString(), getSelectionStart());
                }
            }
        });
    }

    public int getTextLength() {
        // Counts after trimming, so "  ab " gives 2.
        return getTextContent().length();
    }

    public String getTextContent() {
        return getText().toString().trim();
    }

    public void setTextWatcherListener(TextWatcherListener listener) {
        mListener = listener;
    }

    public interface TextWatcherListener {
        void afterTextChanged(EditText et, String content, int pos);
    }
}
