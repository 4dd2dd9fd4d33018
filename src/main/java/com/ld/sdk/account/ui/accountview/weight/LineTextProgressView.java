/*
 * Horizontal ProgressBar that draws its current progress as "N%", right-aligned at its right edge
 * and centred vertically.
 */
package com.ld.sdk.account.ui.accountview.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 横向进度条, 右端写百分比
 */
public class LineTextProgressView extends ProgressBar {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineTextProgressView(Context context, AttributeSet attrs) {
        // Passing progressBarStyleHorizontal as the default style attribute makes this a bar
        // instead of a spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        mPaint.setColor(Color.parseColor("#333333"));
        // 12 scaled pixels converted to pixels, so the label follows the user's font size.
        mPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
        mPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setCurrentNum(int num) {
        setProgress(num);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ascent is negative, so (height - ascent - descent)/2 centres the glyphs: height 40,
        // ascent -12, descent 3 gives baseline 24.5.
        canvas.drawText(getProgress() + "%", getWidth(), (getHeight() - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
    }
}
