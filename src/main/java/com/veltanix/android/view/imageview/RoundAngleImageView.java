/*
 * An ImageView whose whole drawing, background included, is clipped to a rounded rectangle the
 * size of the view. The corner radius is 8 dp, turned into pixels once in the constructor.
 */
package com.veltanix.android.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片（背景和图片都裁成圆角）
 */
public class RoundAngleImageView extends ImageView {
    private final Path path = new Path();
    private final float radius;

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The value is converted with screen density: on a density-2.0 screen the radius is 16 px.
        radius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        path.reset();
        // The path is rebuilt on every draw, so size changes are picked up without tracking them.
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // The clip is applied in draw() rather than onDraw(), so the background is rounded too.
        // restoreToCount then removes the clip before any later drawing.
        int save = canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
