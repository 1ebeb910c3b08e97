/*
 * Lets a row be dragged left to uncover the action views beneath it. onInterceptTouchEvent records
 * where each gesture starts and decides when it becomes a horizontal drag. From then on
 * onTouchEvent moves the top child by translationX and, on release, animates it fully open or
 * closed. Both methods share downX, downY, startTranslation and dragging, so the down event must
 * be recorded before any move is handled.
 */
package com.veltanix.mobile.hospital.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左滑显示操作按钮的行布局：第一个子View为底层按钮（靠右放置），最后一个子View为内容，
 * 内容最多左移底层按钮的宽度，松手时按过半与否停在打开或关闭位置。
 */
public class SwipeLayout extends FrameLayout {
    /**
     * Minimum finger travel, in pixels for this device, before a move counts as a drag.
     */
    private final int touchSlop;
    private float downX, downY, startTranslation;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View front() {
        return getChildAt(getChildCount() - 1);
    }

    /**
     * Swipe distance is the width of the first child; with fewer than two children it is 0 and
     * swiping is off.
     */
    private int range() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Starting from the current translation lets an already open row, sitting at
                // -range, be dragged from where it is.
                startTranslation = getChildCount() < 2 ? 0 : front().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Only a mostly horizontal move past the slop starts a drag, so a parent list can
                // still scroll vertically.
                if (!dragging && range() > 0 && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Keeps ancestors from taking the rest of this gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Once true, later events of the gesture go to onTouchEvent instead of the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (range() == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down only reaches here when no child took it; the intercept code records the
                // start point.
                onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Clamped to [-range, 0]: with range 120 and start 0, a move of -200 gives -120
                // and a move of +50 gives 0.
                float tx = Math.min(0, Math.max(-range(), startTranslation + ev.getX() - downX));
                front().setTranslationX(tx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half opens: with range 120, a translation of -70 is below -60 and snaps to
                // -120, while -50 snaps back to 0.
                boolean open = front().getTranslationX() < -range() / 2f;
                front().animate().translationX(open ? -range() : 0).setDuration(150);
                dragging = false;
                break;
        }
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }
}
