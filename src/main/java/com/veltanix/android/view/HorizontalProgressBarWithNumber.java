/*
 * Draws the standard horizontal bar, then the integer percentage centred on top of it.
 */
package com.veltanix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 水平进度条，中间显示百分比
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        paint.setColor(Color.BLACK);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer math truncates: progress 37 of 200 gives 3700 / 200 = 18%. A max of 0 is treated
        // as 1 to avoid division by zero.
        String text = getProgress() * 100 / Math.max(getMax(), 1) + "%";
        // ascent is negative, so subtracting ascent and descent before halving puts the text's
        // visual middle at the bar's centre.
        canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2,
                (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
    }
}
