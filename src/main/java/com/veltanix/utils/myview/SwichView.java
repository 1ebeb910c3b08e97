/*
 * Draws an on/off switch as a rounded track with a white knob; a click flips the state, redraws
 * and then tells the listener, while setOn only changes the state and redraws.
 */
package com.veltanix.utils.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件：点击切换并通知监听；setOn 只改状态不通知
 */
public class SwichView extends View {

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean on;
    private OnSwitchStateChangeListener listener;

    public SwichView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isOn() {
        return on;
    }

    /** animated：本实现直接重绘到新状态 */
    public void setOn(boolean on, boolean animated) {
        this.on = on;
        invalidate();
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so the listener gets the new value.
        on = !on;
        invalidate();
        if (listener != null) {
            listener.onSwitchStateChange(on);
        }
        // The superclass call still runs any OnClickListener and sends the accessibility event.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 52 by 30 dp; resolveSize honors exact or at-most sizes from the parent.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // The track is at most twice as wide as it is high and starts at the left edge.
        float w = Math.min(getWidth(), h * 2);
        rect.set(0, 0, w, h);
        paint.setColor(on ? Color.rgb(76, 217, 100) : Color.rgb(204, 204, 204));
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob sits at either end with a 3 px margin: with h = 90 and width 200, w = 180, so
        // the knob center is 45 when off and 135 when on, with radius 42.
        canvas.drawCircle(on ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
    }
}
